package unnamed;

/**
 * Told when an item changes; TextItem2 passes the change on to the listeners it holds.
 */
public interface Checkable {
    public void dispatchChange(TextItem2 item);
}
