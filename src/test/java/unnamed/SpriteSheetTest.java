/*
 * Loads each named sheet through the shared SpriteSheet cache and checks its frame count against
 * the least the game needs. It then tests GameObject.intersects, how long a SpriteEffect lives,
 * and how BitmapFont measures and wraps text. Driver.start runs first, so the emulator backs Image
 * and GameController.font is set.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The sheets the code names, the world objects' rules and the font's character list. */
public class SpriteSheetTest {
	@BeforeClass
	public static void host() throws Exception {
		Driver.start();
	}

	@Test
	public void everySheetLoadsWithTheFramesItsCallersIndex() {
		String[] names = {"font", "welcome", "olsplash", "xslogo", "footer", "promo", "endingpic", "skystrip", "stella", "throw", "fall",
			"flash", "stars", "present", "boom", "bat", "powerups", "tileset", "background", "liveicon", "presentsicon", "up", "down",
			"get", "ready", "go!", "game", "over", "complete", "failed", "broom", "broomcloud", "explosion"};
		// Each entry is the least frame count for the name at the same position; a sheet may hold
		// more.
		int[] frames = {51, 1, 1, 1, 1, 1, 1, 1, 3, 1, 1, 4, 2, 2, 1, 2, 4, 14, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
		for (int i = 0; i < names.length; i++) {
			SpriteSheet sheet = SpriteSheet.load("/" + names[i] + ".bin", 0);
			assertTrue(names[i], sheet.frameCount >= frames[i]);
		}
		SpriteSheet tiles = SpriteSheet.load("/tileset.bin", 0);
		assertEquals(16, tiles.width);
		int[] pixel = new int[1];
		tiles.frames[0].getRGB(pixel, 0, 1, 0, 0, 1, 1);
		// The alpha byte of the top-left pixel must be 0, so tile 0 draws nothing.
		assertEquals("tile 0 is empty sky", 0, pixel[0] >>> 24);
	}

	private static GameObject box(int left, int top, int right, int bottom) {
		// A kind 0 SpriteEffect loads no sheet, which makes it a light concrete GameObject to
		// carry a box.
		GameObject o = new SpriteEffect(0, 0, 0, "");
		o.bounds.left = left;
		o.bounds.top = top;
		o.bounds.right = right;
		o.bounds.bottom = bottom;
		return o;
	}

	@Test
	public void boxesIntersectOnlyWhenTheyOverlap() {
		GameObject o = box(0, 0, 10, 10);
		assertTrue(o.intersects(box(5, 5, 15, 15).bounds));
		// Boxes that share only the edge x = 10 do not intersect, since every comparison is
		// strict.
		assertFalse(o.intersects(box(10, 0, 20, 10).bounds));
		assertFalse(o.intersects(box(20, 20, 30, 30).bounds));
	}

	@Test
	public void effectsEndAfterTheirFramesOrTheirTime() {
		SpriteEffect explosion = new SpriteEffect(0, 0, 3, null);
		int ticks = 0;
		while (explosion.update(null)) {
			ticks++;
		}
		// Each frame is shown for 4 ticks, so a 3-frame sheet would make update return true 12
		// times.
		assertEquals(4 * SpriteSheet.load("/explosion.bin", 0).frameCount, ticks);
		SpriteEffect points = new SpriteEffect(0, 0, 0, "50");
		for (ticks = 0; points.update(null); ticks++) {
			// Text moves up by 32768, half a pixel, each tick from y 0, so y never goes positive;
			// timer 0 to 39 gives 40 true updates.
			assertTrue(points.y <= 0);
		}
		assertEquals(40, ticks);
	}

	@Test
	public void fontMeasuresAndWrapsOnItsCharacterList() {
		BitmapFont font = GameController.font;
		// glyphs are 5 wide with an offset of 1, a space is 4
		assertEquals(16, font.measure("A B"));
		assertEquals(font.measure("new"), font.measure("NEW"));
		byte[] map = (byte[]) Driver.get(font, "charMap");
		// Letters map from 0 and digits from 26 to 35, with '.' at 36; lower case measures the
		// same as upper case.
		assertArrayEquals(new byte[] {0, 25, 26, 35, 36, 50}, new byte[] {map['A'], map['Z'], map['0'], map['9'], map['.'], map['\005']});
		// At a width of 50, each of the three words goes on its own line.
		assertArrayEquals(new String[] {"NEW", "GAME", "QUIT"}, font.wrap("NEW GAME QUIT", 50));
	}
}
