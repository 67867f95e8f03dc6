package quest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import game.screen2.GameScreen;
import main.GameData;

/**
 * A task: its state (0 new, 1 in progress, 2 done, 3 handed in), whether it is shown yet, its
 * aim (an item or a count of steps) and the experience, gold and fame it rewards.
 */
public final class Goods {
    private final short id;
    private final String name;
    private final String description;
    private final boolean main;
    private final short aimItem;
    private final int aimCount;
    private final int exp;
    private final int gold;
    private final int fame;
    /**
     * Kept as a byte from 0 to 3.
     */
    private byte state;
    private boolean visible;
    private int aimNum;

    public Goods(short id, String name, String description, boolean main, boolean visible, short aimItem, int aimCount, int exp, int gold, int fame) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.main = main;
        this.visible = visible;
        this.aimItem = aimItem;
        this.aimCount = aimCount;
        this.exp = exp;
        this.gold = gold;
        this.fame = fame;
    }

    public short getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getHeading() {
        return name;
    }

    public String getSummary() {
        // For example "进度 2/5", the steps reached over the steps needed.
        return "进度 " + aimNum + "/" + aimCount;
    }

    public int getState() {
        return state;
    }

    public boolean isAccepted() {
        // Done and handed-in tasks count as accepted too.
        return state != 0;
    }

    public boolean isVisible() {
        return visible;
    }

    /** True for a main task. */
    public boolean isKeyItem() {
        return main;
    }

    /** Opens the task, so it is shown and can be handed out. */
    public void use() {
        visible = true;
    }

    public void setState(int state) {
        this.state = (byte) state;
    }

    /** One step of the aim while in progress; the last one finishes the task. */
    public void addAimNum() {
        // Steps outside the in-progress state are ignored. With an aimCount of 0 or less, the
        // first step finishes the task.
        if (state == 1) {
            aimNum++;
            if (aimNum >= aimCount) {
                // Finishing gives no reward. award is called on its own.
                state = 2;
            }
        }
    }

    public short getAimItem() {
        return aimItem;
    }

    public void award(GameData player) {
        player.addExp(exp);
        player.addMoney(gold);
        player.addReputation(fame);
        showAwardTips();
    }

    public void showAwardTips() {
        // Fame is shown only when positive, while experience and gold are always shown.
        GameScreen.getInstance().addChatLine("任务奖励：经验" + exp + " 金币" + gold + (fame > 0 ? " 声望" + fame : ""));
    }

    /** Saves the state, the visible flag and the aim count reached. */
    public void write(DataOutputStream out) throws IOException {
        // Four bytes in this order, which read must follow. aimNum is kept as a short, so it must
        // stay within 32767.
        out.writeByte(state);
        out.writeBoolean(visible);
        out.writeShort(aimNum);
    }

    public void read(DataInputStream in) throws IOException {
        state = in.readByte();
        visible = in.readBoolean();
        aimNum = in.readShort();
    }
}
