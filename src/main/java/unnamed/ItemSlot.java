package unnamed;

/**
 * Slot for item and its location
 */
public final class ItemSlot {
    public ClipRect queue;
    public int index;
    public TextItem2 item;
    
    /**
     * Each slot gets its own new ClipRect; index and item are stored as given.
     */
    public ItemSlot(TextItem2 item, int index) {
        this.queue = new ClipRect();
        this.index = index;
        this.item = item;
    }
}
