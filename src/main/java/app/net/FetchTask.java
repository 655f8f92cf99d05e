/*
 * Runs one HTTP request on a thread of its own, which the constructor starts. It opens the URL,
 * reads the whole reply as text and passes it to the ServerRequest callback, or reports a numbered
 * error code. On every path it ends with queue.dequeue(), which lets RequestQueue start the next
 * fetch.
 */
package app.net;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class FetchTask extends Thread
{

    private Thread worker;
    private String url;
    private ServerRequest callback;
    private RequestQueue queue;
    private InputStream stream;
    protected HttpConnection connection;
    public static final byte CODE_ZERO = 0;
    public static final byte CODE_ONE = 1;
    public static final byte CODE_TWO = 2;
    public static final byte CODE_THREE = 3;

    public FetchTask(RequestQueue queue, String url, ServerRequest callback)
    {
        this.queue = queue;
        this.url = url;
        this.callback = callback;
        worker = new Thread(this);
        worker.start();
    }

    public final void run()
    {
        System.gc();
        try
        {
            connection = (HttpConnection)Connector.open(url);
            stream = connection.openInputStream();
        }
        catch(Exception _ex)
        {
            try
            {
                if(connection != null)
                    connection.close();
            }
            catch(Exception _ex2) { }
            // Code zero means the connection or its stream could not be opened. Returning here
            // skips the read and close steps, but the dequeue that follows still releases the
            // queue.
            callback.onError(CODE_ZERO);
            queue.dequeue();
            return;
        }
        try
        {
            InputStreamReader reader = new InputStreamReader(stream);
            String responseText = "";
            for(int ch = reader.read(); ch != -1; ch = reader.read())
                responseText += (char)ch;

            // An empty body is reported as code one. A read failure gives code two and a close
            // failure gives code three, and code three can arrive after onResponse has already
            // been called.
            if(responseText.length() != 0)
                callback.onResponse(responseText);
            else
                callback.onError(CODE_ONE);
        }
        catch(Exception _ex)
        {
            callback.onError(CODE_TWO);
        }
        try
        {
            if(stream != null)
                stream.close();
            if(connection != null)
                connection.close();
        }
        catch(Exception _ex)
        {
            callback.onError(CODE_THREE);
        }
        System.gc();
        // Dequeue comes last, so the next fetch starts only after this connection is closed.
        queue.dequeue();
    }
}
