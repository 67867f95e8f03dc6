/*
 * Runs two ordered shop tests in one game. a_ at the vendor at 340 buys two swords, sells one and
 * is refused an unsellable item; b_ at the vendor at 480 meets each refusal when buying. Keys
 * drive the shop menus, and expect reads the shop's dialog text while showMessage runs, then
 * closes it.
 */
package main;

import static main.GameDriver.*;
import static main.Steps.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.screen2.GameScreen;
import game.screen2.ShopScreen;
import item.Bag;

/** Job 11: the NPC shops, buying and selling. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    /**
     * Method names inLoop looks for on the game thread: the shop's own loop and its message box.
     */
    private static final String SHOP = "game.screen2.ShopScreen.update", MESSAGE = "game.screen2.ShopScreen.showMessage";
    private static GameData player;
    private static ShopScreen shop;

    @BeforeClass
    public static void startGame() throws Exception {
        GameScreen game = startPlaying();
        player = game.getPlayer();
        shop = game.getShopScreen();
    }

    private static void expect(String text) {
        // Reads the text of the shop's dialog Toast once the message loop runs, then confirms
        // until that loop ends.
        assertEquals(text, message(MESSAGE, shop, "dialog"));
        close(MESSAGE);
    }

    @Test
    public void a_buysTwoSwordsThenSellsOneAtHalfPrice() {
        Bag bag = player.getBag();
        player.gold = 1000;
        walkTo(340);                             // 装备商贩
        talkUntil(SHOP);
        keys(FIRE, FIRE, RIGHT, FIRE);           // buy, 铁剑, quantity 2, confirm
        expect("购买成功！");
        // Two swords took 200 of the 1000 gold, 100 each.
        assertEquals(800, player.getGold());
        assertEquals(2, bag.count((short) 10));
        press(SOFT_RIGHT);                       // leave the buy list and the shop

        talkUntil(SHOP);
        keys(DOWN, FIRE, RIGHT, FIRE, FIRE, RIGHT, FIRE); // sell, equipment tab, slot 0, quantity 1
        expect("卖出成功！");
        // Selling one returns half its price: 800 + 50 = 850.
        assertEquals(850, player.getGold());
        assertEquals(1, bag.count((short) 10));

        bag.addItem(item(11), 1);                // 轩辕神剑 (price 0) takes the free slot 0
        keys(FIRE, RIGHT, FIRE);
        // A price of 0 makes it unsellable; bag count and gold stay the same.
        expect("物品无法卖出！");
        assertEquals(1, bag.count((short) 11));
        assertEquals(850, player.getGold());
        keys(SOFT_RIGHT, SOFT_RIGHT);
        waitFor("the shop to close", new Check() {
            public boolean ok() {
                return !inLoop(SHOP);
            }
        });
    }

    @Test
    public void b_buyingChecksFameQuantityMoneyAndRoom() {
        walkTo(480);                             // 商贩
        talkUntil(SHOP);
        keys(FIRE, DOWN, DOWN, FIRE);            // 大还丹 needs fame 10
        expect("声望不足！需10声望开启。");

        keys(UP, UP, FIRE, LEFT);                // 小还丹: the quantity wraps 1 -> 99 -> 1
        assertEquals(99, shop.getQuantity());
        press(RIGHT);
        assertEquals(1, shop.getQuantity());
        // With 10 gold the purchase fails and nothing is taken.
        player.gold = 10;
        press(FIRE);
        expect("金钱不足！");
        assertEquals(10, player.getGold());

        // 24 * 99 of item 1 fills every item slot.
        player.getBag().addItem(item(1), 24 * 99); // every item slot full
        player.gold = 1000;
        keys(FIRE, FIRE);
        expect("背包已满！");
        assertEquals(1000, player.getGold());
        // The refusal adds no pill and takes no gold.
        assertEquals(0, player.getBag().count((short) 0));
        press(SOFT_RIGHT);
    }
}
