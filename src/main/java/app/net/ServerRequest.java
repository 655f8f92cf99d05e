/*
 * Sends a message built from two RecordChain lists to the server at BASE_URL through a
 * RequestQueue, parses the reply back into those lists, and reports to a GameState listener. send
 * builds and escapes the message, then enqueues it either as one URL or as the first of several
 * chunks. onResponse checks each chunk reply and sends the next chunk until the payload is used
 * up. Replies are read with nextField over the static pos and response cursor, which
 * RecordChain.deserialize also uses.
 */
package app.net;

import javax.microedition.midlet.MIDlet;

public final class ServerRequest
{

    // The score server; runs and tests point it at this machine.
    public static String BASE_URL = "http://scores.example/?";
    private static final String PLAIN_PREFIX = "plain&data=";
    private RecordChain extra;
    private RecordChain params;
    private int clientId;
    private String token;
    private boolean chunked;
    public int seq;
    public int ack;
    public int offset;
    public int chunkSize;
    public String prefix;
    public String payload;
    private GameState listener;
    private RequestQueue queue;
    private int maxLength;
    public static final byte OFF = 0;
    public static final byte ON = 1;
    private static final int DEFAULT_ZERO = 0;
    private static final int LAST_SEQ = 255;
    /**
     * Shared parse cursor: a caller sets response and resets pos to 0 before the first nextField,
     * and only one parse may run at a time.
     */
    public static int pos;
    public static String response;
    public static final String VERSION = "0.3";

    public ServerRequest(int clientId, String token, int maxLength)
    {
        this.clientId = clientId;
        this.token = token;
        this.maxLength = maxLength;
        queue = new RequestQueue();
    }

    // Payloads too long for a single URL are sent in numbered chunks.
    public final void send(MIDlet midlet, RecordChain params, RecordChain extra, GameState listener)
    {
        String mobileNumber = "0";
        String certificate = "0";
        String message = "";
        this.listener = listener;
        this.params = params;
        this.extra = extra;
        if(midlet != null)
        {
            mobileNumber = midlet.getAppProperty("MIDlet-MobileNumber");
            certificate = midlet.getAppProperty("MIDlet-Certificate");
            // If either property is missing, both are sent as 0.
            if(mobileNumber == null || certificate == null)
            {
                mobileNumber = "0";
                certificate = "0";
            }
        }
        message += VERSION + "," + clientId + "," + token + ",";
        message += mobileNumber + "," + certificate + ",";
        // Example: clientId 7, token ab, no MIDlet, one param (1, BOB, 500, flag 1) and an extra
        // chain of size 3 give 0.3,7,ab,0,0,1,1,BOB,500,1,3 before escaping.
        message += params.size + "," + new String(params.serialize());
        message += extra.size;
        String toSend = "";
        // Only commas, dots, spaces and double quotes are escaped; every other character is copied
        // unchanged.
        for(int i = 0; i < message.length(); i++)
        {
            char c = message.charAt(i);
            switch(c)
            {
            case ',':
                toSend += "%2C";
                break;
            case '.':
                toSend += "%2E";
                break;
            case ' ':
                toSend += "%20";
                break;
            case '"':
                toSend += "%22";
                break;
            default:
                toSend += c;
                break;
            }
        }

        if(toSend.length() < maxLength)
        {
            chunked = false;
            payload = "";
            // Because payload is empty, offset equals payload.length(), so the single reply goes
            // to the final branch of onResponse.
            offset = payload.length();
            queue.enqueue(BASE_URL + toSend, this);
        } else
        {
            chunked = true;
            prefix = BASE_URL + "s" + PLAIN_PREFIX;
            payload = toSend;
            offset = 0;
            // chunkSize covers only the escaped text; the seq and ack suffix is added on top of
            // it.
            chunkSize = maxLength - prefix.length();
            seq = 0;
            ack = 0;
            appendChunk();
        }
    }

    private boolean isEscapeAt(int off)
    {
        if(off < payload.length())
            return payload.charAt(off) == '%';
        else
            return false;
    }

    private void appendChunk()
    {
        int remaining = chunkSize;
        // Keep "%xx" escapes from being split across chunks.
        int escapeLast = isEscapeAt((offset + chunkSize) - 1) ? 1 : 0;
        int escapeSecondLast = isEscapeAt((offset + chunkSize) - 2) ? 1 : 0;
        // Example: with chunkSize 10 at offset 0, a % at index 8 cuts the chunk to 8 characters
        // and a % at index 9 cuts it to 9, so the whole escape starts the next chunk.
        remaining -= escapeLast;
        remaining -= 2 * escapeSecondLast;
        String chunk = payload.substring(offset, offset + Math.min(payload.length() - offset, remaining));
        offset += chunk.length();
        // The last chunk carries LAST_SEQ instead of its count, and because offset now equals the
        // payload length, onResponse treats the next reply as final.
        if(offset >= payload.length())
            seq = LAST_SEQ;
        chunk += "&seq=" + seq + "&ack=" + ack;
        queue.enqueue(prefix + chunk, this);
    }

    public static final int parseIntOrZero(String str)
    {
        try
        {
            return Integer.parseInt(str);
        }
        catch(NumberFormatException _ex)
        {
            return 0;
        }
    }

    public static final String nextField()
        throws Exception
    {
        String field = "";
        int comma = response.indexOf(',', pos);
        // Returns the text up to the next comma and moves pos past it, so a,,b yields a, then an
        // empty field, then b. A tail without a comma is returned whole, and an exhausted reply
        // throws, which onResponse turns into onFail(1).
        if(comma > 0)
        {
            field = response.substring(pos, comma);
            pos = comma + 1;
        } else
        if(pos < response.length())
        {
            field = response.substring(pos);
            pos = response.length();
        } else
        {
            throw new Exception();
        }
        return field;
    }

    public final void onResponse(String response)
    {
        try
        {
        pos = 0;
        ServerRequest.response = response;
        if(!chunked || offset == payload.length())
        {
            // The final reply holds one index per params node, then a data and limit pair per
            // extra node. A params entry still flagged FLAG_2 by insertShift becomes FLAG_0.
            for(int i = 0; i < params.size; i++)
            {
                RecordChain arg = params.nodeAt(i);
                if(arg != null)
                {
                    arg.index = parseIntOrZero(nextField());
                    if(arg.flag == RecordChain.FLAG_2)
                        arg.flag = RecordChain.FLAG_0;
                }
            }

            for(int i = 0; i < extra.size; i++)
            {
                RecordChain arg = extra.nodeAt(i);
                if(arg != null)
                {
                    arg.index = i + 1;
                    arg.data = nextField().getBytes();
                    arg.limit = parseIntOrZero(nextField());
                }
            }

            listener.onSuccess("");
            
        } else
        {
            // A chunk reply is success, seq and ack. A first character of 0, or a seq other than
            // the one just sent, fails with code 0; otherwise seq advances and the next chunk goes
            // out.
            String success = nextField();
            if(success.charAt(0) == '0')
            {
                listener.onFail(0);
                return;
            }
            int serverSeq = parseIntOrZero(nextField());
            if(serverSeq != seq)
            {
                listener.onFail(0);
                return;
            } else
            {
                seq++;
                ack = parseIntOrZero(nextField());
                appendChunk();
                return;
            }
        }
    } catch(Exception e) { listener.onFail(1); }
        
        
    }

    public final void onError(int errorCode)
    {
        // Every transport error code reaches the listener the same way as a malformed reply, as
        // code 1.
        listener.onFail(1);
    }
}
