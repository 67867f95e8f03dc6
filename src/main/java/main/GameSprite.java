/*
 * Gives every map character shared physics and state. update runs updateMotion, where a subclass's
 * think sets vx or jumps before gravity and collision move the sprite. updateState then advances
 * the animation, the hit blink and any attached effect. Velocities are in pixels per second and
 * delta is in milliseconds, and the parts of a pixel left over carry from frame to frame. hurt and
 * die route damage, and subclasses override think and die.
 */
package main;

import javax.microedition.lcdui.Graphics;

import app.ui.FightScreen;
import engine.world.entity.body.shape.Box;
import game.gfx.SpriteFrames;
import game.map.TileMap;
import game.sprite.Effect;
import game.sprite.Sprite;
import game.sprite.SpriteLayer;

/**
 * A character on the map: it falls, walks and jumps against the map's bodies, has hit points and
 * a state, and plays the animation of its state. States 3 to 5 are actions that return to 0 when
 * their animation ends; 10 is a dead player and 11 a dead enemy.
 */
public class GameSprite extends SpriteLayer {
    public static final byte IDLE = 0;
    public static final byte WALK = 1;
    public static final byte JUMP = 2;
    public static final byte ATTACK = 3;
    public static final byte HURT = 4;
    public static final byte ACTION = 5;
    public static final byte DEAD = 10;
    public static final byte GONE = 11;
    private static final int GRAVITY = 900;
    private static final int MAX_FALL = 600;

    protected byte state;
    protected int hp;
    protected int maxHp;
    public boolean shielded;
    public boolean grounded;
    public int jumpCount;
    /** Milliseconds of the blink after a hit, during which no other hit lands. */
    public int animFrame;
    protected int vx;
    protected int vy;
    private int restX;
    private int restY;
    private Effect effect;

    public GameSprite(short id, SpriteFrames frames, int width, int height, int hp) {
        super((byte) 0, true, (short) 0, (short) 0, (short) 0, (short) width, (short) height, id);
        setFrames(frames);
        this.hp = hp;
        this.maxHp = hp;
    }

    public short getId() {
        return id;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
        // The second argument is true only for idle, walk and jump.
        play(state, state <= JUMP);
    }

    public int getHp() {
        return hp;
    }

    public int getMaxHp() {
        return maxHp;
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
    }

    public void setFacing(byte facing) {
        this.facing = facing;
    }

    /** Faces a way and takes a size, centred on x, y. */
    public void setPosition(byte facing, short x, short y, short width, short height) {
        this.facing = facing;
        this.width = width;
        this.height = height;
        this.x = x - width / 2;
        this.y = y - height / 2;
    }

    /** Centres the sprite on x, y. */
    public void setPosition(short x, short y, short depth) {
        this.x = x - width / 2;
        this.y = y - height / 2;
    }

    public void triggerAction() {
        setState(ACTION);
    }

    /** Walks a step toward x; true once there, or when the way is blocked. */
    public boolean reachedTarget(int x) {
        // Within 4 pixels the sprite snaps onto x; otherwise it steps 4 pixels. Example: from 90
        // toward 100 it goes to 94, then 98, then snaps by 2 and stands idle. A step that moves 0
        // across means something blocks the way, and that also ends the walk.
        int d = x - getPosition();
        if (d >= -4 && d <= 4) {
            move(d, 0);
            setState(IDLE);
            return true;
        }
        facing = (byte) (d < 0 ? 1 : 0);
        if (state != WALK) {
            setState(WALK);
        }
        if (move(d < 0 ? -4 : 4, 0) == 0) {
            setState(IDLE);
            return true;
        }
        return false;
    }

    public boolean isDead() {
        return state == DEAD || state == GONE;
    }

    /** Takes a hit; false when it does not land. */
    public boolean hurt(int damage) {
        // A shield, the blink after a recent hit or death each make the hit miss, so every hit
        // that lands grants 600 ms free of further damage.
        if (shielded || animFrame > 0 || isDead()) {
            return false;
        }
        hp = Math.max(0, hp - damage);
        animFrame = 600;
        if (hp == 0) {
            die();
        } else {
            setState(HURT);
        }
        return true;
    }

