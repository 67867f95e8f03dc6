/*
 * Shows the game canvas and runs it on its own thread, and on exit stops the sound and marks the
 * canvas destroyed.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: shows the game canvas full screen and starts the game thread. */
public final class MainMidlet extends MIDlet {
    public static MainMidlet midlet;
    private GameCanvas canvas;

    public MainMidlet() {
        midlet = this;
    }

    protected void startApp() {
        // startApp may be called again after pauseApp; this guard makes the canvas and its thread
        // only once.
        if (canvas == null) {
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        Sound.stopAll();
        if (canvas != null) {
            canvas.destroyed = true;
        }
        notifyDestroyed();
    }
}
