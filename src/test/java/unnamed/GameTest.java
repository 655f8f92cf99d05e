/*
 * Plays the game through Driver in one headless MIDlet that all tests share. Each test goes back
 * to the title, starts level 1 and then sets fields of GameController, the player or spawned
 * objects to reach its case quickly, and ticks until a state appears. GameController's fields are
 * static, so a test sets whatever it depends on after the game has started. States are read by
 * number from the running game, so the constants below must match its numbering.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Driver.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** A game from NEW GAME to the ending, and the host pausing it. */
public class GameTest {
	/**
	 * Values of the running game's state field; the title screen uses its own numbering, such as 3
	 * for the main menu.
	 */
	private static final int GET_READY = 2, RUNNING = 3, DYING = 4, NEXT_LEVEL = 5, GAME_OVER = 6, PAUSED = 10, ENDING = 11;

	@BeforeClass
	public static void host() throws Exception {
		start();
	}

	/** A running level 1 with Stella flying high, above roofs and bats. */
	private static GameScreen play() throws Exception {
		title();
		GameScreen game = newGame();
		// Pixel row 18, in 16.16 fixed point, keeps Stella above the roofs, and a sparkleTimer of
		// 0 leaves her unshielded.
		player().posY = FixedMath.toFixed(18);
		player().sparkleTimer = 0;
		return game;
	}

	private static GameObject head(String list) {
		return ((DrawableList) get(scene(), list)).head;
	}

	/** Ticks until an item of that kind has spawned. */
	private static Powerup item(boolean bat) {
		for (int i = 0; i < 1000; i++) {
			for (GameObject o = head("items"); o != null; o = o.nextObject) {
				// Kind 1 is a bat; every other kind is a bonus item.
				if ((((Powerup) o).kind == 1) == bat) {
					return (Powerup) o;
				}
			}
			tick(0);
		}
		throw new AssertionError("no item");
	}

	/** FIRE, then the present once the throw has released it and its drift has ended. */
	private static FallingBomb drop() {
		press(FIRE);
		ticks(40);
		return (FallingBomb) head("bombs");
	}

	/** Flies to the map's right end and waits for the COMPLETE or FAILED banner. */
	private static void flyToTheEnd() {
		until(NEXT_LEVEL, 3000);
		Object[] banner = (Object[]) get(scene(), "spriteContents");
		// spriteContents[0] stays null until the banner has been set, and up to 500 ticks are
		// allowed for it.
		for (int i = 0; banner[0] == null; i++) {
			assertTrue(i < 500);
			tick(0);
		}
	}

	@Test
	public void newGameLoadsLevelOneAndRuns() throws Exception {
		title();
		newGame();
		assertEquals(RUNNING, state());
		assertEquals(0, GameController.level);
		assertEquals(3, GameController.lives);
		// ten chimneys: twenty presents, three to deliver at 30 %
		assertEquals(20, GameController.presents);
		assertEquals(3, GameController.target);
		assertEquals(60, ((TileMap) get(scene(), "levelMap")).tileCountX);
	}

	@Test
	public void crashingIntoABuildingCostsALifeThenGetReady() throws Exception {
		play();
		// Pixel row 192 lies among the buildings, so the crash follows within 200 ticks.
		player().posY = FixedMath.toFixed(192);
		until(DYING, 200);
		assertEquals(2, GameController.lives);
		until(GET_READY, 300);
	}

	@Test
	public void presentsScoreInChimneysBounceOffRoofsAndRunOut() throws Exception {
		play();
		int score = GameController.score;
		FallingBomb present = drop();
		assertEquals(19, GameController.presents);
		// chimney top at row 9 of columns 6 (tile 12) and 7 (tile 13)
		present.x = FixedMath.toFixed(6 * 16 + 2);
		present.y = FixedMath.toFixed(120);
		ticks(15);
		assertEquals(score + 50, GameController.score);
		assertEquals(1, GameController.delivered);
		// State 3 marks a present that landed in a chimney; the roof case below ends in state 2
		// and scores nothing.
		assertEquals(3, present.state);
		present = drop();
		// the roof of column 5, beside the chimney
		present.x = FixedMath.toFixed(5 * 16 + 2);
		present.y = FixedMath.toFixed(130);
		ticks(15);
		assertEquals(2, present.state);
		assertEquals(score + 50, GameController.score);
		// After 100 more ticks the bounced present has left the bombs list.
		ticks(100);
		assertNull(head("bombs"));
		// With no presents left, FIRE throws nothing and the count stays at 0.
		GameController.presents = 0;
		press(FIRE);
		ticks(20);
		assertNull(head("bombs"));
		assertEquals(0, GameController.presents);
	}

	@Test
	public void bonusItemsScoreAndBatsKnockStellaOff() throws Exception {
		play();
		int score = GameController.score;
		Powerup bonus = item(false);
		// Ten pixels ahead of Stella and ten below her makes the boxes overlap within three ticks;
		// the award is 5 plus 10 for each kind above 2, so kind 4 gives 25.
		bonus.x = player().posX + FixedMath.toFixed(10);
		player().posY = bonus.y - FixedMath.toFixed(10);
		ticks(3);
		assertEquals(score + 5 + (bonus.kind - 2) * 10, GameController.score);
		player().posY = FixedMath.toFixed(18);
		Powerup bat = item(true);
		// A sparkleTimer of 1000 keeps the shield up through the three ticks.
		player().sparkleTimer = 1000;
		bat.x = player().posX + FixedMath.toFixed(8);
		player().posY = bat.y - FixedMath.toFixed(10);
		ticks(3);
		// shielded: the bat is gone and no life lost
		assertEquals(RUNNING, state());
		assertEquals(3, GameController.lives);
		// The shielded hit removed the first bat, so the next bat found must be a different one.
		assertTrue(item(true) != bat);
		bat = item(true);
		player().sparkleTimer = 0;
		bat.x = player().posX + FixedMath.toFixed(8);
		player().posY = bat.y - FixedMath.toFixed(10);
		ticks(3);
		assertEquals(DYING, state());
		assertEquals(2, GameController.lives);
	}

