/*
 * Moves the player character in fixed-point world coordinates over a scrolling TileMap, one mode
 * at a time. setState places it and picks the mode. update steps it once per tick and returns 0,
 * or 3 on the tick it crashes, or 4 once it has fallen far below the view; render then draws from
 * the screen position that update stored. A throw spends a present and runs a flash sequence that
 * adds a FallingBomb to the shared world list, while exhaust puffs go to a private effects list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Player
{
	/**
	 * Top limit in world coordinates: posY is never left above 18 px.
	 */
	private static final int minHeight = FixedMath.toFixed(18);
	
	/**
	 * Flash frames, one per 4 updates. flashIndex at the array length draws nothing, and reaching
	 * index 3 spawns the bomb.
	 */
	private static final int FLASH_FRAMES[] = 
	{
		0, 1, 2, 3, 2 
	};
	
	// stella.bin, idle
	private SpriteSheet idleSprite;
	
	// throw.bin, throw
	private SpriteSheet throwSprite;
	
	// fall.bin, free falling
	private SpriteSheet fallSprite;
	
	// flash.bin, throw flash
	private SpriteSheet flashSprite;
	
	// stars.bin, sparkles circling the player
	private SpriteSheet starSprite;
	
	// the active one of idle, throw and fall
	private SpriteSheet currentSprite;
	
	// frame of the active sprite
	private int frameIndex;

	// 0 = waiting, 1 = entering, 2 = player control, 3 = falling after a crash, 5 = leaving to the right
	private int mode;
	
	public int posX;
	public int posY;
	private int screenX;
	private int screenY;
	
	private int velocityY;
	public int velocityX;
	
	private int starX[];
	
	private int starY[];
	
	private int starRadius[];
	
	private int starSpeed[];
	
	private int starAngle[];
	
	private int starFrame[];
	
	private int starTimer[];
	
	/**
	 * Refreshed only in player-control mode, as a 14 by 14 px box around the sprite centre.
	 */
	public Bounds hitBox;
	
	// effects
	private DrawableList effects;
	
	// world
	private DrawableList world;

	private int puffTimer;

	/**
	 * Holds the throw pose for 25 updates and blocks another throw until it reaches zero.
	 */
	private int throwTimer;

	public int sparkleTimer;
	
	public int flashIndex;
	public int flashTimer;

	public Player(DrawableList world)
	{
		this.world = world;
		currentSprite = idleSprite = SpriteSheet.load("/stella.bin", 0);
		throwSprite = SpriteSheet.load("/throw.bin", 0);
		fallSprite = SpriteSheet.load("/fall.bin", 0);
		flashSprite = SpriteSheet.load("/flash.bin", 0);
		flashIndex = FLASH_FRAMES.length;
		
		starX = new int[5];
		starY = new int[5];
		starRadius = new int[5];
		starSpeed = new int[5];
		starAngle = new int[5];
		starTimer = new int[5];
		starFrame = new int[5];
		for(int i = 0; i < 5; i++)
		{
			starX[i] = FixedMath.toFixed(GameController.canvas.nextRandom() % idleSprite.width);
			starY[i] = FixedMath.toFixed(GameController.canvas.nextRandom() % idleSprite.height);
			starAngle[i] = GameController.canvas.nextRandom() & 0xff;
			starSpeed[i] = (GameController.canvas.nextRandom() % 5) + 1;
			if((GameController.canvas.nextRandom() & 1) == 0)
			{
				starSpeed[i] = -starSpeed[i];
			}			
			starRadius[i] = FixedMath.toFixed((GameController.canvas.nextRandom() % 10) + 5);
			starFrame[i] = GameController.canvas.nextRandom() & 1;
			starTimer[i] = (GameController.canvas.nextRandom() & 31) + 100;
		}

		starSprite = SpriteSheet.load("/stars.bin", 0);
		effects = new DrawableList(GameController.canvas);
		hitBox = new Bounds();
		
	}

	/**
	 * Sets posY just clear of the terrain ahead. In up to ten columns from the current one it
	 * finds the bottom-most empty row, and the smallest such row gives posY. posY is then raised
	 * by the sprite height plus one tile and held at minHeight or lower. For example, 16 px tiles
	 * with row 8 give 128 - (height + 16) px.
	 */
	private void clampHeight(TileMap map)
	{
		posY = FixedMath.toFixed(map.tileCountY * map.tileHeight);

		int tileX = FixedMath.toInt(posX) / map.tileWidth;

		if(tileX < 0)
		{
			tileX = 0;
		}

		// highest empty tile over the next columns
		for(int x = tileX; x < tileX + 10 && x < map.tileCountX - 1; x++)
		{

			for(int y = map.tileCountY - 1; y >= 0; y--)
			{

				if(map.tiles[y][x] != 0)
				{
					continue;
				}

				if(FixedMath.toFixed(y * map.tileHeight) < posY)
				{
					posY = FixedMath.toFixed(y * map.tileHeight);
				}

				
				break;
			}

		}

		posY -= FixedMath.toFixed(idleSprite.height + map.tileHeight);

		if(posY < minHeight)
		{
			posY = minHeight;
		}

	}

	/**
	 * Modes 0 and 1 both park the player one sprite width left of the view; only mode 1 also sets
	 * the idle sprite and 200 updates of sparkles. Mode 2 starts at 0.8 px per update, and any
	 * other value is just stored.
	 */
	public final void setState(int newMode, TileMap map)
	{
		switch(newMode)
		{
			// waiting left of the screen
			case 0:
				posX = map.getOffsetX() - FixedMath.toFixed(currentSprite.width);
				clampHeight(map);
				break;

			// entering with sparkles
			case 1:
				posX = map.getOffsetX() - FixedMath.toFixed(currentSprite.width);
				clampHeight(map);
				
				currentSprite = idleSprite;
				frameIndex = 0;
				sparkleTimer = 50 * 4;
				break;

			// player control
			case 2:
				velocityX = 52428;
				break;
		}
		mode = newMode;
	}

	public final int update(TileMap map)
	{
		effects.prune(map);

		// Idle frames 0, 1 and 2 change every 8 ticks. The sprite is reset to idle each update, so
		// the throw and fall poses last only while their branch sets them.
		frameIndex = (GameController.canvas.tickCount >> 3) % 3;
		
		currentSprite = idleSprite;

		int result = 0;
		int centreX;
		switch (mode)
		{
			// 1 = entering
			case 1:
				velocityX = 104857;
				posX += velocityX;
				velocityY = 0;
				break;

			// 2 = player control
			case 2:
				// left
				if((GameController.canvas.prevKeys & 2) != 0)
				{
					// Held keys add 0.2 px per update, up to 1.2 px. With neither key held, speed
					// eases back to zero by 0.1 px per update. The vertical block below works the
					// same way.
					velocityX -= 13107;
					if(velocityX < -78643)
					{
						velocityX = -78643; // max -1.2 px
					}
				} else if((GameController.canvas.prevKeys & 4) != 0) // right
				{
					velocityX += 13107;
					if(velocityX > 78643)
					{
						velocityX = 78643;
					}
				} else if(velocityX < 0)
				{
					velocityX += 6553;
					if(velocityX > 0)
					{
						velocityX = 0;
					}
				} else if(velocityX > 0)
				{
					velocityX -= 6553;
					if(velocityX < 0)
					{
						velocityX = 0;
					}
				}
				// A steady 0.6 px forward drift rides on top of velocityX, and posX stays between
				// the view's left edge and half a screen width into it.
				posX += 39321 + velocityX;
				if(posX < map.getOffsetX())
				{
					posX = map.getOffsetX();
				}
				if(posX > map.getOffsetX() + FixedMath.toFixed(GameController.canvas.width >> 1))
				{
					posX = map.getOffsetX() + FixedMath.toFixed(GameController.canvas.width >> 1);
				}

				// up
				if((GameController.canvas.prevKeys & 8) != 0)
				{
					velocityY -= 13107;
					if(velocityY < -78643)
					{
						velocityY = -78643;
					}
				} else if((GameController.canvas.prevKeys & 0x10) != 0) // down
				{
					velocityY += 13107;
					if(velocityY > 78643)
					{
						velocityY = 78643;
					}
				} else if(velocityY < 0)
				{
					velocityY += 6553;
					if(velocityY > 0)
					{
						velocityY = 0;
					}
				} else if(velocityY > 0)
				{
					velocityY -= 6553;
					if(velocityY < 0)
					{
						velocityY = 0;
					}
				}
				posY += velocityY;
				if(posY < minHeight)
				{
					velocityY = 0;
					posY = minHeight;
				}

				// throw
				if((throwTimer <= 0) && (GameController.canvas.pressedKeys & 0x20) != 0)
				{
					// With no presents, a press only plays a sound; throwTimer stays at zero, so
					// no pose or flash follows.
					if(GameController.presents <= 0)
					{
						GameController.canvas.playSound(GameController.dropReadySound, 1);

					}else{
						GameController.presents--;
						
						throwTimer = (50 / 2);
						
						flashIndex = 0;
						flashTimer = 4;

						GameController.canvas.playSound(GameController.dropSound, 1);
					}
					

					
				}

				if(throwTimer > 0)
				{
					frameIndex = 0;
					currentSprite = throwSprite;
					throwTimer--;
				}
				
				// The hit box and the tile test share the four corners 7 px out from the centre. A
				// corner counts as a hit when its tile's lookup entry has bit 0 set.
				centreX = posX + FixedMath.toFixed(currentSprite.width >> 1);
				int centreY = posY + FixedMath.toFixed(currentSprite.height >> 1);
				hitBox.left = centreX - FixedMath.toFixed(7);
				hitBox.right = centreX + FixedMath.toFixed(7);
				hitBox.top = centreY - FixedMath.toFixed(7);
				hitBox.bottom = centreY + FixedMath.toFixed(7);
				centreX >>= 16;
				centreY >>= 16;

				if(((ByteTable.lookup[map.getTileAt(centreX - 7, centreY - 7)] & 1) != 0 ||
						(ByteTable.lookup[map.getTileAt(centreX + 7, centreY - 7)] & 1) != 0 ||
						(ByteTable.lookup[map.getTileAt(centreX - 7, centreY + 7)] & 1) != 0 ||
						(ByteTable.lookup[map.getTileAt(centreX + 7, centreY + 7)] & 1) != 0) &&
					sparkleTimer <= 0)
				{
					GameController.canvas.playSound(GameController.crashSound, 1);

					// A crash adds 10 presents, capped at 99.
					GameController.presents += 10;
					if(GameController.presents > 99)
					{
						GameController.presents = 99;
					}
					// Mode is set directly rather than through setState, so result 3 comes back on
					// this update only.
					mode = 3;
					result = 3;
				}
				break;

			// 3 = free fall
			case 3:
				currentSprite = fallSprite;
				frameIndex = 0;
				velocityX = 104857;
				posX += velocityX;
				if(velocityY < FixedMath.toFixed(6))
				{
					velocityY += 3932;
				}
				posY += velocityY;
				// screenY is from the previous update, and result 4 is returned on every later
				// update too.
				if(screenY >= GameController.canvas.height * 2)
				{
					result = 4;
				}
				break;

			// 5 = leaving to the right
			case 5:
				velocityX = 117964;
				posX += velocityX;
				break;
		}
		if(flashTimer > 0)
		{
			flashTimer--;
			if(flashTimer == 0)
			{
				// The bomb appears 12 updates after a throw, at the sprite's horizontal centre and
				// 40 px above its bottom. flashTimer is always restarted, so flashIndex keeps
				// climbing past the end, where render skips it.
				flashIndex++;
				if(flashIndex == FLASH_FRAMES.length - 2)
				{
					world.add(new FallingBomb(posX + FixedMath.toFixed(currentSprite.width >> 1), 
						posY + FixedMath.toFixed(currentSprite.height - 40)));
				}
				flashTimer = 4;
			}
		}

		if(sparkleTimer > 0)
		{
			int star = 0;
			
			for(; star < 5; star++)
			{
				
				starAngle[star] += starSpeed[star];
				// Each star's offset is the idle sprite's centre plus its radius times the sine
				// and cosine of its angle.
				starX[star] = FixedMath.toFixed(idleSprite.width >> 1) + FixedMath.mul(starRadius[star], FixedMath.sin(starAngle[star]));
				starY[star] = FixedMath.toFixed(idleSprite.height >> 1) + FixedMath.mul(starRadius[star], FixedMath.cos(starAngle[star]));
				starTimer[star]--;
				
				if(starTimer[star] <= 0)
				{
					starFrame[star] ^= 1;
					starTimer[star] = (GameController.canvas.nextRandom() & 31) + 10;
				}
			}
		}
		
		puffTimer--;
		if(puffTimer <= 0)
		{
			SpriteEffect puff = null;
			// Puffs appear only in the idle or throw pose, 8 px behind posX and 25 px below posY.
			if(currentSprite == idleSprite || currentSprite == throwSprite)
			{
				puff = new SpriteEffect(posX - FixedMath.toFixed(8), posY + FixedMath.toFixed(25), 1, null);
				effects.add(puff);

				puffTimer = (GameController.canvas.nextRandom() % (50 / 3));
			}
		}
		if(sparkleTimer > 0)
		{
			sparkleTimer--;
		}
		screenX = FixedMath.toInt(posX - map.getOffsetX());
		screenY = FixedMath.toInt(posY - map.getOffsetY());
		return result;
	}

	public final void render(Graphics g)
	{
		effects.paintAll(g);
		currentSprite.draw(g, frameIndex, screenX, screenY);
		int i = 0;
		if(sparkleTimer > 0)
		{
			
			int j = 5;
			// Stars thin out over the last 50 updates: at sparkleTimer 30, 5*30/50 = 3 stars draw.
			if(sparkleTimer <= 50)
			{
				j = (5 * sparkleTimer) / 50;
			}
			
			for(; i < j; i++)
			{
				starSprite.draw(g, starFrame[i], screenX + FixedMath.toInt(starX[i]), screenY + FixedMath.toInt(starY[i]));
			}

		}
		
		if(flashIndex < FLASH_FRAMES.length)
		{
			flashSprite.draw(g, FLASH_FRAMES[flashIndex], screenX + 22, screenY + 5);
		}
	}
}
