package main;

/** TODO(helper): a skill of the skill tree. */
public final class Skill extends TimedSkill {
    public int getColumn() { return 0; }
    public int getRow() { return 0; }
    public boolean isOpen() { return false; }
    public int getLevel() { return 0; }
    public int[] getParents() { return new int[0]; }
    public int getShortcutId() { return -1; }
    public boolean canUpgrade() { return false; }
    public void upgrade() { }
    public String getName() { return null; }
    public boolean activate(GameData player) { return false; }
    public void setLevel(int level) { }
}
