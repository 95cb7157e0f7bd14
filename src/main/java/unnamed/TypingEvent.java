package unnamed;

/**
 * Typing notice: typing is true while the sender types and false once he stops.
 */
public class TypingEvent extends BaseException {

	public boolean typing;

	public TypingEvent(Object source, String to, String sender, boolean typing) {
		super(source, to, sender, null);
		this.typing = typing;
	}

	public String toString() {
		return super.toString() + " typing:" + typing;
	}

}
