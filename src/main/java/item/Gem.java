package item;

/** A gem for the upper (slot type 0) or lower (1) slots of a weapon; it adds to its attack. */
public final class Gem extends Item {
    private final int slotType;
    private final int level;
    private final int type;
    private final int attack;

    public Gem(short id, String name, String description, int price, int icon, int slotType, int level, int type, int attack) {
        super(id, name, description, price, icon);
        this.slotType = slotType;
        this.level = level;
        this.type = type;
        this.attack = attack;
    }

    /**
     * Unlike a plain Item, a gem can be destroyed, so it is not a special item.
     */
    public boolean canDestroy() {
        return true;
    }

    public int getSlotType() {
        return slotType;
    }

    public int getLevel() {
        return level;
    }

    public int getType() {
        return type;
    }

    /**
     * The amount the gem adds to the weapon's attack.
     */
    public int getAttack() {
        return attack;
    }
}
