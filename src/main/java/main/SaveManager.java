package main;

import game.screen.SmsPurchaseScreen;

/** The story's event flags, saved with the game. */
public final class SaveManager {
    /**
     * Flag ids run from 0 to 255. Storage saves exactly this many, one byte each.
     */
    private static final boolean[] flags = new boolean[256];

    private SaveManager() {
    }

    public static boolean isSet(short id) {
        return flags[id];
    }

    public static void set(short id) {
        flags[id] = true;
    }

    /** A new game: every flag and every paid feature but the game unlock is cleared. */
    public static void reset() {
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
        // The game unlock is left as it is.
        SmsPurchaseScreen.expDoubled = false;
        SmsPurchaseScreen.swordUnlocked = false;
        // The cleared features are saved at once.
        SmsPurchaseScreen.saveFlags();
    }

    static boolean[] getFlags() {
        return flags;
    }
}
