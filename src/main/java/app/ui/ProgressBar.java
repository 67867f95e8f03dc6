/*
 * Draws a background, then draws the fill image clipped to the share progress/max of the bar.
 * direction selects whether the fill grows from the left (0), from the right (1) or upward from
 * the bottom (any other value).
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ProgressBar extends Component {

    long progress;
    long max;
    byte direction;
    Image image;

    public ProgressBar(int x, int y, int w, int h) {
        super(x, y, w, h);
        anchor = 12;
    }

    public void release() {
        super.release();
        image = null;
    }

    public final void setProgress(long v) {
        progress = v;
    }

    public final void setMax(long v) {
        max = v;
    }

    public final void setImage(Image img) {
        image = img;
    }

    public void paint(Graphics g) {
        g.setClip(x, y, width, height);
        paintBackground(g);

        g.setClip(0, 0, 360, 360);

        // clip the fill image to the filled part of the bar
        if (direction == 0) {
            int decal;
            // The product is computed in long, so a large progress does not overflow int. For
            // example, progress 750, max 1500 and width 80 give a decal of 40. max must be
            // nonzero.
            decal = (int)(progress * width / max);
            g.setClip(x, y, decal, height);

        } else if (direction == 1) {
            int decal;
            decal = (int) (progress * width / max);
            // The clip starts decal pixels left of the right edge, so the fill grows leftward.
            g.setClip(x + width - decal, y, decal, height);

        } else {
            int decal;
            decal = (int) (progress * height / max);
            // The clip's top edge rises by decal from the bottom of the bar.
            g.setClip(x, y + height - decal, width, height);

        }
        if(image != null) {
            // 0x14 is TOP|LEFT, so the image's top-left corner is placed at (x, y) and the clip
            // exposes only the filled part.
            g.drawImage(image, x, y, 0x14);        
        }
        g.setClip(0, 0, 360, 360);
    }

}
