/*
 * Shows one line of text in a bordered panel and, when the measured text is wider than the box,
 * scrolls it left one pixel per tick, wrapping back to the right edge. setText measures the string
 * once and rewinds the offset. tick moves the offset. paint draws the border, background, image
 * and then the shifted text clipped to the text area, and ends by restoring a full 360-pixel clip.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public final class MarqueeLabel extends TextLabel implements Drawable {
    private int scrollOffset = 0;
    private int textWidth2;

    public MarqueeLabel(int x, int y, int width, int height) {
        super(104, 244, width, height);
        setTextArea(105, 244, width - 2, height);
        type = 79;
    }

    public final void setText(String value) {
        text = value;
        textWidth2 = Metrics.font.stringWidth(value);
        scrollOffset = 0;
    }

    // Text wider than the box scrolls to the left and wraps around.
    public final void tick(int delta) {
        if (textWidth2 > width) {
            scrollOffset--;
            // Once the text has fully left on the left, it re-enters from the right edge; e.g.
            // width 152 and text width 200 run the offset from 0 down to -200, then jump it to
            // 152.
            if (scrollOffset <= -textWidth2) {
                scrollOffset = width;
            }
        }
    }

    public final void paint(Graphics graphics) {
        UiPanels.drawPanelBorder(graphics, x - 2, y + (20 - height) / 2, width + 4, height, false);
        graphics.setClip(x, y, width, height);
        if (bgColor >= 0) {
            graphics.setColor(bgColor);
            graphics.fillRect(x, y, width, height);
        }
        if (image != null) {
            graphics.drawImage(image, x, y, 20);
        }
        if (text != null) {
            graphics.setColor(textColor);
            graphics.setClip(textX, textY, textWidth, textHeight);
            if (highlightColor >= 0) {
                Metrics.drawOutlinedText(graphics, text, textColor, highlightColor, textX + scrollOffset, textY, 20);
            } else {
                graphics.drawString(text, textX + scrollOffset, textY, 20);
            }
        }
        graphics.setClip(0, 0, 360, 360);
    }
}
