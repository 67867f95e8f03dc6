/*
 * Builds a full-width colored band with a centered text label, and on update shows both for just
 * over 2000 ms of frame time, then removes them, ends the game screen's run and restarts music
 * track 0 when music is on. load must run before update or release, since both use the widgets
 * that load creates and release nulls.
 */
package game.screen2;

import app.ui.ColorBox;
import app.ui.Metrics;
import app.ui.TextLabel;
import game.screen.BaseScreen;
import main.GameCanvas;
import audio.Settings;

public final class GameOverScene extends BaseScreen {

    private ColorBox overlay;
    private TextLabel restartButton;
    private int elapsed = 0;
    private GameScreen gameScreen;

    public GameOverScene(GameCanvas canvas) {
        super(canvas);
        gameScreen = canvas.getGame();
    }

    public final void load() {
        super.load();
        overlay = new ColorBox(0, 135, 360, 90, 9139260, 0);

        // Centers the label on x = 180: for text 80 pixels wide, x is 180 - 40 = 140.
        int x = 180 - Metrics.font.stringWidth("\u6e38\u620f\u7ed3\u675f\uff01") / 2;
        int y = 180 - Metrics.lineHeight / 2;
        restartButton = new TextLabel(x, y, 100, 20);
        restartButton.setText("\u6e38\u620f\u7ed3\u675f\uff01");
        restartButton.setAlignment(4, 16);
    }

    public final void release() {
        super.release();
        overlay.clear();
        overlay = null;
        restartButton.clear();
        restartButton = null;
        gameScreen = null;
    }

    // Shows the overlay for about two seconds, then stops the game screen.
    public final void update() {
        elapsed = 0;

        renderer.add(overlay);
        renderer.add(restartButton);

        boolean running = true;

        while (running) {
            int delta = beginFrame();
            game.pollKeys();

            elapsed += delta;
            // The test is strictly greater than 2000, and the frame that crosses it still ticks
            // and paints before the loop ends.
            if (elapsed > 2000) {
                running = false;
            }

            tickLayer(delta);
            paintLayer();
            endFrame();
        }

        renderer.remove(overlay);
        renderer.remove(restartButton);
        gameScreen.running = false;

        if (Settings.musicOn) {
            Settings.stop();
            Settings.play(0, true);
        }
    }
}
