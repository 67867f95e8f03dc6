/*
 * Holds one SpriteLayer and passes painting, frame changes and updates to it. release frees both
 * the layer and its frame set.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

import game.sprite.SpriteLayer;

public class ObjectSlot extends Component implements app.ui.Drawable {

    SpriteLayer sprite;

    public ObjectSlot(int x, int y, int w, int h) {
        super(x, y, w, h);
        anchor = 72;
    }

    public final void setSprite(SpriteLayer s) {
        sprite = s;
    }


    public final SpriteLayer getSprite() {
        return sprite;
    }

    /**
     * Resetting the timer makes the chosen frame play from its start instead of partway through.
     */
    public final void setFrame(int f, boolean loop) {
        sprite.play(f, loop);
        sprite.setTimer(0);
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, 360, 360);
        sprite.paint(g, x, y);
    }

    public final void update(int delta) {
        sprite.update(delta);
    }

    public final void release() {
        // The null check makes a second release call do nothing.
        if(sprite != null) {
            if (sprite.getFrames() != null) {
                sprite.getFrames().release();
            }
            sprite.release();
            sprite = null;
        }
    }
}
