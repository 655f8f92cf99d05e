package unnamed;

import javax.microedition.lcdui.Graphics;

import app.net.RecordChain;

/**
 * The hi score table, kept in RMS and shown through a ScrollMenu that UP/DOWN scroll and FIRE
 * leaves.
 */
public class HighScoreScreen
{

    private static final String recordKey = "XSHS";
    private static final String defaultNames[] = {
        "STELLA", "SANTA", "RUDOLPH", "DASHER", "DANCER", "PRANCER", "VIXEN", "COMET", "CUPID", "BLITZEN"
    };
    private static final int defaultScores[] = {
        1000, 900, 800, 700, 600, 500, 400, 300, 200, 100
    };
    private RecordChain table;
    private ScrollMenu menu;

    /**
     * A missing or unreadable record leaves the default table.
     */
    public HighScoreScreen()
    {
        table = new RecordChain(defaultNames, defaultScores);
        // The table is built again because a failed read may have changed part of it; a malformed
        // record must leave exactly the defaults.
        if(!table.deserialize(RecordStorage.loadRecord(recordKey)))
            table = new RecordChain(defaultNames, defaultScores);
        buildMenu();
    }

    private void buildMenu()
    {
        String rows[] = new String[table.size];
        for(int i = 0; i < rows.length; i++)
        {
            RecordChain row = table.nodeAt(i);
            // A row reads "1. STELLA\t1000": rank, name, a tab and the score.
            rows[i] = row.index + ". " + new String(row.data) + "\t" + row.limit;
        }
        // The menu spans 20 % to 80 % of the screen height with 8-pixel side margins; a height of
        // 320 gives a top of 64 and a height of 192.
        menu = new ScrollMenu(8, GameController.canvas.height * 20 / 100, GameController.canvas.width - 16, GameController.canvas.height * 60 / 100, rows, false);
    }

    public final boolean qualifiesForScore(int score)
    {
        // Strictly greater, so tying the lowest row does not enter; needs at least one row.
        return score > table.nodeAt(table.size - 1).limit;
    }

    public final void addScore(String name, int score)
    {
        // Saved at once so the new row outlives a restart, and the menu is rebuilt so the shown
        // rows match.
        table.insertShift(name, score);
        RecordStorage.saveRecord(recordKey, table.serialize());
        buildMenu();
    }

    /**
     * Returns false once the player has left the table, which is then ready to show again.
     */
    public final boolean update()
    {
        menu.update();
        if(menu.isSettled())
        {
            // Restarted so the next showing of the table begins afresh.
            menu.restart();
            return false;
        }
        return true;
    }

    public final void render(Graphics g)
    {
        menu.paint(g);
    }
}
