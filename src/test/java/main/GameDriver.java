package main;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import game.screen2.GameScreen;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs the real MIDlet in an in-process, headless MicroEmulator (360x360, record store in memory)
 * and plays it: raw key codes and taps go in through the emulator's display, and the screen loop
 * the game thread is in is read from its stack.
 */
public final class GameDriver {
    /**
     * Raw key codes the emulator hands to the game for the arrows, fire and the two soft keys.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static Common emulator;

    private GameDriver() {
    }

    /** Starts the MIDlet, or starts it again keeping the record store, and waits for the title menu prompt. */
    public static void start() throws Exception {
        // The emulator is built once per JVM; later calls only restart the MIDlet, so the
        // in-memory record store survives between starts.
        if (emulator == null) {
            // Headless keeps its Common in a private field; the tests reach it by reflection and
            // drive it themselves.
            Field f = Headless.class.getDeclaredField("emulator");
            f.setAccessible(true);
            emulator = (Common) f.get(new Headless());
            // The records live only in memory. The MIDlet is loaded on the system class loader so
            // the tests can reach its statics, such as GameScreen.getInstance.
            List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "--usesystemclassloader",
                    "--resizableDevice", "360", "360", "main.MainMidlet"));
            emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        }
        emulator.initMIDlet(true);
        waitFor("the title loop", new Check() {
            public boolean ok() {
                return inLoop("game.screen3.TitleScreen.update");
            }
        });
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, letting the game see it in a frame. */
    public static void press(int keyCode) {
        display().keyPressed(keyCode);
        // The key is held down and then left up for 90 ms each, so the game loop sees both states
        // in separate frames.
        pause(90);
        display().keyReleased(keyCode);
        pause(90);
    }

    public static void hold(int keyCode) {
        display().keyPressed(keyCode);
        pause(60);
    }

    public static void release(int keyCode) {
        display().keyReleased(keyCode);
        pause(60);
    }

    public static void tap(int x, int y) {
        display().pointerPressed(x, y);
        pause(90);
        display().pointerReleased(x, y);
        pause(90);
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public interface Check {
        boolean ok();
    }

    public static void waitFor(String what, Check check) {
        waitFor(what, 20000, check);
    }

    /**
     * Polls every 30 ms. On timeout the error carries the game thread's stack, which shows where
     * play got stuck.
     */
    public static void waitFor(String what, long timeoutMs, Check check) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; game thread at " + gameStack());
            }
            pause(30);
        }
    }

    /** True when the game thread is inside the named method, e.g. "game.screen3.HelpScreen.update". */
    public static boolean inLoop(String method) {
        // Matching the name plus "(" keeps "update" from also matching a longer method name that
        // starts with it.
        return gameStack().contains(method + "(");
    }

    public static String gameStack() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            String s = Arrays.toString(e.getValue());
            // The game thread is the one running main.GameCanvas.run. With none found, "" is
            // returned, so inLoop stays false before the MIDlet starts.
            if (s.contains("main.GameCanvas.run(")) {
                return s;
            }
        }
        return "";
    }

    public static void waitForLoop(final String method) {
        waitFor(method, new Check() {
            public boolean ok() {
                return inLoop(method);
            }
        });
    }

    /** From the blinking prompt: any key, then the intro, until the ring menu takes keys. */
    public static void openTitleMenu() {
        press('1');
        pause(2500);
    }

    /** Turns the ring menu down by steps (each waits out the fade) and confirms. */
    public static void titleEntry(int stepsDown) {
        for (int i = 0; i < stepsDown; i++) {
            press(DOWN);
            pause(800);
        }
        press(FIRE);
    }

    /**
     * New game from the ring menu at "new game" with no save: the unlock offer comes first; with
     * the billing stand-in set paid it is bought, then startGame is played through.
     */
    public static GameScreen newGame(boolean paid) {
        // This must be set before the offer is answered. Unpaid, play never starts, so null is
        // returned.
        billing.SmsBilling.answerPaidForTest(paid);
        titleEntry(0);
        waitForLoop("game.screen.SmsPurchaseScreen.setItem");
        press(SOFT_LEFT);
        if (!paid) {
            return null;
        }
        return untilFreePlay();
    }

    /** Starts the MIDlet and plays from the title to free play on stage 0 level 1, with the unlock paid. */
    public static GameScreen startPlaying() throws Exception {
        start();
        openTitleMenu();
        return newGame(true);
    }

    /** Presses confirm through scripts, boxes and menus until the player has control. */
    public static GameScreen untilFreePlay() {
        waitFor("free play", 120000, new Check() {
            public boolean ok() {
                // Free play means the GameScreen loop with none of its modal loops above it. Any
                // other state gets FIRE on each poll, and the 120 s limit allows for long scripts.
                if (inLoop("game.screen2.GameScreen.update") && !inLoop("GameScreen.runScript") && !inLoop("GameScreen.showDialog")
                        && !inLoop("GameScreen.confirm") && !inLoop("OptionMenu.update")) {
                    return true;
                }
                press(FIRE);
                return false;
            }
        });
        return GameScreen.getInstance();
    }

    /** Holds left or right until the player's middle is within 6 pixels of x. */
    public static void walkTo(final int x) {
        final GameData p = GameScreen.getInstance().getPlayer();
        // The direction is chosen once. The player must move toward x, or the wait times out; the
        // finally still releases the key.
        final int key = p.getPosition() < x ? RIGHT : LEFT;
        hold(key);
        try {
            waitFor("the player at " + x, new Check() {
                public boolean ok() {
                    return key == RIGHT ? p.getPosition() >= x - 6 : p.getPosition() <= x + 6;
                }
            });
        } finally {
            release(key);
        }
    }

    /** Reads a private field, for state the screens keep to themselves. */
    public static Object field(Object target, String name) {
        try {
            Class<?> c = target.getClass();
            // getDeclaredField only sees a class's own fields, so the search walks up the
            // superclasses.
            while (c != null) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(target);
                } catch (NoSuchFieldException e) {
                    c = c.getSuperclass();
                }
            }
            throw new NoSuchFieldException(name);
        } catch (Exception e) {
            // Reflection's checked exceptions are wrapped, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
