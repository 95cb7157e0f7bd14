/*
 * Reads one packet at a time from the wrapped stream: a 20-byte big-endian header, then a body of
 * the length it gives, split into UTF-8 strings. End of stream before a full header or body yields
 * null; a header without the YMSG magic throws.
 */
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
		YmsgPacket packet = new YmsgPacket();
		byte[] header = new byte[20];
		if (readBlock(header) <= 0) {
			return null;
		}
		packet.magic = ("" + (char) header[0] + (char) header[1] + (char) header[2] + (char) header[3]);
		packet.version = toUnsigned(header[5]);
		// Bytes 8 and 9 give the body length, e.g. 0x01 0x2C is 300; bytes 4, 6 and 7 are not
		// read.
		packet.length = ((toUnsigned(header[8]) << 8) + toUnsigned(header[9]));
		packet.service = ((toUnsigned(header[10]) << 8) + toUnsigned(header[11]));
		packet.status = ((toUnsigned(header[12]) << 24) + (toUnsigned(header[13]) << 16) + (toUnsigned(header[14]) << 8) + toUnsigned(header[15]));
		packet.sessionId = ((toUnsigned(header[16]) << 24) + (toUnsigned(header[17]) << 16) + (toUnsigned(header[18]) << 8) + toUnsigned(header[19]));
		
		if (!packet.magic.equals("YMSG")) {
			throw new IOException("Bad YMSG9 header");
		}
		Vector fields = new Vector();
		byte[] body = new byte[packet.length];
		if (readBlock(body) < 0) {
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
		packet.fields = new String[fields.size()];
		for (i = 0; i < fields.size(); i++) {
			packet.fields[i] = ((String) fields.elementAt(i));
		}
		return packet;
	}
	
	private static int toUnsigned(byte value) {
		return value & 0xFF;
	}
	
	/**
	 * Fills the whole buffer; at end of stream it returns -(bytes read + 1), e.g. -8 after 7
	 * bytes, so any short read is negative.
	 */
	private int readBlock(byte[] buf) throws IOException, InterruptedIOException {
		int n = 0;
		int count = 0;
	
		while (n < buf.length) {
			if ((count = super.read(buf, n, buf.length - n)) < 0) {
				return -(n + 1);
			}
			n += count;
		}
	
		return n;
	}
}
