/*
 * Saves one byte record per numbered save in a device record store whose name is a fixed prefix,
 * "_" and the id. Each operation opens the store, works on record 1, and closes it again. Errors
 * are swallowed: a read then returns null, a check returns false, and a write reports false.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class SaveStore
{
    private static String recordStoreName(int id)
    {
        return (new StringBuffer()).append(String.valueOf("GLU_LT")).append("_").append(String.valueOf(id)).toString();
    }

    public static void deleteStore(int id)
    {
        try
        {
            RecordStore.deleteRecordStore(recordStoreName(id));
        }
        catch(Exception e) { }
    }

    public static boolean hasRecords(int id)
    {
        RecordStore store = null;
        int count = 0;
        try
        {
            count = (store = RecordStore.openRecordStore(recordStoreName(id), false)).getNumRecords();
        }
        catch(Exception e) { }
        closeStore(store);
        // A missing store or any error counts as zero records.
        if(count != 0)
            return true;
        return false;
    }

    public static byte[] readRecord(int id, int slot)
    {
        RecordStore store = null;
        byte[] data = null;
        try
        {
            // Only record 1 is read; a missing store or record gives null.
            data = (store = RecordStore.openRecordStore(recordStoreName(id), false)).getRecord(1);
        }
        catch(Exception e) { }
        closeStore(store);
        return data;
    }

    public static boolean writeRecord(int id, int slot, byte[] data)
    {
        boolean ok = false;
        RecordStore store = null;
        String name = recordStoreName(id);
        try
        {
            // Opens without create first and creates the store only if that open throws.
            // setRecord(1) on a new, empty store throws InvalidRecordIDException, so the record is
            // added instead and becomes record 1 of that store.
            try
            {
                try
                {
                    store = RecordStore.openRecordStore(name, false);
                }
                catch(Exception e)
                {
                    closeStore(null);
                    store = RecordStore.openRecordStore(name, true);
                }
                store.setRecord(1, data, 0, data.length);
                ok = true;
            }
            catch(InvalidRecordIDException e)
            {
                store.addRecord(data, 0, data.length);
                ok = true;
            }
        }
        catch(Exception e) { }
        closeStore(store);
        return ok;
    }

    private static void closeStore(RecordStore store)
    {
        // Accepts null, so callers can close whatever the failed open left behind.
        if(store != null)
            try
            {
                store.closeRecordStore();
            }
            catch(Exception e) { }
    }
}
