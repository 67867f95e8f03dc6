package item;

/** A quest item: it lies on the map only while a task in progress needs it. */
public final class ConditionItem extends Item {
    /**
     * Adds no fields; only the type marks it as a quest item.
     */
    public ConditionItem(short id, String name, String description, int price, int icon) {
        super(id, name, description, price, icon);
    }
}