    protected void die() {
        setState(DEAD);
    }

    public void update(int delta) {
        updateMotion(delta);
        updateState(delta);
    }

    public void updateMotion(int delta) {
        think(delta);
        // Example at delta 33: gravity adds 900 * 33 / 1000 = 29 to vy, and the falling speed is
        // capped at 600.
        vy = Math.min(vy + GRAVITY * delta / 1000, MAX_FALL);
        // Keeps the thousandths that do not make a whole pixel. vx 120 at delta 33 gives 3960, so
        // the sprite moves 3 pixels and carries 960; the next frame makes 4920, which is 4 pixels.
        // Java's % keeps the sign, so leftward motion carries a negative remainder.
        int ax = vx * delta + restX;
        int ay = vy * delta + restY;
        restX = ax % 1000;
        restY = ay % 1000;
        move(ax / 1000, ay / 1000);
    }

    /** Decides where to go this frame: sets vx, or jumps. */
    protected void think(int delta) {
    }

    public void updateState(int delta) {
        super.update(delta);
        // Attack, hurt and action end by themselves once their animation finishes.
        if (state >= ATTACK && state <= ACTION && isFinished()) {
            setState(IDLE);
        }
        if (animFrame > 0) {
            animFrame = Math.max(0, animFrame - delta);
        }
        if (effect != null) {
            effect.update(delta);
            if (effect.isFinished()) {
                effect = null;
            }
        }
    }

    public void resetMovement() {
        vx = 0;
        vy = 0;
        restX = 0;
        restY = 0;
        passThrough = false;
    }

    /** Moves against the map's bodies and walls; returns how far it went across. */
    protected int move(int dx, int dy) {
        TileMap map = layer == null ? null : layer.getMap();
        if (map == null) {
            x += dx;
            y += dy;
            return dx;
        }
        Box[] bodies = map.getBodies();
        Sprite[] sprites = layer.getSprites();
        short sx = (short) dx;
        short sy = (short) dy;
        // Horizontal motion is settled first, against bodies and then wall effects, and clamped to
        // the map's width, so the vertical push below is tested at the new x.
        for (int i = 0; i < bodies.length; i++) {
            sx = FightScreen.pushX(this, bodies[i], sx);
        }
        for (int i = 0; i < sprites.length; i++) {
            if (isWall(sprites[i])) {
                sx = FightScreen.pushX(this, sprites[i], sx);
            }
        }
        int nx = Math.max(0, Math.min(x + sx, map.getWidth() - width));
        sx = (short) (nx - x);
        x = nx;
        for (int i = 0; i < bodies.length; i++) {
            sy = FightScreen.pushY(this, bodies[i], sy);
        }
        for (int i = 0; i < sprites.length; i++) {
            if (isWall(sprites[i])) {
                sy = FightScreen.pushY(this, sprites[i], sy);
            }
        }
        // Moving down but cut short means the sprite landed, and moving up leaves the ground; with
        // dy 0, grounded keeps its old value.
        if (dy > 0) {
            grounded = sy < dy;
        } else if (dy < 0) {
            grounded = false;
        }
        // A blocked fall or rise zeroes vy and the carried remainder, so speed does not build up
        // against the body.
        if ((dy > 0 && sy < dy) || (dy < 0 && sy > dy)) {
            vy = 0;
            restY = 0;
        }
        y += sy;
        // The map's bottom edge acts as a floor.
        if (y > map.getHeight() - height) {
            y = map.getHeight() - height;
            grounded = true;
            vy = 0;
        }
        if (grounded) {
            jumpCount = 0;
        }
        return sx;
    }

    private boolean isWall(Sprite s) {
        return s instanceof Effect && ((Effect) s).isWall() && !s.isRemoved();
    }

    public void paint(Graphics g, int x, int y) {
        // The blink hides the sprite at animFrame 600, draws it from 599 to 500, hides it from 499
        // to 400, and so on. It flickers every 100 ms until animFrame reaches 0.
        if (animFrame > 0 && (animFrame / 100) % 2 == 0) {
            return;
        }
        super.paint(g, x, y);
        if (effect != null) {
            effect.paint(g, x, y);
        }
    }
}
