package unnamed;

/**
 * Event that carries a text: a message body, an error text or a notice.
 */
public class YmsgEvent extends SourcedEvent {

	public String text;

	public YmsgEvent(Object source) {
		super(source);
	}

	public YmsgEvent(Object source, String text) {
		super(source);
		this.text = text;
	}

	public String toString() {
		return super.toString() + " text:" + text;
	}

}
