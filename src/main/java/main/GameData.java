/*
 * Turns the keys and taps latched by GameCanvas into the player's moves each frame through think.
 * It also keeps the numbers the rest of the game reads: stats derived from level, gold,
 * experience, bag, weapon, four shortcut slots and the task lists. Combat goes through cast, which
 * leaves an attack box that another part collects with takeAttack. Picking up an item feeds a task
 * that aims at it. save and load write and read every field in one fixed order, so the two must
 * change together.
 */
package main;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.ui.FightScreen;
import app.ui.SkillSprite;
import engine.world.entity.body.shape.Box;
import game.factory.ItemFactory;
import game.gfx.SpriteFrames;
import game.screen.SmsPurchaseScreen;
import game.screen2.GameScreen;
import game.sprite.Effect;
import game.sprite.Sprite;
import item.Bag;
import item.Equipment;
import item.Item;
import item.ShortcutItem;
import quest.Goods;

/**
 * The player: moved by the keys in play, with his stats, bag, worn weapon, skill tree, the four
 * shortcut slots (7, 9, * and #) and his tasks.
 */
public final class GameData extends GameSprite {
    /** The keys of shortcut slots 0 to 3: 7, 9, * and #. */
    private static final int[] SHORTCUT_KEYS = {2048, 8192, 4, 8};
    /**
     * Pixels per second across; with GameSprite's carried remainder this moves 3 or 4 pixels per
     * 33 ms frame.
     */
    private static final int WALK_SPEED = 120;
    /**
     * Upward speed of a jump; gravity of 900 per second brings it back to 0 in about half a
     * second.
     */
    private static final int JUMP_SPEED = 430;
    /**
     * Length of the side-task list, which is also how many task ids save and load write.
     */
    private static final int SIDE_TASKS = 5;

    public int gold;
    public int comboTimer;
    private byte level = 1;
    private int exp;
    private int mp;
    private int skillPoints;
    private int reputation;
    private final Bag bag = new Bag();
    private Equipment equipped;
    private final Skill[] skills;
    private final SkillItem[] shortcuts = new SkillItem[4];
    private Goods mainTask;
    private final Goods[] sideTasks = new Goods[SIDE_TASKS];
    private TaskSource talkingTo;
    private byte savedDir;
    private int savedX;
    private int savedY;
    private int dropTimer;
    private Box attackBox;
    private int attackDamage;

    public GameData(SpriteFrames frames, Skill[] skills) {
        super((short) 0, frames, 32, 64, 100);
        this.skills = skills;
        // Puts the first skill that is already learned and has a shortcut id of 0 or more on slot
        // 2, the '*' key; the null check keeps later matches from replacing it.
        for (int i = 0; i < skills.length; i++) {
            if (skills[i].getLevel() > 0 && skills[i].getShortcutId() >= 0 && shortcuts[2] == null) {
                shortcuts[2] = skills[i];
            }
        }
    }

    /** Full health and magic, standing. */
    public void reset() {
        // Uses this class's level formulas, not the hit points passed to the constructor.
        hp = getMaxHp();
        mp = getMaxMp();
        setState(IDLE);
        resetMovement();
    }

    public void release() {
        super.release();
        talkingTo = null;
    }

    public void resetAnim() {
        // Replays the current state's animation with the same flag that setState passes.
        play(state, state <= JUMP);
    }

    // --- input ---

