/*
 * Holds the player's inventory in three tabs of 24 slots each: stacked items, stacked special
 * items and single weapons. addItem sends a weapon through addWeapon as fresh copies, and any
 * other item through stack onto the items tab when it can be destroyed, or the special tab
 * otherwise, but only after checking that the whole count fits. remove and count look up an id
 * across all three tabs. write and read go through every slot in one fixed order, using writeItem
 * and readItem for each id and a weapon's gems.
 */
package item;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import game.factory.ItemFactory;

/**
 * The bag: 24 slots on each of three tabs. Items (consumables and gems) and special items stack
 * up to 99 a slot; each equipment slot holds one weapon of its own.
 */
public final class Bag {
    private static final int SLOTS = 24;
    /**
     * A stack's size is kept in a byte, so this cap of 99 stays within its range.
     */
    private static final int STACK = 99;

    private final Item[] items = new Item[SLOTS];
    /**
     * Parallel to items: itemCounts[i] is the size of the stack in items[i], and it is 0 whenever
     * that slot is null; the special pair keeps the same rule.
     */
    private final byte[] itemCounts = new byte[SLOTS];
    private final Equipment[] equipment = new Equipment[SLOTS];
    private final Item[] specials = new Item[SLOTS];
    private final byte[] specialCounts = new byte[SLOTS];

    /** Puts count of the item on its tab (a weapon as new ones); false, adding none, when they don't fit. */
    public boolean addItem(Item item, int count) {
        if (item == null || count <= 0) {
            return false;
        }
        ItemFactory factory = ItemFactory.getInstance();
        if (item instanceof Equipment) {
            // Counting free slots first makes the add all or nothing: with 2 free slots and a
            // count of 3, no weapon is added.
            int free = 0;
            for (int i = 0; i < SLOTS; i++) {
                free += equipment[i] == null ? 1 : 0;
            }
            if (free < count) {
                return false;
            }
            for (int i = 0; i < count; i++) {
                // Each copy is a new instance from the factory, so each weapon has gem slots of
                // its own.
                addWeapon(factory.getWeapon(item.getId()));
            }
            return true;
        }
        // Stacks hold the factory's shared definition, not the instance passed in, but the tab is
        // chosen by the passed item's canDestroy.
        Item definition = factory.getItem(item.getId());
        return item.canDestroy() ? stack(items, itemCounts, definition, count) : stack(specials, specialCounts, definition, count);
    }

