/*
 * Multi-line label that breaks its text at '^' markers and wherever the font width would pass
 * charsPerLine times the average character width. setText and setWrapMetrics both rebuild the
 * lines, so metrics and text may be set in either order. paint spaces lines by lineHeight and
 * centres the block vertically unless it overflows or is top-anchored. It defers to
 * TextLabel.paint for fewer than two lines or missing metrics.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class WrapLabel extends TextLabel {
    String[] lines;
    private byte charsPerLine;
    byte lineHeight;

    public WrapLabel(int x, int y, int width, int height) {
        super(x, y, width, height);
        type = 6;
        charsPerLine = 0;
        lineHeight = 0;
    }

    public void clear() {
        super.clear();
        if (lines != null) {
            int i = 0;
            while (i < lines.length) {
                lines[i] = null;
                ++i;
            }
            lines = null;
        }
    }

    public void setText(String value) {
        super.setText(value);
        lines = wrapText(text, '^', charsPerLine);
    }

    /**
     * Values of zero or less keep the previous setting, so one metric can be changed alone.
     */
    public final void setWrapMetrics(byte charsPerLine, byte lineHeight) {
        if (charsPerLine > 0) {
            this.charsPerLine = charsPerLine;
        }
        if (lineHeight > 0) {
            this.lineHeight = lineHeight;
        }
        lines = wrapText(text, '^', this.charsPerLine);
    }

    public void paint(Graphics graphics) {
        // A single line, no text, or no line height needs only TextLabel's one-string path.
        if (lines == null || lineHeight <= 0 || lines.length < 2) {
            super.paint(graphics);
            return;
        }
        graphics.setClip(x, y, width, height);
        if (bgColor >= 0) {
            graphics.setColor(bgColor);
            graphics.fillRect(x, y, width, height);
        }
        if (image != null) {
            graphics.drawImage(image, x, y, 20);
        }
        graphics.setClip(textX, textY, textWidth, textHeight);
        graphics.setColor(textColor);
        // e.g. textHeight 100 and 3 lines of 20 with a non-top anchor give (100 - 60) / 2 = 20;
        // text taller than the area starts at the top.
        int yOffset = lineHeight * lines.length > textHeight ? 0: anchor == 16 ? 0: (textHeight - lineHeight * lines.length) / 2;
        int xOffset = alignment == 8 ? textWidth: alignment == 1 ? textWidth / 2: 0;
        int line = 0;
        while (line < lines.length) {
            if (lines[line] != null) {
                if (highlightColor >= 0) {
                    // Each line uses TOP plus the horizontal alignment, since VCENTER is not valid
                    // for strings.
                    Metrics.drawOutlinedText(graphics, lines[line], textColor, highlightColor, textX + xOffset, textY + yOffset + line * lineHeight, alignment | 0x10);
                } else {
                    graphics.drawString(lines[line], textX + xOffset, textY + yOffset + line * lineHeight, alignment | 0x10);
                }
            }
            ++line;
        }
    }

    // Splits the text at '^' markers and wherever a line would grow wider than the given number of characters.
    private static String[] wrapText(String source, char separator, int columns) {
        // Returns null for null text or before charsPerLine is set, which makes paint fall back;
        // an empty string gives an empty array.
        int maxWidth = columns * Metrics.charWidth;
        if (source == null || maxWidth <= 0) {
            return null;
        }
        Vector<String> vector = new Vector<String>();
        int start = 0;
        int pos = 0;
        while (pos < source.length()) {
            // Measures from the line start up to and including pos, so each step re-measures the
            // whole current line.
            String segment = source.substring(start, pos + 1);
            if (source.charAt(pos) == '^') {
                // The marker itself is dropped: "ab^" yields just "ab", while "a^^b" yields "a",
                // an empty line, and "b".
                vector.addElement(source.substring(start, pos));
                start = pos + 1;
            } else if (Metrics.font.stringWidth(segment) > maxWidth) {
                vector.addElement(source.substring(start, pos));
                start = pos;
                if (pos == source.length() - 1) {
                    vector.addElement(source.substring(start));
                }
            } else if (pos == source.length() - 1) {
                vector.addElement(source.substring(start));
            }
            ++pos;
        }
        String[] result = new String[vector.size()];
        Enumeration<String> enumeration = vector.elements();
        int index = 0;
        while (enumeration.hasMoreElements()) {
            result[index] = enumeration.nextElement();
            ++index;
        }
        return result;
    }
}
