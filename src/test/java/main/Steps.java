package main;

import static main.GameDriver.*;

import game.factory.ItemFactory;
import game.screen2.GameScreen;
import item.Item;

/** Small steps the menu, shop, task and inlay tests share. */
final class Steps {
    private Steps() {
    }

    /**
     * Looks the item up by id in the game's ItemFactory.
     */
    static Item item(int id) {
        return ItemFactory.getInstance().getItem((short) id);
    }

    static void keys(int... codes) {
        for (int code : codes) {
            press(code);
        }
    }

    /** Talks to the NPC at the player and confirms its say boxes until the game thread is in loop. */
    static void talkUntil(final String loop) {
        // Each say box is confirmed after a 300 ms pause, so a box that has only just opened is
        // not skipped.
        press(FIRE);
        waitFor(loop, new Check() {
            public boolean ok() {
                if (inLoop("game.screen2.NoticeDialog.update")) {
                    pause(300);
                    press(FIRE);
                }
                return inLoop(loop);
            }
        });
    }

    /** Waits for a message box (a Toast field of the screen running loop) and returns its text. */
    static String message(String loop, Object screen, String toastField) {
        waitForLoop(loop);
        return (String) field(field(screen, toastField), "text");
    }

    /** Confirms a message box until its loop has ended. */
    static void close(final String loop) {
        // FIRE is pressed every 150 ms while the box stays open, which also closes boxes that
        // follow one another.
        waitFor("the end of " + loop, new Check() {
            public boolean ok() {
                if (inLoop(loop)) {
                    pause(150);
                    press(FIRE);
                }
                return !inLoop(loop);
            }
        });
    }

    /** Answers a GameScreen.confirm prompt yes. */
    static void yes() {
        waitForLoop("game.screen2.GameScreen.confirm");
        // The left soft key means yes on this prompt.
        press(SOFT_LEFT);
        waitFor("the prompt to close", new Check() {
            public boolean ok() {
                return !inLoop("game.screen2.GameScreen.confirm");
            }
        });
    }
}
