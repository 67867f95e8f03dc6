package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of every widget that a screen's display list holds: a rectangle with an optional
 * background colour and image, painted each frame and stepped by tick.
 */
public abstract class Component {
    public int x;
    public int y;
    public int width;
    public int height;
    public int type;
    public int anchor;
    public int gravity;
    public int zOrder;
    /**
     * Starts at -1, so a new component paints no fill until setBackground gives it a colour.
     */
    public int bgColor = -1;
    public Image image;

    public Component(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public abstract void paint(Graphics g);

    /** Per-frame step while the component is on a display list. */
    public void tick(int delta) {
    }

    public void clear() {
        image = null;
    }

    public void release() {
        // Goes through clear, so a subclass that overrides clear also drops its own images on
        // release.
        clear();
    }

    /** A negative colour means no fill. */
    public void setBackground(Image image, int color) {
        this.image = image;
        this.bgColor = color;
    }

    public void paintBackground(Graphics g) {
        // Zero is black and still fills; only a negative colour skips the fill. The image is drawn
        // over the fill.
        if (bgColor >= 0) {
            g.setColor(bgColor);
            g.fillRect(x, y, width, height);
        }
        if (image != null) {
            // 20 is Graphics.TOP | Graphics.LEFT: the image's top-left corner sits at x, y.
            g.drawImage(image, x, y, 20);
        }
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
