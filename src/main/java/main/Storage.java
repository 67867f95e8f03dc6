package main;

import javax.microedition.rms.RecordStore;

/** The record store: the saved game in slot 0, and small records of settings. */
public final class Storage {
    private Storage() {
    }

    /** TODO(helper): true when no game is saved. */
    public static boolean isEmpty() { return true; }
    public static void save(int slot) { }
    public static void load(int slot) { }

    /** The bytes of a named record, or null. */
    public static byte[] read(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            try {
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
                if (rs.getNumRecords() > 0) {
                    rs.setRecord(1, data, 0, data.length);
                } else {
                    rs.addRecord(data, 0, data.length);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
