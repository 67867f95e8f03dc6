package main;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The music player: one MMAPI player for the track that plays. Where the machine has no audio
 * device the player cannot be made and the game goes on silent.
 */
public final class Sound {
    public static final Sound mixer = new Sound();
    private Player player;

    private Sound() {
    }

    public synchronized void play(int track, boolean loop) {
        // Only one track plays at a time, so the previous player is closed first.
        stop();
        try {
            InputStream in = Sound.class.getResourceAsStream("/sound/" + track + ".wav");
            if (in == null) {
                // A missing track plays nothing, and the old one is already stopped.
                return;
            }
            player = Manager.createPlayer(in, "audio/x-wav");
            // -1 loops without end.
            player.setLoopCount(loop ? -1 : 1);
            player.start();
        } catch (Throwable e) {
            player = null;
        }
    }

    public synchronized void stop() {
        if (player != null) {
            try {
                // Close errors are ignored. The reference is dropped regardless.
                player.close();
            } catch (Throwable e) {
            }
            player = null;
        }
    }

    /** Frees a player whose track has ended, after a dialog closes. */
    public synchronized void flush() {
        if (player != null && player.getState() != Player.STARTED) {
            stop();
        }
    }

    public static void stopAll() {
        mixer.stop();
    }
}
