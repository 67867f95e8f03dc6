package item;

/** TODO(helper): a weapon with upper and lower gem slots. */
public final class Equipment extends Item {
    public int getLevel() { return 0; }
    public Gem[] getUpperSlots() { return new Gem[0]; }
    public Gem[] getLowerSlots() { return new Gem[0]; }
    public Gem getUpperGem(int i) { return null; }
    public Gem getLowerGem(int i) { return null; }
    public void setUpperGem(int i, Gem gem) { }
    public void setLowerGem(int i, Gem gem) { }
    public int getAttack() { return 0; }
}