	@Test
	public void aPresentThatHitsABatScores25() throws Exception {
		play();
		Powerup bat = item(true);
		int score = GameController.score;
		FallingBomb present = drop();
		// Placing the present on the bat forces the hit: 25 points, the present goes to state 2,
		// and the bat leaves the items list.
		present.x = bat.x;
		present.y = bat.y;
		ticks(3);
		assertEquals(score + 25, GameController.score);
		assertEquals(2, present.state);
		for (GameObject o = head("items"); o != null; o = o.nextObject) {
			assertTrue(o != bat);
		}
	}

	@Test
	public void passingAMultipleOf2004GivesAnExtraLife() throws Exception {
		play();
		// 2000 is below 2004 and 2010 above it, so only the second tick adds a life and puts a 1
		// UP! text effect at the head of effects.
		GameController.score = 2000;
		tick(0);
		assertEquals(3, GameController.lives);
		GameController.score = 2010;
		tick(0);
		assertEquals(4, GameController.lives);
		assertEquals("1 UP!", get(head("effects"), "text"));
	}

	@Test
	public void pauseMenuContinuesOrQuitsAndOpensWhenTheHostPauses() throws Exception {
		play();
		// The soft key opens the pause menu with CONTINUE and QUIT.
		press(SOFT);
		assertEquals(PAUSED, state());
		ScrollMenu menu = (ScrollMenu) get(scene(), "menu");
		assertArrayEquals(new String[] {"CONTINUE", "QUIT"}, labels(menu));
		ticks(10);
		press(FIRE);
		until(RUNNING, 100);
		// pauseApp only sets canvas.paused; the next tick shows the game has opened its pause
		// menu, and startApp then clears the flag while the menu stays open.
		canvas.midlet.pauseApp();
		tick(0);
		assertEquals(PAUSED, state());
		canvas.midlet.startApp();
		assertTrue(!canvas.paused);
		ticks(10);
		press(DOWN);
		press(FIRE);
		untilTitle();
		// 3 here is the title screen's main menu state, not the game's RUNNING.
		assertEquals(3, state());
	}

	@Test
	public void cheatCodesGiveTenLivesAndThePauseMenuExtras() throws Exception {
		title();
		// This key sequence on the title screen unlocks the cheats checked below: ten lives and
		// the SKIP LEVEL entry in the pause menu.
		for (int key : new int[] {STAR, UP, DOWN, DOWN, DOWN, RIGHT, LEFT, UP, STAR, LEFT, LEFT, LEFT, LEFT, RIGHT, UP, DOWN}) {
			press(key);
		}
		newGame();
		assertEquals(10, GameController.lives);
		// Entry 2 is SKIP LEVEL; together, entries 3 and 4 account for the eleventh life and the
		// very long sparkleTimer checked afterwards.
		int[] picks = {3, 4, 2};
		for (int pick : picks) {
			press(SOFT);
			ScrollMenu menu = (ScrollMenu) get(scene(), "menu");
			assertEquals("SKIP LEVEL", labels(menu)[2]);
			while (menu.selected != pick) {
				press(DOWN);
			}
			ticks(10);
			press(FIRE);
			for (int i = 0; state() == PAUSED; i++) {
				assertTrue(i < 100);
				tick(0);
			}
		}
		assertEquals(11, GameController.lives);
		assertTrue(player().sparkleTimer > 1000000);
		assertEquals(NEXT_LEVEL, state());
		assertEquals(GameController.target, GameController.delivered);
	}

	@Test
	public void levelEndCompletesWithTheTargetRaisedOrFailsAndCostsALife() throws Exception {
		play();
		GameController.delivered = GameController.target;
		// Completing the level with targetPercent at 85 raises it to 90, which gives the second
		// level a target of 9 and resets delivered to 0.
		GameController.targetPercent = 85;
		flyToTheEnd();
		press(FIRE);
		until(GET_READY, 300);
		assertEquals(1, GameController.level);
		assertEquals(90, GameController.targetPercent);
		assertEquals(9, GameController.target);
		assertEquals(0, GameController.delivered);
		until(RUNNING, 1000);
		// The second level is flown to its end without deliveries, so it fails: the level stays 1
		// and a life goes.
		player().posY = FixedMath.toFixed(18);
		flyToTheEnd();
		press(FIRE);
		until(GET_READY, 300);
		assertEquals(1, GameController.level);
		assertEquals(2, GameController.lives);
	}

	@Test
	public void losingTheLastLifeIsGameOverAndFireLeavesForTheTitle() throws Exception {
		play();
		// With no lives left, the crash leads to GAME_OVER instead of GET_READY.
		GameController.lives = 0;
		player().posY = FixedMath.toFixed(192);
		until(GAME_OVER, 500);
		ticks(100);
		press(FIRE);
		untilTitle();
		// a score of 0 does not qualify: straight to the table
		assertEquals(6, state());
	}

	@Test
	public void completingLevelNinePlaysTheEndingAndFireLeavesIt() throws Exception {
		play();
		// Level index 8 is the ninth level, and completing it leads to ENDING rather than
		// NEXT_LEVEL.
		GameController.level = 8;
		GameController.delivered = GameController.target;
		flyToTheEnd();
		press(FIRE);
		until(ENDING, 300);
		ticks(100);
		assertNotNull(get(scene(), "endingPicture"));
		press(FIRE);
		untilTitle();
	}
}
