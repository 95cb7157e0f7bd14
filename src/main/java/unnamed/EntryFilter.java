package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordFilter;

/**
 * Accepts the records whose first UTF string equals the key; a record that cannot be read is
 * rejected.
 */
public final class EntryFilter implements RecordFilter {

	private String key;

	public EntryFilter(String key) {
		this.key = key;
	}

	public final boolean matches(byte[] candidate) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(candidate));
			return in.readUTF().equals(key);
		} catch (Exception e) {
			return false;
		}
	}

}
