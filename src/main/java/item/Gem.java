package item;

/** TODO(helper): a gem for the upper (0) or lower (1) slots of a weapon. */
public final class Gem extends Item {
    public int getSlotType() { return 0; }
    public int getLevel() { return 0; }
    public int getType() { return 0; }
}
