package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import game.factory.ItemFactory;
import game.screen2.GameScreen;

/** The record store: the saved game in slot 0, and small records of settings. */
public final class Storage {
    private Storage() {
    }

    /** True when no game is saved. */
    public static boolean isEmpty() {
        // A missing store or one with no record both count as empty.
        return read("save") == null;
    }

    /**
     * Saves the game to record store "save" (slot 0 is the only slot): the stage and level, the
     * player, the story flags and the tasks.
     */
    public static void save(int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            GameScreen game = GameScreen.getInstance();
            // The write order must match load exactly. Stage id and level are kept to one byte, so
            // 200 reads back as -56.
            out.writeByte(game.getStageId());
            out.writeByte(game.getStageLevel());
            game.getPlayer().save(out);
            boolean[] flags = SaveManager.getFlags();
            // 256 bytes, one per flag.
            for (int i = 0; i < flags.length; i++) {
                out.writeBoolean(flags[i]);
            }
            ItemFactory.getInstance().writeTasks(out);
            out.flush();
            write("save", bytes.toByteArray());
        } catch (IOException e) {
        }
    }

    /** Reads back what save wrote; the game screen then restores the stage. */
    public static void load(int slot) {
        byte[] data = read("save");
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            GameScreen game = GameScreen.getInstance();
            // Read in the order save wrote them.
            game.setStageId(in.readByte());
            game.setStageLevel(in.readByte());
            game.getPlayer().load(in);
            boolean[] flags = SaveManager.getFlags();
            for (int i = 0; i < flags.length; i++) {
                flags[i] = in.readBoolean();
            }
            ItemFactory.getInstance().readTasks(in);
        } catch (IOException e) {
        }
    }

    /** The bytes of a named record, or null. */
    public static byte[] read(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            try {
                // Record ids start at 1. Only the first record is used.
                return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void write(String name, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            try {
                // Record 1 is overwritten, so each store keeps a single record.
                if (rs.getNumRecords() > 0) {
                    rs.setRecord(1, data, 0, data.length);
                } else {
                    rs.addRecord(data, 0, data.length);
                }
            } finally {
                // Closed even when the write fails, so the store is not left open.
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