    protected void think(int delta) {
        GameScreen game = GameScreen.getInstance();
        // Skills cool before the early return, so their cooldowns run even while the player is
        // dead or hurt.
        for (int i = 0; i < skills.length; i++) {
            skills[i].cool(delta);
        }
        // After a drop, passThrough stays on for 300 ms and turns off once the timer runs out.
        if (dropTimer > 0) {
            dropTimer -= delta;
            passThrough = dropTimer > 0;
        }
        if (state == DEAD || state == HURT || !game.paused) {
            vx = 0;
            return;
        }
        // Any key pressed this frame calls showPanel before movement is read.
        if (GameCanvas.isKeyPressed(-1)) {
            game.showPanel();
        }
        // Masks from GameCanvas.bitOf: 65792 is left or '4' and 132096 is right or '6'; holding
        // both cancels them out.
        boolean left = GameCanvas.isKeyDown(65792);
        boolean right = GameCanvas.isKeyDown(132096);
        if (left != right && state != ATTACK) {
            vx = left ? -WALK_SPEED : WALK_SPEED;
            facing = (byte) (left ? 1 : 0);
            if (grounded && state == IDLE) {
                setState(WALK);
            }
        } else {
            vx = 0;
            if (state == WALK) {
                setState(IDLE);
            }
        }
        // Landing is checked before a new jump, so a jump pressed this frame is not undone.
        if (state == JUMP && grounded && vy >= 0) {
            setState(vx == 0 ? IDLE : WALK);
        }
        // 16448 is up or '2'. move resets jumpCount whenever the player is grounded, so this
        // allows one extra jump in the air.
        if (GameCanvas.isKeyPressed(16448) && jumpCount < 2) {
            vy = -JUMP_SPEED;
            jumpCount++;
            grounded = false;
            setState(JUMP);
        }
        // 36864 is down or '8'; the player drops only off a platform body, never through the map's
        // floor.
        if (GameCanvas.isKeyPressed(36864) && grounded && onPlatform()) {
            dropTimer = 300;
            passThrough = true;
        }
        // 262656 is the centre key or '5'.
        if (GameCanvas.isKeyPressed(262656)) {
            act();
        }
        for (int i = 0; i < SHORTCUT_KEYS.length; i++) {
            // A shortcut fires by its key or by a tap on its HUD slot; the result of activate is
            // ignored, so an item slot with none left does nothing.
            if ((GameCanvas.isKeyPressed(SHORTCUT_KEYS[i]) || isShortcutTapped(i)) && shortcuts[i] != null) {
                shortcuts[i].activate(this);
            }
        }
    }

    private boolean onPlatform() {
        Box[] bodies = layer.getMap().getBodies();
        for (int i = 0; i < bodies.length; i++) {
            Box b = bodies[i];
            // A blocking body whose top equals the player's feet and that overlaps him across.
            if (b.isBlocking() && b.getY() == y + height && x + width > b.getX() && x < b.getX() + b.getWidth()) {
                return true;
            }
        }
        return false;
    }

    /** The centre key: talks to the NPC or picks up the item at the player. */
    private void act() {
        Sprite[] all = layer.getSprites();
        // NPCs are checked first, so talking wins when an item lies in the same place.
        for (int i = 0; i < all.length; i++) {
            if (all[i] instanceof Pickup && touches(all[i])) {
                Pickup npc = (Pickup) all[i];
                // Kept so getEquipment and hasTask can tell which NPC is being spoken to.
                talkingTo = npc.getTaskSource();
                vx = 0;
                GameScreen.getInstance().runScript(npc.getScript());
                return;
            }
        }
        for (int i = 0; i < all.length; i++) {
            if (all[i] instanceof Item && touches(all[i])) {
                pickUp((Item) all[i]);
                return;
            }
        }
    }

    /** Puts a map item into the bag. */
    public void pickUp(Item item) {
        // The item leaves the map only if the bag takes it, and only the first task in progress
        // that aims at it counts the pickup.
        if (bag.addItem(item, 1)) {
            item.collect();
            Goods task = taskAiming(item.getId());
            if (task != null) {
                task.addAimNum();
            }
            GameScreen.getInstance().addChatLine("获得" + item.getName());
        } else {
            GameScreen.getInstance().addChatLine("背包已满！");
        }
    }

    private boolean touches(Sprite s) {
        // The player's box is widened by 8 pixels on each side, so things just beside him count as
        // touching.
        return !s.isRemoved() && FightScreen.overlaps(x - 8, y, width + 16, height, s.getX(), s.getY(), s.getWidth(), s.getHeight());
    }

