package item;

/** TODO(helper): the bag: 24 slots on each of the items, equipment and special tabs. */
public final class Bag {
    public boolean addItem(Item item, int count) { return false; }
    public boolean addWeapon(Equipment weapon) { return false; }
    public void remove(Item item, int count) { }
    public void removeItems(int slot, int count) { }
    public void removeEquipment(int slot) { }
    public void putEquipment(Equipment equipment, int slot) { }
    public byte getItemCount(int slot) { return 0; }
    public byte getSpecialCount(int slot) { return 0; }
    public Item getItem(int slot) { return null; }
    public Item getEquipment(int slot) { return null; }
    public Item getSpecial(int slot) { return null; }
    public int count(short id) { return 0; }
    public void write(java.io.DataOutputStream out) throws java.io.IOException { }
    public void read(java.io.DataInputStream in) throws java.io.IOException { }
    public static void writeItem(java.io.DataOutputStream out, Item item) throws java.io.IOException { }
    public static Item readItem(java.io.DataInputStream in) throws java.io.IOException { return null; }
}
