package game.sprite;

import javax.microedition.lcdui.Graphics;

import game.gfx.SpriteFrames;

/** An animated sprite: plays the animations of its frames, once or looping. */
public class SpriteLayer extends Sprite {
    protected SpriteFrames frames;
    protected short id;
    /** 1 faces left and mirrors the frames; anything else faces right. */
    protected byte facing;
    private int anim;
    private int frame;
    private int timer;
    private boolean loop;
    private boolean finished;

    /** kind and depth are not used; x, y is the top-left corner of the body. */
    public SpriteLayer(byte kind, boolean loop, short x, short y, short depth, short width, short height, short id) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.loop = loop;
        this.id = id;
    }

    public void setFrames(SpriteFrames frames) {
        this.frames = frames;
        // Restarts animation 0 and keeps the current loop mode.
        play(0, loop);
    }

    public SpriteFrames getFrames() {
        return frames;
    }

    /** Restarts an animation. */
    public void play(int anim, boolean loop) {
        this.anim = anim;
        this.loop = loop;
        frame = 0;
        timer = 0;
        finished = false;
    }

    public void setAction(byte anim, byte facing) {
        this.facing = facing;
        // Actions always loop.
        play(anim, true);
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    public int getAction() {
        return anim;
    }

    public int getFrame() {
        return frame;
    }

    /** True once an animation played once has shown its last frame, or has no frames. */
    public boolean isFinished() {
        return finished;
    }

    public void update(int delta) {
        int count = frames == null ? 0 : frames.getFrameCount(anim);
        if (count == 0) {
            // Without frames, an animation played once finishes at once and a looping one never
            // does.
            finished = !loop;
            return;
        }
        timer += delta;
        int duration;
        // Steps through as many frames as the elapsed time covers and keeps the rest. For example,
        // frames of 100 ms with timer 250 advance two frames and leave 50. A frame whose duration
        // is 0 or less is held for good.
        while (!finished && (duration = frames.getFrame(anim, frame).getDuration()) > 0 && timer >= duration) {
            timer -= duration;
            if (frame + 1 < count) {
                frame++;
            } else if (loop) {
                frame = 0;
            } else {
                // A finished animation stays on its last frame, which paint() keeps drawing.
                finished = true;
            }
        }
    }

    public void paint(Graphics g, int x, int y) {
        if (visible && frames != null && frames.getFrameCount(anim) > 0) {
            // facing 1 draws with transform 2, the mirrored frame. Any other value draws with 0.
            frames.getFrame(anim, frame).paint(g, x, y, (byte) (facing == 1 ? 2 : 0));
        }
    }

    public void release() {
        // After this, update() treats the sprite as having no frames.
        frames = null;
    }
}
