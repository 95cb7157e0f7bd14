package unnamed;

/**
 * The server refused a request or answered something the protocol does not allow; the message
 * is shown to the user.
 */
public class ProtocolException extends Exception {

	public ProtocolException() {
		super();
	}

	public ProtocolException(String message) {
		super(message);
	}

}
