package app.ui;

import javax.microedition.lcdui.Graphics;

/** An image drawn with its top-left corner at x, y. */
public class Sprite extends Component {

    public Sprite(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public void paint(Graphics g) {
        if (image != null) {
            // Resets the clip to the full 360 by 360 screen, which a widget painted before may
            // have narrowed.
            g.setClip(0, 0, 360, 360);
            g.drawImage(image, x, y, 20);
        }
    }
}
