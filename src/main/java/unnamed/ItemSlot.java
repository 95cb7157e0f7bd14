package unnamed;

/**
 * Slot for item and its location
 */
public final class ItemSlot {
    public ClipRect queue;
    public int index;
    public TextItem item;
    
    /**
     * Each slot gets its own new ClipRect; index and item are stored as given.
     */
    public ItemSlot(TextItem item, int index) {
        this.queue = new ClipRect();
        this.index = index;
        this.item = item;
    }
}
