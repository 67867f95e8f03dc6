package lib.engine.core.common.util;

/** Random numbers for the game rules. */
public final class Random {
    private static final java.util.Random random = new java.util.Random();

    private Random() {
    }

    /** A number from lo to hi, both included. */
    public static int range(int lo, int hi) {
        // A hi below lo makes nextInt throw. range(1, 6) gives 1 to 6.
        return lo + random.nextInt(hi - lo + 1);
    }
}
