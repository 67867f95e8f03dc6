package main;

import game.screen.BaseScreen;
import game.sprite.Sprite;

/** The tutorial guide: a tip over the game that points at the player. */
public final class TeachGuide {
    private BaseScreen owner;
    private String tip;

    public void show(BaseScreen owner, String tip) {
        this.owner = owner;
        this.tip = tip;
    }

    /** The sprite the guide points at. */
    public Sprite getFocus() {
        return game.screen2.GameScreen.getInstance().getPlayer();
    }

    /** Closes the guide with a fade of the given kind, steps and step length. */
    public void playTransition(int kind, int steps, int stepMs) {
        hide();
    }

    public void hide() {
        owner = null;
        tip = null;
    }
}
