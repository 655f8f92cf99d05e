/*
 * Drives name entry and the hi score table through Driver. gameOver sets the static score and end
 * flags and opens the title scene, which goes to name entry (state 7) for a qualifying score and
 * otherwise to the table (state 6). enter presses LEFT or RIGHT until chars[charOn] is the wanted
 * character. The RMS stores outlive a test within the one emulator, so the first test deletes them
 * and starts from the default table.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.Driver.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import app.net.RecordChain;

/** Name entry and the table kept in RMS. */
public class HighScoreTest {
	/**
	 * Characters in the entry wheel for confirming and deleting.
	 */
	private static final char OK = 1, BACKSPACE = 3;

	@BeforeClass
	public static void host() throws Exception {
		start();
	}

	/** The title screen after a game over with that score. */
	private static void gameOver(int score) throws Exception {
		GameController.firstStart = false;
		GameController.score = score;
		GameController.gameEnded = true;
		setScene(0);
	}

	private static char current() {
		return ((char[]) get(scene(), "chars"))[(Integer) get(scene(), "charOn")];
	}

	/** Rolls right, or left, to the character and fires. */
	private static void enter(char c, int direction) {
		for (int i = 0; current() != c; i++) {
			if (i > 30) {
				// The code is printed as a number because OK and BACKSPACE are control characters.
				throw new AssertionError("cannot reach " + (int) c);
			}
			press(direction);
		}
		press(FIRE);
	}

	private static String[] rows(HighScoreScreen table) {
		return labels((ScrollMenu) get(table, "menu"));
	}

	@Test
	public void qualifyingScoreGoesThroughNameEntryIntoTheKeptTable() throws Exception {
		for (String name : new String[] {"XSHS", "XSLN"}) {
			try {
				RecordStore.deleteRecordStore(name);
			} catch (Exception e) {
				// not there yet
			}
		}
		gameOver(950);
		assertEquals(7, state());
		enter('B', RIGHT);
		enter('O', RIGHT);
		enter('X', RIGHT);
		// BACKSPACE removes the X, leaving BO.
		enter(BACKSPACE, LEFT);
		// OK is hidden below three letters
		enter('B', RIGHT);
		assertEquals(7, state());
		enter(OK, LEFT);
		assertEquals(6, state());
		// 950 falls between 1000 and 900, so BOB takes rank 2 and SANTA moves to rank 3, both in
		// this table and in one freshly read from RMS.
		assertEquals("2. BOB\t950", rows((HighScoreScreen) get(scene(), "hiScoreScreen"))[1]);
		assertEquals("3. SANTA\t900", rows(new HighScoreScreen())[2]);
		// The entered name is kept under XSLN and offered again at the next game over.
		assertEquals("BOB", new String(RecordStorage.loadRecord("XSLN")));
		gameOver(960);
		assertEquals("BOB", get(scene(), "name"));
	}

	@Test
	public void hiscoresShowsTheTableEachTimeItIsPicked() throws Exception {
		title();
		for (int i = 0; i < 2; i++) {
			choose(1);
			assertEquals(6, state());
			ticks(10);
			press(FIRE);
			until(3, 200);
		}
	}

	@Test
	public void insertShiftPlacesAScoreAboveBetweenOrBelowTheRows() {
		RecordChain chain = new RecordChain(new String[] {"A", "B", "C"}, new int[] {300, 200, 100});
		// Each call returns the rank the score got, and the chain keeps three rows: 400 ranks 1
		// and pushes C out, 250 ranks 3 behind X and A, and 100 ranks 4, past the end, so it is
		// not kept.
		assertEquals(1, chain.insertShift("X", 400));
		assertEquals(3, chain.insertShift("Y", 250));
		assertEquals(4, chain.insertShift("Z", 100));
		String[] names = new String[3];
		for (int i = 0; i < 3; i++) {
			names[i] = new String(chain.nodeAt(i).data) + chain.nodeAt(i).index;
		}
		assertArrayEquals(new String[] {"X1", "A2", "Y3"}, names);
	}

	@Test
	public void missingOrMalformedRecordKeepsTheDefaults() {
		RecordChain chain = new RecordChain(new String[] {"A"}, new int[] {300});
		assertFalse(chain.deserialize(null));
		// A record that does not parse as a table leaves HighScoreScreen on its defaults.
		RecordStorage.saveRecord("XSHS", "1,BOB".getBytes());
		assertEquals("1. STELLA\t1000", rows(new HighScoreScreen())[0]);
	}
}
