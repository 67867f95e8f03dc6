package main;

import javax.microedition.lcdui.Graphics;

import app.ui.Metrics;
import app.ui.SpriteLayer;
import audio.Settings;
import game.screen2.GameScreen;
import game.screen3.TitleScreen;

/**
 * The full-screen canvas and the game thread. It keeps the keys as bit masks (bit 0 left soft,
 * 1 right soft, 2 '*', 3 '#', 4-13 '0'-'9', 14 up, 15 down, 16 left, 17 right, 18 centre) and the
 * taps and drags of the pointer, latched once per frame by pollKeys.
 */
public final class GameCanvas extends javax.microedition.lcdui.game.GameCanvas implements Runnable {
    private static GameCanvas instance;
    /**
     * These are static, so isKeyPressed and isKeyDown read the last latched frame without an
     * instance.
     */
    private static int pressed;
    private static int down;

    public boolean inputEnabled = true;
    /** Set once the MIDlet is destroyed: nothing shows the screen any more. */
    boolean destroyed;
    public GameScreen currentScreen;
    public final SpriteLayer renderer = new SpriteLayer();
    public final Graphics graphics;
    public final TeachGuide teachGuide = new TeachGuide();

    private int pendingPress;
    private int pendingDown;
    private boolean pendingTap;
    private int pendingTapX;
    private int pendingTapY;
    private int pendingDragX;
    private int pendingDragY;
    private int lastPointerX;
    private int lastPointerY;
    private long lastFrame;

    private boolean tapped;
    private int tapX;
    private int tapY;
    private int dragAtX;
    private int dragAtY;
    private int dragX;
    private int dragY;

    public GameCanvas() {
        super(false);
        setFullScreenMode(true);
        graphics = getGraphics();
        instance = this;
    }

    public static GameCanvas getInstance() {
        return instance;
    }

    public void run() {
        setProgress((byte) 0);
        if (Settings.musicOn) {
            Settings.play(0, true);
        }
        new TitleScreen(this).run();
    }

    /** The running game screen, or null on the title. */
    public GameScreen getGame() {
        return currentScreen;
    }

