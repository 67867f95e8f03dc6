/*
 * Plays one new game through in the order the NAME_ASCENDING sorter gives the a_ to f_ methods, so
 * each test starts where the one before left the player, with its position, stage, HP, exp and
 * gold carried over. startGame runs once, starts play through GameDriver and keeps the screen and
 * its player in the static fields that every test and helper shares. Tests a_ to d_ drive the game
 * with key presses and poll its state through waitFor checks, reading private fields by
 * reflection. e_ calls the player and a fresh enemy directly, and f_ plants a task and reads
 * pixels.
 */
package main;

import static main.GameDriver.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.factory.ItemFactory;
import game.map.TileMap;
import game.screen.SmsPurchaseScreen;
import game.screen2.GameScreen;
import game.sprite.Sprite;
import quest.Goods;

/** Job 8, played in order on one new game: moves and platforms, a fight, the exits, travel. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    /**
     * Set once in startGame and used by every test, so state the game thread changes is seen by
     * all of them.
     */
    private static GameScreen game;
    /**
     * The live player object from game.getPlayer(). Tests read it and also write its fields, such
     * as gold and HP, directly.
     */
    private static GameData p;

    @BeforeClass
    public static void startGame() throws Exception {
        game = startPlaying();
        p = game.getPlayer();
    }

    /**
     * Bottom edge of the player, y plus height. Ground and platform heights such as 312 and 240
     * are compared against this value, not against the top-left y.
     */
    private static int feet() {
        return p.getY() + p.getHeight();
    }

    private static void waitFeetAt(final int y) {
        // Needs grounded as well as the height, so a jump that only passes y in the air does not
        // satisfy the check.
        waitFor("the player's feet at " + y, new Check() {
            public boolean ok() {
                return p.grounded && feet() == y;
            }
        });
    }

    /** Waits out a level change; keys held through it are forgotten. */
    private static void waitPlay() {
        waitFor("play", new Check() {
            public boolean ok() {
                // Holds once paused is set and the game thread is no longer inside changeMap, so
                // the keys held after this are taken by the new level.
                return game.paused && !inLoop("game.screen2.GameScreen.changeMap");
            }
        });
    }

    @Test
    public void a_groundPlatformAndMapEdge() {
        // The new game puts the player's feet on the ground at 312.
        waitFeetAt(312);
        press(DOWN); // solid ground: no dropping through
        pause(400);
        assertEquals(312, feet());
        // Holding LEFT for 800 ms walks into the map edge, where x is clamped at 0 and never goes
        // negative.
        hold(LEFT);
        pause(800);
        release(LEFT);
        assertEquals("the map's left edge stops him", 0, p.getX());

        walkTo(588); // under the platform at 528..648, top 240: walking is not blocked
        assertEquals(312, feet());
        press(UP); // jumps up through it and lands on top
        // Seeing grounded go false first proves the jump started, before the landing on 240 is
        // awaited.
        waitFor("the jump", new Check() {
            public boolean ok() {
                return !p.grounded;
            }
        });
        waitFeetAt(240);
        // Checking again after 300 ms shows he stays on the platform instead of sinking back
        // through it.
        pause(300);
        assertEquals(240, feet());
        press(DOWN); // drops through it
        waitFeetAt(312);
    }

    @Test
    public void b_skillOnStarDefeatsTheBoarForExpAndGold() {
        final TileMap map = (TileMap) game.getMap();
        int view = map.viewX;
        walkTo(1090);
        assertTrue(map.viewX > view);
        // The camera keeps the player 130 pixels from the view's left edge; a position of 1090
        // gives viewX 960.
        assertEquals("the camera follows", p.getPosition() - 130, map.viewX);
        // Takes the first Enemy in the layer's sprites within 60 pixels of 1200.
        final Enemy boar = enemyNear(1200);
        waitFor("the boar to come and hurt the player", new Check() {
            public boolean ok() {
                return p.getHp() < p.getMaxHp();
            }
        });
        // The boar has moved left past 1200, towards the player.
        assertTrue(boar.getPosition() < 1200);
        waitFor("the HUD's HP bar to follow", new Check() {
            public boolean ok() {
                // The bar's progress is a Long, so it is compared with Long.valueOf; an Integer
                // would never be equal to it.
                return hud("hpBar", "progress").equals(Long.valueOf(p.getHp()));
            }
        });
        final int exp = p.getExp();
        final int gold = p.getGold();
        press('*');
        waitFor("the sword wave to hit", new Check() {
            // Each poll that finds the boar still unhurt presses * again, so a wave that missed is
            // fired once more.
            public boolean ok() {
                if (boar.getHp() < boar.getMaxHp()) {
                    return true;
                }
                press('*');
                return false;
            }
        });
        // Skill bar index 2 is the slot the * key uses; its progress counts down the cooldown.
        Object slot = game.getHud().getSkillBar()[2];
        assertTrue("cooldown on the * slot", ((Long) field(slot, "progress")).longValue() > 0);
        assertTrue("combo time runs", p.comboTimer > 0);
        waitFor("the combo panel to slide in", new Check() {
            public boolean ok() {
                // The panel's offset reaching -130 or lower means it has slid fully in.
                return ((Integer) hud("session", "offset")).intValue() <= -130;
            }
        });
        waitFor("the boar to die", new Check() {
            public boolean ok() {
                // State 11 is the state hurt sets when HP reaches 0, as e_ shows. Each poll waits
                // 300 ms and attacks again until then.
                if (boar.getState() == 11) {
                    return true;
                }
                pause(300);
                press('*');
                return false;
            }
        });
        // The kill pays 40 exp and 15 gold, the same numbers the chat line shows.
        assertEquals(exp + 40, p.getExp());
        assertEquals(gold + 15, p.getGold());
        waitFor("the HUD's exp bar to follow", new Check() {
            public boolean ok() {
                return hud("expFill", "progress").equals(Long.valueOf(p.getExp()));
            }
        });
        String[] chat = (String[]) hud("chatList", "labels");
        assertEquals("获得经验40 金币15", chat[chat.length - 1]);
        waitFor("the dead boar to leave the map", new Check() {
            public boolean ok() {
                return boar.isRemoved();
            }
        });
    }

    @Test
    public void c_exitsLeadToTheBossLevelAndBack() {
        p.restore(999, 999); // the walk passes the boars: not the death job
        // Holding RIGHT walks through the level's right exit into level 2 of the same stage, id 0.
        hold(RIGHT);
        waitFor("level 2", new Check() {
            public boolean ok() {
                return game.getStageLevel() == 2;
            }
        });
        release(RIGHT);
        assertEquals(0, game.getStageId());
        assertNotNull("the boss HP bar shows", game.getBoss());
        // The boss starts at full HP.
        assertEquals(game.getBoss().getMaxHp(), game.getBoss().getHp());
        waitPlay();
        hold(LEFT);
        waitFor("level 1", new Check() {
            public boolean ok() {
                return game.getStageLevel() == 1;
            }
        });
        release(LEFT);
        waitPlay();
        assertNull(game.getBoss());
        // Coming back from level 2 puts the player near 1350, within 30 pixels.
        assertEquals(1350, p.getPosition(), 30);
    }

    @Test
    public void d_diplomatTravelsToTheRockStageWithItsWeather() throws Exception {
        p.restore(999, 999);
        // Row 0 of the first menu, then row 2 of the next.
        Talk.talk(900, 0, 2); // 出行, 岩之域
        assertEquals(2, game.getStageId());
        assertEquals(1, game.getStageLevel());
        // The new stage places the player at 60, within 4 pixels.
        assertEquals(60, p.getPosition(), 4);
        assertEquals(Boolean.FALSE, field(game, "blackScreen"));
        // Effects keeps ten particle heights in the static array py; a changed py[0] after 300 ms
        // shows the particles move.
        int[] py = (int[]) staticField(Effects.class, "py");
        assertEquals(10, py.length);
        int y0 = py[0];
        pause(300);
        assertNotEquals("the grit falls", y0, ((int[]) staticField(Effects.class, "py"))[0]);
    }

    @Test
    public void e_damageDeathExpAndLevelRules() {
        // A fresh boar from the factory, not placed on the map, so hurt can be called directly; 60
        // HP, since a 25 hit leaves 35.
        Enemy boar = (Enemy) ItemFactory.getInstance().createActor((short) 1);
        int exp = p.getExp();
        int gold = p.getGold();
        assertTrue(boar.hurt(25));
        assertEquals(35, boar.getHp());
        assertFalse("no second hit while it blinks", boar.hurt(25));
        // Setting animFrame to 0 ends the blink that made the last hit fail, so the next hit
        // reaches the shield check.
        boar.animFrame = 0;
        boar.shielded = true;
        assertFalse("no hit through a shield", boar.hurt(25));
        boar.shielded = false;
        // 100 against 35 HP leaves 0, not a negative value; death sets state 11 and pays the
        // player 15 gold at once.
        assertTrue(boar.hurt(100));
        assertEquals(0, boar.getHp());
        assertEquals(11, boar.getState());
        assertEquals(gold + 15, p.getGold());
        boar.animFrame = 0;
        assertFalse("the dead take no hits", boar.hurt(10));
        assertEquals(gold + 15, p.getGold());

        int level = p.getLevel();
        int points = p.getSkillPoints();
        // The kill above also paid 40 exp into p.
        exp += 40;
        assertEquals(exp, p.getExp());
        // Going 10 past maxExp gives exactly one level, leaves 10 exp, adds one skill point and
        // refills HP.
        p.addExp(p.getMaxExp() - exp + 10);
        assertEquals(level + 1, p.getLevel());
        assertEquals(10, p.getExp());
        assertEquals(points + 1, p.getSkillPoints());
        assertEquals("a level refills HP", p.getMaxHp(), p.getHp());

        SmsPurchaseScreen.expDoubled = true;
        try {
            // doubled: 10 + 2 * amount crosses two levels and leaves 30
            int amount = (p.getMaxExp() - 10 + (level + 2) * 100 + 30) / 2;
            p.addExp(amount);
            assertEquals(level + 3, p.getLevel());
            assertEquals(30, p.getExp());
            assertEquals(points + 3, p.getSkillPoints());
        } finally {
            // expDoubled is static, so it is cleared in finally; left set, it would double the exp
            // of every later test.
            SmsPurchaseScreen.expDoubled = false;
        }
        // At level 99 any amount of exp keeps the level, stays below maxExp and gives no points.
        p.setLevel((byte) 99);
        points = p.getSkillPoints();
        p.addExp(1000000);
        assertEquals(99, p.getLevel());
        assertTrue(p.getExp() < p.getMaxExp());
        assertEquals(points, p.getSkillPoints());
    }

    @Test
    public void f_theHudDrawsATasksProgressWiderThanItsName() {
        Goods token = new Goods((short) 98, "信物", "找回信物。", false, true, (short) -1, 3, 0, 0, 0);
        // State 1 marks it accepted, and side slot 0 is the first row of the HUD's side task list.
        token.setState(1);
        p.getSideTasks()[0] = token;
        // the side task list is at 10,40: "信物" is 24 pixels wide, "进度 0/3" below it 48
        waitFor("the progress past the name's width", new Check() {
            public boolean ok() {
                // The box x 42..57, y 56..69 starts past 10 + 24 = 34, where the name ends, and
                // lies inside 10 + 48 = 58, so red found there can only come from the progress
                // text.
                for (int x = 42; x < 58; x++) {
                    for (int y = 56; y < 70; y++) {
                        if (Play.pixel(x, y) == 0xFF0000) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    private static Object hud(String part, String value) {
        // Reads a private field of a HUD part, both named as strings.
        return field(field(game.getHud(), part), value);
    }

    private static Enemy enemyNear(int x) {
        Sprite[] all = game.getMap().getLayer().getSprites();
        for (int i = 0; i < all.length; i++) {
            if (all[i] instanceof Enemy && Math.abs(all[i].getPosition() - x) < 60) {
                return (Enemy) all[i];
            }
        }
        // Fails the test at once when no enemy stands within 60 pixels of x.
        throw new AssertionError("no enemy near " + x);
    }

    private static Object staticField(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        // Needed to read private static fields; get(null) then returns the class's value.
        f.setAccessible(true);
        return f.get(null);
    }
}
