package unnamed;

/**
 * Reported when reading from the connection fails; cause is what stopped the reader, and an
 * IOException there means the connection is lost.
 */
public class InputException extends YmsgEvent {

	public Throwable cause;

	public InputException(Object source, Throwable cause) {
		super(source, cause == null ? null : cause.getMessage());
		this.cause = cause;
	}

	public String toString() {
		return super.toString() + " cause:" + cause;
	}

}
