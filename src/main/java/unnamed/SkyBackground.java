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
		int i = 0;
		while(i < GameController.canvas.width / 4) 
		{
			// sky 0
			g.drawImage(spritesheet.frames[0], i, 0, 20);
			// The last tile may run past the strip and is clipped.
			i += spritesheet.width;
		}
	}

	/**
	 * i is the y where the strip starts: the band above it is filled with a flat colour, and the
	 * ground fills the rest below it.
	 */
	public final void render(Graphics g, int i)
	{
		g.setColor(70, 77, 103);
		g.fillRect(0, 0, GameController.canvas.width, i);
		int j = 0;
		
		for(int k = 0; k < 4; k++)
		{
			g.drawImage(skyImage, j, i, 20);
			j += skyImage.getWidth();
		}

		// ground
		g.setColor(170, 174, 211);
		i += skyImage.getHeight();
		
		g.fillRect(0, i, GameController.canvas.width, GameController.canvas.height -  i); 
	}
}
