import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Numbered save slots in one record store: slot N is record N.
 */
public class SaveStore {
    private RecordStore store;

    /**
     * A new store is seeded with slots 1 to 11: 5 is "-1" (no saved game), 7 is "0,aa," (no
     * cell knocked out by the staff), every other slot "0".
     */
    public SaveStore()
    {
        try
        {
            store = RecordStore.openRecordStore("save", true);
            if (store.getNumRecords() == 0) {
                for (int slot = 1; slot <= 11; slot++) {
                    byte[] data = (slot == 5 ? "-1" : (slot == 7 ? "0,aa," : "0")).getBytes();
                    store.addRecord(data, 0, data.length);
                }
            }
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    public String readString(int slot)
    {
        try
        {
            byte[] data = store.getRecord(slot);
            return data == null ? "" : new String(data);
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
            return "";
        }
    }

    public int readInt(int slot)
    {
        return Integer.parseInt(readString(slot));
    }

    public void writeString(String value, int slot)
    {
        byte[] data = value.getBytes();
        try
        {
            store.setRecord(slot, data, 0, data.length);
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    public void close()
    {
        try
        {
            store.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
    }
}
