package game.factory;

import item.Equipment;
import item.Item;
import item.PriceTable;
import main.GameSprite;
import main.Pickup;
import game.sprite.Effect;
import quest.Goods;

/** TODO(helper): builds actors, NPCs, items, tasks and shops from the data files. */
public final class ItemFactory {
    private static ItemFactory instance;

    public ItemFactory() {
        instance = this;
    }

    public static ItemFactory getInstance() {
        return instance;
    }

    public void init() { }
    public void release() { }
    public GameSprite createActor(short id) { return null; }
    public Pickup getPickup(short id) { return null; }
    public Item getItem(short id) { return null; }
    public Item createItem(short id) { return null; }
    public Equipment getWeapon(short id) { return null; }
    public Goods getTask(short id) { return null; }
    public PriceTable getShop(short id) { return null; }
    public Effect getSpawner(short id) { return null; }
    public String getItemName(short id) { return null; }
}
