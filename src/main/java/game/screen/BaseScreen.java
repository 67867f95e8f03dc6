package game.screen;

import javax.microedition.lcdui.Graphics;

import app.ui.FightScreen;
import app.ui.SpriteLayer;
import main.GameCanvas;

/**
 * A screen of the game: its frame loop runs in update() on the game thread, drawing into the
 * shared 360x360 graphics, with the shared display list for its widgets.
 */
public abstract class BaseScreen {
    public final GameCanvas game;
    public final Graphics graphics;
    public final SpriteLayer renderer;

    public BaseScreen(GameCanvas game) {
        this.game = game;
        this.graphics = game.graphics;
        this.renderer = game.renderer;
    }

    public void load() {
    }

    public void release() {
    }

    public void update() {
    }

    public void paint(Graphics g) {
    }

    /**
     * The default ignores delta, so a screen that only overrides paint(g) still draws.
     */
    public void paint(Graphics g, int delta) {
        paint(g);
    }

    /**
     * The three steps always run in this order, and release() runs only after update(), the frame
     * loop, returns.
     */
    public void run() {
        load();
        update();
        release();
    }

    /** Reports load progress as a percentage. */
    public void setProgress(byte percent) {
        game.setProgress(percent);
    }

    /** Starts a frame and returns the milliseconds since the previous one. */
    public int beginFrame() {
        return game.beginFrame();
    }

    public void endFrame() {
        game.endFrame();
    }

    public void resetView() {
        game.clearInput();
        // Clearing the input drops taps from the previous screen, and the clip goes back to the
        // whole 360x360 screen.
        graphics.setClip(0, 0, 360, 360);
    }

    public void clearScreen() {
        graphics.setClip(0, 0, 360, 360);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 360, 360);
    }

    public void tickLayer(int delta) {
        renderer.tick(delta);
    }

    public void paintLayer() {
        renderer.paint(graphics);
    }

    public boolean isTouchIn(int x, int y, int width, int height) {
        return game.isTapIn(x, y, width, height);
    }

    public boolean isScreenTouched() {
        return game.isTapIn(0, 0, 360, 360);
    }

    /** A tap on the left of the two soft buttons that drawColorButtons(g, 1, 360, 358, ...) draws. */
    public boolean isOkPressed() {
        // A 38x20 box in the bottom-left corner covering x 1..38 and y 340..359. isBackPressed
        // mirrors it at the right edge, covering x 321..358.
        return isTouchIn(1, 340, 38, 20);
    }

    public boolean isBackPressed() {
        return isTouchIn(321, 340, 38, 20);
    }

    /** True when the rectangle, in screen coordinates, lies at least partly on the screen. */
    public boolean collides(int x, int y, int width, int height) {
        // Tests the rectangle against the whole screen, 0,0 to 360,360.
        return FightScreen.overlaps(x, y, width, height, 0, 0, 360, 360);
    }

    /** The upward drag inside the rectangle this frame, in pixels, or 0. */
    public int swipeUpIn(int x, int y, int width, int height) {
        // false asks dragIn for the vertical drag, where a negative value is upward. This returns
        // the size of the drag, e.g. -12 gives 12.
        int d = game.dragIn(x, y, width, height, false);
        return d < 0 ? -d : 0;
    }

    public int swipeDownIn(int x, int y, int width, int height) {
        int d = game.dragIn(x, y, width, height, false);
        return d > 0 ? d : 0;
    }

    /** The rightward drag inside the rectangle this frame, or 0. */
    public int swipeXAt(int x, int y, int width, int height) {
        int d = game.dragIn(x, y, width, height, true);
        return d > 0 ? d : 0;
    }

    /** The leftward drag inside the rectangle this frame as a negative number, or 0. */
    public int swipeX(int x, int y, int width, int height) {
        int d = game.dragIn(x, y, width, height, true);
        return d < 0 ? d : 0;
    }
}
