/*
 * Tests the inlay master's screen by putting weapons and gems in the bag, walking to the NPC at x
 * 760 and keying through weapon, slot and gem, then reading the dialog text, gold and bag counts.
 * A third test calls the screen's cost and rate methods directly by reflection. All tests share
 * one game started once, and the first two add to the same bag, so the second finds its weapon and
 * gem by scanning the bag rather than by fixed indices.
 */
package main;

import static main.GameDriver.*;
import static main.Steps.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.factory.ItemFactory;
import game.screen2.GameScreen;
import game.screen2.GemInlayScreen;
import item.Bag;
import item.Equipment;
import item.Gem;

/** Job 13: 镶嵌大师 sets gems into a weapon's slots. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GemInlayTest {
    /**
     * Method names looked for on the game thread's stack: the inlay screen's loop and the game
     * screen's dialog box.
     */
    private static final String INLAY = "game.screen2.GemInlayScreen.update", DIALOG = "game.screen2.GameScreen.showDialog";
    private static GameScreen game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = startPlaying();
    }

    /**
     * Takes the dialog's text and then closes it, so the next keys reach the inlay screen again.
     */
    private static String dialog() {
        String text = message(DIALOG, game, "dialogBox");
        close(DIALOG);
        return text;
    }

    @Test
    public void setsARubyInAnUpperSlotOrLosesIt() {
        GameData player = game.getPlayer();
        Bag bag = player.getBag();
        bag.addItem(item(10), 1);                // 铁剑: 2 upper slots, 1 lower
        bag.addItem(item(20), 1);                // 红宝石 (upper), items slot 0
        bag.addItem(item(21), 1);                // 蓝宝石 (lower), items slot 1
        Equipment sword = (Equipment) bag.getEquipment(0);
        // Gold is set below the cost of 98 to reach the refusal branch first.
        player.gold = 50;
        walkTo(760);                             // 镶嵌大师
        talkUntil(INLAY);
        keys(FIRE, UP, FIRE, FIRE);              // the sword, up wraps to the lower slot, 红宝石
        assertEquals("宝石与槽类型不合！", dialog());
        keys(SOFT_RIGHT, DOWN, FIRE, FIRE);      // back to the slots, down wraps to upper slot 0
        yes();                                   // costs 98, more than the 50 held
        // With 50 held and 98 asked, nothing is taken: the gold and the ruby both stay.
        assertEquals("金钱不足！", dialog());
        assertEquals(50, player.getGold());
        assertEquals(1, bag.count((short) 20));

        player.gold = 1000;
        press(FIRE);
        yes();
        // Whatever the outcome, the cost is paid and the ruby is used up: 1000 - 98 = 902. Only
        // the slot's content depends on the roll, which succeeds at rate 85 according to the third
        // test.
        String outcome = dialog();
        assertEquals(902, player.getGold());
        assertEquals(0, bag.count((short) 20));
        if (outcome.equals("镶嵌成功！")) {
            assertSame(item(20), sword.getUpperGem(0));
            assertEquals(15, sword.getAttack());
        } else {
            assertEquals("镶嵌失败！", outcome);
            assertNull(sword.getUpperGem(0));
        }
        // The sapphire refused earlier for the wrong slot type is still in the bag.
        assertEquals(1, bag.count((short) 21));
        leave();
    }

    /**
     * Presses back only while the inlay loop is on the stack and checks again on every poll, so
     * nested pages that need several backs are handled, and no key goes to the game once the
     * screen has closed.
     */
    private static void leave() {
        waitFor("the inlay to close", new Check() {
            public boolean ok() {
                if (inLoop(INLAY)) {
                    press(SOFT_RIGHT);
                }
                return !inLoop(INLAY);
            }
        });
    }

    private static void right(int times) {
        for (int i = 0; i < times; i++) {
            press(RIGHT);
        }
    }

    @Test
    public void theSlotCursorStartsOnTheFirstSlotOfEachPickedWeapon() {
        GameData player = game.getPlayer();
        Bag bag = player.getBag();
        bag.addItem(item(11), 1);                // 轩辕神剑: 2 upper slots, 2 lower
        bag.addItem(item(10), 1);                // a new 铁剑: 2 upper, 1 lower
        bag.addItem(item(21), 1);                // 蓝宝石 (lower)
        int iron = 0, sapphire = 0;
        // Finds the index of the last filled equipment slot, which is the iron sword just added;
        // the divine sword added before it sits one slot earlier, which is why the cursor moves
        // iron - 1 times first.
        while (bag.getEquipment(iron + 1) != null) {
            iron++;
        }
        // Index of the first item slot holding the sapphire, which the first test may have
        // shifted.
        while (bag.getItem(sapphire) == null || bag.getItem(sapphire).getId() != 21) {
            sapphire++;
        }
        int gold = player.getGold(), gems = bag.count((short) 21);
        walkTo(760);                             // 镶嵌大师
        talkUntil(INLAY);
        right(iron - 1);
        keys(FIRE, UP, FIRE, SOFT_RIGHT, SOFT_RIGHT); // 轩辕神剑's last (lower) slot, then back to the weapons
        right(iron);
        // The check depends on the slot cursor starting over: the divine sword's last slot is its
        // fourth, which the iron sword lacks, whereas upper slot 0 rejects the lower sapphire and
        // gives the type message.
        keys(FIRE, FIRE);                        // 铁剑: its upper slot 0, not a slot past its three
        right(sapphire);
        press(FIRE);
        assertEquals("宝石与槽类型不合！", dialog());
        // A type mismatch charges nothing and keeps the gem.
        assertEquals(gold, player.getGold());
        assertEquals(gems, bag.count((short) 21));
        leave();
    }

    @Test
    public void costAndRateGrowWithTheWeaponLevelAndGemKind() throws Exception {
        // The parameter types must match exactly; the invocations below pass a null target, so
        // both methods are static, and cost returns a long that is compared with 98L.
        Method cost = GemInlayScreen.class.getDeclaredMethod("getInlayCost", Gem.class, int.class);
        Method rate = GemInlayScreen.class.getDeclaredMethod("getSuccessRate", Gem.class, int.class);
        cost.setAccessible(true);
        rate.setAccessible(true);
        Gem ruby = (Gem) item(20), sapphire = (Gem) item(21);
        Gem rare = new Gem((short) 99, "g", "g", 1, 0, 1, 56, 2, 1); // lower, level tier 2, plain type
        int swordLevel = ItemFactory.getInstance().getWeapon((short) 10).getLevel();
        int divineLevel = ItemFactory.getInstance().getWeapon((short) 11).getLevel();
        // Cost rises and rate falls across the three cases: ruby on the iron sword costs 98 at 85,
        // sapphire on the divine sword 1612 at 45, and the test-built gem on the iron sword 15352
        // at 25.
        assertEquals(98L, cost.invoke(null, ruby, swordLevel));
        assertEquals(85, rate.invoke(null, ruby, swordLevel));
        assertEquals(1612L, cost.invoke(null, sapphire, divineLevel));
        assertEquals(45, rate.invoke(null, sapphire, divineLevel));
        assertEquals(15352L, cost.invoke(null, rare, swordLevel));
        assertEquals(25, rate.invoke(null, rare, swordLevel));
    }
}
