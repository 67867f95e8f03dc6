package main;

import javax.microedition.lcdui.Graphics;

/**
 * The weather of a stage: particles drifting over the screen. Kind 0 is snow, 1 drifting ash,
 * 2 falling grit over a dusty haze.
 */
public final class Effects {
    private static int[] px = new int[0];
    private static int[] py = new int[0];
    private static int kind;

    private Effects() {
    }

    /** Starts count particles of a kind, replacing any before. */
    public static void startEffect(int count, int kind) {
        Effects.kind = kind;
        px = new int[count];
        py = new int[count];
        // Seeded from count and kind, so the same weather always starts with the same layout. 50
        // of kind 1 gives seed 1551.
        java.util.Random r = new java.util.Random(count * 31L + kind);
        for (int i = 0; i < count; i++) {
            px[i] = r.nextInt(360);
            py[i] = r.nextInt(360);
        }
    }

    /** Moves the particles by the elapsed time. */
    public static void updateEffect(int delta) {
        // Moves at least one step even when delta is 0, and kind 2 moves three times faster. Delta
        // 32 gives 3 steps, or 7 for kind 2.
        step(delta * (kind == 2 ? 3 : 1) / 16 + 1);
    }

    /** Draws the particles and moves them one step. */
    public static void drawEffect(Graphics g) {
        step(1);
        paint(g);
    }

    /** Draws the haze and the particles. */
    public static void drawEffectOverlay(Graphics g) {
        g.setClip(0, 0, 360, 360);
        g.setColor(0x6B5A40);
        for (int y = 0; y < 360; y += 4) {
            g.drawLine(0, y, 359, y);
        }
        paint(g);
    }

    public static void clearEffects() {
        // kind is kept; only the particles go.
        px = new int[0];
        py = new int[0];
    }

    private static void step(int n) {
        for (int i = 0; i < px.length; i++) {
            py[i] = (py[i] + n) % 360;
            // Adding 360 keeps the remainder non-negative, as Java's % keeps the sign. Kind 1
            // drifts sideways with the fall; the others sway by -1, 0 or +1 by index.
            px[i] = (px[i] + (kind == 1 ? n : (i % 3) - 1) + 360) % 360;
        }
    }

    private static void paint(Graphics g) {
        g.setClip(0, 0, 360, 360);
        g.setColor(kind == 0 ? 0xFFFFFF : kind == 1 ? 0x8A7F99 : 0x4A3A28);
        int size = kind == 0 ? 3 : 2;
        for (int i = 0; i < px.length; i++) {
            g.fillRect(px[i], py[i], size, size);
        }
    }
}
