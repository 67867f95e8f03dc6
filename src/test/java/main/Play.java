package main;

import static main.GameDriver.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import app.ui.TextLabel;
import app.ui.Toast;
import game.screen2.GameScreen;

/** Steps and readings shared by the title, new-game, paid-offer and death tests. */
final class Play {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private Play() {
    }

    /** True while the game thread is in none of the named loops. */
    static boolean outOf(String... methods) {
        for (String m : methods) {
            if (inLoop(m)) {
                return false;
            }
        }
        return true;
    }

    static void waitOut(final String method) {
        waitFor("the end of " + method, () -> !inLoop(method));
    }

    /** Back on the title's own loop, the game screen gone. */
    static void waitForTitle() {
        // Excluding TitleScreen.confirm keeps a prompt still open over the title from counting as
        // the title itself.
        waitFor("the title", () -> inLoop("TitleScreen.update") && outOf("GameScreen.update", "TitleScreen.confirm"));
    }

    /** The colour last drawn at a point of the screen. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        ((Image) field(GameCanvas.getInstance(), "offscreenBuffer")).getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte so callers compare plain RGB, such as 0xFF0000.
        return rgb[0] & 0xFFFFFF;
    }

    /** The texts of the labels on the shared display list, the pages and banners the player reads. */
    static String shownText() {
        StringBuilder s = new StringBuilder();
        // Vector.toArray copies the list in one synchronized call, so the game thread adding or
        // removing labels cannot disturb the loop below.
        Object[] items = ((java.util.Vector<?>) field(GameCanvas.getInstance().renderer, "items")).toArray();
        for (Object c : items) {
            if (c instanceof TextLabel) {
                // The '|' after each text keeps neighbouring labels apart when a test searches the
                // result.
                s.append(field(c, "text")).append('|');
            }
        }
        return s.toString();
    }

    /** Waits for GameScreen's message box, closes it once it is open and returns its text. */
    static String closeBox() {
        waitForLoop("GameScreen.showDialog");
        final Toast box = (Toast) field(GameScreen.getInstance(), "dialogBox");
        waitFor("the box open", () -> box.isHidden());
        String text = (String) field(box, "text");
        // Confirming too early would leave the box open and the wait below would not end.
        press(FIRE);
        waitOut("GameScreen.showDialog");
        return text;
    }

    /**
     * Opens the paid offers with the right soft key and confirms a row; returns the text of the
     * box shown instead of the purchase prompt, or null when the prompt came.
     */
    static String pick(int row) {
        // The offer list opens with the cursor on row 0, so row presses of DOWN reach the wanted
        // row.
        press(SOFT_RIGHT);
        waitForLoop("OptionMenu.update");
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitFor("the prompt or a box", () -> inLoop("GameScreen.confirm") || inLoop("GameScreen.showDialog"));
        if (inLoop("SmsPurchaseScreen.setItem")) {
            return null;
        }
        return closeBox();
    }

    /** Buys an offer, answering the prompt yes, and returns what the box then says. */
    static String buy(int row) {
        assertNull("a refusal instead of the prompt", pick(row));
        // The left soft key answers the purchase prompt yes.
        press(SOFT_LEFT);
        return closeBox();
    }
}
