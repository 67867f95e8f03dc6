/*
 * Runs two ordered tests at the 外交官, reached once in startGame by walking to 900. talkUntil opens
 * the NPC's task panel, keys pick the side tab, a row and accept or submit, and leave closes the
 * choose menu that the script ends with. a_ accepts and then submits task 1 for its reward; b_
 * fills every side slot with dummy tasks and expects the panel's refusal.
 */
package main;

import static main.GameDriver.*;
import static main.Steps.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.factory.ItemFactory;
import game.screen2.GameScreen;
import quest.Goods;

/** Job 12: 外交官's task panels accept and submit side tasks. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TaskTest {
    /**
     * Loop name inLoop looks for while the task panel is up.
     */
    private static final String PANEL = "game.screen2.TaskPanel.update";
    private static GameScreen game;
    private static GameData player;

    @BeforeClass
    public static void startGame() throws Exception {
        game = startPlaying();
        player = game.getPlayer();
        // Both tests start at this NPC and never walk away.
        walkTo(900);                             // 外交官
    }

    private static Goods task(int id) {
        return ItemFactory.getInstance().getTask((short) id);
    }

    /** Leaves the choose menu the script ends with. */
    private static void leave() {
        // The script ends on a choose menu; SOFT_RIGHT leaves it, and the wait lasts until
        // runScript has returned.
        waitForLoop("game.screen2.OptionMenu.update");
        press(SOFT_RIGHT);
        waitFor("play", new Check() {
            public boolean ok() {
                return !inLoop("GameScreen.runScript");
            }
        });
    }

    @Test
    public void a_acceptsASideTaskThenSubmitsItForItsReward() {
        talkUntil(PANEL);
        keys(RIGHT, FIRE, FIRE, FIRE);           // side tab, first row (外交官的请求), accept it
        leave();
        // Accepting sets state 1, puts the task in side slot 0 and shows it first in the HUD's
        // itemList.
        assertEquals(1, task(1).getState());
        assertSame(task(1), player.getSideTasks()[0]);
        assertSame(task(1), ((Goods[]) field(field(game.getHud(), "itemList"), "goods"))[0]);
        keys(SOFT_LEFT, RIGHT, RIGHT, RIGHT, FIRE, RIGHT); // the menu's side task list
        // The menu's side task list has one row, the task just taken.
        assertEquals(1, ((Number) field(game.getFightMenu(), "rowCount")).intValue());
        keys(SOFT_RIGHT, SOFT_RIGHT);

        int gold = player.getGold(), fame = player.getReputation(), exp = player.getExp();
        talkUntil(PANEL);                        // hearing the request finishes it: submit
        assertEquals(2, task(1).getState());
        keys(RIGHT, FIRE, FIRE, FIRE);
        leave();
        assertEquals(3, task(1).getState());
        // Submitting sets state 3, empties slot 0 and pays 100 gold, 5 fame and 50 exp.
        assertNull(player.getSideTasks()[0]);
        assertEquals(gold + 100, player.getGold());
        assertEquals(fame + 5, player.getReputation());
        assertEquals(exp + 50, player.getExp());
    }

    @Test
    public void b_aFullTaskListRefusesAnotherTask() {
        Goods[] held = player.getSideTasks();
        for (int i = 0; i < held.length; i++) {
            // Dummy tasks with ids 90 and up fill every side slot.
            held[i] = new Goods((short) (90 + i), "t", "t", false, true, (short) -1, 1, 0, 0, 0);
        }
        talkUntil(PANEL);
        keys(RIGHT, FIRE, FIRE, FIRE);           // accept 寻找信物
        waitFor("the refusal", new Check() {
            public boolean ok() {
                // The refusal text appears in the task panel's popup.
                return "任务栏已满！".equals(field(field(field(game, "taskPanel"), "popup"), "text"));
            }
        });
        pause(300);
        keys(FIRE, SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT);
        leave();
        // Task 2 stays unaccepted, and slot 0 still holds dummy 90.
        assertEquals(0, task(2).getState());
        assertEquals(90, held[0].getId());
    }
}
