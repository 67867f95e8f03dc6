/*
 * Shows a timed text page and blocks the caller in its own frame loop until the page reports it is
 * done. setCaption loads new text into the page and then runs that loop, so it returns only after
 * the text has finished.
 */
package game.screen2;

import app.ui.Metrics;
import app.ui.TimedTextPage;
import game.screen.BaseScreen;
import main.GameCanvas;

public final class ProgressScene extends BaseScreen {

    private TimedTextPage progressBar;

    public ProgressScene(GameCanvas canvas) {
        super(canvas);
    }

    public final void load() {
        super.load();
        // The left edge is two margins and the width drops four, so both sides get the same gap:
        // with a margin of 10 the page spans x 20 to 340 of 360.
        progressBar = new TimedTextPage(Metrics.margin << 1, 50, 360 - (Metrics.margin << 2), 260);
        progressBar.setHighlight(0x00ff0000);
        progressBar.resetTextColor(0x00ffffff);
        progressBar.setTextAndReset("");
        progressBar.setSpeed((byte) 3);
    }

    public final void release() {
        super.release();
        progressBar.clear();
        progressBar = null;
    }

    // Pauses the game screen and runs frames until the page reports it is finished.
    public final void update() {
        GameScreen.getInstance().paused = false;
        renderer.add(progressBar);
        do {
            int delta = beginFrame();
            game.pollKeys();
            // Done is checked before ticking, so the frame in which the page finishes is neither
            // ticked nor painted.
            if (progressBar.isDone()) {
                resetView();
                renderer.remove(progressBar);
                resetView();
                GameScreen.getInstance().paused = true;
                break;
            }
            tickLayer(delta);
            paintLayer();
            endFrame();
        } while (true);
    }

    public final void setCaption(String text) {
        progressBar.setTextAndReset(text);
        update();
    }
}
