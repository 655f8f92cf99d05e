/*
 * Holds a fixed-length singly linked list of records, kept in descending order of limit. Each
 * record has a 1-based index, a byte string, a numeric limit and a flag. Only the head node
 * carries the count in size, and the other nodes keep zero. serialize writes the chain as
 * comma-separated text, and deserialize reads that form back through the shared parser in
 * ServerRequest. insertShift places a new record and pushes the later ones down.
 */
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
        flag = FLAG_1;
        cursor = this;
    }

    public RecordChain(String strs[], int limits[])
    {
        flag = FLAG_1;
        cursor = this;
        // Builds one node per limits entry, reusing the last string when strs is shorter: strs {A}
        // with limits {5, 3} gives (1, A, 5) and (2, A, 3).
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
        RecordChain node = this;
        int i = 1;
        String newData = data;
        int newLimit = limit;
        byte newFlag = FLAG_2;
        for(; node != null; node = node.next)
        {
            // A new entry goes after any equal limit. With limits 9, 5, 2, inserting 7 skips the
            // 9, writes (2, new, 7) over the second node, moves the 5 to the third node, drops the
            // 2 and returns 2. If no limit is lower, nothing changes and size + 1 is returned.
            if(node.limit >= newLimit)
            {
                i++;
                continue;
            }
            int newIndex = node.index;
            for(; node != null; node = node.next)
            {
                int oldIndex = node.index + 1;
                byte oldData[] = node.data;
                int oldLimit = node.limit;
                byte oldFlag = node.flag;
                node.index = newIndex;
                node.data = newData.getBytes();
                node.limit = newLimit;
                // FLAG_2 marks the inserted entry until ServerRequest.onResponse turns it into
                // FLAG_0.
                node.flag = newFlag;
                newIndex = oldIndex;
                newData = new String(oldData);
                newLimit = oldLimit;
                newFlag = oldFlag;
            }
            return i;
        }

        return i;
    }

    public final RecordChain nodeAt(int position)
    {
        RecordChain node = this;
        // Position 0 is the head, and the result is null when the chain has fewer than position +
        // 1 nodes.
        for(int i = position; i-- > 0;)
        {
            node = node.next;
            if(node == null)
                return null;
        }

        return node;
    }

    public final byte[] serialize()
    {
        RecordChain node = this;
        String serial = "";
        for(; node != null; node = node.next)
            serial += node.index + "," + new String(node.data) + "," + node.limit + "," + FLAG_CHARS[node.flag] + ",";

        return serial.getBytes();
    }

    public final boolean deserialize(byte data[])
    {
        if(data == null)
            return false;
        // Resets ServerRequest's static cursor, so this must not run while a reply is being parsed
        // there.
        ServerRequest.pos = 0;
        ServerRequest.response = new String(data);
        int i = 0;
        try
        {
            // Only size nodes are read. A missing field makes nextField throw and an empty flag
            // field fails charAt; both return false, with the earlier nodes already overwritten.
            for( ; i < size; i++)
            {
                RecordChain node = nodeAt(i);
                if(node != null)
                {
                    node.index = ServerRequest.parseIntOrZero(ServerRequest.nextField());
                    node.data = ServerRequest.nextField().getBytes();
                    node.limit = ServerRequest.parseIntOrZero(ServerRequest.nextField());
                    String flags = ServerRequest.nextField();
                    if(flags.charAt(0) == FLAG_CHARS[0])
                    {
                        node.flag = FLAG_0;
                    } else
                    {
                        if(flags.charAt(0) == FLAG_CHARS[1])
                        {
                            node.flag = FLAG_1;
                        } else
                        {
                            node.flag = FLAG_2;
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
