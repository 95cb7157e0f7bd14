/*
 * An event that holds the object that raised it; a null source throws IllegalArgumentException.
 */
package unnamed;

/**
 * General-purpose event.
 */
public class SourcedEvent {

	public transient Object source;

	public SourcedEvent(Object source) {
		if (source == null) {
			throw new IllegalArgumentException("null source");
		}
		this.source = source;
	}

	public String toString() {
		return getClass().getName() + "[source=" + source + "]";
	}

}
