/*
 * Hosts the game on a full-screen Nokia canvas. A thread from startGame calls screen.update and
 * repaints on a 20 ms schedule. Key events keep a bitmask of held keys, and each tick turns it
 * into newly pressed keys. The screen starts as a GameController and paint forwards to it, width
 * and height are static for other classes to read, and sounds go through the Nokia Sound API.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable
{

    public final GameMIDlet midlet;
    private final Display display;
    public boolean paused;
    private Random random;
    private volatile Thread gameThread;
    private int frameCount;
    private boolean lagging;
    private int lagCount;
    public static int width;
    public static int height;
    public int tickCount;
    private int keys;
    public int pressedKeys;
    public int prevKeys;
    public Scene screen;
    long nextFrameTime;
    public static boolean soundEnabled = true;

    public GameCanvas(GameMIDlet midlet, Display display)
    {
        paused = false;
        gameThread = null;
        lagCount = 0;
        this.midlet = midlet;
        this.display = display;
        random = new Random(System.currentTimeMillis());
        width = getWidth();
        height = getHeight();
        tickCount = 0;
        keys = 0;
        pressedKeys = 0;
        prevKeys = 0;
        frameCount = 0;
        lagging = false;
        lagCount = 0;
        screen = new GameController(this);
    }

    protected final void keyPressed(int keyCode)
    {
        // Each key owns one bit of keys: left soft 0x100, right soft 0x200, star 0x40, 3 0x400, up
        // 8, left 2, right 4, down 0x10 and fire 0x20. keyReleased clears the same bit, so several
        // keys can be held at once, and unmapped keys return without changing anything.
        switch(keyCode)
        {
        case -6: // left soft key
            keys |= 0x100;
            break;

        case -7: // right soft key
            keys |= 0x200;
            break;

        case KEY_STAR:
            keys |= 0x40;
            break;

        case KEY_NUM3:
            keys |= 0x400;
            break;

        default:
            // Only codes not matched above are read as game actions.
            switch(getGameAction(keyCode))
            {
            case UP:
                keys |= 8;
                break;

            case LEFT:
                keys |= 2;
                break;

            case RIGHT:
                keys |= 4;
                break;

            case DOWN:
                keys |= 0x10;
                break;

            case FIRE:
                keys |= 0x20;
                break;

            default:
                return;
            }
            break;
        }
    }

    protected final void keyReleased(int keyCode)
    {
        switch(keyCode)
        {
        case -6: // left soft key
            keys &= ~0x100;
            break;

        case -7: // right soft key
            keys &= ~0x200;
            break;

        case KEY_STAR:
            keys &= ~0x40;
            break;

        case KEY_NUM3:
            keys &= ~0x400;
            break;

        default:
            switch(getGameAction(keyCode))
            {
            case UP:
                keys &= ~8;
                break;

            case LEFT:
                keys &= ~2;
                break;

            case RIGHT:
                keys &= ~4;
                break;

            case DOWN:
                keys &= ~0x10;
                break;

            case FIRE:
                keys &= ~0x20;
                break;

            default:
                return;
            }
            break;
        }
    }

    public final int nextRandom()
    {
        // Clearing the sign bit gives a value from 0 to Integer.MAX_VALUE.
        return random.nextInt() & 0x7fffffff;
    }

    public final synchronized void startGame()
    {
        gameThread = new Thread(this);
        gameThread.start();
    }

    public final synchronized void stopGame()
    {
        // run checks gameThread on every tick, so clearing it ends that thread after its current
        // tick; startGame then makes a new thread.
        gameThread = null;
    }

    public final void resetTimer()
    {
        // Rebases the schedule on the current time, so a long pause such as the splash screen is
        // not counted as lag.
        nextFrameTime = System.currentTimeMillis() + 20L;
    }

    public final void run()
    {
        long timeForNextFrame = 0L;
        Thread currentThread = Thread.currentThread();
        currentThread.setPriority(Thread.NORM_PRIORITY);
        nextFrameTime = System.currentTimeMillis();
        try
        {
            while(currentThread == gameThread)
            {
                // Keeps only keys that are down now but were not down last tick: prevKeys 0x20 and
                // keys 0x24 give 0x24 & 0x04 = 0x04, so only right counts as newly pressed.
                pressedKeys = keys & (keys ^ prevKeys);
                prevKeys = keys;
                try
                {
                    // An exception in a scene costs only this tick's update, not the loop.
                    screen.update();
                }
                catch(Exception _ex) { }
                // When running behind, skip up to five repaints in a row.
                if(lagging && lagCount <= 5)
                {
                    // lagCount runs from 0 to 6 before the test fails, so while lagging, six
                    // updates in a row can pass without a repaint before one is forced.
                    lagCount++;
                } else
                {
                    repaint();
                    serviceRepaints();
                    lagCount = 0;
                }
                tickCount++;
                // The deadline comes from the schedule, not from the current time, so slow ticks
                // are made up. With nextFrameTime 1000, a tick ending at 1012 waits 8 ms, and one
                // ending at 1025 does not wait and marks the next tick as lagging.
                timeForNextFrame = (nextFrameTime + 20L) - System.currentTimeMillis();
                if(timeForNextFrame > 0L)
                {
                    synchronized(this)
                    {
                        wait(timeForNextFrame);
                    }
                    lagging = false;
                } else
                {
                    lagging = true;
                    frameCount++;
                }
                nextFrameTime += 20L;
            }

        }
        catch(InterruptedException _ex) { }
    }

    public final void paint(Graphics g)
    {
        try
        {
            screen.paint(g);
        }
        catch(Exception _ex) { }
    }

    public final Object loadSound(String path, int type)
    {
        try{
        // Reads the resource in 1024-byte blocks into an array that grows by one block at a time.
        // Any failure, including a missing resource, returns null.
        InputStream is = getClass().getResourceAsStream(path);
        byte b[] = new byte[0];
        byte block[] = new byte[1024];
        int bytesRead;
        while((bytesRead = is.read(block)) != -1) 
        {
            byte newb[] = new byte[b.length + bytesRead];
            System.arraycopy(b, 0, newb, 0, b.length);
            System.arraycopy(block, 0, newb, b.length, bytesRead);
            b = newb;
        }
        Sound sfx = new Sound(b, type);
        sfx.init(b, type);
        is.close();
        is = null;
        b = null;
        System.gc();
        return sfx;
        }catch(Exception e) { return null; }
    }

    public final void playSound(Object sfx, int times)
    {
        // soundEnabled is checked only here, and sfx must not be null, unlike in stopSound.
        if(!soundEnabled)
            return;
        else
        {
            ((Sound)sfx).play(times);
            return;
        }
    }

    public static final void stopSound(Object sfx)
    {
        if(sfx == null) return;
        ((Sound)sfx).stop();
    }
}