    /** A tap on the HUD slot of shortcut 0 to 3. */
    public static boolean isShortcutTapped(int slot) {
        GameScreen game = GameScreen.getInstance();
        SkillSprite s = game.getHud().getSkillBar()[slot];
        // slot must be 0 to 3, the indexes of the HUD skill bar.
        return game.isTouchIn(s.x, s.y, s.width, s.height);
    }

    // --- fighting ---

    /** Casts a skill in front of the player; false without the magic for it. */
    public boolean cast(int mpCost, int damage, int range) {
        // Magic is checked and taken before anything else, so a failed cast changes nothing.
        if (isDead() || mp < mpCost) {
            return false;
        }
        mp -= mpCost;
        setState(ATTACK);
        // The box is range wide, in front of the player: facing 1 spans x - range to x, otherwise
        // it starts at the right edge. Example: at level 3 with no weapon the attack is 14, so a
        // skill of 20 deals 34.
        int left = facing == 1 ? x - range : x + width;
        attackBox = new Box(left, y, range, height, false);
        attackDamage = damage + getAttack();
        return true;
    }

    /** The attack cast this frame, taken by whoever resolves it. */
    public Box takeAttack() {
        // Cleared as it is taken, so one cast resolves at most once.
        Box b = attackBox;
        attackBox = null;
        return b;
    }

    public int getAttackDamage() {
        return attackDamage;
    }

    public void restore(int hpGain, int mpGain) {
        // Both values are capped at the maxima of the current level.
        hp = Math.min(getMaxHp(), hp + hpGain);
        mp = Math.min(getMaxMp(), mp + mpGain);
    }

    /** Brings the player back after death. */
    public void revive() {
        hp = getMaxHp();
        mp = getMaxMp();
        // Gives 1.5 s of blink during which hurt lands nothing.
        animFrame = 1500;
        setState(IDLE);
    }

    public Effect slot(int index) {
        return ItemFactory.getInstance().getSpawner((short) index);
    }

    // --- stats ---

    public byte getLevel() {
        return level;
    }

    public void setLevel(byte level) {
        // Clamps the level to 1..99 and keeps experience below the new bar.
        this.level = (byte) Math.max(1, Math.min(99, level));
        exp = Math.min(exp, getMaxExp() - 1);
    }

    public int getExp() {
        return exp;
    }

    public int getMaxExp() {
        return level * 100;
    }

    public int getMaxHp() {
        // 80 plus 20 a level, which is 100 at level 1.
        return 80 + level * 20;
    }

    public int getMp() {
        return mp;
    }

    public int getMaxMp() {
        return 40 + level * 10;
    }

    public int getAttack() {
        return 8 + level * 2 + (equipped == null ? 0 : equipped.getAttack());
    }

    public int getIntelligence() {
        return 5 + level;
    }

    public int getCritDamage() {
        return 150 + level;
    }

    public int getLuck() {
        return 5 + level / 10;
    }

    public int getReputation() {
        return reputation;
    }

    public void addReputation(int amount) {
        reputation += amount;
    }

    public int getSkillPoints() {
        return skillPoints;
    }

    public void addSkillPoint(int points) {
        skillPoints += points;
    }

    public void useSkillPoint() {
        skillPoints--;
    }

    public int getGold() {
        return gold;
    }

    public void addMoney(long amount) {
        // Sums as long, so a large reward stops at Integer.MAX_VALUE instead of wrapping;
        // spendMoney likewise floors at 0.
        gold = (int) Math.min(Integer.MAX_VALUE, gold + amount);
    }

    public void spendMoney(long amount) {
        gold = (int) Math.max(0, gold - amount);
    }

