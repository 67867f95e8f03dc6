package main;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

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
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static Common emulator;

    private GameDriver() {
    }

    /** Starts the MIDlet, or starts it again keeping the record store, and waits for the title menu prompt. */
    public static void start() throws Exception {
        if (emulator == null) {
            Field f = Headless.class.getDeclaredField("emulator");
            f.setAccessible(true);
            emulator = (Common) f.get(new Headless());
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
        pause(90);
        display().keyReleased(keyCode);
        pause(90);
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
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; game thread at " + gameStack());
            }
            pause(30);
        }
    }

    /** True when the game thread is inside the named method, e.g. "game.screen3.HelpScreen.update". */
    public static boolean inLoop(String method) {
        return gameStack().contains(method + "(");
    }

    public static String gameStack() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            String s = Arrays.toString(e.getValue());
            if (s.contains("main.GameCanvas.run(")) {
                return s;
            }
        }
        return "";
    }

    /** Reads a private field, for state the screens keep to themselves. */
    public static Object field(Object target, String name) {
        try {
            Class<?> c = target.getClass();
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
            throw new RuntimeException(e);
        }
    }
}
