package item;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.sprite.Sprite;
import main.GameData;

/**
 * An item definition: its id, name, description, price and icon. A special item (this class
 * itself) can't be used or destroyed. An instance can also lie on the map as a 16x16 body.
 */
public class Item extends Sprite {
    private static Image icons;
    /**
     * Set on the first paint whether or not the load works, so the image is tried once and icons
     * then stays null.
     */
    private static boolean iconsLoaded;

    private final short id;
    private final String name;
    private final String description;
    private final int price;
    private final int icon;
    private boolean active;

    /** icon is the index of the item's 16x16 icon in /GameUIRes/items.png. */
    public Item(short id, String name, String description, int price, int icon) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.price = price;
        this.icon = icon;
        width = 16;
        height = 16;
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

    public String toString() {
        return description;
    }

    public int getPrice() {
        return price;
    }

    /**
     * A price of zero or less marks the item as not for sale.
     */
    public boolean isSellable() {
        return price > 0;
    }

    /** False for special items, which also sit on the bag's special tab. */
    public boolean canDestroy() {
        return false;
    }

    /** Uses the item from the bag; false when it can't be used. */
    public boolean use(GameData player) {
        return false;
    }

    /** Draws the icon centred at cx, cy. */
    public void paint(Graphics g, int cx, int cy) {
        if (!iconsLoaded) {
            iconsLoaded = true;
            try {
                icons = Image.createImage("/GameUIRes/items.png");
            } catch (IOException e) {
            }
        }
        // Icons sit in one row, 16 px each. Icon n needs a strip at least 16(n+1) px wide, so
        // index 9 needs 160 px; otherwise nothing is drawn.
        if (icons != null && (icon + 1) * 16 <= icons.getWidth() && icons.getHeight() >= 16) {
            g.drawRegion(icons, icon * 16, 0, 16, 16, 0, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /** Draws the icon at the middle of the item's body on the map. */
    public void paint(Graphics g) {
        if (visible) {
            // Without a layer, map coordinates are drawn as screen coordinates.
            int vx = layer == null ? 0 : layer.getViewX();
            int vy = layer == null ? 0 : layer.getViewY();
            paint(g, x + width / 2 - vx, y + height / 2 - vy);
        }
    }

    /** An active item on the map is picked up by touching it, an inactive one with the centre key. */
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /** Takes the item off the map. */
    public void collect() {
        setRemoved(true);
    }
}
