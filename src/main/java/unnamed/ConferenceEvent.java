package unnamed;

/**
 * Conference event: an invitation, a member joining or leaving, or a message sent to the
 * conference.
 */
public class ConferenceEvent extends BaseException {

	public Buddy conference;

	public ConferenceEvent(Object source, String to, String sender, String text, Buddy conference) {
		super(source, to, sender, text);
		this.conference = conference;
	}

	public String toString() {
		return super.toString() + " conference:" + conference;
	}

}
