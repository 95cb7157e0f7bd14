package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Vector;

public final class YmsgInputStream extends DataInputStream {
	public YmsgInputStream(InputStream in) {
		super(in);
	}
	public YmsgPacket readPacket() throws IOException, InterruptedIOException {
		YmsgPacket pkg = new YmsgPacket();
		byte[] header = new byte[20];
		if (readBlock(header) <= 0) {
			return null;
		}
		pkg.magic = ("" + (char) header[0] + (char) header[1] + (char) header[2] + (char) header[3]);
		pkg.version = toUnsigned(header[5]);
		pkg.length = ((toUnsigned(header[8]) << 8) + toUnsigned(header[9]));
		pkg.service = ((toUnsigned(header[10]) << 8) + toUnsigned(header[11]));
		pkg.status = ((toUnsigned(header[12]) << 24) + (toUnsigned(header[13]) << 16) + (toUnsigned(header[14]) << 8) + toUnsigned(header[15]));
		pkg.sessionId = ((toUnsigned(header[16]) << 24) + (toUnsigned(header[17]) << 16) + (toUnsigned(header[18]) << 8) + toUnsigned(header[19]));
		
		if (!pkg.magic.equals("YMSG")) {
			throw new IOException("Bad YMSG9 header");
		}
		Vector fields = new Vector();
		byte[] body = new byte[pkg.length];
		int ret = readBlock(body);
		if (ret < 0) {
			return null;
		}
		int start = 0;
		int i = 0;
		// fields are separated by the bytes 0xC0 0x80
		while (i < body.length - 1) {
			if ((toUnsigned(body[i]) == 192) && (toUnsigned(body[(i + 1)]) == 128)) {
				fields.addElement(new String(body, start, i - start, "UTF-8"));
				start = ++i + 1;
			}
			i++;
		}
		pkg.fields = new String[fields.size()];
		for (i = 0; i < fields.size(); i++) {
			pkg.fields[i] = ((String) fields.elementAt(i));
		}
		return pkg;
	}
	
	private static int toUnsigned(byte value) {
		return value & 0xFF;
	}
	
	private int readBlock(byte[] buf) throws IOException, InterruptedIOException {
		int n = 0;
		int off = 0;
	
		while (n < buf.length) {
			if ((off = super.read(buf, n, buf.length - n)) < 0) {
				return -(n + 1);
			}
			n += off;
		}
	
		return n;
	}
}