    /** Experience, doubled once that offer is bought; each full bar is a level and a skill point. */
    public void addExp(long amount) {
        // Example: level 1 with 80 experience gains 150. The 230 passes the bar of 100, which
        // leaves 130 at level 2, whose bar is 200, so the loop stops. Each level gained refills hp
        // and mp.
        exp += SmsPurchaseScreen.expDoubled ? amount * 2 : amount;
        while (exp >= getMaxExp() && level < 99) {
            exp -= getMaxExp();
            level++;
            skillPoints++;
            hp = getMaxHp();
            mp = getMaxMp();
            GameScreen.getInstance().addChatLine("升到" + level + "级！");
        }
        // At level 99 experience stops just below the 9900 bar.
        if (level >= 99) {
            exp = Math.min(exp, getMaxExp() - 1);
        }
    }

    public SpriteFrames getAvatar() {
        return frames;
    }

    public byte getRoleId() {
        return 0;
    }

    public String toString() {
        return "黄帝 等级" + level + " 生命" + hp + "/" + getMaxHp() + " 魔法" + mp + "/" + getMaxMp()
                + " 攻击" + getAttack() + " 金币" + gold;
    }

    // --- bag and shortcuts ---

    public Bag getBag() {
        return bag;
    }

    public boolean addItem(Item item, int count) {
        return bag.addItem(item, count);
    }

    public boolean hasItem(short id) {
        return bag.count(id) > 0;
    }

    public Equipment getEquipped() {
        return equipped;
    }

    public void setEquipped(Equipment equipment) {
        equipped = equipment;
    }

    public Skill[] getSkills() {
        return skills;
    }

    public SkillItem getSkill(int slot) {
        return shortcuts[slot];
    }

    public void setItemShortcut(ShortcutItem item, int slot) {
        shortcuts[slot] = item;
    }

    public void setSkillShortcut(int shortcutId, int slot) {
        // The loop does not stop at a match, so the last skill with that id wins; with no match
        // the slot keeps its old value.
        for (int i = 0; i < skills.length; i++) {
            if (skills[i].getShortcutId() == shortcutId) {
                shortcuts[slot] = skills[i];
            }
        }
    }

    // --- tasks ---

    /** The NPC the player last talked to. */
    public TaskSource getEquipment() {
        return talkingTo;
    }

    /** True when the player's main task is one this NPC gives. */
    public boolean hasTask(TaskSource source) {
        // source.gives decides whether the main task is one of this NPC's.
        return mainTask != null && source != null && source.gives(mainTask.getId());
    }

    public Goods getMainTask() {
        return mainTask;
    }

    public Goods[] getSideTasks() {
        return sideTasks;
    }

    /** Takes a main task. */
    public void acceptMainTask(short id) {
        mainTask = ItemFactory.getInstance().getTask(id);
        // State 1 means in progress; submitting needs state 2 and sets state 3.
        mainTask.setState(1);
    }

    /** Takes a side task; false when the list is full. */
    public boolean acceptTask(short id) {
        Goods task = ItemFactory.getInstance().getTask(id);
        // Takes the first empty slot, or the slot that already holds the same task object if that
        // slot comes first.
        for (int i = 0; i < sideTasks.length; i++) {
            if (sideTasks[i] == null || sideTasks[i] == task) {
                sideTasks[i] = task;
                task.setState(1);
                return true;
            }
        }
        return false;
    }

    public void submitMainTask() {
        if (mainTask != null && mainTask.getState() == 2) {
            mainTask.setState(3);
            mainTask.award(this);
        }
    }

    /** Hands in a finished side task; the list closes up behind it. */
    public void submitTask(short id) {
        for (int i = 0; i < sideTasks.length; i++) {
            if (sideTasks[i] != null && sideTasks[i].getId() == id && sideTasks[i].getState() == 2) {
                sideTasks[i].setState(3);
                sideTasks[i].award(this);
                // Closes the gap: [A, B, C, -, -] with B handed in becomes [A, C, -, -, -].
                System.arraycopy(sideTasks, i + 1, sideTasks, i, sideTasks.length - i - 1);
                sideTasks[sideTasks.length - 1] = null;
                return;
            }
        }
    }

