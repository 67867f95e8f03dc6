package main;

import static main.GameDriver.*;

import app.ui.RankTitleBox;
import app.ui.Toast;
import game.screen2.GameScreen;

/** Talks to NPCs in play and answers what their scripts show, as a player would. */
final class Talk {
    private Talk() {
    }

    /** Walks to the NPC at x, presses the centre key and plays its script with the answers. */
    static void talk(int x, int... answers) {
        walkTo(x);
        press(FIRE);
        waitForLoop("game.screen2.GameScreen.runScript");
        answer(answers);
    }

    /**
     * Plays the running script on until it ends or asks more than the answers: says and message
     * boxes are closed once shown, task panels are left with back, and each choose or yes/no
     * prompt takes the next answer (a row, or 1 yes / 0 no).
     */
    static void answer(int... answers) {
        GameScreen game = GameScreen.getInstance();
        int next = 0;
        while (inLoop("game.screen2.GameScreen.runScript")) {
            boolean ask = inLoop("game.screen2.OptionMenu.update") || inLoop("game.screen2.GameScreen.confirm");
            // Returning leaves the prompt open, so a later answer call can go on from it (SaveTest
            // does this).
            if (ask && next == answers.length) {
                return;
            }
            if (inLoop("game.screen2.OptionMenu.update")) {
                Object menu = game.getChoiceMenu();
                // The index is read after every press, so the row is reached from wherever the
                // cursor starts.
                while (((Byte) field(menu, "selectedIndex")).byteValue() != answers[next]) {
                    press(DOWN);
                }
                press(FIRE);
                next++;
            } else if (inLoop("game.screen2.GameScreen.confirm")) {
                if (answers[next++] == 1) {
                    // These taps are the screen positions of the yes (124, 172) and no (204, 172)
                    // buttons.
                    tap(124, 172);
                } else {
                    tap(204, 172);
                }
            } else if (inLoop("game.screen2.TaskPanel.update")) {
                press(SOFT_RIGHT);
            } else if (inLoop("game.screen2.NoticeDialog.update")) {
                final RankTitleBox box = ((game.screen2.NoticeDialog) field(game, "noticeDialog")).messageBox;
                waitUntilShown(box, null);
            } else if (inLoop("game.screen2.GameScreen.showDialog")) {
                waitUntilShown(null, (Toast) field(game, "dialogBox"));
            } else {
                pause(50);
            }
        }
        // Gives the game thread time to leave the script before the caller checks its results.
        pause(200);
    }

    /** Waits until the box has opened fully, so one confirm closes it, and confirms. */
    private static void waitUntilShown(final RankTitleBox say, final Toast box) {
        waitFor("the box to open", new Check() {
            public boolean ok() {
                return say != null ? say.isHidden() : box.isHidden();
            }
        });
        press(FIRE);
    }
}
