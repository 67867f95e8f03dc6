package game.gfx;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Helper;

/**
 * The animations of a sprite sheet, read from a .sprite file. It is text: a line "anim" starts an
 * animation, and each following line "sx sy w h dx dy ms" is a frame: the region of the sheet,
 * its offset from the sprite's origin and how long it shows. '#' starts a comment.
 */
public final class SpriteFrames {
    private Image image;
    private Frame[][] animations;

    private SpriteFrames(Image image, Frame[][] animations) {
        this.image = image;
        this.animations = animations;
    }

    /** Reads a .sprite file; a missing or broken file gives no animations. */
    public static SpriteFrames load(String path, Image image) {
        Vector anims = new Vector();
        try {
            String[] lines = Helper.readLines(path);
            Vector frames = null;
            for (int i = 0; i < lines.length; i++) {
                // Needs an exact match. Lines before the first "anim" are skipped.
                if (lines[i].equals("anim")) {
                    frames = new Vector();
                    anims.addElement(frames);
                } else if (frames != null) {
                    // Seven numbers per frame line, in the order Frame reads them: sx sy w h dx dy
                    // ms.
                    frames.addElement(new Frame(image, Helper.parseInts(lines[i], 7)));
                }
            }
        } catch (Exception e) {
            // Any failure drops everything read so far, so a broken file gives no animations
            // rather than some of them.
            anims.removeAllElements();
        }
        Frame[][] animations = new Frame[anims.size()][];
        // An "anim" with no frame lines becomes an empty array.
        for (int i = 0; i < animations.length; i++) {
            Vector frames = (Vector) anims.elementAt(i);
            animations[i] = new Frame[frames.size()];
            frames.copyInto(animations[i]);
        }
        return new SpriteFrames(image, animations);
    }

    public int getFrameCount(int anim) {
        // An anim out of range counts as 0 frames; getFrame does no such check.
        return anim >= 0 && anim < animations.length ? animations[anim].length : 0;
    }

    public Frame getFrame(int anim, int frame) {
        return animations[anim][frame];
    }

    public void release() {
        image = null;
        // Empty rather than null, so getFrameCount still works after release.
        animations = new Frame[0][];
    }

    /** One frame: a region of the sheet drawn at an offset from the sprite's origin. */
    public static final class Frame {
        private final Image image;
        private final int sx;
        private final int sy;
        private final int width;
        private final int height;
        private final int dx;
        private final int dy;
        final int duration;

        Frame(Image image, int[] v) {
            this.image = image;
            sx = v[0];
            sy = v[1];
            width = v[2];
            height = v[3];
            dx = v[4];
            dy = v[5];
            duration = v[6];
        }

        public int getDuration() {
            return duration;
        }

        public int getTop() {
            return dy;
        }

        public int getBottom() {
            // Relative to the origin: dy 10 and height 30 give 40.
            return dy + height;
        }

        /** Draws the frame with the origin at x, y; transform 2 mirrors it about the origin. */
        public void paint(Graphics g, int x, int y, byte transform) {
            // A frame with no size keeps its duration but draws nothing.
            if (image == null || width <= 0 || height <= 0) {
                return;
            }
            // Mirrored, the region lies left of x: with x 100, dx 10 and width 30 it spans 60 to
            // 90 instead of 110 to 140.
            int left = transform == 2 ? x - dx - width : x + dx;
            g.drawRegion(image, sx, sy, width, height, transform, left, y + dy, Graphics.TOP | Graphics.LEFT);
        }
    }
}
