package engine.ui.text.render.label;

import javax.microedition.lcdui.Graphics;

import app.ui.Metrics;

/** A text label of the menus, drawn in white over a dark outline. */
public final class Label {
    private String text;

    public Label(String text) {
        this.text = text;
    }

    public int getWidth() {
        return Metrics.font.stringWidth(text);
    }

    public int getHeight() {
        return Metrics.font.getHeight();
    }

    public void paint(Graphics g, int x, int y, byte transform) {
        // transform is not used: the text is always drawn unmirrored, white over a near-black
        // outline.
        Metrics.drawOutlinedText(g, text, 0xFFFFFF, 0x202020, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void release() {
        text = null;
    }
}
