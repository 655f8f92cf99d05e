/*
 * Runs queued URL requests one at a time. enqueue appends a URL and its callback, and the worker
 * thread waits until something is queued and no fetch is running, then starts a FetchTask for the
 * head. When that FetchTask calls dequeue, the head is removed, fetching is cleared and the worker
 * is woken for the next request. state is wait while requests are queued and start once the queue
 * is empty.
 */
package app.net;

import java.util.Vector;

public final class RequestQueue extends Thread
{
    private Thread worker;
    private Vector callbacks = new Vector();
    private Vector urls = new Vector();
    public static final int start = 1;
    public static final int wait = 2;
    public int state;
    private boolean fetching;

    public RequestQueue()
    {
        state = start;
        worker = new Thread(this);
        worker.start();
    }

    public final synchronized void enqueue(String urlStr, ServerRequest qCallback)
    {
        callbacks.addElement(qCallback);
        urls.addElement(urlStr);
        state = wait;
        if(urls.size() == 1)
            notify();
    }

    public final synchronized void dequeue()
    {
        // The head stays queued for its whole fetch and is removed only here.
        callbacks.removeElementAt(0);
        urls.removeElementAt(0);
        fetching = false;
        if(callbacks.size() != 0)
        {
            notify();
            return;
        } else
        {
            state = start;
            return;
        }
    }

    public final void run()
    {
        do
        {
            // Only the thread made in the constructor runs the loop; any other thread that calls
            // run returns at once.
            if(worker != Thread.currentThread())
                break;
            try
            {
                synchronized(this)
                {
                    // A request enqueued before the worker first waits is not lost; each queue fetches only its own.
                    while(urls.size() == 0 || fetching)
                        wait();
                    fetching = true;
                    new FetchTask(this, (String)urls.elementAt(0), (ServerRequest)callbacks.elementAt(0));
                }
            }
            catch(Exception _ex) { }
        } while(true);
    }
}
