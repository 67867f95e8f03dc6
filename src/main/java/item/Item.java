package item;

import javax.microedition.lcdui.Graphics;

import game.sprite.Sprite;
import main.GameData;

/** TODO(helper): an item of the bag, which can also lie on the map. */
public class Item extends Sprite {
    public short getId() { return 0; }
    public String getName() { return null; }
    public String getDescription() { return null; }
    public int getPrice() { return 0; }
    public boolean isSellable() { return false; }
    public boolean canDestroy() { return false; }
    public boolean use(GameData player) { return false; }
    public void paint(Graphics g, int x, int y) { }
    public void setActive(boolean active) { }
    public void collect() { }
    public boolean isActive() { return false; }
}
