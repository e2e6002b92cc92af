/*
 * Keeps one byte record per numbered slot, each in its own MIDP record store named from a fixed
 * prefix, an underscore and the slot number. Every method opens the store, does one operation,
 * closes it through closeStore and turns any exception into a false, null or no-op result.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil {
    private static String storeName(int slot) {
        return String.valueOf("GLU_LT") + "_" + String.valueOf(slot);
    }

    public static void deleteStore(int slot) {
        try {
            RecordStore.deleteRecordStore(storeName(slot));
        } catch (Exception e) {
        }
    }

    /**
     * False when the store does not exist, since it is opened without creating it.
     */
    public static boolean hasRecords(int slot) {
        RecordStore store = null;
        int count = 0;

        try {
            store = RecordStore.openRecordStore(storeName(slot), false);
            count = store.getNumRecords();
        } catch (Exception e) {
        }

        closeStore(store);
        return count != 0;
    }

    /**
     * Returns record 1 of the slot's store, or null when the store or the record is missing.
     */
    public static byte[] readRecord(int slot, int record) {
        RecordStore store = null;
        byte[] data = null;

        try {
            data = (store = RecordStore.openRecordStore(storeName(slot), false)).getRecord(1);
        } catch (Exception e) {
        }

        closeStore(store);
        return data;
    }

    /**
     * Creates the store if needed, then overwrites record 1; a new store has no record 1, so
     * setRecord throws InvalidRecordIDException and addRecord adds the data as the store's first
     * record, which gets id 1.
     */
    public static boolean writeRecord(int slot, int record, byte[] data) {
        boolean written = false;
        RecordStore store = null;
        String name = storeName(slot);

        try {
            try {
                try {
                    store = RecordStore.openRecordStore(name, false);
                } catch (Exception e) {
                    closeStore(null);
                    store = RecordStore.openRecordStore(name, true);
                }

                store.setRecord(1, data, 0, data.length);
                written = true;
            } catch (InvalidRecordIDException e) {
                store.addRecord(data, 0, data.length);
                written = true;
            }
        } catch (Exception e) {
        }

        closeStore(store);
        return written;
    }

    /**
     * Accepts null so callers can close unconditionally after a failed open.
     */
    private static void closeStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }

    }
}
