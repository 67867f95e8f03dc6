/*
 * Checks an NPC script: the chief at 200 is talked to three times through Talk, which plays the
 * script and answers its prompts. Declining keeps task 0 unaccepted, accepting shows the award
 * line and tracks the task on the HUD, and the in-progress run adds one aim count and 5 exp. A
 * second test ticks a 130-character TimedTextPage until it reports done.
 */
package main;

import static main.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.TimedTextPage;
import game.factory.ItemFactory;
import game.screen2.GameScreen;
import quest.Goods;

/** Job 9: an NPC's script, run through ScriptRunner, does what its commands say. */
public class ScriptTest {
    private static GameScreen game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = startPlaying();
    }

    @Test
    public void theChiefsScriptOffersTaskZeroThenAdvancesIt() {
        GameData p = game.getPlayer();
        Goods task = ItemFactory.getInstance().getTask((short) 0);
        Talk.talk(200, 0); // say, confirm "接受任务？" no
        // Declining leaves task 0 at state 0 and no main task.
        assertEquals(0, task.getState());
        assertNull(p.getMainTask());

        Talk.talk(200, 1); // yes: acceptTask 0, taskAwardTips 0
        assertEquals(1, task.getState());
        assertSame(task, p.getMainTask());
        String[] chat = (String[]) field(field(game.getHud(), "chatList"), "labels");
        assertEquals("任务奖励：经验100 金币50 声望10", chat[chat.length - 1]);
        // The HUD's menuList holds the main task in slot 0.
        assertSame("the HUD tracks it", task, ((Goods[]) field(field(game.getHud(), "menuList"), "goods"))[0]);

        int exp = p.getExp();
        Talk.talk(200); // in progress: screenShock, wait, addTaskAimNum 0, addExp 5
        assertEquals("进度 1/3", task.getSummary());
        // One aim count of three gives progress 1/3, and the state stays 1 because the task is not
        // yet finished.
        assertEquals(1, task.getState());
        assertEquals(exp + 5, p.getExp());
    }

    @Test
    public void aDramaPageLongerThan127CharactersStillFinishes() {
        TimedTextPage page = new TimedTextPage(20, 50, 320, 260); // as ProgressScene sets it up
        // 130 copies of one character, more than the 127 named in the test.
        page.setTextAndReset(new String(new char[130]).replace('\0', '野'));
        page.setSpeed((byte) 3);
        // At most 1000 ticks of 50 ms, so the loop ends even if the page never finishes.
        for (int i = 0; i < 1000 && !page.isDone(); i++) {
            page.tick(50);
        }
        assertTrue(page.isDone());
    }
}
