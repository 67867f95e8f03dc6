package game.sprite;

import javax.microedition.lcdui.Graphics;

import engine.world.entity.body.shape.Box;
import game.map.MapSink;

/**
 * A sprite of the map's layer. Its body is the box; its origin, where it is drawn from, is the
 * middle of the box's bottom edge, drawn relative to the view of the layer it is attached to.
 */
public class Sprite extends Box {
    protected MapSink layer;
    protected boolean removed;
    protected boolean visible = true;

    public void attach(MapSink layer) {
        this.layer = layer;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The middle of the sprite, across. */
    public int getPosition() {
        // Only the horizontal middle; y is not included.
        return x + width / 2;
    }

    /** Puts the origin at x, y. */
    public void setPosition(int x, int y) {
        // For example, width 20 and height 30 with setPosition(100, 200) give a box at x 90, y
        // 170.
        this.x = x - width / 2;
        this.y = y - height;
    }

    public void update(int delta) {
    }

    public void paint(Graphics g) {
        if (visible) {
            // A sprite not attached to a layer uses view 0,0, so its map coordinates are drawn as
            // screen coordinates.
            int vx = layer == null ? 0 : layer.getViewX();
            int vy = layer == null ? 0 : layer.getViewY();
            paint(g, x + width / 2 - vx, y + height - vy);
        }
    }

    /** Draws the sprite with its origin at x, y on the screen. */
    public void paint(Graphics g, int x, int y) {
    }
}
