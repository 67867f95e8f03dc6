package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Font measures shared by the widgets, and outlined text. */
public final class Metrics {
    public static final Font font = Font.getDefaultFont();
    /**
     * Cast to byte, so a font taller than 127 pixels would wrap.
     */
    public static final byte lineHeight = (byte) font.getHeight();
    /**
     * Width of one CJK character, at least 1 so dividing by it cannot fail.
     */
    public static final int charWidth = Math.max(1, font.charWidth('\u4e2d'));
    public static final int margin = 10;

    private Metrics() {
    }

    /** Draws text in one colour over a one-pixel outline in another. */
    public static void drawOutlinedText(Graphics g, String text, int color, int outlineColor, int x, int y, int anchor) {
        // The outline is the text drawn four times, shifted one pixel left, right, up and down,
        // before the main colour goes on top.
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
