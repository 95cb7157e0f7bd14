package unnamed;

/**
 * Message event: who sent it, to whom, its text and the status code that came with it.
 */
public class BaseException extends YmsgEvent {

	public String to;
	public String sender;
	public long status;

	public BaseException(Object source) {
		super(source);
	}

	public BaseException(Object source, String to, String sender, String text) {
		super(source, text);
		this.to = to;
		this.sender = sender;
	}

	public String getSender() {
		return sender;
	}

	/**
	 * The id this event concerns, which is its sender (the user asking to be added, for example).
	 */
	public String getId() {
		return sender;
	}

	public String toString() {
		return super.toString() + " to:" + to + " from:" + sender + " status:" + status;
	}

}
