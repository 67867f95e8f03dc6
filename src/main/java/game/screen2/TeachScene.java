/*
 * Runs a tutorial overlay. load reads eleven numbered images, and update hands the tip text to the
 * teaching guide, then loops once per frame: it handles keys and touches, draws an optional image
 * and the tip banner, and repeats until the player ends it. There are two ways out. The key or
 * touch area that clears running leaves the loop and hides the guide, while a two-frame close on
 * the focused sprite returns from inside the loop.
 */
package game.screen2;

import app.ui.Metrics;
import game.sprite.Sprite;
import game.screen.BaseScreen;
import main.GameCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TeachScene extends BaseScreen {

    private String tipText = "";
    private Image[] teachImages;
    private int imageIndex = -1;
    private int imageOffsetY = -1;
    private int textScrollX = 0;
    private boolean closing = false;
    private int state;

    public TeachScene(GameCanvas canvas) {
        super(canvas);
        
    }

    public final void load() {
        super.load();

        teachImages = new Image[11];

        String path;
        try {
            for (int i = 0; i < teachImages.length; i++) {
                path = "/GameUIRes/teachNum/" + i + ".png";
                // An IOException stops the loop at the first image that fails to load; later slots
                // stay null and the exception is discarded.
                teachImages[i] = Image.createImage(path);
            }
        } catch (IOException ioe) {
        }
    }

    public final void release() {
        super.release();

        for (int i = 0; i < teachImages.length; i++) {
            teachImages[i] = null;
        }
        teachImages = null;
    }

    public final void update() {
        game.teachGuide.show(this, tipText);
        boolean running = true;

        do {
            int delta = beginFrame();
            
            game.pollKeys();
            // Clearing running does not stop this frame; it still runs the close logic, paints and
            // ends the frame before the loop test.
            if (GameCanvas.isKeyPressed(16) || isTouchIn(90, 45 - Metrics.lineHeight, 90, Metrics.lineHeight)) {
                running = false;
                resetView();
            }

            Sprite focus = game.teachGuide.getFocus();

            boolean doResume = false;
            boolean doExit = false;

            // A confirm key or a touch on the focused sprite starts closing; the next frame finishes it.
            if (closing) {
                game.teachGuide.playTransition(0, 3, 20);
                closing = false;
                doExit = true;
                state = 0;
            } else if (GameCanvas.isKeyDown(65792)
                    || isTouchIn(focus.getX() - focus.getWidth() / 2, focus.getY() - focus.getHeight() / 2, focus.getWidth(), focus.getHeight())) {
                closing = true;
            } else if (GameCanvas.isKeyDown(-1) || isScreenTouched()) {
                state = 0;
                doResume = true;
            }

            if (doResume) {
                resetView();
                game.teachGuide.show(this, tipText);
                resetView();
                // In a do-while, continue jumps to the running test, so this frame skips painting
                // and endFrame.
                continue;
            }

            if (doExit) {
                // This return skips endFrame and the teachGuide.hide call after the loop.
                return;
            }

            if (running) {
                paint(graphics, delta);

                Graphics g = graphics;
                if (imageIndex > 0 && imageIndex < teachImages.length) {
                    // Flipping the sign each painted frame alternates the offset between -1 and 1,
                    // bobbing the image by two pixels.
                    imageOffsetY = -imageOffsetY;
                    g.drawImage(teachImages[imageIndex], 180, 180 + imageOffsetY, Graphics.HCENTER | Graphics.VCENTER);
                }

                int textWidth = Metrics.font.stringWidth(tipText);
                if (textWidth > 360) {
                    // Moves one pixel left per painted frame and restarts at 358 once the text has
                    // fully left the screen: for 400-pixel text, 0, -1, … -401, then 358.
                    textScrollX--;
                    if (textScrollX < -textWidth) {
                        textScrollX = 358;
                    }
                    g.setColor(0);
                    g.fillRect(0, 45 - Metrics.lineHeight - 2, 360, Metrics.lineHeight + 2);
                    g.setColor(0xffffff);
                    g.drawString(tipText, textScrollX, 45 - Metrics.lineHeight, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setColor(0);
                    g.fillRect(0, 45 - Metrics.lineHeight - 2, 360, Metrics.lineHeight + 2);
                    g.setColor(0xffffff);
                    g.drawString(tipText, 0, 45 - Metrics.lineHeight, Graphics.TOP | Graphics.LEFT);
                }

                g.setColor(0);
                // A second black band sits directly above the tip band; the fixed hint,
                // bottom-anchored at the tip band's top edge, lands inside it.
                g.fillRect(0, 45 - (Metrics.lineHeight << 1) - 2, 360, Metrics.lineHeight + 2);
                g.setColor(0xffffff);
                g.drawString("\u63090\u952e\u53ef\u7ed3\u675f\u6559\u5b66\uff01", 180, 45 - Metrics.lineHeight, Graphics.HCENTER | Graphics.BOTTOM);
            }

            endFrame();
        } while (running);

        resetView();
        game.teachGuide.hide();
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }
}
