/*
 * Opens the six paid offers during free play and checks what each one grants, with the billing
 * answer set at the start of each test. Test a, unpaid, shows that a failed purchase and a
 * declined prompt change neither gold nor bag, and that back closes the list. Test b, paid, buys
 * each offer once, checks the matching counter, and then checks that double experience and the
 * sword refuse a second pick. Test c checks the refusals at the level cap and during a boss fight,
 * and that the offers return once the boss is beaten. All three share one player.
 */
package main;

import static main.GameDriver.*;
import static main.Play.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.ui.ScrollList;
import billing.SmsBilling;
import game.screen.SmsPurchaseScreen;
import game.screen2.GameScreen;

/** Job 15: the paid offers on the right soft key, in play after a paid new game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaidOffersTest {
    private static GameScreen game;
    private static GameData player;

    @BeforeClass
    public static void startGame() throws Exception {
        game = startPlaying();
        player = game.getPlayer();
    }

    private static int count(int id) {
        return player.getBag().count((short) id);
    }

    @Test
    public void a_theSixOffersOpenOnTheBackKeyAndUnpaidOrDeclinedGrantNothing() {
        SmsBilling.answerPaidForTest(false);
        int gold = player.getGold();
        // The point (340, 350) lies in the screen's bottom-right corner.
        tap(340, 350); // the back button opens the offers too
        waitForLoop("OptionMenu.update");
        assertArrayEquals(new String[] {"购买复活罗盘", "购买金币", "翻倍经验", "购买等级", "购买技能点", "购买轩辕神剑"},
                (String[]) field(game.getChoiceMenu(), "options"));
        ScrollList list = (ScrollList) field(game.getChoiceMenu(), "optionList");
        // x is the list's middle; y is 2 pixels into row index 5, the sixth and last offer: top +
        // 5 × rowHeight + 2.
        int x = list.getX() + list.getWidth() / 2, y = list.getY() + list.getRowHeight() * 5 + 2;
        tap(x, y); // selects the sword's row
        tap(x, y); // and confirms it
        waitForLoop("GameScreen.confirm");
        tap(134, 182); // yes, but the billing answers unpaid
        assertEquals("购买失败！", closeBox());
        assertEquals(0, count(11));
        assertFalse(SmsPurchaseScreen.swordUnlocked);

        // Picking the gold offer returns no text; the prompt it leaves open is then answered no.
        assertNull(pick(1));
        press(SOFT_RIGHT); // no to the prompt
        waitOut("GameScreen.confirm");
        pause(300);
        assertFalse("no box after no", inLoop("GameScreen.showDialog"));
        assertEquals(gold, player.getGold());

        // In play SOFT_RIGHT reopens the list; inside the list it closes it.
        press(SOFT_RIGHT);
        waitForLoop("OptionMenu.update");
        press(SOFT_RIGHT); // back closes the list
        waitOut("OptionMenu.update");
        pause(300);
        assertTrue(outOf("GameScreen.confirm", "GameScreen.showDialog"));
    }

    @Test
    public void b_paidEachOfferGrantsWhatItNamesOnceAndTheLastingOnesAreRefusedAfter() {
        SmsBilling.answerPaidForTest(true);
        int compasses = count(7), gold = player.getGold(), level = player.getLevel();
        int points = player.getSkillPoints();
        assertEquals("购买成功，获得复活罗盘一个！", buy(0));
        assertEquals(compasses + 1, count(7));
        assertEquals("购买成功，获得金币10000！", buy(1));
        assertEquals(gold + 10000, player.getGold());
        assertEquals("购买成功，此后获得的经验翻倍！", buy(2));
        int exp = player.getExp();
        // Adding 10 experience after the purchase must raise it by 20.
        player.addExp(10);
        assertEquals("exp doubled", exp + 20, player.getExp());
        assertEquals("购买成功，等级提升一级！", buy(3));
        assertEquals(level + 1, player.getLevel());
        assertEquals("购买成功，获得技能点5点！", buy(4));
        assertEquals(points + 5, player.getSkillPoints());
        assertEquals("购买成功，获得轩辕神剑！", buy(5));
        assertEquals(1, count(11));
        // The record holds three bytes, each 1 after the paid new game and these purchases.
        assertArrayEquals("kept in the record store", new byte[] {1, 1, 1}, Storage.read("sms"));

        // The double-experience and sword offers are refused on a second pick, and the sword count
        // stays at 1.
        assertEquals("已购买翻倍经验！", pick(2));
        assertEquals("轩辕神剑只可购买一次！", pick(5));
        assertEquals(1, count(11));
    }

    @Test
    public void c_theLevelCapAndABossFightRefuseUntilTheBossIsBeaten() {
        SmsBilling.answerPaidForTest(true);
        player.setLevel((byte) 99);
        // At level 99 the level offer is refused and the level is unchanged.
        assertEquals("等级已达上限！", pick(3));
        assertEquals(99, player.getLevel());

        game.spawnBoss((short) 2, (byte) 1, (short) 1300, (short) 312, (short) 64, (short) 64);
        press(SOFT_RIGHT);
        // While the boss is present, SOFT_RIGHT gives a refusal box instead of the list.
        assertEquals("BOSS战无法使用商店！", closeBox());
        assertFalse("no offers", inLoop("OptionMenu.update"));

        Boss boss = game.getBoss();
        // The boss is hurt by its full HP; the wait of up to 3 s then gives its beaten state time
        // to let the offers open again.
        assertTrue(boss.hurt(boss.getHp()));
        assertEquals(11, boss.getState());
        press(SOFT_RIGHT);
        waitFor("the offers once the boss is beaten", 3000, () -> inLoop("OptionMenu.update"));
        press(SOFT_RIGHT);
        waitOut("OptionMenu.update");
    }
}
