package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Image drawing helpers. */
public final class ImageUtil {
    private ImageUtil() {
    }

    /** Graphics.drawRegion with the same arguments; transform 1, 2 and 3 are the MIDP mirror and rotation codes. */
    public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        // Adds no checks, so the source region must lie inside the image as drawRegion requires.
        g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    }
}
