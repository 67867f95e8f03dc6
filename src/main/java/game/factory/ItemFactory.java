package game.factory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import game.sprite.Effect;
import item.ConditionItem;
import item.Equipment;
import item.Gem;
import item.Item;
import item.PriceTable;
import item.ShortcutItem;
import main.Boss;
import main.Enemy;
import main.GameData;
import main.GameSprite;
import main.Helper;
import main.Pickup;
import main.Skill;
import main.TaskSource;
import quest.Goods;

/**
 * Builds actors, NPCs, items, tasks and shops from the text files in /data. A line there is
 * numbers, then '|'-separated texts; the first number is the id; '#' starts a comment line.
 */
public final class ItemFactory {
    private static ItemFactory instance;

    private String[] actors;
    private String[] npcs;
    private String[] itemLines;
    private String[] skills;
    private Item[] items;
    private Goods[] tasks;
    private PriceTable[] shops;

    public ItemFactory() {
        // getInstance returns the factory built most recently, and null before any is built.
        instance = this;
    }

    public static ItemFactory getInstance() {
        return instance;
    }

    public void init() {
        // A missing file reads as no lines and leaves its table empty.
        actors = read("actors");
        npcs = read("npcs");
        itemLines = read("items");
        skills = read("skills");
        // Items are built before the shops, because the shop goods are looked up through getItem.
        items = new Item[itemLines.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = build(itemLines[i]);
        }
        String[] lines = read("tasks");
        tasks = new Goods[lines.length];
        for (int i = 0; i < lines.length; i++) {
            // Eight numbers: id, two flags, a short, then four ints, given to Goods in that order,
            // with the two texts.
            int[] v = numbers(lines[i], 8);
            tasks[i] = new Goods((short) v[0], text(lines[i], 1), text(lines[i], 2), v[1] != 0, v[2] != 0,
                    (short) v[3], v[4], v[5], v[6], v[7]);
        }
        lines = read("shops");
        shops = new PriceTable[lines.length];
        for (int i = 0; i < lines.length; i++) {
            // The second number is the goods count n; n pairs of item id and fame follow, so 2
            // goods need 6 numbers.
            int n = numbers(lines[i], 2)[1];
            int[] v = numbers(lines[i], 2 + n * 2);
            Item[] goods = new Item[n];
            int[] fame = new int[n];
            for (int j = 0; j < n; j++) {
                // An unknown item id leaves a null in goods.
                goods[j] = getItem((short) v[2 + j * 2]);
                fame[j] = v[3 + j * 2];
            }
            // Stored at the shop's own id, not at i: an id at or above the number of lines throws.
            shops[v[0]] = new PriceTable(text(lines[i], 1), goods, fame);
        }
    }

    public void release() {
        actors = null;
        npcs = null;
        itemLines = null;
        skills = null;
        items = null;
        tasks = null;
        shops = null;
    }

    /** 0 is a new player with a new skill tree; others a new enemy or boss. */
    public GameSprite createActor(short id) {
        if (id == 0) {
            // Each Skill receives the shared tree array while it is still being filled; later
            // entries are null at that moment.
            Skill[] tree = new Skill[skills.length];
            for (int i = 0; i < tree.length; i++) {
                int[] v = numbers(skills[i], 12);
                int[] rest = new int[11];
                // Drops the id: rest holds numbers 1 to 11 of the line.
                System.arraycopy(v, 1, rest, 0, 11);
                tree[i] = new Skill(tree, rest, text(skills[i], 1), text(skills[i], 2));
            }
            return new GameData(Helper.loadSprite((byte) 0, (byte) 0), tree);
        }
        // The id must be in actors; the -1 that find returns for a missing id would make this
        // index throw.
        String line = actors[find(actors, id)];
        int[] v = numbers(line, 10);
        // A nonzero second number makes a boss. v[4] is passed twice, as both arguments after the
        // sprite.
        if (v[1] != 0) {
            return new Boss(id, Helper.loadSprite((byte) v[2], (byte) v[3]), v[4], v[4], v[5], v[6], v[7], v[8], v[9]);
        }
        return new Enemy(id, Helper.loadSprite((byte) v[2], (byte) v[3]), v[4], v[4], v[5], v[6], v[7], v[8], v[9]);
    }

