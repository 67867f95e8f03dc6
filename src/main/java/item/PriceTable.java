package item;

/** A shop's list: its name, its items (priced at their own price) and the fame each row needs. */
public final class PriceTable {
    private final String name;
    private final Item[] items;
    private final int[] fame;

    /**
     * fame needs an entry for every row of items, since both are read by the same row index.
     */
    public PriceTable(String name, Item[] items, int[] fame) {
        this.name = name;
        this.items = items;
        this.fame = fame;
    }

    public String getName() {
        return name;
    }

    /** A copy of the list, as the shop screen clears the array it is given when it closes. */
    public Item[] getItems() {
        Item[] copy = new Item[items.length];
        System.arraycopy(items, 0, copy, 0, items.length);
        return copy;
    }

    /**
     * The price always comes from the item itself; a row out of range throws.
     */
    public int priceAt(int row) {
        return items[row].getPrice();
    }

    public int getRequiredFame(int row) {
        return fame[row];
    }
}
