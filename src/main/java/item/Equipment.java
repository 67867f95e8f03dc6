package item;

import main.GameData;

/** A weapon with upper and lower gem slots; each one in the bag or worn is its own instance. */
public final class Equipment extends Item {
    private final int attack;
    private final int level;
    private final Gem[] upper;
    private final Gem[] lower;

    public Equipment(short id, String name, String description, int price, int icon, int attack, int level, int upperSlots, int lowerSlots) {
        super(id, name, description, price, icon);
        this.attack = attack;
        this.level = level;
        // The number of gem slots is fixed here, and every slot starts empty.
        upper = new Gem[upperSlots];
        lower = new Gem[lowerSlots];
    }

    /**
     * Bag.addItem() checks for Equipment before it reads this, so weapons never go by it.
     */
    public boolean canDestroy() {
        return true;
    }

    /** Wears it; the caller puts the piece worn before back in the bag. */
    public boolean use(GameData player) {
        // Always returns true.
        player.setEquipped(this);
        return true;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Returns the array itself. Bag uses only its length.
     */
    public Gem[] getUpperSlots() {
        return upper;
    }

    public Gem[] getLowerSlots() {
        return lower;
    }

    public Gem getUpperGem(int i) {
        return upper[i];
    }

    public Gem getLowerGem(int i) {
        return lower[i];
    }

    public void setUpperGem(int i, Gem gem) {
        upper[i] = gem;
    }

    public void setLowerGem(int i, Gem gem) {
        lower[i] = gem;
    }

    /** Its own attack plus that of its gems. */
    public int getAttack() {
        // Empty slots add nothing. For example, attack 30 with gems of 5 and 8 gives 43.
        int sum = attack;
        for (int i = 0; i < upper.length; i++) {
            sum += upper[i] == null ? 0 : upper[i].getAttack();
        }
        for (int i = 0; i < lower.length; i++) {
            sum += lower[i] == null ? 0 : lower[i].getAttack();
        }
        return sum;
    }

    public String toString() {
        return getDescription() + " 攻击力" + getAttack();
    }
}
