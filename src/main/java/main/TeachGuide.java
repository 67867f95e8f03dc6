package main;

import game.screen.BaseScreen;
import game.screen2.GameScreen;
import game.sprite.Sprite;

/**
 * The guide of the tutorial scene: it focuses on the player. The scene draws the tip and the
 * pictures itself, so showing, hiding and the closing transition leave nothing else to draw.
 */
public final class TeachGuide {

    public void show(BaseScreen owner, String tip) {
    }

    /** The sprite the tutorial points at and the player can tap. */
    public Sprite getFocus() {
        // The current player is looked up on each call.
        return GameScreen.getInstance().getPlayer();
    }

    public void playTransition(int kind, int steps, int stepMs) {
    }

    public void hide() {
    }
}
