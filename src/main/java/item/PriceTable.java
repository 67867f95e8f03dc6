package item;

/** TODO(helper): a shop's list: its items, their prices and the fame each needs. */
public final class PriceTable {
    public String getName() { return null; }
    public Item[] getItems() { return new Item[0]; }
    public int priceAt(int row) { return 0; }
    public int getRequiredFame(int row) { return 0; }
}
