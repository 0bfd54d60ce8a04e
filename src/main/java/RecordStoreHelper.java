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
    
    public final void saveScores(int[] SCORES)
    {
        for (int i = 0; i < SCORES.length; i++)
        {
            String temp = String.valueOf(SCORES[i]);
            byte[] buf = temp.getBytes();
            byte[] read_buf = null;
            if (recordCount() == SCORES.length)
            {
                try
                {
                    read_buf = recordStore.getRecord(i + 1);
                }
                catch (Exception e)
                {
                    temp = "getRecord(" + (i + 1) + ") error!";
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
                    temp = "setRecord(" + (i + 1) + ") error!";
                }
            }
        }
    }
    
    public final int[] loadScores()
    {
        int[] SCORES = null;
        if (recordCount() < 1)
            return null;
        SCORES = new int[recordCount()];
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
                String error = "getRecord(" + (i + 1) + ") error!";
            }
            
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
            
            SCORES[i] = Integer.valueOf(str).intValue();
        }
        
        return SCORES;
    }
    
    public final void open(String recordName)
    {
        try {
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