    public boolean hasAcceptedTask(short id) {
        return ItemFactory.getInstance().getTask(id).getState() >= 1;
    }

    /** True when a task in progress needs the item, so it may lie on the map. */
    public boolean hasAccess(short itemId) {
        return taskAiming(itemId) != null;
    }

    /** The task in progress that needs the item, or null. */
    private Goods taskAiming(short itemId) {
        // Index -1 stands for the main task, so the main task is checked before the side tasks.
        for (int i = -1; i < sideTasks.length; i++) {
            Goods task = i < 0 ? mainTask : sideTasks[i];
            if (task != null && task.getState() == 1 && task.getAimItem() == itemId) {
                return task;
            }
        }
        return null;
    }

    // --- saves ---

    public byte getSavedDir() {
        return savedDir;
    }

    public int getSavedX() {
        return savedX;
    }

    public int getSavedY() {
        return savedY;
    }

    public void save(DataOutputStream out) throws IOException {
        // The position is written as getPosition and as the feet y, which is y + height.
        out.writeByte(facing);
        out.writeInt(getPosition());
        out.writeInt(y + height);
        out.writeByte(level);
        out.writeInt(exp);
        out.writeInt(hp);
        out.writeInt(mp);
        out.writeInt(skillPoints);
        out.writeInt(reputation);
        out.writeInt(gold);
        // One byte per skill in array order, so the skills array must be in the same order when
        // the data is read back.
        for (int i = 0; i < skills.length; i++) {
            out.writeByte(skills[i].getLevel());
        }
        bag.write(out);
        Bag.writeItem(out, equipped);
        for (int i = 0; i < shortcuts.length; i++) {
            // Skills are stored by shortcut id and items as 1000 plus their id, with -1 for empty.
            // load splits them at 1000, so skill shortcut ids must stay below that.
            if (shortcuts[i] instanceof Skill) {
                out.writeShort(((Skill) shortcuts[i]).getShortcutId());
            } else if (shortcuts[i] instanceof Item) {
                out.writeShort(1000 + ((Item) shortcuts[i]).getId());
            } else {
                out.writeShort(-1);
            }
        }
        out.writeShort(mainTask == null ? -1 : mainTask.getId());
        for (int i = 0; i < sideTasks.length; i++) {
            out.writeShort(sideTasks[i] == null ? -1 : sideTasks[i].getId());
        }
    }

    /** Reads what save wrote; the position is kept for restoreFromSave. */
    public void load(DataInputStream in) throws IOException {
        ItemFactory factory = ItemFactory.getInstance();
        savedDir = in.readByte();
        savedX = in.readInt();
        // Converts the saved feet y back to the sprite's centre y.
        savedY = in.readInt() - height / 2;
        level = in.readByte();
        exp = in.readInt();
        hp = in.readInt();
        mp = in.readInt();
        skillPoints = in.readInt();
        reputation = in.readInt();
        gold = in.readInt();
        for (int i = 0; i < skills.length; i++) {
            skills[i].setLevel(in.readByte());
        }
        bag.read(in);
        equipped = (Equipment) Bag.readItem(in);
        for (int i = 0; i < shortcuts.length; i++) {
            int id = in.readShort();
            // Cleared first, so an id with no matching skill leaves the slot empty instead of
            // keeping an old entry.
            shortcuts[i] = null;
            if (id >= 1000) {
                shortcuts[i] = (SkillItem) factory.getItem((short) (id - 1000));
            } else if (id >= 0) {
                setSkillShortcut(id, i);
            }
        }
        int main = in.readShort();
        mainTask = main < 0 ? null : factory.getTask((short) main);
        for (int i = 0; i < sideTasks.length; i++) {
            int id = in.readShort();
            sideTasks[i] = id < 0 ? null : factory.getTask((short) id);
        }
        // Also replays the animation for the loaded state.
        setState(hp > 0 ? IDLE : DEAD);
    }
}
