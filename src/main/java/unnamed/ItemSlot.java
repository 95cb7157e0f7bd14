package unnamed;

/**
 * Slot for item and its location
 */
public final class ItemSlot {
    public ClipRect bounds;
    public int flags;
    public TextItem2 item;
    
    /**
     * Each slot gets its own new ClipRect; flags and item are stored as given.
     */
    public ItemSlot(TextItem2 item, int flags) {
        this.bounds = new ClipRect();
        this.flags = flags;
        this.item = item;
    }
}
