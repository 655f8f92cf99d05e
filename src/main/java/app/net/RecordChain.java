package app.net;

public final class RecordChain
{

    private RecordChain cursor;
    private RecordChain next;
    public int size;
    public int index;
    public byte flag;
    public byte data[];
    public int limit;
    public static final byte FLAG_0 = 0;
    public static final byte FLAG_1 = 1;
    public static final byte FLAG_2 = 2;
    private static final char FLAG_CHARS[] = {'0', '1', '2'};

    public RecordChain()
    {
        cursor = null;
        next = null;
        size = 0;
        flag = 1;
        cursor = this;
    }

    public RecordChain(String strs[], int limits[])
    {
        cursor = null;
        next = null;
        size = 0;
        flag = 1;
        cursor = this;
        for(int i = 0; i < limits.length; i++)
        {
            if(size != 0)
            {
                cursor.next = new RecordChain();
                cursor = cursor.next;
            }
            size++;
            cursor.index = size;
            String str = (i >= strs.length ? strs[strs.length - 1] : strs[i]);
            cursor.data = str.getBytes();
            cursor.limit = limits[i];
        }

    }

    // Inserts the entry before the first node with a lower limit, shifting the following
    // entries one node down the chain; returns the 1-based position of the insertion.
    public final int insertShift(String data, int limit)
    {
        RecordChain temp = this;
        int i = 1;
        String str = data;
        int lw = limit;
        byte f = 2;
        for(; temp != null; temp = temp.next)
        {
            if(temp.limit >= lw)
            {
                i++;
                continue;
            }
            int newIndex = temp.index;
            for(; temp != null; temp = temp.next)
            {
                int oldIndex = temp.index + 1;
                byte temp_dat[] = temp.data;
                int oldlw = temp.limit;
                byte oldf = temp.flag;
                temp.index = newIndex;
                temp.data = str.getBytes();
                temp.limit = lw;
                temp.flag = f;
                newIndex = oldIndex;
                str = new String(temp_dat);
                lw = oldlw;
                f = oldf;
            }
            return i;
        }

        return i;
    }

    public final RecordChain nodeAt(int position)
    {
        RecordChain temp = this;
        for(int i = position; i-- > 0;)
        {
            temp = temp.next;
            if(temp == null)
                return null;
        }

        return temp;
    }

    public final byte[] serialize()
    {
        RecordChain temp = this;
        String serial = "";
        for(; temp != null; temp = temp.next)
            serial = (new StringBuffer(String.valueOf(String.valueOf(serial)))).append(String.valueOf(String.valueOf((new StringBuffer(String.valueOf(String.valueOf(""))))
.append(temp.index).append(",").append(String.valueOf(String.valueOf(new String(temp.data)))).append(",").append(temp.limit).append(",").append(String.valueOf(String.valueOf(FLAG_CHARS[temp.flag]))).append(",")))).toString();
        
        byte data[] = serial.getBytes();
        return data;
    }

    public final boolean deserialize(byte data[])
    {
        if(data == null)
            return false;
        ServerRequest.pos = 0;
        ServerRequest.response = new String(data);
        int f = 0;
        try
        {
            for( ; f < size; f++)
            {
                RecordChain libSetting = nodeAt(f);
                if(libSetting != null)
                {
                    libSetting.index = ServerRequest.parseIntOrZero(ServerRequest.nextField());
                    libSetting.data = ServerRequest.nextField().getBytes();
                    libSetting.limit = ServerRequest.parseIntOrZero(ServerRequest.nextField());
                    String flags = ServerRequest.nextField();
                    if(flags.charAt(0) == FLAG_CHARS[0])
                    {
                        libSetting.flag = 0;
                    } else
                    {
                        if(flags.charAt(0) == FLAG_CHARS[1])
                        {
                            libSetting.flag = 1;
                        } else
                        {
                            libSetting.flag = 2;
                        }
                    }
                }
            }

            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }
}
