/*
 * Runs one enemy each frame. think clears its speed and counts down the attack cooldown, then
 * either strikes the player on contact or walks toward him while he is in sight. die hands over
 * the enemy's rewards. The player and the paused flag are read from the GameScreen instance, so
 * the enemy acts only while a game screen exists.
 */
package main;

import app.ui.FightScreen;
import game.gfx.SpriteFrames;
import game.screen2.GameScreen;

/**
 * An enemy: walks at the player when he comes near, hurts him on contact, and when its hit
 * points run out dies (state 11), giving him its experience and gold.
 */
public class Enemy extends GameSprite {
    /**
     * Distance in pixels, on either side, inside which the enemy chases the player.
     */
    private static final int SIGHT = 220;
    private final int attack;
    private final int exp;
    private final int gold;
    private final int speed;
    private int attackTimer;

    public Enemy(short id, SpriteFrames frames, int width, int height, int hp, int attack, int exp, int gold, int speed) {
        super(id, frames, width, height, hp);
        this.attack = attack;
        this.exp = exp;
        this.gold = gold;
        this.speed = speed;
    }

    protected void think(int delta) {
        vx = 0;
        if (state == GONE) {
            if (isFinished()) {
                setRemoved(true);
            }
            return;
        }
        GameData player = GameScreen.getInstance().getPlayer();
        // Counts down before the early return, so the cooldown still runs out while the enemy is
        // hurt or the game is stopped.
        attackTimer = Math.max(0, attackTimer - delta);
        if (player == null || player.isDead() || state == HURT || !GameScreen.getInstance().paused) {
            return;
        }
        if (FightScreen.overlaps(x, y, width, height, player.getX(), player.getY(), player.getWidth(), player.getHeight())) {
            // At most one hit a second. The timer is rearmed only when the hit lands, so a
            // blinking player is tried again the next frame.
            if (attackTimer == 0 && player.hurt(attack)) {
                attackTimer = 1000;
                setState(ATTACK);
            }
            return;
        }
        int d = player.getPosition() - getPosition();
        if (d > -SIGHT && d < SIGHT) {
            // Facing 1 means left, since d is negative when the player stands to the left.
            facing = (byte) (d < 0 ? 1 : 0);
            vx = d < 0 ? -speed : speed;
            if (state == IDLE) {
                setState(WALK);
            }
        } else if (state == WALK) {
            setState(IDLE);
        }
    }

    protected void die() {
        setState(GONE);
        GameData player = GameScreen.getInstance().getPlayer();
        player.addExp(exp);
        player.addMoney(gold);
        GameScreen.getInstance().addChatLine("获得经验" + exp + " 金币" + gold);
    }

    /** Where it stands on the screen, across. */
    public int getLeft() {
        return getPosition() - layer.getViewX();
    }

    public int getTop() {
        return y + height / 2 - layer.getViewY();
    }
}
