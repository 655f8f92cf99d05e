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
    public static int pos;
    public static String response;
    public static final String VERSION = "0.3";

    public ServerRequest(int clientId, String token, int maxLength)
    {
        this.token = "";
        this.clientId = clientId;
        this.token = token;
        this.maxLength = maxLength;
        queue = new RequestQueue();
    }

    // Payloads too long for a single URL are sent in numbered chunks.
    public final void send(MIDlet mid, RecordChain params, RecordChain extra, GameState listener)
    {
        String mid_numbr = "0";
        String mid_certif = "0";
        String temp = "";
        this.listener = listener;
        this.params = params;
        this.extra = extra;
        if(mid != null)
        {
            mid_numbr = mid.getAppProperty("MIDlet-MobileNumber");
            mid_certif = mid.getAppProperty("MIDlet-Certificate");
            if(mid_numbr == null || mid_certif == null)
            {
                mid_numbr = "0";
                mid_certif = "0";
            }
        }
        temp = (new StringBuffer(String.valueOf(String.valueOf(temp)))).append(String.valueOf((new StringBuffer("0.3,")).append(clientId).append(",").append(token).append(",").toString())).toString();
        temp = (new StringBuffer(String.valueOf(String.valueOf(temp)))).append(String.valueOf((new StringBuffer("")).append(mid_numbr).append(",").append(mid_certif).append(",").toString())).toString();
        temp = (new StringBuffer(String.valueOf(String.valueOf(temp)))).append(String.valueOf((new StringBuffer("")).append(params.size).append(",").append(new String(params.serialize())).toString())).toString();
        temp = (new StringBuffer(String.valueOf(String.valueOf(temp)))).append(String.valueOf("".concat(String.valueOf(String.valueOf(extra.size))))).toString();
        String toSend = "";
        for(int i = 0; i < temp.length(); i++)
        {
            char c = temp.charAt(i);
            switch(c)
            {
            case 44: // ','
                toSend = (new StringBuffer(String.valueOf(String.valueOf(toSend)))).append("%2C").toString();
                break;
            case 46: // '.'
                toSend = (new StringBuffer(String.valueOf(String.valueOf(toSend)))).append("%2E").toString();
                break;
            case 32: // ' '
                toSend = (new StringBuffer(String.valueOf(String.valueOf(toSend)))).append("%20").toString();
                break;
            case 34: // '"'
                toSend = (new StringBuffer(String.valueOf(String.valueOf(toSend)))).append("%22").toString();
                break;
            default:
                toSend = (new StringBuffer(String.valueOf(String.valueOf(toSend)))).append(String.valueOf(String.valueOf(c))).toString();
                break;
            }
        }

        if(toSend.length() < maxLength)
        {
            chunked = false;
            payload = "";
            offset = payload.length();
            queue.enqueue((new StringBuffer(BASE_URL)).append(String.valueOf(String.valueOf(toSend))).toString(), this);
        } else
        {
            chunked = true;
            prefix = BASE_URL + "s" + PLAIN_PREFIX;
            payload = toSend;
            offset = 0;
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
        int REMAINING = chunkSize;
        // Keep "%xx" escapes from being split across chunks.
        int escapeLast = isEscapeAt((offset + chunkSize) - 1) ? 1 : 0;
        int escapeSecondLast = isEscapeAt((offset + chunkSize) - 2) ? 1 : 0;
        REMAINING -= escapeLast;
        REMAINING -= 2 * escapeSecondLast;
        String chunk = payload.substring(offset, offset + Math.min(payload.length() - offset, REMAINING));
        offset += chunk.length();
        if(offset >= payload.length())
            seq = 255;
        chunk = (new StringBuffer(String.valueOf(String.valueOf(chunk)))).append(String.valueOf((new StringBuffer("&seq=")).append(seq).append("&ack=").append(ack).toString())).toString();
        queue.enqueue((new StringBuffer(String.valueOf(String.valueOf(prefix)))).append(String.valueOf(String.valueOf(chunk))).toString(), this);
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
        String merg = "";
        int indx = response.indexOf(44, pos);
        if(indx > 0)
        {
            merg = response.substring(pos, indx);
            pos = indx + 1;
        } else
        if(pos < response.length())
        {
            merg = response.substring(pos);
            pos = response.length();
        } else
        {
            throw new Exception();
        }
        return merg;
    }

    public final void onResponse(String response)
    {
        try
        {
        pos = 0;
        ServerRequest.response = response;
        if(!chunked || offset == payload.length())
        {
            for(int i = 0; i < params.size; i++)
            {
                RecordChain arg = params.nodeAt(i);
                if(arg != null)
                {
                    arg.index = parseIntOrZero(nextField());
                    if(arg.flag == 2)
                        arg.flag = 0;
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
            String success = nextField();
            if(success.charAt(0) == '0')
            {
                listener.onFail(0);
                return;
            }
            int server_seq = parseIntOrZero(nextField());
            if(server_seq != seq)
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
        listener.onFail(1);
    }
}
