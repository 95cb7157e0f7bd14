package unnamed;

public final class MailMessage extends BaseException {

	public String subject;
	public String address;

	/**
	 * unreadCount must be a decimal number; Integer.parseInt throws NumberFormatException
	 * otherwise.
	 */
	public MailMessage(Object buddy, String unreadCount) {
		super(buddy);
		this.unreadCount = Integer.parseInt(unreadCount);
	}

	/**
	 * This form leaves unreadCount at 0.
	 */
	public MailMessage(Object buddy, String from, String address, String subject) {
		super(buddy, null, from, null);
		this.address = address;
		this.subject = subject;
	}

	public int unreadCount;

	public final String toString() {
		return super.toString() + " mail:" + unreadCount + " addr:" + address + " subject:" + subject;
	}

}
