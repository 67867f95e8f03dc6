package audio;

import main.Sound;
import main.Storage;

/**
 * The music switch and the track it plays, kept in the record store so the choice outlives a
 * restart.
 */
public final class Settings {
    public static boolean musicOn = true;
    /** The track that plays when the music is on: 0 on the title, 1 to 3 on the stages. */
    public static int soundLevel;

    static {
        byte[] data = Storage.read("settings");
        if (data != null && data.length > 0) {
            // Only the first byte counts, and nonzero means on. With no stored record the music
            // stays on.
            musicOn = data[0] != 0;
        }
    }

    private Settings() {
    }

    /** Plays a track when the music is on, and keeps the switch as it stands. */
    public static void play(int track, boolean loop) {
        // The track is kept only in memory; store writes the switch alone.
        soundLevel = track;
        store();
        if (musicOn) {
            Sound.mixer.play(track, loop);
        }
    }

    public static void stop() {
        Sound.mixer.stop();
    }

    /** Keeps the choice; with the music off, what plays stops. */
    public static void save() {
        store();
        if (!musicOn) {
            stop();
        }
    }

    private static void store() {
        // One byte, 1 for on and 0 for off, read back by the static block.
        Storage.write("settings", new byte[] {(byte) (musicOn ? 1 : 0)});
    }
}
