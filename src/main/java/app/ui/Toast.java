/*
 * Timed pop-up message. setText wraps the text, sizes the box to its line count and places it just
 * above the middle of the 360-pixel screen, starting fully collapsed. Each tick opens the frame by
 * 20 pixels until full. Only then does the text scroll and elapsed time build up, until the toast
 * removes itself from the renderer after 3000 ms.
 */
package app.ui;

import main.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class Toast extends ScrollingText implements Drawable {
    private int elapsed = 0;
    private int slideOffset;

    public Toast(int x, int y, int width, int height) {
        super(x, y, width, height);
        type = 73;
        setTextArea(x + 10, y + 5, width - 20, height - 10);
        setAlignment(1, 2);
        // Characters per line follow the inner width; e.g. width 200 and charWidth 12 give 15.
        setWrapMetrics((byte)((width - 20) / Metrics.charWidth), Metrics.lineHeight);
    }

    public final void setText(String value){
        super.setText(value);
        // e.g. 3 lines with lineHeight 20 give height 70 and y = (360 - 70) / 2 - 20 = 125.
        height = lines.length * Metrics.lineHeight + 10;
        y = (360 - height) / 2 - 20;
        textHeight = height;
        textY = y;
        setTextArea(x + 10, y + 5, width - 20, height - 10);
        slideOffset = height;
    }

    public final void paint(Graphics graphics) {
        // The frame grows from its centre: with offset s it is height - s tall and shifted down by
        // s/2, and text appears only once fully open.
        UiPanels.drawFramedBox(graphics, x, y + slideOffset / 2, width, height - slideOffset, (byte)1);
        if (slideOffset == 0) {
            super.paint(graphics);
        }
    }

    public final void clear() {
        super.clear();
    }

    public final void resetTimer() {
        elapsed = 0;
    }

    // Opens the panel step by step, then removes it after three seconds.
    public final void tick(int delta) {
        // The offset drops 20 per tick; e.g. height 70 opens in 4 ticks (50, 30, 10, then clamped
        // to 0).
        if (slideOffset > 0) {
            slideOffset -= 20;
            if (slideOffset < 0) {
                slideOffset = 0;
            }
        } else {
            // The countdown starts only once the frame is open; resetTimer restarts it.
            elapsed += delta;
            if (elapsed > 3000) {
                GameCanvas.getInstance().renderer.remove(this);
            }
            scrollTick();
        }
    }

    public final boolean isHidden() {
        return slideOffset <= 0;
    }
}
