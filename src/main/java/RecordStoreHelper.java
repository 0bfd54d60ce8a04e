/*
 * Stores an int array in an RMS record store, one record per value as decimal text, with record ID
 * i+1 holding index i. open must succeed before saving or loading. Every error is swallowed, and
 * recordCount reports -1 while no store is open.
 */
import javax.microedition.rms.RecordStore;

/**
 * 用记录器来保存即时数据。
 * 每个整数以字符串形式保存为一条记录。
 */
   public final class RecordStoreHelper
{
    public RecordStore recordStore = null;
    
    public RecordStoreHelper(String recordName) {
        open(recordName);
    }
    
    public final void saveScores(int[] scores)
    {
        for (int i = 0; i < scores.length; i++)
        {
            byte[] buf = String.valueOf(scores[i]).getBytes();
            byte[] read_buf = null;
            // Records are overwritten in place only when the store already holds exactly as many
            // as the array. An empty store gets every value appended, giving IDs 1 to n.
            if (recordCount() == scores.length)
            {
                try
                {
                    read_buf = recordStore.getRecord(i + 1);
                }
                catch (Exception e)
                {
                }
                
            }
            
            if (read_buf == null)
            {
                try {
                    recordStore.addRecord(buf, 0, buf.length);
                } catch (Exception e) {}
            }
            else
            {
                try {
                    recordStore.setRecord(i + 1, buf, 0, buf.length);
                } catch (Exception e) {
                }
            }
        }
    }
    
    public final int[] loadScores()
    {
        int[] scores = null;
        // An empty or unopened store yields null instead of an array.
        if (recordCount() < 1)
            return null;
        scores = new int[recordCount()];
        for (int i = 0; i < recordCount(); i++)
        {
            byte[] read_buf = null;
            String str = "";
            try
            {
                read_buf = recordStore.getRecord(i + 1);
            }
            catch (Exception e)
            {
            }
            
            // Parses the text by hand. A '-' restarts the string as "-", and any other byte adds
            // its value minus 48 as a digit. So "-12" builds "-", "-1", "-12" and gives -12.
            for (int x = 0; x < read_buf.length; x++)
            {
                
                if (read_buf[x] == '-')
                {
                    str = "-";
                }
                else
                {
                    str += String.valueOf(read_buf[x] - 48);
                }
            }
            
            scores[i] = Integer.valueOf(str).intValue();
        }
        
        return scores;
    }
    
    public final void open(String recordName)
    {
        try {
            // Passing true creates the store if it does not exist yet.
            recordStore = RecordStore.openRecordStore(recordName, true);
        } catch (Exception e) {
            
        }
        
    }
    
    public final void close()
    {
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {
            
        }
        
    }
    
    public final int recordCount()
    {
        try {
            if (recordStore == null)
                return -1;
            return recordStore.getNumRecords();
        } catch (Exception e) {
            
        }
        return -1;
        
    }
    
}