    /** A new NPC with its own task source. */
    public Pickup getPickup(short id) {
        String line = npcs[find(npcs, id)];
        // The third number is the count n of task ids that follow, so a count of 2 needs 5
        // numbers.
        int n = numbers(line, 3)[2];
        int[] v = numbers(line, 3 + n);
        short[] ids = new short[n];
        for (int i = 0; i < n; i++) {
            ids[i] = (short) v[3 + i];
        }
        // Every NPC uses sheet 2, 0 at 40 by 40, and is named "npc" plus its id.
        return new Pickup(id, Helper.loadSprite((byte) 2, (byte) 0), 40, 40, "npc" + id, new TaskSource(v[1], ids));
    }

    /** The shared definition, or null for an unknown id. */
    public Item getItem(short id) {
        int i = find(itemLines, id);
        // The shared instance built in init: a change to it shows wherever the item is used.
        return i < 0 ? null : items[i];
    }

    /** A new instance to lie on the map. */
    public Item createItem(short id) {
        int i = find(itemLines, id);
        // A fresh object on every call, so map items do not share state with the definitions.
        return i < 0 ? null : build(itemLines[i]);
    }

    /** A new weapon, or null when the id is not one. */
    public Equipment getWeapon(short id) {
        Item item = createItem(id);
        return item instanceof Equipment ? (Equipment) item : null;
    }

    public Goods getTask(short id) {
        // A linear search by each task's own id, not by index.
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i].getId() == id) {
                return tasks[i];
            }
        }
        return null;
    }

    /** Shop ids run 0, 1, 2, ... */
    public PriceTable getShop(short id) {
        // No bounds check: an id outside 0 to shops.length - 1 throws.
        return shops[id];
    }

    public Effect getSpawner(short id) {
        Effect effect = new Effect((byte) 0, false, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, id);
        effect.setFrames(Helper.loadSprite((byte) 3, (byte) 0));
        return effect;
    }

    /** NPC id's name. */
    public String getNpcName(short id) {
        int i = find(npcs, id);
        return i < 0 ? null : text(npcs[i], 1);
    }

    /** Saves the state, visible flag and aim count of every task. */
    public void writeTasks(DataOutputStream out) throws IOException {
        // Writes and reads walk tasks in file order, so a save loads back correctly only while the
        // tasks file keeps the same lines.
        for (int i = 0; i < tasks.length; i++) {
            tasks[i].write(out);
        }
    }

    public void readTasks(DataInputStream in) throws IOException {
        for (int i = 0; i < tasks.length; i++) {
            tasks[i].read(in);
        }
    }

    /**
     * An item line: id kind icon price a b c d. Kind 0 consumable (a hp, b mp), 1 special,
     * 2 task item, 3 weapon (a attack, b level, c upper slots, d lower slots), 4 gem (a slot type,
     * b level, c type, d attack).
     */
    private static Item build(String line) {
        int[] v = numbers(line, 8);
        short id = (short) v[0];
        String name = text(line, 1);
        String description = text(line, 2);
        // The constructors take v[3], the price, before v[2], the icon. Kind 1 and any unknown
        // kind become a plain Item.
        switch (v[1]) {
        case 0:
            return new ShortcutItem(id, name, description, v[3], v[2], v[4], v[5]);
        case 2:
            return new ConditionItem(id, name, description, v[3], v[2]);
        case 3:
            return new Equipment(id, name, description, v[3], v[2], v[4], v[5], v[6], v[7]);
        case 4:
            return new Gem(id, name, description, v[3], v[2], v[4], v[5], v[6], v[7]);
        default:
            return new Item(id, name, description, v[3], v[2]);
        }
    }

    /** The index of the line whose id is id, or -1. */
    private static int find(String[] lines, int id) {
        for (int i = 0; i < lines.length; i++) {
            // Parses the first number of every line on each call.
            if (numbers(lines[i], 1)[0] == id) {
                return i;
            }
        }
        return -1;
    }

    private static int[] numbers(String line, int count) {
        // Numbers come only from part 0, before the first '|'.
        return Helper.parseInts(text(line, 0), count);
    }

    /** The n-th '|'-separated part of a line. */
    private static String text(String line, int n) {
        int start = 0;
        for (int i = 0; i < n; i++) {
            // When a line has fewer parts than n, indexOf's -1 resets start to 0 and the search
            // wraps, so an earlier part comes back; for "a|b", n 2 gives "a".
            start = line.indexOf('|', start) + 1;
        }
        int end = line.indexOf('|', start);
        // The last part runs to the end of the line.
        return line.substring(start, end < 0 ? line.length() : end);
    }

    /** The data lines of /data/name.txt. */
    private static String[] read(String name) {
        try {
            return Helper.readLines("/data/" + name + ".txt");
        } catch (IOException e) {
            return new String[0];
        }
    }
}