    protected void keyPressed(int keyCode) {
        if (inputEnabled) {
            press(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        // This is not gated by inputEnabled, so a key held when input was turned off is still let
        // go.
        synchronized (this) {
            pendingDown &= ~bitOf(keyCode);
        }
    }

    /** Presses a key as if the player had, even while real input is ignored. */
    public void pressKey(int keyCode) {
        press(keyCode);
    }

    private synchronized void press(int keyCode) {
        int bit = bitOf(keyCode);
        pendingPress |= bit;
        pendingDown |= bit;
    }

    protected synchronized void pointerPressed(int x, int y) {
        if (!inputEnabled) {
            return;
        }
        // Only the last tap between two frames is kept.
        pendingTap = true;
        pendingTapX = x;
        pendingTapY = y;
        lastPointerX = x;
        lastPointerY = y;
    }

    protected synchronized void pointerDragged(int x, int y) {
        if (!inputEnabled) {
            return;
        }
        // Drags add up as deltas from the last pointer event, so several moves in one frame are
        // summed.
        pendingDragX += x - lastPointerX;
        pendingDragY += y - lastPointerY;
        lastPointerX = x;
        lastPointerY = y;
    }

    /**
     * Codes -1 to -7 map to the arrows, centre and soft keys, and '0' to '9' map to bits 4 to 13,
     * so '7' gives 1 << 11 = 2048. Any other code gives 0 and matches no mask.
     */
    static int bitOf(int keyCode) {
        if (keyCode >= '0' && keyCode <= '9') {
            return 1 << (4 + keyCode - '0');
        }
        switch (keyCode) {
            case -6: return 1;
            case -7: return 2;
            case '*': return 4;
            case '#': return 8;
            case -1: return 1 << 14;
            case -2: return 1 << 15;
            case -3: return 1 << 16;
            case -4: return 1 << 17;
            case -5: return 1 << 18;
            default: return 0;
        }
    }

    /** Latches the keys and pointer events that arrived since the last frame. */
    public synchronized void pollKeys() {
        pressed = pendingPress;
        pendingPress = 0;
        // OR-ing in pressed keeps a key that went down and up between two polls held for this one
        // frame.
        down = pendingDown | pressed;
        tapped = pendingTap;
        tapX = pendingTapX;
        tapY = pendingTapY;
        pendingTap = false;
        // A drag is tested against where the pointer last was, not where it started.
        dragAtX = lastPointerX;
        dragAtY = lastPointerY;
        dragX = pendingDragX;
        dragY = pendingDragY;
        pendingDragX = 0;
        pendingDragY = 0;
    }

    /** Forgets every latched key and touch, so a key that closed a dialog reaches nothing else. */
    public synchronized void clearInput() {
        // lastPointerX and lastPointerY are kept, so a drag that goes on still measures from the
        // pointer's real place.
        pressed = 0;
        down = 0;
        pendingPress = 0;
        pendingDown = 0;
        pendingTap = false;
        tapped = false;
        dragX = 0;
        dragY = 0;
        pendingDragX = 0;
        pendingDragY = 0;
    }

    /** True when a tap this frame fell inside the rectangle. */
    public boolean isTapIn(int x, int y, int width, int height) {
        return tapped && tapX >= x && tapX < x + width && tapY >= y && tapY < y + height;
    }

    /** The horizontal or vertical drag this frame, when the pointer is inside the rectangle. */
    public int dragIn(int x, int y, int width, int height, boolean horizontal) {
        if (dragAtX < x || dragAtX >= x + width || dragAtY < y || dragAtY >= y + height) {
            return 0;
        }
        return horizontal ? dragX : dragY;
    }

    /** True when a key of the mask went down this frame; -1 means any key. */
    public static boolean isKeyPressed(int mask) {
        // -1 has every bit set, which is why it matches any key.
        return (pressed & mask) != 0;
    }

    /** True while a key of the mask is held; -1 means any key. */
    public static boolean isKeyDown(int mask) {
        return (down & mask) != 0;
    }

    /** Milliseconds since the previous frame, at most 100. */
    public int beginFrame() {
        long now = System.currentTimeMillis();
        // The first frame reports 0. A stall or a clock step back is clamped to 0 to 100, so one
        // slow frame moves things at most 100 ms worth.
        long dt = lastFrame == 0 ? 0 : now - lastFrame;
        lastFrame = now;
        return (int) Math.min(100, Math.max(0, dt));
    }

    public void endFrame() {
        // Once destroyed, the screen is not flushed, but the frame still waits.
        if (!destroyed) {
            flushGraphics();
        }
        // Sleeps out the rest of about 33 ms from the beginFrame time, near 30 frames a second; a
        // slow frame doesn't sleep.
        long wait = 33 - (System.currentTimeMillis() - lastFrame);
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
            }
        }
    }

    /** Shows the loading bar at a percentage. */
    public void setProgress(byte percent) {
        Graphics g = graphics;
        g.setClip(0, 0, 360, 360);
        g.setColor(0);
        g.fillRect(0, 0, 360, 360);
        g.setColor(0xFFFFFF);
        g.drawRect(79, 199, 201, 11);
        // The bar is 200 px at 100%, 2 px per percent, inside a frame one pixel larger on each
        // side.
        g.fillRect(80, 200, percent * 2, 10);
        g.drawString(percent + "%", 180, 180, Graphics.HCENTER | Graphics.BOTTOM);
        flushGraphics();
    }

    /** Draws text wrapped to a width, one line every lineHeight; '^' also breaks a line. */
    public static void drawWrappedText(Graphics g, String text, int x, int y, int width, int lineHeight, int anchor, boolean breakOnMark) {
        int start = 0;
        int line = 0;
        int drawX = anchor == Graphics.HCENTER ? x + width / 2 : x;
        // Runs one past the end so the last line is drawn; empty text draws one empty line.
        for (int i = 0; i <= text.length(); i++) {
            boolean mark = i < text.length() && breakOnMark && text.charAt(i) == '^';
            // The width includes char i, so the line breaks before the char that would overflow.
            boolean full = i < text.length() && Metrics.font.substringWidth(text, start, i - start + 1) > width;
            if (i == text.length() || mark || full) {
                g.drawString(text.substring(start, i), drawX, y + line * lineHeight, anchor | Graphics.TOP);
                line++;
                // A '^' is dropped from the text, while an overflowing char starts the next line.
                start = mark ? i + 1 : i;
            }
        }
    }
}
