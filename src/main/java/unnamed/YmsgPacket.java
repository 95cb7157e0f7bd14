package unnamed;

/**
 * One YMSG packet: the 20-byte header values and the body split into fields, alternately key and
 * value.
 */
public final class YmsgPacket {

	public String magic;
	public int version;
	public int length;
	public int service;
	public long status;
	public long sessionId;
	public String[] fields;

	public YmsgPacket() {
	}

	public final String toString() {
		return "service=0x" + Integer.toHexString(service) + " status=" + status + " session=" + sessionId + " fields="
				+ (fields == null ? 0 : fields.length);
	}

}
