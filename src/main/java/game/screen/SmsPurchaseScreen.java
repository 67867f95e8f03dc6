package game.screen;

import main.GameCanvas;

/** TODO(helper): the paid offers and the game unlock. */
public final class SmsPurchaseScreen extends BaseScreen {
    public static boolean storyUnlocked;
    public static boolean expDoubled;
    public static boolean swordUnlocked;

    public SmsPurchaseScreen(GameCanvas game) {
        super(game);
    }

    public static void saveFlags() { }

    public void setItem(int offer) { }

    public void update() { }
}
