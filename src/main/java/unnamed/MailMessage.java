/*
 * Carries a mail notification: either an unread count parsed from text, or one message's sender,
 * address and subject.
 */
package unnamed;

public final class MailMessage extends BaseException {

	public String subject;
	public String address;

	public MailMessage(Object source, String unreadCount) {
		super(source);
		// Throws NumberFormatException when the text is not a decimal integer.
		this.unreadCount = Integer.parseInt(unreadCount);
	}

	public MailMessage(Object source, String from, String address, String subject) {
		super(source, null, from, null);
		this.address = address;
		this.subject = subject;
	}

	public int unreadCount;

	public final String toString() {
		return super.toString() + " mail:" + unreadCount + " addr:" + address + " subject:" + subject;
	}

}
