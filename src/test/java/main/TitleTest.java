/*
 * Drives the title screen of one running MIDlet through simulated key presses and taps, and judges
 * the outcome from screen pixels, the text shown, the update loop the game thread is in, Settings
 * and the record store. The game is started once for the whole class, and every test goes on from
 * the screen state the previous test left behind.
 */
package main;

import static main.GameDriver.*;
import static main.Play.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import app.ui.Metrics;
import audio.Settings;

/**
 * Jobs 1, 3 (no save), 4, 5, 6 and 7 on one run of the MIDlet with no save. The tests run in
 * name order and each leaves the ring on the entry the next one starts from.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {
    /**
     * Colour of the pixel at (5, 5), sampled once at start-up; every check for whether something
     * is drawn compares a pixel against it.
     */
    private static int background;

    @BeforeClass
    public static void startGame() throws Exception {
        start();
        background = pixel(5, 5);
    }

    /**
     * Scans row 322 from x = 130 to 229 and reports lit as soon as any pixel differs from the
     * background, so a single drawn pixel counts.
     */
    private static boolean promptLit() {
        for (int x = 130; x < 230; x++) {
            if (pixel(x, 322) != background) {
                return true;
            }
        }
        return false;
    }

    /** The ring's rows are drawn, with the sliding layer at rest at the right. */
    private static boolean ringShown() {
        return pixel(300, 200) != background && pixel(150, 310) != background;
    }

    private static void waitForRing() {
        waitFor("the ring", () -> ringShown());
        pause(100);
    }

    @Test
    public void a_promptBlinksThenAnyKeyPlaysTheIntroAndTheRingTurns() {
        waitFor("the prompt lit", () -> promptLit());
        // Seeing the prompt lit and then dark shows that it blinks rather than staying drawn.
        waitFor("the prompt dark", () -> !promptLit());
        // This is the same point ringShown samples, so it must still be background before any key
        // is pressed.
        assertEquals("no layers before the intro", background, pixel(300, 200));
        press('1');
        waitForRing();

        press(DOWN);
        press(DOWN); // during the fade: ignored
        // Checked straight after the two presses, while the fade is still running.
        assertEquals("the rows hide while the ring fades", background, pixel(150, 310));
        waitForRing();
        titleEntry(2);
        waitForLoop("HelpScreen.update");
        press(FIRE);
        waitOut("HelpScreen.update");

        press(UP);
        waitForRing();
        press(FIRE);
        waitForLoop("SoundScreen.update");
        press(SOFT_RIGHT);
        waitOut("SoundScreen.update"); // the ring stays on music (2)
    }

    @Test
    public void b_helpAndAboutShowTheirPagesAndCloseByBackOrOk() {
        titleEntry(1);
        waitForLoop("HelpScreen.update");
        // The shown text is passed as the failure message, so a failed check prints what was
        // actually on screen.
        assertTrue(shownText(), shownText().contains("0：查看大地图"));
        tap(340, 350);
        waitOut("HelpScreen.update");

        titleEntry(1);
        waitForLoop("AboutScreen.update");
        assertTrue(shownText(), shownText().contains("关于^^游戏名称"));
        tap(15, 350);
        waitOut("AboutScreen.update"); // on about (4)
        assertFalse(shownText().contains("关于"));
    }

    @Test
    public void c_continueWithNoSaveShowsTheBoxUntilConfirm() {
        // The no-save path needs an empty record store.
        assertTrue(Storage.isEmpty());
        for (int i = 0; i < 3; i++) { // up to continue (1)
            press(UP);
            waitForRing();
        }
        press(FIRE);
        waitFor("the box", () -> pixel(61, 160) != background);
        press(DOWN);
        // Gives the DOWN press time to be handled before the box is checked again.
        pause(500);
        assertNotEquals("a key other than confirm leaves the box", background, pixel(61, 160));
        press(FIRE);
        waitFor("the box gone", () -> pixel(61, 160) == background);
        // After confirm, control is back in the title screen's update loop.
        assertTrue(inLoop("TitleScreen.update"));
    }

    @Test
    public void d_musicOffAndOnFromTheTitleAreKeptInTheRecordStore() {
        assertTrue(Settings.musicOn);
        titleEntry(1); // music (2)
        waitForLoop("SoundScreen.update");
        press(DOWN);
        press(FIRE);
        waitOut("SoundScreen.update");
        assertFalse(Settings.musicOn);
        // The settings record holds the music flag as one byte: 0 for off and 1 for on.
        assertArrayEquals(new byte[] {0}, Storage.read("settings"));

        titleEntry(0);
        waitForLoop("SoundScreen.update");
        // Taps one row above y = 180; for example, with a lineHeight of 20, row is 30 and the tap
        // lands at y = 150.
        int row = Metrics.lineHeight + 10;
        tap(180, 180 - row); // 开启音乐
        tap(15, 350);
        waitOut("SoundScreen.update");
        assertTrue(Settings.musicOn);
        assertArrayEquals(new byte[] {1}, Storage.read("settings"));
    }

    @Test
    public void e_tapsTurnTheRingAndExitDestroysTheMidletAndEndsTheGameThread() {
        tap(100, 340); // forward from music to help
        waitForRing();
        tap(104, 310);
        waitForLoop("HelpScreen.update");
        press(SOFT_RIGHT);
        waitOut("HelpScreen.update");
        for (int i = 0; i < 4; i++) { // back over new game to exit
            tap(90, 282);
            waitForRing();
        }
        // Confirms the MIDlet is still current before exit, so that the later change proves it was
        // destroyed.
        assertSame(MainMidlet.midlet, MIDletBridge.getCurrentMIDlet());
        tap(104, 310);
        waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != MainMidlet.midlet);
        // An empty game stack means the game thread has ended; this wait allows up to 5000 ms.
        waitFor("the game thread to end", 5000, () -> gameStack().isEmpty());
    }
}
