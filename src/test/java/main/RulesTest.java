/*
 * Checks the rules of bags, skills, shortcuts and tasks by calling game objects directly, with no
 * key presses. One game is started for the class, and its player, with the tasks and gold it
 * gathers, is shared by every test.
 */
package main;

import static main.GameDriver.*;
import static main.Steps.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import game.factory.ItemFactory;
import item.Bag;
import item.Item;
import item.ShortcutItem;
import quest.Goods;

/** The bag, skill, shortcut and task rules the menu, shop and task panels rest on. */
public class RulesTest {
    /**
     * Shared by all tests, so skill levels, tasks and gold one test changes remain for the others.
     */
    private static GameData player;

    @BeforeClass
    public static void startGame() throws Exception {
        player = startPlaying().getPlayer();
    }

    @Test
    public void bagStacksBy99InTwentyFourSlotsAndRemovesByCount() {
        Bag bag = new Bag();
        Item pill = item(0);
        // 150 pills split into stacks of 99 in slot 0 and 51 in slot 1.
        assertTrue(bag.addItem(pill, 150));
        assertEquals(99, bag.getItemCount(0));
        assertEquals(51, bag.getItemCount(1));
        // 24 slots of 99 hold 2376; with 150 in, 2226 fit, so 2227 fails and adds nothing, leaving
        // the count at 150.
        assertFalse("one more than fits", bag.addItem(pill, 24 * 99 - 150 + 1));
        assertEquals(150, bag.count((short) 0));
        assertTrue(bag.addItem(pill, 24 * 99 - 150));
        // With all 24 slots full of pills, a different item finds no room.
        assertFalse(bag.addItem(item(1), 1));
        assertTrue("specials have their own tab", bag.addItem(item(7), 1));
        // Removing 100 empties slot 0 (99) and takes 1 from slot 1, leaving 98 there and 2276 in
        // all.
        bag.remove(pill, 100);
        assertNull(bag.getItem(0));
        assertEquals(98, bag.getItemCount(1));
        assertEquals(24 * 99 - 100, bag.count((short) 0));

        // Item 10 fills 24 slots of its own, one object per slot, not one shared stack; a 25th is
        // refused.
        assertTrue(bag.addItem(item(10), 24));
        assertNotSame(bag.getEquipment(0), bag.getEquipment(1));
        assertFalse(bag.addItem(item(10), 1));
    }

    @Test
    public void skillsNeedTheirParentsAndStopAtMaxLevel() {
        main.Skill[] tree = player.getSkills();
        // Skill 5 needs both skill 3 and skill 4 at level 1 or more; one of them alone is not
        // enough.
        assertFalse("雷击 needs 烈焰 and 坚韧", tree[5].canUpgrade());
        tree[3].setLevel(1);
        assertFalse(tree[5].canUpgrade());
        tree[4].setLevel(1);
        assertTrue(tree[5].canUpgrade());
        tree[0].setLevel(5);
        assertFalse("剑气 is at its max", tree[0].canUpgrade());
    }

    @Test
    public void shortcutsBindBySkillIdAndItemsNeedOneInTheBag() {
        player.setSkillShortcut(2, 3);           // shortcut id 2 is 烈焰, on #
        // getSkill(3) returns the same entry as index 3 of the tree.
        assertSame(player.getSkills()[3], player.getSkill(3));
        ShortcutItem pill = (ShortcutItem) item(0);
        player.setItemShortcut(pill, 0);
        // With no pill in the bag activation fails; with one it succeeds and uses that pill up.
        assertFalse(pill.activate(player));
        player.addItem(pill, 1);
        assertTrue(pill.activate(player));
        assertFalse(player.hasItem((short) 0));
    }

    @Test
    public void tasksFinishOnTheirAimCountAndPayOnceWhenSubmitted() {
        ItemFactory f = ItemFactory.getInstance();
        Goods mist = f.getTask((short) 36);
        // Aim progress added before the task is accepted is ignored.
        mist.addAimNum();
        assertEquals("no progress before it is accepted", 0, mist.getState());
        // Tasks 1, 36 and 2 take side slots 0, 1 and 2 in that order.
        assertTrue(player.acceptTask((short) 1));
        assertTrue(player.acceptTask((short) 36));
        assertTrue(player.acceptTask((short) 2));
        int gold = player.getGold(), exp = player.getExp();
        // Submitting before the aim is met pays nothing.
        player.submitTask((short) 36);
        assertEquals("not finished: nothing paid", gold, player.getGold());
        mist.addAimNum();
        // Two aim counts finish task 36: state 1, then 2.
        assertEquals(1, mist.getState());
        mist.addAimNum();
        assertEquals(2, mist.getState());
        player.submitTask((short) 36);
        // The second submit pays nothing, so gold and exp rise by 60 only once.
        player.submitTask((short) 36);
        assertEquals(3, mist.getState());
        assertEquals(gold + 60, player.getGold());
        assertEquals(exp + 60, player.getExp());
        // Task 36 left slot 1, task 2 moved up from slot 2, and slot 2 is now empty.
        assertNull("the list closes up", player.getSideTasks()[2]);

        Goods[] held = player.getSideTasks();
        // Slots 0 and 1 hold tasks 1 and 2 and slots 2 to 4 a dummy, so no slot is free.
        held[2] = held[3] = held[4] = new Goods((short) 99, "t", "t", false, true, (short) -1, 1, 0, 0, 0);
        assertTrue("a held task is taken again in place", player.acceptTask((short) 2));
        assertFalse("the list is full", player.acceptTask((short) 36));
    }

    @Test
    public void pickingUpATasksAimItemFinishesIt() {
        Goods token = ItemFactory.getInstance().getTask((short) 2);
        assertTrue(player.acceptTask((short) 2)); // 寻找信物: find 信物 (item 30)
        // Picking up item 30, the aim of task 2, stores it and sets the task to state 2.
        player.pickUp(ItemFactory.getInstance().createItem((short) 30));
        assertTrue(player.hasItem((short) 30));
        assertEquals(2, token.getState());
    }
}
