package unnamed;

/**
 * A conference request could not be made, for example with no one to invite.
 */
public class ConferenceException extends Exception {

	public ConferenceException() {
		super();
	}

	public ConferenceException(String message) {
		super(message);
	}

}
