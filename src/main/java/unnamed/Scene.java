/*
 * A screen that is stepped each frame by update and drawn by paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Scene {
	/**
	 * GameScreen2 returns 1 once its closing curtain covers the screen, otherwise 0.
	 */
	public int update();

	public void paint(Graphics g);
}
