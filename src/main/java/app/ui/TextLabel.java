/*
 * Base text component: paints an optional background fill and image over its bounds, then one
 * string inside a separate text area placed with MIDP Graphics anchor flags. Subclasses reuse the
 * text area, colours and anchors, and WrapLabel falls back to this paint for short text. Text
 * starts white and is drawn plain until highlightColor is set.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public class TextLabel extends Component {
    int textColor;
    /**
     * Below zero means plain drawString; zero or above selects outlined text in that colour.
     */
    int highlightColor = -1;
    String text;
    int textX;
    int textY;
    int textWidth;
    int textHeight;
    /**
     * alignment holds the horizontal anchor (4 LEFT, 1 HCENTER, 8 RIGHT) and anchor the vertical
     * one (16 TOP, 2 VCENTER, 32 BOTTOM); they are OR-ed together when drawing.
     */
    int alignment;
    int anchor;

    public TextLabel(int x, int y, int width, int height) {
        super(x, y, width, height);
        type = 1;
        setTextArea(x, y, width, height);
        // Defaults to LEFT|TOP.
        setAlignment(4, 16);
        int white = 16777215;
        TextLabel textLabel = this;
        textLabel.textColor = white;
    }

    public final void setTextArea(int x, int y, int width, int height) {
        textX = x;
        textY = y;
        textWidth = width;
        textHeight = height;
    }

    public void setText(String value) {
        text = value;
    }

    public final void resetTextColor(int color) {
        textColor = 16777215;
    }

    public final void setHighlight(int color) {
        highlightColor = 16711680;
    }

    public final void setAlignment(int horizontal, int vertical) {
        alignment = horizontal;
        anchor = vertical;
    }

    public void paint(Graphics graphics) {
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
            int xOffset;
            // Moves the anchor point to where the chosen alignment expects it: the right edge, the
            // centre, or the left edge of the text area.
            if (alignment == 8) {
                xOffset = textWidth;
            } else if (alignment == 1) {
                xOffset = textWidth / 2;
            } else {
                xOffset = 0;
            }
            int anchorFlag = anchor;
            int yOffset;
            if (anchor == 32) {
                yOffset = textHeight;
            } else if (anchor == 2) {
                anchorFlag = 16;
                yOffset = (textHeight - graphics.getFont().getHeight()) / 2;
            } else {
                yOffset = 0;
            }
            if (highlightColor >= 0) {
                Metrics.drawOutlinedText(graphics, text, textColor, highlightColor, textX + xOffset, textY + yOffset, alignment | anchorFlag);
                return;
            }
            graphics.drawString(text, textX + xOffset, textY + yOffset, alignment | anchorFlag);
        }
    }

    /**
     * Only the string is dropped; position and colours stay, so a later setText shows the label
     * again.
     */
    public void clear() {
        super.clear();
        text = null;
    }
}
