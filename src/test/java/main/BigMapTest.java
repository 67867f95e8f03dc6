package main;

import static main.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import game.screen2.GameScreen;

/** Job 14: the big map on key 0. */
public class BigMapTest {
    private static GameScreen game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = startPlaying();
    }

    /**
     * Read through reflection from the big map screen; positive values put the first column
     * further right, negative values scroll toward the last.
     */
    private static int scrollX() {
        return ((Integer) field(field(game, "bigMap"), "scrollX")).intValue();
    }

    private static void open() {
        press('0');
        waitForLoop("game.screen2.BigMapScreen.update");
        assertFalse("the world is held still", game.paused);
    }

    private static void closeWith(int key) {
        press(key);
        pause(300);
        assertFalse(inLoop("game.screen2.BigMapScreen.update"));
        assertTrue(game.paused);
    }

    /** Holds a key until the scroll passes a limit, and a little longer; returns where it stopped. */
    private static int scrollWith(int key, final int limit) {
        hold(key);
        try {
            waitFor("the scroll to pass " + limit, 10000, new Check() {
                public boolean ok() {
                    // A positive limit means scrolling left and stops once scrollX is back to 0 or
                    // above; any other limit waits for scrollX to reach it.
                    return limit > 0 ? scrollX() >= 0 : scrollX() <= limit;
                }
            });
            // The extra time shows that the scroll stops at its end rather than overshooting.
            pause(400);
        } catch (AssertionError stoppedShort) {
            // the caller's check reports where
        }
        release(key);
        return scrollX();
    }

    @Test
    public void keyZeroOpensItArrowsScrollAndConfirmBackOrZeroClose() {
        open(); // stage 0's three columns fit on the screen: nothing to scroll
        assertEquals(0, scrollX());
        hold(RIGHT);
        pause(500);
        release(RIGHT);
        assertEquals(0, scrollX());
        closeWith(FIRE);

        Talk.talk(900, 0, 1); // the diplomat's travel to 绿之深林, eight columns wide
        open();
        int step = ((Integer) field(field(game, "bigMap"), "columnStep")).intValue();
        // On opening, level 1 is centred in the second column slot, so the scroll starts at +step.
        assertEquals("level 1 (column 1) in the second column slot", step, scrollX());
        // Eight columns less the 360-pixel screen width. For example, a step of 60 gives 480 - 360
        // = 120.
        int max = 8 * step - 360;
        int right = scrollWith(RIGHT, -max);
        assertTrue("scrolled to the last column: " + right, right <= -max && right > -max - 10);
        int left = scrollWith(LEFT, 1);
        assertTrue("scrolled back to the start: " + left, left >= 0 && left < 5);
        closeWith(SOFT_RIGHT);
        open();
        closeWith('0');
    }
}
