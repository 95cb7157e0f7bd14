package unnamed;

/**
 * Receives the entry picked in a PopupMenu.
 */
public interface MenuListener {
    public void menuItemSelected(PopupMenu menu, SubMenuItem item);
}
