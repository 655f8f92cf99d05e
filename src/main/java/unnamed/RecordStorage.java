package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Keeps one record in the RMS store of each name.
 */
public final class RecordStorage
{

    /**
     * The record of that store, or null when there is none.
     */
    public static byte[] loadRecord(String name)
    {
        try
        {
            // false: loading never creates a store; a missing one throws and gives null.
            RecordStore store = RecordStore.openRecordStore(name, false);
            // Only record 1 is used, the first record RMS gives a new store.
            byte data[] = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data;
        }
        catch(Exception _ex)
        {
            return null;
        }
    }

    /**
     * Any failure is ignored; the caller gets no sign of it.
     */
    public static void saveRecord(String name, byte data[])
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // The first save adds record 1 and later saves overwrite it, so a store holds one
            // record.
            if(store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        }
        catch(Exception _ex) { }
    }
}
