/*
 * Walks the left-soft-key menu tab by tab in one running game, keying or tapping and then checking
 * the bag, equipment, skills, tasks and settings, along with the menu's menuIndex and menuState
 * and private fields read by reflection. Tests run in name order and each continues from where the
 * previous one left the menu: each one opens with RIGHT onto the next tab, d taps back to stats
 * and steps over to tasks, and e ends at the title. Reordering or adding tests changes where every
 * later key sequence lands.
 */
package main;

import static main.GameDriver.*;
import static main.Steps.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.ui.ItemSlot;
import audio.Settings;
import game.factory.ItemFactory;
import game.screen2.GameScreen;
import game.screen2.MenuScreen;
import item.Bag;

/** Job 10: the game menu on the left soft key, tab by tab. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * MENU is the method looked for on the stack while the menu is up; TOAST is the one for its
     * toast.
     */
    private static final String MENU = "game.screen2.MenuScreen.enter", TOAST = "game.screen2.MenuScreen.showToast";
    private static GameScreen game;
    private static GameData player;
    private static MenuScreen menu;

    @BeforeClass
    public static void startGame() throws Exception {
        game = startPlaying();
        player = game.getPlayer();
        // Kept once so that every test reads the state of the same menu object.
        menu = game.getFightMenu();
    }

    @Test
    public void a_statsThenBagUsesDestroysEquipsAndSets7() {
        Bag bag = player.getBag();
        bag.addItem(item(0), 5);
        bag.addItem(item(7), 1);
        bag.addItem(item(10), 1);
        player.setEquipped(ItemFactory.getInstance().getWeapon((short) 11));
        player.gold = 321;
        press(SOFT_LEFT);
        waitForLoop(MENU);
        assertEquals("stats tab first", 0, menu.menuIndex);
        // Reads item slot 7 on the stats tab, which holds the gold set just above as text.
        assertEquals("321", field(((ItemSlot[]) field(menu, "itemSlots"))[7], "value"));

        keys(RIGHT, FIRE, FIRE, '7');            // bag, items tab, slot 0 (小还丹), set on 7
        yes();
        // After the yes, skill slot 0 holds the same item object the factory returns.
        assertSame(item(0), player.getSkill(0));
        keys(FIRE, FIRE);                        // use
        // Count trace: 5 added, one used leaves 4, and destroying 2 leaves 2.
        assertEquals(4, bag.count((short) 0));
        keys(FIRE, DOWN, FIRE, RIGHT, RIGHT, FIRE); // destroy 2
        assertEquals("销毁成功！", message(TOAST, menu, "toast"));
        close(TOAST);
        assertEquals(2, bag.count((short) 0));

        keys(SOFT_RIGHT, RIGHT, FIRE, '7');      // equipment tab, 铁剑: 7 takes only consumables
        // No confirm prompt means the weapon was not offered for the quick key.
        assertFalse(inLoop("game.screen2.GameScreen.confirm"));
        keys(FIRE, FIRE);                        // equip: the worn 轩辕神剑 goes to its slot
        // The swap puts 铁剑 (10) in hand and moves the worn 轩辕神剑 (11) into equipment slot 0.
        assertEquals(10, player.getEquipped().getId());
        assertEquals(11, bag.getEquipment(0).getId());

        keys(SOFT_RIGHT, RIGHT, FIRE, FIRE, DOWN, FIRE, RIGHT, FIRE); // special tab, 复活罗盘: destroy 1
        assertEquals("此物品无法销毁！", message(TOAST, menu, "toast"));
        close(TOAST);
        assertEquals(1, bag.count((short) 7));
        keys(SOFT_RIGHT, SOFT_RIGHT);
        // menuState -1 is the top level, where the next test's RIGHT changes tab.
        assertEquals(-1, menu.menuState);
    }

    @Test
    public void b_skillTreeUpgradesWithAPointAndSetsStar() {
        Skill whirl = player.getSkills()[1];
        keys(RIGHT, FIRE, DOWN, FIRE);           // skill tree, row 2 snaps to 旋风斩: no point yet
        assertTrue("the menu runs on", inLoop(MENU));
        assertEquals(2, menu.menuState);
        // With no skill point, FIRE upgrades nothing and the menu stays open.
        assertEquals(0, whirl.getLevel());
        keys('*');                               // not learnt: no prompt
        assertFalse(inLoop("game.screen2.GameScreen.confirm"));
        player.addSkillPoint(1);
        keys(FIRE);
        // One point gives one level and is spent: level 0 to 1, points 1 to 0.
        assertEquals(1, whirl.getLevel());
        assertEquals(0, player.getSkillPoints());
        keys('*');
        yes();
        assertSame(whirl, player.getSkill(2));
        keys(SOFT_RIGHT);
    }

    @Test
    public void c_tasksShowMainAndSideDetails() {
        // Accepting the tasks directly fills both lists without playing through them; the details
        // are read from the private description box.
        player.acceptMainTask((short) 0);
        player.acceptTask((short) 1);
        keys(RIGHT, FIRE, FIRE);                 // tasks tab, main list, details
        assertEquals("野猪糟蹋了部落的田地，替大丘长击退三头野猪。", field(field(menu, "taskDescBox"), "text"));
        keys(SOFT_RIGHT, RIGHT, FIRE);           // side list, details of its first row
        assertEquals("外交官有事相托，去听听他的请求。", field(field(menu, "taskDescBox"), "text"));
        keys(SOFT_RIGHT, SOFT_RIGHT);
        assertEquals(-1, menu.menuState);
    }

    @Test
    public void d_touchingTheStatsTabFromASubmenuGoesBackToTheTop() {
        // Both taps land on the tab row at y 92.
        tap(140, 92);                            // the bag tab
        assertEquals(1, menu.menuState);
        tap(115, 92);                            // the stats tab
        assertEquals(0, menu.menuIndex);
        // Tapping stats from inside the bag also drops back to the top level, so later keys act on
        // what is drawn.
        assertEquals("keys act on the page shown", -1, menu.menuState);
        keys(RIGHT, RIGHT, RIGHT);               // on to the tasks tab
    }

    @Test
    public void e_systemBigMapMinimapLoadMusicAndTitle() {
        // RIGHT moves from tasks to system; the first entry opens the big map, and FIRE closes it.
        keys(RIGHT, FIRE, FIRE);                 // system, 查看大地图
        waitForLoop("game.screen2.BigMapScreen.update");
        press(FIRE);
        // Each toggle is compared with the value read just before, so the test holds whatever the
        // starting setting was.
        boolean minimap = game.isMapVisible();
        keys(DOWN, FIRE);
        assertEquals(!minimap, game.isMapVisible());
        keys(DOWN, FIRE);                        // load with no save
        assertEquals("游戏没有存档！", message(TOAST, menu, "toast"));
        close(TOAST);
        boolean music = Settings.musicOn;
        keys(DOWN, FIRE);
        assertEquals(!music, Settings.musicOn);
        keys(DOWN, FIRE);                        // back to the title
        yes();
        // After the yes, the title loop runs and the game loop is gone from the stack.
        waitForLoop("game.screen3.TitleScreen.update");
        assertFalse(inLoop("game.screen2.GameScreen.update"));
    }
}