    private static boolean stack(Item[] slots, byte[] counts, Item item, int count) {
        // Room is 99 for each empty slot plus what each stack of the same id still lacks; a stack
        // of 95 and one empty slot give 4 + 99 = 103.
        int room = 0;
        for (int i = 0; i < SLOTS; i++) {
            if (slots[i] == null) {
                room += STACK;
            } else if (slots[i].getId() == item.getId()) {
                room += STACK - counts[i];
            }
        }
        if (room < count) {
            return false;
        }
        // Existing stacks fill up first, then empty slots.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < SLOTS && count > 0; i++) {
                if (pass == 0 ? slots[i] != null && slots[i].getId() == item.getId() : slots[i] == null) {
                    // Adding 10 next to a stack of 95 puts 4 on that stack in pass 0 and 6 into
                    // the first empty slot in pass 1.
                    int n = Math.min(count, STACK - counts[i]);
                    slots[i] = item;
                    counts[i] += n;
                    count -= n;
                }
            }
        }
        return true;
    }

    public boolean addWeapon(Equipment weapon) {
        // Takes the first empty equipment slot; false for a null weapon or a full tab.
        for (int i = 0; weapon != null && i < SLOTS; i++) {
            if (equipment[i] == null) {
                equipment[i] = weapon;
                return true;
            }
        }
        return false;
    }

    /** Takes up to count of the item's id, from whichever tab holds it. */
    public void remove(Item item, int count) {
        if (item == null) {
            return;
        }
        short id = item.getId();
        // Each step passes on what it could not take, so the leftover moves from items to specials
        // to weapons, one weapon per unit; anything still left is dropped silently.
        count = take(items, itemCounts, id, count);
        count = take(specials, specialCounts, id, count);
        for (int i = 0; i < SLOTS && count > 0; i++) {
            if (equipment[i] != null && equipment[i].getId() == id) {
                equipment[i] = null;
                count--;
            }
        }
    }

    /**
     * Returns the part of count that was not found, 0 when all of it was taken.
     */
    private static int take(Item[] slots, byte[] counts, short id, int count) {
        for (int i = 0; i < SLOTS && count > 0; i++) {
            if (slots[i] != null && slots[i].getId() == id) {
                int n = Math.min(count, counts[i]);
                counts[i] -= n;
                count -= n;
                if (counts[i] == 0) {
                    slots[i] = null;
                }
            }
        }
        return count;
    }

    /** Takes count from the stack in a slot of the items tab. */
    public void removeItems(int slot, int count) {
        // Clamped at zero, so taking more than the stack holds just empties the slot.
        itemCounts[slot] = (byte) Math.max(0, itemCounts[slot] - count);
        if (itemCounts[slot] == 0) {
            items[slot] = null;
        }
    }

    public void removeEquipment(int slot) {
        equipment[slot] = null;
    }

    public void putEquipment(Equipment piece, int slot) {
        equipment[slot] = piece;
    }

    public byte getItemCount(int slot) {
        return itemCounts[slot];
    }

    public byte getSpecialCount(int slot) {
        return specialCounts[slot];
    }

    public Item getItem(int slot) {
        return items[slot];
    }

    public Item getEquipment(int slot) {
        return equipment[slot];
    }

    public Item getSpecial(int slot) {
        return specials[slot];
    }

    /** How many of the id the bag holds, on all tabs. */
    public int count(short id) {
        int n = 0;
        for (int i = 0; i < SLOTS; i++) {
            n += items[i] != null && items[i].getId() == id ? itemCounts[i] : 0;
            n += specials[i] != null && specials[i].getId() == id ? specialCounts[i] : 0;
            // A weapon counts as one per slot, since weapons don't stack.
            n += equipment[i] != null && equipment[i].getId() == id ? 1 : 0;
        }
        return n;
    }

    public void write(DataOutputStream out) throws IOException {
        // Per slot, 24 times: item id, its count byte, special id, its count byte, then the weapon
        // record; read must consume the data in exactly this order.
        for (int i = 0; i < SLOTS; i++) {
            writeItem(out, items[i]);
            out.writeByte(itemCounts[i]);
            writeItem(out, specials[i]);
            out.writeByte(specialCounts[i]);
            writeItem(out, equipment[i]);
        }
    }

    public void read(DataInputStream in) throws IOException {
        for (int i = 0; i < SLOTS; i++) {
            items[i] = readItem(in);
            byte n = in.readByte();
            // A count saved beside an empty slot is discarded, which keeps the rule that a null
            // slot has a count of 0.
            itemCounts[i] = items[i] == null ? 0 : n;
            specials[i] = readItem(in);
            n = in.readByte();
            specialCounts[i] = specials[i] == null ? 0 : n;
            equipment[i] = (Equipment) readItem(in);
        }
    }

    /** Writes an item's id (-1 for none); a weapon also writes the ids of its gems. */
    public static void writeItem(DataOutputStream out, Item item) throws IOException {
        out.writeShort(item == null ? -1 : item.getId());
        if (item instanceof Equipment) {
            Equipment weapon = (Equipment) item;
            for (int i = 0; i < weapon.getUpperSlots().length; i++) {
                // An empty gem slot writes -1, so a weapon always writes one id for each of its
                // slots.
                writeItem(out, weapon.getUpperGem(i));
            }
            for (int i = 0; i < weapon.getLowerSlots().length; i++) {
                writeItem(out, weapon.getLowerGem(i));
            }
        }
    }

    /** Reads what writeItem wrote: the shared definition, or a new weapon with its gems. */
    public static Item readItem(DataInputStream in) throws IOException {
        short id = in.readShort();
        ItemFactory factory = ItemFactory.getInstance();
        Item item = id < 0 ? null : factory.getItem(id);
        if (item instanceof Equipment) {
            Equipment weapon = factory.getWeapon(id);
            // The number of gems read comes from the new weapon's slot arrays, so it matches what
            // writeItem wrote only while the definition keeps the same slot counts.
            for (int i = 0; i < weapon.getUpperSlots().length; i++) {
                weapon.setUpperGem(i, (Gem) readItem(in));
            }
            for (int i = 0; i < weapon.getLowerSlots().length; i++) {
                weapon.setLowerGem(i, (Gem) readItem(in));
            }
            return weapon;
        }
        return item;
    }
}
