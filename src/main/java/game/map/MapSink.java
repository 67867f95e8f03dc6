/*
 * Keeps the sprites of one map in order of addition, each once, for its TileMap to step, prune and
 * paint. Removal has two phases: a sprite marked removed is skipped by update and paint, and is
 * dropped from the list only when removeDead runs. View coordinates come from the map and include
 * the screen shake.
 */
package game.map;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.sprite.Sprite;
import item.Item;
import main.GameData;

/** The sprites on a map: the player, NPCs, enemies, items and effects. */
public class MapSink {
    private final Vector sprites = new Vector();
    private final TileMap map;

    MapSink(TileMap map) {
        this.map = map;
    }

    public TileMap getMap() {
        return map;
    }

    public void addSprite(Sprite sprite) {
        if (!sprites.contains(sprite)) {
            sprites.addElement(sprite);
        }
    }

    public void removeSprite(Sprite sprite) {
        sprites.removeElement(sprite);
    }

    public Sprite[] getSprites() {
        Sprite[] all = new Sprite[sprites.size()];
        sprites.copyInto(all);
        return all;
    }

    public Sprite getSprite(int index) {
        return (Sprite) sprites.elementAt(index);
    }

    public void addItem(Item item) {
        item.attach(this);
        addSprite(item);
    }

    public int getViewX() {
        return map.getDrawX();
    }

    public int getViewY() {
        return map.getDrawY();
    }

    void update(int delta) {
        // Loops over a copy, so sprites added or removed during an update do not upset the
        // iteration.
        Sprite[] all = getSprites();
        for (int i = 0; i < all.length; i++) {
            if (!all[i].isRemoved()) {
                all[i].update(delta);
            }
        }
    }

    void removeDead() {
        // Walks from the end, so removing an element does not shift the ones still to be checked.
        for (int i = sprites.size() - 1; i >= 0; i--) {
            if (((Sprite) sprites.elementAt(i)).isRemoved()) {
                sprites.removeElementAt(i);
            }
        }
    }

    /** Paints every sprite but the player, whom the game screen paints last. */
    void paint(Graphics g) {
        Sprite[] all = getSprites();
        for (int i = 0; i < all.length; i++) {
            if (!(all[i] instanceof GameData) && !all[i].isRemoved()) {
                all[i].paint(g);
            }
        }
    }

    void clear() {
        sprites.removeAllElements();
    }
}
