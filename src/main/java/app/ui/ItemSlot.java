/*
 * Draws a non-negative integer as a row of digit images cut from one strip, each digit's column
 * chosen by its value; paint does nothing until setDigitImage supplies the strip.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A number drawn from a strip of ten digit images, 0 to 9 from the left. */
public final class ItemSlot extends Component {
    private Image digits;
    private int digitWidth;
    private String value = "0";

    public ItemSlot(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public void setDigitImage(Image digits, byte digitWidth) {
        this.digits = digits;
        this.digitWidth = digitWidth;
    }

    public void setValue(int value) {
        // Negative values become 0, so the string holds only characters '0' to '9'.
        this.value = String.valueOf(Math.max(0, value));
    }

    public int getDigitWidth() {
        return digitWidth;
    }

    public int getWidth() {
        // Width follows the number: 305 with digitWidth 8 gives 24.
        return value.length() * digitWidth;
    }

    public int getHeight() {
        return digits == null ? 0 : digits.getHeight();
    }

    public void paint(Graphics g) {
        paint(g, x, y);
    }

    public void paint(Graphics g, int x, int y) {
        if (digits == null) {
            return;
        }
        for (int i = 0; i < value.length(); i++) {
            // Digit 7 with digitWidth 8 is cut from x 56 of the strip and drawn 8 pixels right of
            // the previous digit.
            int d = value.charAt(i) - '0';
            g.drawRegion(digits, d * digitWidth, 0, digitWidth, digits.getHeight(), 0, x + i * digitWidth, y, 20);
        }
    }

    public void clear() {
        super.clear();
        digits = null;
    }
}
