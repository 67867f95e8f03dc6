/*
 * Exercises the title's new-game entry in one MIDlet session that has not yet reached play. In
 * test a, with no save and billing answering unpaid, the unlock offer appears over stage 0 level 1
 * and is left twice, once by declining and once by a failed purchase. In test b a save record and
 * story flag 9 make the title ask two prompts; refusing either must leave the game screen and flag
 * alone, and accepting both and buying the unlock resets the flags and runs the start script into
 * free play. Name order makes b follow a.
 */
package main;

import static main.GameDriver.*;
import static main.Play.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.map.TileMap;
import game.screen.SmsPurchaseScreen;
import game.screen2.GameScreen;

/** Job 2: the new-game path, first with no save and unpaid, then with a save and paid. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {
    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    private static void waitForUnlockOffer() {
        // Both must be on the stack at once: the purchase screen's setItem with the confirm prompt
        // inside it.
        waitFor("the unlock offer", () -> inLoop("SmsPurchaseScreen.setItem") && inLoop("GameScreen.confirm"));
    }

    @Test
    public void a_withNoSaveTheUnlockOfferDeclinedOrUnpaidLeadsBackToTheTitle() {
        billing.SmsBilling.answerPaidForTest(false);
        openTitleMenu();
        titleEntry(0);
        waitForUnlockOffer();
        GameScreen game = GameScreen.getInstance();
        assertEquals(0, game.getStageId());
        assertEquals(1, game.getStageLevel());
        int npcs = 0;
        // The stage is already loaded while the offer waits, so its sprites can be counted here;
        // only Pickup instances count.
        for (game.sprite.Sprite s : ((TileMap) game.getMap()).getLayer().getSprites()) {
            npcs += s instanceof Pickup ? 1 : 0;
        }
        assertEquals("the stage's NPCs", 7, npcs);
        press(SOFT_RIGHT);
        waitForTitle();

        // Back at the title the blinking prompt needs an input first, and the pause matches
        // openTitleMenu's wait for the intro.
        tap(180, 180); // any tap leaves the prompt
        pause(2500);
        titleEntry(0);
        waitForUnlockOffer();
        tap(134, 182); // yes
        waitForLoop("GameScreen.showDialog");
        final app.ui.Toast box = (app.ui.Toast) field(GameScreen.getInstance(), "dialogBox");
        waitFor("the box open", () -> box.isHidden());
        assertEquals("购买失败！", field(box, "text"));
        tap(180, 180);
        waitForTitle();
        // A failed purchase leaves the story locked.
        assertFalse(SmsPurchaseScreen.storyUnlocked);
    }

    @Test
    public void b_withASaveBothPromptsGuardTheResetThenThePaidUnlockRunsStartGame() {
        // The save record makes the title treat new game as an overwrite, and flag 9 shows
        // afterwards whether the flags were reset.
        Storage.write("save", new byte[] {0});
        SaveManager.set((short) 9);
        GameScreen before = GameScreen.getInstance();
        openTitleMenu();
        titleEntry(0);
        waitForLoop("TitleScreen.confirm");
        press(SOFT_RIGHT); // no to the first prompt
        waitOut("TitleScreen.confirm");
        // After the no the cursor is still on new game, so FIRE opens the first prompt again.
        press(FIRE);
        waitForLoop("TitleScreen.confirm");
        press(FIRE); // yes to the first
        pause(300);
        assertTrue("the second prompt", inLoop("TitleScreen.confirm"));
        tap(214, 182); // no to the second
        waitOut("TitleScreen.confirm");
        // The same GameScreen instance shows that no new game was built.
        assertSame("no game started", before, GameScreen.getInstance());
        assertTrue("nothing reset", SaveManager.isSet((short) 9));

        billing.SmsBilling.answerPaidForTest(true);
        press(FIRE);
        waitForLoop("TitleScreen.confirm");
        tap(134, 182);
        pause(300);
        press(FIRE);
        waitForUnlockOffer();
        // The flags are already reset when the offer appears, before any purchase answer.
        assertFalse("the story flags reset", SaveManager.isSet((short) 9));
        press(SOFT_LEFT);
        assertEquals("购买成功，已开启完整游戏！", closeBox());
        waitForLoop("GameScreen.runScript");
        GameScreen game = untilFreePlay();
        assertTrue(SmsPurchaseScreen.storyUnlocked);
        // The first byte of the "sms" record is 1 once the unlock is bought.
        assertEquals("the unlock is kept", 1, Storage.read("sms")[0]);
        walkTo(game.getPlayer().getPosition() + 40); // the player has control
    }
}
