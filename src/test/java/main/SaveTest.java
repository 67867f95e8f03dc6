/*
 * Plays one save and one restart: the player walks to the save NPC at 1040 and, while its notice
 * runs, the test sets distinctive values and answers yes to the save. The live values are then
 * changed, the game goes back to the title, the MIDlet exits and is started again, and Continue
 * must bring back exactly the saved values. After the restart the screen, player and factory are
 * fetched again from getInstance before they are checked.
 */
package main;

import static main.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import game.factory.ItemFactory;
import game.screen2.GameScreen;
import item.Item;

/** Jobs 17 and 3: 螺祖's saveRecord saves; Continue restores it after the MIDlet restarts. */
public class SaveTest {
    @BeforeClass
    public static void startGame() throws Exception {
        startPlaying();
    }

    @Test
    public void saveAtTheSavePointThenContinueAfterARestart() throws Exception {
        GameScreen game = GameScreen.getInstance();
        GameData p = game.getPlayer();
        ItemFactory data = ItemFactory.getInstance();
        Item pill = data.getItem((short) 2);
        walkTo(1040);
        press(FIRE);
        waitForLoop("game.screen2.NoticeDialog.update"); // 螺祖 speaks, then saveRecord
        // What the save will hold; the level is set to 2 so it differs from Continue's default.
        game.setStageLevel((byte) 2);
        p.setLevel((byte) 4);
        p.restore(999, 999);
        p.gold = 777;
        p.addItem(pill, 3);
        p.getSkills()[1].upgrade();
        p.acceptMainTask((short) 0);
        data.getTask((short) 0).addAimNum();
        // Recorded after the changes, so the checks after Continue compare against what was saved.
        int x = p.getPosition();
        int exp = p.getExp();
        int hp = p.getHp();
        int skill = p.getSkills()[1].getLevel();
        Talk.answer(1); // "是否存档？" yes, "存储成功！"
        // A successful save leaves Storage non-empty.
        assertFalse(Storage.isEmpty());

        // Live values change after the save; then 返回主菜单 and yes.
        game.setStageLevel((byte) 1);
        p.setLevel((byte) 1);
        p.gold = 1;
        p.getBag().remove(pill, 3);
        p.getSkills()[1].setLevel(0);
        data.getTask((short) 0).setState(0);
        Talk.answer(2, 1);
        waitFor("the title", new Check() {
            public boolean ok() {
                return inLoop("game.screen3.TitleScreen.update") && !inLoop("GameScreen");
            }
        });
        openTitleMenu();
        titleEntry(5); // exit
        // An empty game stack means the game thread has ended; the wait allows 5000 ms.
        waitFor("the game thread to end with the MIDlet", 5000, new Check() {
            public boolean ok() {
                return gameStack().isEmpty();
            }
        });

        // Starts the MIDlet again, as after a relaunch.
        start();
        openTitleMenu();
        titleEntry(0); // the ring starts on continue
        waitForLoop("game.screen3.TitleScreen.confirm"); // "是否读取存档？"
        // SOFT_RIGHT declines the load prompt; after 500 ms the game must still be on the title.
        press(SOFT_RIGHT);
        pause(500);
        assertFalse("declined: still the title", inLoop("GameScreen"));
        titleEntry(0);
        waitForLoop("game.screen3.TitleScreen.confirm");
        press(FIRE);
        // Loading may take up to 30 s; the check needs update running, paused set and
        // restoreFromSave finished.
        waitFor("the saved game", 30000, new Check() {
            public boolean ok() {
                return inLoop("game.screen2.GameScreen.update") && GameScreen.getInstance().paused
                        && !inLoop("restoreFromSave");
            }
        });
        game = GameScreen.getInstance();
        p = game.getPlayer();
        data = ItemFactory.getInstance();
        assertEquals(0, game.getStageId());
        assertEquals(2, game.getStageLevel());
        assertEquals(x, p.getPosition());
        // Restored standing on the ground, feet at 312.
        assertEquals(312, p.getY() + p.getHeight());
        assertEquals(4, p.getLevel());
        assertEquals(exp, p.getExp());
        assertEquals(hp, p.getHp());
        assertEquals(777, p.getGold());
        assertEquals(3, p.getBag().count((short) 2));
        assertEquals(skill, p.getSkills()[1].getLevel());
        // The restored main task is the factory's own task 0 object, with the one aim count shown
        // as 1/3.
        assertSame(data.getTask((short) 0), p.getMainTask());
        assertEquals(1, p.getMainTask().getState());
        assertEquals("进度 1/3", p.getMainTask().getSummary());
    }
}
