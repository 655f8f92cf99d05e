/*
 * Moves a thrown object through the map in fixed-point coordinates as a state machine stepped by
 * update. It falls and drifts until it lands on tile 12 or 13 in the right part of that tile,
 * where it snaps into place, scores and plays its explosion frames. If it instead meets a tile
 * whose lookup entry has bit 0 set, it bounces up and off the screen. update returns false once
 * the object is done, and render draws at the screen position that the last update stored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FallingBomb extends GameObject
{
	private SpriteSheet presentSprite;
	private SpriteSheet boomSprite;
	private SpriteSheet sprite;
	
	private int screenX = -100;
	private int screenY = -100;
	
	private int velocityX;
	private int velocityY;
	
	private int frame;
	
	// 0 = falling, 1 = knocked away, 2 = flying off, 3 = exploding
	public int state;
	
	private int frameTimer;
	
	public FallingBomb(int x, int y)
	{
		super(x, y);
		presentSprite = SpriteSheet.load("/present.bin", 0);
		boomSprite = SpriteSheet.load("/boom.bin", 0);
		velocityX = FixedMath.toFixed(2);
		// Used only once: the first update lifts the object by this amount. After that it falls at
		// a steady 2 px per update, because the branch below resets any speed that is not above 2
		// px.
		velocityY = -275251;
		sprite = presentSprite;
		state = 0;
	}

	public final boolean update(TileMap tileMap)
	{
		// Only the falling state rebuilds the box below, so every other state leaves it at this
		// point.
		bounds.left = bounds.top = bounds.right = bounds.bottom = -10;
		int tile;
		int centreX;
		
		switch (state )
		{
			case 0:
				frame = GameController.canvas.tickCount >> 3 & 1;
				y += velocityY;
				if(velocityY > FixedMath.toFixed(2))
				{
					velocityY += 655;
				} 
				else
				{
					velocityY = FixedMath.toFixed(2);
				}
				x += velocityX;
				if(velocityX > 0)
				{
					// Slows by about 0.1 px per update, so it reaches zero after about 21 updates.
					velocityX -= 6553;
				} else
				{
					velocityX = 0;
				}
				centreX = FixedMath.toInt(x) + (sprite.width >> 1);
				tile = tileMap.getTileAt(centreX, FixedMath.toInt(y) + sprite.height - 10);
				if(tile == 12 && centreX % tileMap.tileWidth >= 6 || 
					tile == 13 && centreX % tileMap.tileWidth <= 10)
				{
					// Snaps to the left edge of the hit tile; tile 13 snaps one tile further left.
					x = FixedMath.toFixed((centreX / tileMap.tileWidth) * tileMap.tileWidth);
					if(tile == 13)
					{
						x -= FixedMath.toFixed(tileMap.tileWidth);
					}
					
					velocityY = velocityX = 0;
					sprite = boomSprite;
					frame = 0;
					frameTimer = 6;
					state = 3;
					GameController.score += 50;

					// The extra 10 points apply only once delivered has reached the target; delivered
					// is raised after the check.
					if(GameController.delivered >= GameController.target)
					{
						GameController.score += 10;
					}
					GameController.delivered++;

					GameController.canvas.playSound(GameController.chimneySound, 1);

				} else
				if((ByteTable.lookup[tile] & 1) != 0)
				{
					velocityY = -FixedMath.toFixed(4);
					velocityX = FixedMath.toFixed(1) + 
						(GameController.canvas.nextRandom() & 15) * 4096;

					GameController.canvas.playSound(GameController.missSound, 1);


					state = 2;
				}
				bounds.left = x + FixedMath.toFixed(sprite.offsetX[frame]);
				bounds.top = y + FixedMath.toFixed(sprite.offsetY[frame]);
				bounds.right = bounds.left + FixedMath.toFixed(sprite.frames[frame].getWidth());
				bounds.bottom = bounds.top + FixedMath.toFixed(sprite.frames[frame].getHeight());
				break;

			case 1:
				velocityY = -FixedMath.toFixed(2);
				velocityX = FixedMath.toFixed(1) + (GameController.canvas.nextRandom() & 15) * 4096;
				state = 2;
				break;

			case 2:
				frame = 0;
				y += velocityY;
				x += velocityX;
				velocityY += 19660;
				if(screenY > GameController.canvas.height)
					return false;
				break;

			case 3:
				// Counting down from 6 with a post-decrement, each frame shows for 7 updates.
				if(frameTimer-- <= 0)
				{
					frame++;
					if(frame >= sprite.frameCount)
					{
						return false;
					}
					frameTimer = 6;
				}
				break;
		}
		screenX = FixedMath.toInt(x - tileMap.getOffsetX());
		screenY = FixedMath.toInt(y - tileMap.getOffsetY());
		return true;
	}

	public final void render(Graphics graphics) {
		sprite.draw(graphics, frame, screenX, screenY);
	}
}
