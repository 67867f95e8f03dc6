package game.sprite;

import main.GameSprite;

/**
 * An effect: an animation played once over the sprite it is attached to, or, with slot -1, a
 * body standing on the map that nothing walks through.
 */
public class Effect extends SpriteLayer {
    private short slot;

    public Effect(byte kind, boolean loop, short x, short y, short depth, short width, short height, short id) {
        super(kind, loop, x, y, depth, width, height, id);
    }

    public void setSlot(short slot) {
        this.slot = slot;
    }

    /** True for an effect that stands on the map as a wall. */
    public boolean isWall() {
        // slot starts at 0, so an effect is not a wall until setSlot gives it a negative value.
        return slot < 0;
    }

    /** Plays the effect once over a sprite. */
    public void attach(GameSprite owner) {
        // Restarts animation 0 from its first frame, played once.
        play(0, false);
        owner.setEffect(this);
    }
}
