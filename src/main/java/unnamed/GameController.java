/*
 * Acts as the top-level scene. It shows a splash image, then passes update and paint to the
 * current scene and switches scenes by the id each update returns. Its static fields hold state
 * that other classes read, such as the canvas, font, sounds, score and lives. startLoading runs a
 * background thread that loads sprite sheets and reports progress in loadProgress.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameController
    implements Scene, Runnable
{

    public static GameCanvas canvas;
    public static BitmapFont font;
    private SpriteSheet splashSheet;
    private boolean splashDone;
    private long splashStart;
    private int currentScene;
    public static Object bonusSound;
    public static Object chimneySound;
    public static Object crashSound;
    public static Object dropSound;
    public static Object dropReadySound;
    public static Object hitBaddySound;
    public static Object missSound;
    public static Object gameOverJingle;
    public static Object levelCompleteJingle;
    public static Object levelFailJingle;
    public static Object levelStartJingle;
    public static Object titleMusic;
    
    public static boolean firstStart = true;
    public static int delivered = 0;
    public static int targetPercent = 25;
    public static int presents;
    public static int score = 0;
    public static int target;
    public static int lives = 3;
    public static int level = 0;
    public static boolean cheatMenu = false;
    public static boolean gameEnded = false;
    public static boolean showBackspace;
    public static boolean showOk;
    private Scene scene;
    private String loadPaths[];
    public boolean loading = false;
    public static int loadProgress;
    private volatile Thread loader = null;

    public GameController(GameCanvas canvas)
    {
        // canvas is static, so other classes such as Powerup read the tick count through it.
        this.canvas = canvas;
        // The order of this list fixes each glyph's frame, and the control characters at its end
        // include those that BitmapFont.drawChar swaps.
        font = new BitmapFont("/font.bin", "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,!?'\"-:/@\001\002\003\004\005", 4, 0);
        splashSheet = new SpriteSheet("/welcome.bin", 4, null);
        splashDone = false;
    }

    private void setScene(int id)
    {
        // The old scene is released before the new one is built, so the two are not held at the
        // same time. Ids other than 0 and 1 leave scene null.
        scene = null;
        System.gc();
        switch(id)
        {
        case 0:
            scene = new GameScreen2(canvas);
            break;

        case 1:
            scene = new GameScreen(canvas);
            break;
        }
        System.gc();
        currentScene = id;
    }

    public final int update()
    {
        if(scene == null && splashSheet == null)
        {
            // Runs on the first update after the splash is painted, so scene 0 is built while the
            // splash is still showing.
            setScene(0);
        } else
        if(!splashDone)
        {
            // The splash screen stays up for four seconds after it was drawn.
            splashDone = splashSheet == null && System.currentTimeMillis() - splashStart > 4000L;
            if(splashDone)
                canvas.resetTimer();
        } else
        {
            int nextScene = scene.update();
            if(nextScene != currentScene)
                setScene(nextScene);
        }
        return 0;
    }

    public final void paint(Graphics g)
    {
        if(splashSheet != null)
        {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, canvas.width, canvas.height);
            splashSheet.draw(g, 0, canvas.width / 2 - splashSheet.width / 2, canvas.height / 2 - splashSheet.height / 2);
            splashStart = System.currentTimeMillis();
            // Clearing the sheet makes this branch run once and lets update build scene 0.
            splashSheet = null;
        } else
        if(splashDone)
        {
            // The clip is reset every frame, so a clip set by a scene does not carry into the next
            // frame.
            font.setClipRect(0, 0, 1000, 1000);
            scene.paint(g);
        }
    }

    public final void startLoading(String loadPaths[])
    {
        loading = true;
        this.loadPaths = loadPaths;
        loader = new Thread(this);
        loader.start();
        loadProgress = 0;
    }

    public final void run()
    {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        try
        {
            for(int i = 0; i < loadPaths.length; i++)
            {
                // A leading X is stripped and selects load mode 1 instead of 0.
                if(loadPaths[i].charAt(0) == 'X')
                    SpriteSheet.load(loadPaths[i].substring(1), 1);
                else
                    SpriteSheet.load(loadPaths[i], 0);
                // Progress is i over the last index, so five paths report 0, 25, 50, 75 and 100.
                loadProgress = (i * 100) / (loadPaths.length - 1);
            }

        }
        catch(Exception _ex) { }
        // loading is cleared even when a load fails.
        loading = false;
    }

}
