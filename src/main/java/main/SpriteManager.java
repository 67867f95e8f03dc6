package main;

import app.ui.FightScreen;
import engine.world.entity.body.shape.Box;
import game.screen2.GameScreen;
import game.sprite.Sprite;

/** Settles the fights each frame: the player's casts against the enemies, and the combo time. */
public final class SpriteManager {
    private final GameScreen game;

    public SpriteManager(GameScreen game) {
        this.game = game;
    }

    public void load() {
    }

    public void release() {
    }

    /** A new stage: a cast still pending belongs to the old one. */
    public void reset() {
        // Takes and drops the pending cast so it cannot hit in the new stage.
        game.getPlayer().takeAttack();
    }

    public void update(int delta) {
        GameData player = game.getPlayer();
        // The combo time never drops below 0.
        player.comboTimer = Math.max(0, player.comboTimer - delta);
        Box attack = player.takeAttack();
        if (attack == null) {
            return;
        }
        Sprite[] all = game.getMap().getLayer().getSprites();
        for (int i = 0; i < all.length; i++) {
            if (all[i] instanceof Enemy) {
                Enemy e = (Enemy) all[i];
                // One cast can hit several enemies. Only a hit that lands restarts the 1500 ms
                // combo, so shielded, blinking or dead enemies do not.
                if (FightScreen.collides(attack, e) && e.hurt(player.getAttackDamage())) {
                    player.comboTimer = 1500;
                    game.hidePanel();
                }
            }
        }
    }
}
