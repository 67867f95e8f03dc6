package main;

import game.gfx.SpriteFrames;

/** A stage boss: an enemy whose hit points show as a bar while it lives. */
public final class Boss extends Enemy {
    /**
     * Adds nothing to Enemy but its type, which marks it as a boss.
     */
    public Boss(short id, SpriteFrames frames, int width, int height, int hp, int attack, int exp, int gold, int speed) {
        super(id, frames, width, height, hp, attack, exp, gold, speed);
    }
}
