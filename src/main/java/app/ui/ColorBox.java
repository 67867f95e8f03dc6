package app.ui;

import javax.microedition.lcdui.Graphics;

public final class ColorBox extends Component {
    private int foreground;
    private int background;

    public ColorBox(int x, int y, int width, int height, int foregroundColor, int backgroundColor) {
        // The arguments are ignored; the box is always a full-width band at 0,135, 360x90.
        super(0, 135, 360, 90);
        type = 14;
        int border = 9139260;
        int fill = 0;
        ColorBox colorBox = this;
        colorBox.foreground = border;
        colorBox.background = fill;
    }

    public final void paint(Graphics graphics) {
        graphics.setClip(x, y, width, height);
        // A negative colour skips the fill or the outline.
        if (background >= 0) {
            graphics.setColor(background);
            graphics.fillRect(x, y, width, height);
        }
        if (foreground >= 0) {
            graphics.setColor(foreground);
            // The outline is one pixel less than the size so it stays inside the clip.
            graphics.drawRect(x, y, width - 1, height - 1);
        }
    }
}
