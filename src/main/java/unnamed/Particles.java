/*
 * Keeps 50 two-pixel particles in fixed-point screen coordinates, placed at random. advance drifts
 * them down with jitter and wraps them sideways, and render draws them in one colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Particles
{

	private int xs[];
	private int ys[];
	private int color;

	public Particles(boolean alwaysOnScreen, int pixelColor)
	{
		xs = new int[50];
		ys = new int[50];
		for(int i = 49; i >= 0; i--)
		{
			xs[i] = FixedMath.toFixed(GameController.canvas.nextRandom() % GameController.canvas.width);
			ys[i] = FixedMath.toFixed(GameController.canvas.nextRandom() % GameController.canvas.height);
			// Without alwaysOnScreen they start one screen height higher and fall in from above.
			if(!alwaysOnScreen)
				ys[i] -= FixedMath.toFixed(GameController.canvas.height);
		}

		color = pixelColor;
	}

	public final void advance(int speedX, boolean canGoOffscreen)
	{
		int random = GameController.canvas.nextRandom();
		int height = FixedMath.toFixed(GameController.canvas.height);
		for(int j = 49; j >= 0; j--)
		{
			xs[j] -= 19660;
			// Each step nets -0.3 or +0.3 px, and XORing j into random varies which particles get
			// the push.
			if((random & 1) == 0)
			{
				xs[j] += 39321;
			}
			random = random ^ j;
			xs[j] += speedX;
			if(xs[j] < 0)
			{
				xs[j] = FixedMath.toFixed(GameController.canvas.width);
			} else
			if(xs[j] > FixedMath.toFixed(GameController.canvas.width))
			{
				xs[j] = 0;
			}
			ys[j] += 72089;
			// Without canGoOffscreen, a particle that passes the bottom is never brought back.
			if(ys[j] > height && canGoOffscreen)
			{
				random = GameController.canvas.nextRandom();
				xs[j] = FixedMath.toFixed(random % GameController.canvas.width);
				ys[j] = 0;
			}
		}

	}

	public final void render(Graphics g)
	{
		g.setColor(color);
		for(int i = 49; i >= 0; i--)
		{
			g.fillRect(FixedMath.toInt(xs[i]), FixedMath.toInt(ys[i]), 2, 2);
		}

	}


}
