/*
 * Drives a running game to HP 0 and checks both ways death can go: with the revival compass in the
 * bag a confirm prompt appears, and accepting it spends the compass and restores full HP, while
 * declining it or having none leads through the game-over scene to the title. Both tests share one
 * emulator session and run in name order, so the second begins at the title the first left and
 * starts a new game from there.
 */
package main;

import static main.GameDriver.*;
import static main.Play.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.factory.ItemFactory;
import game.screen2.GameScreen;

/** Job 16: death at HP 0, with and without the revival compass (item 7). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeathTest {
    @BeforeClass
    public static void startGame() throws Exception {
        startPlaying();
    }

    /** Hurts the player by his whole HP, as an enemy's hit does, once his last hit has worn off. */
    private static GameData kill() {
        final GameData player = GameScreen.getInstance().getPlayer();
        // kill is called twice in the first test, the second time soon after play resumes, so it
        // waits for animFrame 0 before asserting that hurt succeeds.
        waitFor("the player hurtable", () -> player.animFrame == 0);
        assertTrue(player.hurt(player.getHp()));
        assertEquals(10, player.getState());
        return player;
    }

    private static void giveCompass(GameData player) {
        player.getBag().addItem(ItemFactory.getInstance().getItem((short) 7), 1);
    }

    private static void waitForGameOverThenTitle() {
        waitForLoop("GameOverScene.update");
        assertTrue(shownText(), shownText().contains("游戏结束！"));
        waitForTitle();
    }

    @Test
    public void a_theCompassRevivesAndIsUsedUpThenDeathWithoutItEndsTheGame() {
        GameData player = GameScreen.getInstance().getPlayer();
        giveCompass(player);
        kill();
        // SOFT_LEFT answers the prompt with yes.
        waitForLoop("GameScreen.confirm"); // 是否使用复活罗盘？
        press(SOFT_LEFT);
        waitOut("GameScreen.confirm");
        assertEquals(0, player.getBag().count((short) 7));
        assertEquals(player.getMaxHp(), player.getHp());
        assertFalse(player.isDead());
        // walkTo times out unless the player moves, so reaching the spot proves control came back.
        walkTo(player.getPosition() + 30); // play goes on

        kill();
        waitForGameOverThenTitle();
    }

    @Test
    public void b_aDeclinedCompassEndsTheGameAndANewGameIsNotOfferedTheUnlockAgain() {
        openTitleMenu();
        titleEntry(0);
        // The game started in the first test bought the unlock, so either loop may come next; the
        // wait accepts both and the assert then checks that the purchase screen was not the one
        // reached.
        waitFor("startGame", () -> inLoop("GameScreen.runScript") || inLoop("SmsPurchaseScreen.setItem"));
        assertFalse("the bought unlock outlives the new game", inLoop("SmsPurchaseScreen.setItem"));
        GameData player = untilFreePlay().getPlayer();
        giveCompass(player);
        kill();
        waitForLoop("GameScreen.confirm");
        // The same point the other tests tap for the prompt's no button.
        tap(214, 182); // no
        waitForGameOverThenTitle();
    }
}
