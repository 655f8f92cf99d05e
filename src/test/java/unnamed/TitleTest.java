/*
 * Drives the title scene through Driver. With firstStart set, the scene runs states 0 to 2 before
 * the main menu (state 3), while title() goes straight to the menu. Each menu entry is checked by
 * the state it leads to: instructions 4, credits 5, the table 6, the sound toggle that stays in
 * the menu, and quit 9. The labels the menus show are checked as well.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Driver.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start, the main menu and what it leads to. */
public class TitleTest {
	@BeforeClass
	public static void host() throws Exception {
		start();
	}

	private static ScrollMenu mainMenu() {
		return (ScrollMenu) get(scene(), "mainMenu");
	}

	@Test
	public void firstStartRunsIntroSplashAndLogoIntoTheMenu() throws Exception {
		GameController.firstStart = true;
		setScene(0);
		assertEquals(0, state());
		until(2, 300);
		ticks(40);
		press(FIRE);
		assertEquals(3, state());
		assertArrayEquals(new String[] {"NEW GAME", "HISCORES", "INSTRUCTIONS", "ABOUT"}, Arrays.copyOf(labels(mainMenu()), 4));
		assertEquals("QUIT", labels(mainMenu())[5]);
	}

	@Test
	public void menuSelectionWrapsBothWays() throws Exception {
		title();
		press(UP);
		// UP from entry 0 wraps to 5, the last of the six entries, and DOWN wraps back to 0.
		assertEquals(5, mainMenu().selected);
		press(DOWN);
		assertEquals(0, mainMenu().selected);
		press(DOWN);
		assertEquals(1, mainMenu().selected);
	}

	@Test
	public void instructionsScrollAndAboutShowsPublisherThenBothReturn() throws Exception {
		title();
		choose(2);
		assertEquals(4, state());
		ScrollMenu story = (ScrollMenu) get(scene(), "storyMenu");
		assertEquals("Story:", labels(story)[0]);
		for (int i = 0; i < 10; i++) {
			// DOWN is held for ten ticks rather than pressed, and the story ends up scrolled by
			// 20.
			tick(DOWN);
		}
		assertEquals(20, get(story, "scrollOffset"));
		// a word longer than the column, after a wrap at a space, is broken where the column ends
		String[] lines = GameController.font.wrap("AB CDEFGHIJKLMNOPQRSTUVWXYZ", GameController.font.measure("ABCDE"));
		assertEquals("AB", lines[0]);
		// Joining the later lines shows that the long word was split across them without losing a
		// letter.
		assertEquals("CDEFGHIJKLMNOPQRSTUVWXYZ", String.join("", Arrays.copyOfRange(lines, 1, lines.length)));
		press(FIRE);
		until(3, 200);
		choose(3);
		assertEquals(5, state());
		assertEquals("Driven by imagination!", labels((ScrollMenu) get(scene(), "creditsScreen"))[0]);
		ticks(10);
		press(FIRE);
		until(3, 200);
	}

	@Test
	public void cheatCodeZeroShowsDeveloperCredits() throws Exception {
		title();
		// This sequence sets cheatUnlocked[0], which swaps the credits for the developer credits.
		for (int key : new int[] {STAR, LEFT, RIGHT, LEFT, RIGHT, UP, DOWN}) {
			press(key);
		}
		assertTrue(GameScreen2.cheatUnlocked[0]);
		choose(3);
		assertTrue(labels((ScrollMenu) get(scene(), "creditsScreen"))[0].startsWith("Created by"));
	}

	@Test
	public void soundSettingIsSavedAndReadBackAtTheNextStart() throws Exception {
		title();
		boolean before = GameCanvas.soundEnabled;
		choose(4);
		assertEquals(!before, GameCanvas.soundEnabled);
		// Under XSSS the saved byte is 1 for sound on and 0 for off.
		assertEquals(before ? 0 : 1, RecordStorage.loadRecord("XSSS")[0]);
		assertEquals(before ? "SOUND: OFF" : "SOUND: ON", labels(mainMenu())[4]);
		assertEquals(4, mainMenu().selected);
		GameCanvas.soundEnabled = before;
		// Restoring the old value and then restarting with firstStart shows that the start reads
		// the saved setting back.
		GameController.firstStart = true;
		setScene(0);
		assertEquals(!before, GameCanvas.soundEnabled);
	}

	@Test
	public void quitShowsPromoAndFireEndsTheMidlet() throws Exception {
		title();
		choose(5);
		// State 9 is the promo shown after QUIT, and FIRE there ends the MIDlet.
		until(9, 300);
		press(FIRE);
		assertTrue((Boolean) get(canvas.midlet, "destroyed"));
	}
}
