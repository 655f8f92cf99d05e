package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SkyBackground
{
	// skystrip.bin
	private static Image skyImage;

	public SkyBackground()
	{
		SpriteSheet spritesheet = SpriteSheet.load("/skystrip.bin", 4);
		if(skyImage == null)
		{
			try
			{
				// The strip is a quarter of the screen wide and is drawn four times in render; an
				// exception is ignored, which leaves skyImage null.
				skyImage = Image.createImage(GameController.canvas.width / 4, spritesheet.height);
			}
			catch(Exception exception) { }
		}

		// The strip is redrawn on every construction, even when the image already exists.
		Graphics g = skyImage.getGraphics();
		int x = 0;
		while(x < GameController.canvas.width / 4) 
		{
			// sky 0
			g.drawImage(spritesheet.frames[0], x, 0, Graphics.TOP | Graphics.LEFT);
			// The last tile may run past the strip and is clipped.
			x += spritesheet.width;
		}
	}

	/**
	 * y is where the strip starts: the band above it is filled with a flat colour, and the
	 * ground fills the rest below it.
	 */
	public final void render(Graphics g, int y)
	{
		g.setColor(70, 77, 103);
		g.fillRect(0, 0, GameController.canvas.width, y);
		int x = 0;
		
		for(int k = 0; k < 4; k++)
		{
			g.drawImage(skyImage, x, y, Graphics.TOP | Graphics.LEFT);
			x += skyImage.getWidth();
		}

		// ground
		g.setColor(170, 174, 211);
		y += skyImage.getHeight();
		
		g.fillRect(0, y, GameController.canvas.width, GameController.canvas.height -  y); 
	}
}
