/*
 * Draws a plain rectangle: an optional filled background, then an optional outline on top of it. A
 * colour below zero skips that part, and both colours are fixed by the constructor.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public final class ColorBox extends Component {
    private int foreground;
    private int background;

    public ColorBox(int x, int y, int width, int height, int foregroundColor, int backgroundColor) {
        super(x, y, width, height);
        type = 14;
        int border = foregroundColor;
        int fill = backgroundColor;
        ColorBox colorBox = this;
        colorBox.foreground = border;
        colorBox.background = fill;
    }

    public final void paint(Graphics graphics) {
        graphics.setClip(x, y, width, height);
        if (background >= 0) {
            graphics.setColor(background);
            graphics.fillRect(x, y, width, height);
        }
        if (foreground >= 0) {
            graphics.setColor(foreground);
            // drawRect covers width+1 by height+1 pixels, so taking one off each side keeps the
            // outline inside the clip set above.
            graphics.drawRect(x, y, width - 1, height - 1);
        }
    }
}
