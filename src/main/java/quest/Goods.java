package quest;

/** TODO(helper): a task. */
public final class Goods {
    public short getId() { return 0; }
    public String getName() { return null; }
    public String getDescription() { return null; }
    public String getHeading() { return null; }
    public String getSummary() { return null; }
    public int getState() { return 0; }
    public boolean isAccepted() { return false; }
    public boolean isVisible() { return false; }
    public boolean isKeyItem() { return false; }
    public void use() { }
    public void showAwardTips() { }
    public void addAimNum() { }
    public void setState(int state) { }
    public void award(main.GameData player) { }
    public short getAimItem() { return -1; }
}
