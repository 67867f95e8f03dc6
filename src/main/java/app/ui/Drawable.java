package app.ui;

import javax.microedition.lcdui.Graphics;

/** A widget that paints itself. */
public interface Drawable {
    /**
     * Draws at the widget's own position; there is no x or y parameter.
     */
    void paint(Graphics g);
}
