/*
 * Paints count copies of the inherited sprite side by side, centred horizontally on x.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public final class IconRow extends ObjectSlot {

    public int count = 1;

    public IconRow(int x, int y, int w, int h) {
        super(330, 340, 20, 20);
        anchor = 75;
    }
    public final void paint(Graphics g) {

        g.setClip(0, 0, 360, 360);
        // row of icons centred on x
        int decal = width * count / 2;
        for(int i = 0; i < count; i++) {
            sprite.paint(g, x - decal + i * width + width / 2, y);
        }
    }
}
