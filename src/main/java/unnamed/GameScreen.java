/*
 * Runs one level-based side-scrolling game scene as a state machine. Each update call advances one
 * tick, and paint draws whatever the current state needs. The constructor queues every resource
 * for loading. LOADING waits for it to finish; PLAYING builds the level and opens a wipe into
 * GET_READY, then RUNNING, with DYING, PAUSED, NEXT_LEVEL, GAME_OVER and ENDING branching from
 * there. Camera positions are 16.16 fixed point and ease toward a per-tick goal. Three overlay
 * banner slots slide toward their targets. Lives, score, presents, delivered, target and level
 * live in static GameController fields. Update changes wipeHeight and paint copies it into
 * wipeTarget, so a wipe only finishes once a frame has been painted between updates.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Update returns 1 while the scene should keep running and 0 once it has closed or the ending has
 * been dismissed.
 */
public class GameScreen implements Scene {
	/**
	 * Canvas passed to the constructor. Its screen is cast to GameController to start and poll
	 * loading, and its pressedKeys and paused flags open the pause menu.
	 */
	private GameCanvas canvas;
	/**
	 * Order matters: PAUSED treats index 1 as quit, and index 0 simply resumes.
	 */
	private static final String[] pauseMenuLabels = new String[] {
		"CONTINUE",
		"QUIT"
	};

	/**
	 * The first two entries match the plain pause list, so one handler serves both. Indices 2 to 4
	 * drive the skip, extra life and shield branches in PAUSED.
	 */
	private static final String[] cheatMenuLabels = new String[] {
			"CONTINUE",
			"QUIT",
			"SKIP LEVEL",
			"EXTRA LIVE",
			"SHIELD"
		};
	private Player player;
	/**
	 * Queued for the loader together with messagePaths, sprites first.
	 */
	private static final String[] spritePaths = new String[] {
		"/stella.bin",
		"/throw.bin",
		"/fall.bin",
		"/broom.bin",
		"/flash.bin",
		"/background.bin",
		"/bat.bin",
		"/boom.bin",
		"/broomcloud.bin",
		"/explosion.bin",
		"/flash.bin",
		"/liveicon.bin",
		"/powerups.bin",
		"/present.bin",
		"/skystrip.bin",
		"/tileset.bin"
		
	};
	/**
	 * Banner images. loadSprite rebuilds these names from upper-case words, so "GO!" maps to
	 * "/go!.bin".
	 */
	private static final String[] messagePaths = new String[] {
		"/complete.bin",
		"/failed.bin",
		"/game.bin",
		"/get.bin",
		"/go!.bin",
		"/over.bin",
		"/presentsicon.bin",
		"/ready.bin"
	};
	/**
	 * Sets up persistent scene objects, queues all resources and leaves the scene in LOADING.
	 * Level data itself is built later in the PLAYING branch.
	 */
	public GameScreen(GameCanvas aCanvas) {
		canvas = aCanvas;
		// Makes the first PLAYING pass build the level map, unless GameController.level is also
		// -1.
		lastLevel = -1;
		
		
		sky = new SkyBackground();
		bombs = new DrawableList(GameController.canvas);
		items = new DrawableList(canvas);
		effects = new DrawableList(canvas);
		
		whiteParticles = new Particles(true, 0xFFFFFF);
		whiteParticles.advance(0, true);
		grayParticles = new Particles(true, 0xC8C8C8);
		grayParticles.advance(0, true);
		// The backdrop wraps on the first axis only, so the half-speed parallax scroll never runs
		// off its edge. The level map later turns wrapping off entirely.
		backdropMap = new TileMap("/background0.map", "/background.bin", GameController.canvas.width, GameController.canvas.height);
		backdropMap.setWrapping(true, false);
		// The player shares the bombs list, so bombs it adds are the ones update tests against
		// items.
		player = new Player(bombs);
		liveIcon = SpriteSheet.load("/liveicon.bin", 0);
		presentIcon = SpriteSheet.load("/presentsicon.bin", 0);
		// Centres the icon, for example a 176-pixel canvas and a 40-pixel icon give 88 - 20 = 68.
		presentIconX = (GameController.canvas.width >> 1) - (presentIcon.width >> 1);
		iconY = 2;
		
		// Three banner slots. Slots 0 and 1 hold two-part messages such as GET and READY, and slot
		// 2 holds GO!. spriteContents holds a SpriteSheet or a String, and paint draws either.
		spriteX = new int[3];
		spriteY = new int[3];
		spriteTargetX = new int[3];
		spriteTargetY = new int[3];
		spriteWidths = new int[3];
		spriteHeights = new int[3];
		spriteContents = new Object[3];
		GameController.gameEnded = false;
		lastScoreForBonus = 0;
		
		// Joins both path lists into one array for a single loader call.
		String[] paths = new String[spritePaths.length + messagePaths.length];
		int i = 0;
		for (int j = 0; j < spritePaths.length; j++) {
			paths[i++] = spritePaths[j];
		}
		for (int j = 0; j < messagePaths.length; j++) {
			paths[i++] = messagePaths[j];
		}
		((GameController) canvas.screen).startLoading(paths);
		
		state = LOADING;
		// Start of the two-second minimum loading screen checked in update.
		startTime = System.currentTimeMillis();
		canvas.resetTimer();
	}
	
	/**
	 * Builds the resource name from the word, so "COMPLETE" becomes "/complete.bin". Size is
	 * stored in fixed point so it can be subtracted directly from fixed-point positions.
	 */
	private void loadSprite(String aPath, int theIndex) {
		SpriteSheet aSheet = SpriteSheet.load("/" + aPath.toLowerCase() + ".bin", 0);
		spriteWidths[theIndex] = FixedMath.toFixed(aSheet.width);
		spriteHeights[theIndex] = FixedMath.toFixed(aSheet.height);
		spriteContents[theIndex] = aSheet;
	}
	
	/**
	 * Slides GET in from one width past the left edge and READY in from the right edge, both aimed
	 * at the horizontal centre. GET sits just above the middle line and READY 2 pixels below it.
	 * Slot 2 is cleared, and the last-value caches are set to -1 so paint rebuilds every HUD
	 * string.
	 */
	private void setupGetReady() {
		loadSprite("GET", 0);
		spriteX[0] = -spriteWidths[0];
		spriteY[0] = FixedMath.toFixed(GameController.canvas.height >> 1) - spriteHeights[0];
		spriteTargetX[0] = FixedMath.toFixed(GameController.canvas.width >> 1) - (spriteWidths[0] >> 1);
		spriteTargetY[0] = spriteY[0];
		loadSprite("READY", 1);
		spriteX[1] = FixedMath.toFixed(GameController.canvas.width);
		spriteY[1] = FixedMath.toFixed(GameController.canvas.height >> 1) + 2;
		spriteTargetX[1] = FixedMath.toFixed(GameController.canvas.width >> 1) - (spriteWidths[1] >> 1);
		spriteTargetY[1] = spriteY[1];
		spriteContents[2] = null;
		player.setState(1, levelMap);
		GameController.canvas.playSound(GameController.levelStartJingle, 1);
		
		lastLives = -1;
		lastScore = -1;
		lastDelivered = -1;
		lastPresents = -1;
		lastLevelShown = -1;
		
		state = GET_READY;
	}
	
	/**
	 * Same two-banner layout as setupGetReady, using the GAME and OVER images. Slot 2 is left
	 * untouched. The GAME_OVER state waits for the banners to settle before accepting a key.
	 */
	private void setupGameOver() {
		loadSprite("GAME", 0);
		spriteX[0] = -spriteWidths[0];
		spriteY[0] = FixedMath.toFixed(GameController.canvas.height >> 1) - spriteHeights[0];
		spriteTargetX[0] = FixedMath.toFixed(GameController.canvas.width >> 1) - (spriteWidths[0] >> 1);
		spriteTargetY[0] = spriteY[0];
		loadSprite("OVER", 1);
		spriteX[1] = FixedMath.toFixed(GameController.canvas.width);
		spriteY[1] = FixedMath.toFixed(GameController.canvas.height >> 1) + 2;
		spriteTargetX[1] = FixedMath.toFixed(GameController.canvas.width >> 1) - (spriteWidths[1] >> 1);
		spriteTargetY[1] = spriteY[1];
		GameController.canvas.playSound(GameController.gameOverJingle, 1);
		
		state = GAME_OVER;
	}
	
	private static final int PLAYING = 1;
	private static final int GET_READY = 2;
	private static final int RUNNING = 3;
	private static final int DYING = 4;
	private static final int NEXT_LEVEL = 5;
	private static final int GAME_OVER = 6;
	private static final int SETTING_UP = 7;
	private static final int CLOSING = 8;
	private static final int CLOSED = 9;
	private static final int PAUSED = 10;
	private static final int ENDING = 11;
	/**
	 * LOADING is declared last but is the state the constructor starts in.
	 */
	private static final int LOADING = 0;
	
	private TileMap levelMap;
	
	private SkyBackground sky;
	
	/**
	 * Set by a key press in ENDING, after which the wipe closes and update returns 0.
	 */
	private boolean endingDismissed = false;
	
	private long startTime;
	
	/**
	 * The loading screen is cleared and labelled once. Later frames only draw over the progress
	 * bar.
	 */
	private boolean loadingDrawn = false;
	
	private int lastProgress = -1;
	
	private TileMap backdropMap;
	
	private DrawableList bombs;
	private DrawableList effects;
	private Particles grayParticles, whiteParticles;
	/**
	 * Camera position in 16.16 fixed point. Each tick it eases toward newScrollX and newScrollY
	 * and is then clamped to the level bounds.
	 */
	private int scrollX, scrollY;
	/**
	 * In RUNNING this grows by 0.6 pixels per tick and becomes the camera's horizontal goal.
	 */
	private int scrollTargetX;
	/**
	 * Camera x from the previous tick. The difference from it drives particle drift.
	 */
	private int lastScrollX;
	/**
	 * True only when both axes reached their goal this tick.
	 */
	private boolean scrolled;
	/**
	 * Extra camera push while DYING. It starts at 39321 (0.6 pixels) and drops by 655 per tick, so
	 * it fades out in about 60 ticks.
	 */
	private int hitTimer;
	/**
	 * Height of the black bars at the top and bottom. wipeTarget is the height last painted, and
	 * half the canvas height means fully closed.
	 */
	private int wipeHeight, wipeTarget;
	/**
	 * State entered once a wipe completes. While it is CLOSED, the player update is skipped.
	 */
	private int nextState;
	private int[] spriteX, spriteY, spriteTargetX, spriteTargetY, spriteWidths, spriteHeights;
	private Object[] spriteContents;
	
	/**
	 * True when no occupied banner slot moved this tick. Banners and key prompts wait on it.
	 */
	private boolean allSettled;
	private int endingY;
	private String[] endingLines;
	private int[] endingLineX;
	private int endingTextHeight;
	private int endingTextY;
	private int endingScrollLimit;
	private int endingScrollY;
	
	private int lastLevel;
	
	private int state;
	private int horizon;
	
	private boolean reachedEnd;
	
	/**
	 * Each event row holds x and y in fixed point and a powerup kind. eventIndex is the next row
	 * not yet spawned.
	 */
	private int sceneEventCount;
	private int[][] sceneEvents;
	private int eventIndex;
	
	private DrawableList items;
	
	private SpriteSheet presentIcon;
	private int presentIconX, iconY;
	private SpriteSheet liveIcon;
	
	/**
	 * Count of tile-12 cells in the current level.
	 */
	private int chimneyCount;
	
	public static Font gameFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	
	/**
	 * Non-null only while PAUSED.
	 */
	private ScrollMenu menu;
	
	/**
	 * One game tick. The state switch sets the camera goal and handles transitions, and some
	 * states return early. The shared tail then handles bomb hits, the player, camera easing and
	 * clamping, event spawning, parallax, the score bonus and banner easing.
	 */
	public final int update() {
		int newScrollX = scrollX, newScrollY = scrollY;
		switch (state) {
		case LOADING:
			// Waits until the loader clears its flag and at least 2000 ms have passed. It then
			// switches to PLAYING and recurses, so level set-up happens in the same tick.
			if (!((GameController) canvas.screen).loading) {
				if (System.currentTimeMillis() - startTime > 2000L) {
					state = PLAYING;
					update();
					GameController.canvas.resetTimer();
				}
			}
			return 1;
		case PLAYING:
			// Level data is rebuilt only when the level number differs from lastLevel.
			if (lastLevel != GameController.level) {
				// Level file names are built from level + 1. For example, level 0 loads
				// "/level010.map" for tiles and "/level011.map" for events.
				levelMap = new TileMap("/level0" + (GameController.level + 1) + "0.map", "/tileset.bin", GameController.canvas.width, GameController.canvas.height);
				levelMap.setWrapping(false, false);
				chimneyCount = 0;
				
				GameController.delivered = 0;
				// Every tile of value 12 is a chimney. The present count and the delivery target
				// below both come from this count.
				for (int j = levelMap.tileCountY - 1; j >= 0; j--) {
					for (int i = levelMap.tileCountX - 1; i >= 0; i--) {
						switch (levelMap.tiles[j][i]) {
						case 12:
							chimneyCount++;
							break;
						}
					}
				}
				// Two presents per chimney, for example 40 chimneys give 80.
				GameController.presents = chimneyCount * 2;
				// Delivery target as a percentage of the chimneys. For example, 40 chimneys with
				// targetPercent 50 gives 20, and the level counts as complete once delivered
				// reaches it.
				GameController.target = (GameController.targetPercent * chimneyCount) / 100;
				
				InputStream in = getClass().getResourceAsStream("/level0" + (GameController.level + 1) + "1.map");
				
				try {
					// The count is little-endian, low byte first. Bytes 3 and 1 give 3 + 256 =
					// 259.
					sceneEventCount = (in.read() + (in.read() * 256));
					sceneEvents = new int[sceneEventCount][3];
					
					for (int j = 0; j < sceneEventCount; j++) {
						// Coordinates are stored in 8-pixel units, so a stored 10 becomes 80
						// pixels before conversion to fixed point.
						sceneEvents[j][0] = FixedMath.toFixed((in.read() + (in.read() * 256)) * 8);
						sceneEvents[j][1] = FixedMath.toFixed((in.read() + (in.read() * 256)) * 8);
						sceneEvents[j][2] = in.read();
					}
					in.close();
				} catch (Exception e) {
					//No event stream for this level
					sceneEventCount = 0;
				}
			}
			// Resets the camera and lastScrollX to zero so the first particle delta is zero.
			levelMap.setOffset(0, scrollX = newScrollX = scrollY = lastScrollX = 0);

			eventIndex = 0;
			// Drops all items from the previous attempt. With eventIndex at 0 they respawn from
			// the start of the level.
			items.head = null;
			reachedEnd = false;
			
			
			// Starts fully closed, with each bar at half the screen height.
			wipeHeight = wipeTarget = GameController.canvas.height >> 1;
			state = SETTING_UP;
			player.setState(0, levelMap);
			// Camera starts 15% of the screen height above the player, for example 31 pixels on a
			// 208-pixel screen.
			scrollY = player.posY - FixedMath.toFixed((GameController.canvas.height * 15) / 100);
			newScrollY = scrollY;
			// setupGetReady sets state to GET_READY. The state is forced back to SETTING_UP below
			// so the wipe opens first and GET_READY follows through nextState.
			setupGetReady();
			wipeHeight = GameController.canvas.height >> 1;
			wipeTarget = GameController.canvas.height >> 1;
			nextState = GET_READY;
			
			GameController.canvas.resetTimer();
			state = SETTING_UP;
			break;
		case SETTING_UP:
			// Opens the wipe 4 pixels per tick. The switch happens only after paint has recorded a
			// height of zero or less.
			if (wipeTarget > 0) {
				wipeHeight -= 4;
			} else {
				state = nextState;
			}
			break;
		case GET_READY:
			// 0.3 in 16.16 fixed point
			scrollX += 19660;
			newScrollX = scrollX;
			newScrollY = player.posY - FixedMath.toFixed((GameController.canvas.height * 15) / 100);
			// Compares whole pixels. The intro pan ends once the camera has reached 15% of the
			// screen width left of the player.
			if ((scrollX >> 16) <= (player.posX - FixedMath.toFixed((GameController.canvas.width * 15) / 100) >> 16)) {
				// Sends GET off the top and READY off the bottom, and brings GO! in from the left
				// in slot 2.
				spriteTargetY[0] = FixedMath.toFixed(-gameFont.getHeight() - 20);
				spriteTargetY[1] = FixedMath.toFixed(GameController.canvas.height + 20);
				
				loadSprite("GO!", 2);
				spriteX[2] = -spriteWidths[2];
				spriteY[2] = FixedMath.toFixed(GameController.canvas.height >> 1) - spriteHeights[2];
				spriteTargetX[2] = FixedMath.toFixed(GameController.canvas.width >> 1) - (spriteWidths[2] >> 1);
				spriteTargetY[2] = spriteY[2];
				
				state = RUNNING;
				scrollTargetX = player.posX - FixedMath.toFixed((GameController.canvas.width * 15) / 100);
				player.setState(2, levelMap);
			}
			break;
		case RUNNING:
			// Chooses the longer cheatMenuLabels list when GameController.cheatMenu is set, otherwise
			// the two-entry list. Menu indices 2 to 4 can only be picked from the longer list.
			if ((canvas.pressedKeys & 0x300) != 0 || canvas.paused) {
				if (GameController.cheatMenu) {
					menu = new ScrollMenu(0, GameController.canvas.height * 20 / 100, GameController.canvas.width, GameController.canvas.height * 60 / 100, cheatMenuLabels, true);
				} else {
					menu = new ScrollMenu(0, GameController.canvas.height * 20 / 100, GameController.canvas.width, GameController.canvas.height * 60 / 100, pauseMenuLabels, true);
				}
				
				state = PAUSED;
			}
			// Once all banners have settled, GO! is sent far right. The settle loop then frees its
			// slot.
			if (spriteContents[2] != null) {
				if (allSettled) {
					spriteTargetX[2] = FixedMath.toFixed(GameController.canvas.width * 2);
				}
			}
			// 0.6 in 16.16 fixed point
			scrollTargetX += 39321;
			newScrollX = scrollTargetX;
			newScrollY = player.posY - FixedMath.toFixed((GameController.canvas.height * 15) / 100);
			// Checks the player's hit box against spawned items.
			Powerup aPowerup = (Powerup)items.find(player.hitBox);
			if (aPowerup != null) {
				// Kind 1 hurts the player unless sparkleTimer is positive. A hit costs a life,
				// adds 10 presents capped at 99, shows effect 2 and enters DYING.
				if (aPowerup.kind == 1) {
					if (player.sparkleTimer <= 0) {
						GameController.lives--;
						GameController.presents += 10;
						if (GameController.presents > 99) {
							GameController.presents = 99;
						}
						spriteContents[2] = null;
						hitTimer = 39321;
						player.setState(3, levelMap);
						effects.add(new SpriteEffect(player.posX, player.posY, 2, null));
						GameController.canvas.playSound(GameController.crashSound, 1);
						state = DYING;
					}
				} else {
					GameController.canvas.playSound(GameController.bonusSound, 1);
					// Score from kind, for example kind 2 gives 5, kind 3 gives 15 and kind 4
					// gives 25.
					int aValue = 5 + (aPowerup.kind - 2) * 10;
					effects.add(new SpriteEffect(aPowerup.x, aPowerup.y, 0, aValue + ""));
					GameController.score += aValue;
				}
				// The item is removed even when a sparkling player ignored it.
				items.remove(aPowerup);
			}
			// reachedEnd comes from the previous tick's right-edge clamp.
			if (reachedEnd) {
				spriteContents[0] = null;
				state = NEXT_LEVEL;
				player.setState(5, levelMap);
			}
			break;
		case PAUSED:
			// The menu keeps animating until it settles. Any selection not listed below just
			// resumes RUNNING.
			menu.update();
			if (menu.isSettled()) {
				state = RUNNING;
				// Index 1 closes the screen. Index 2 sets delivered to the target so the level is
				// judged complete. Index 3 adds a life. Index 4 sets sparkleTimer very high so
				// kind 1 items are ignored.
				if (menu.selected == 1) {
					// Closes the wipe, after which CLOSED makes update return 0.
					wipeHeight = wipeTarget = 0;
					nextState = CLOSED;
					state = CLOSING;
				} else if (menu.selected == 2) {
					for (int j = 0; j < 3; j++) {
						spriteContents[j] = null;
					}
					GameController.delivered = GameController.target;
					state = NEXT_LEVEL;
					player.setState(5, levelMap);
				} else if (menu.selected == 3) {
					GameController.lives++;
				} else if (menu.selected == 4) {
					player.sparkleTimer = 1073741823;
				}
				menu = null;
			}
			break;
		case DYING:
			// The camera goal runs ahead by hitTimer, so the view keeps drifting after a crash and
			// slows to a stop.
			newScrollX += hitTimer;
			if (hitTimer > 0) {
				hitTimer -= 655;
			} else {
				hitTimer = 0;
			}
			break;
		case NEXT_LEVEL:
			// Player's on-screen x. The result screen waits until the player has left the right
			// edge.
			int playerX = FixedMath.toInt(player.posX - levelMap.getOffsetX());
			if (playerX > GameController.canvas.width) {
				// Slot 0 was emptied on entering NEXT_LEVEL, so the banner is chosen and loaded
				// only once.
				if (spriteContents[0] == null) {
					spriteContents[2] = null;
					if (GameController.delivered >= GameController.target) {
						loadSprite("COMPLETE", 0);
						GameController.canvas.playSound(GameController.levelCompleteJingle, 1);
					} else {
						GameController.canvas.playSound(GameController.levelFailJingle, 1);
						loadSprite("FAILED", 0);
					}
					spriteX[0] = -spriteWidths[0];
					spriteY[0] = FixedMath.toFixed(GameController.canvas.height >> 1) - spriteHeights[0];
					spriteTargetX[0] = FixedMath.toFixed(GameController.canvas.width >> 1) - (spriteWidths[0] >> 1);
					spriteTargetY[0] = spriteY[0];
				}
				if ((GameController.canvas.pressedKeys & 0x20) != 0) {
					if (GameController.delivered >= GameController.target) {
						GameController.level++;
						// The target percentage rises 10 per cleared level and caps at 90, for
						// example 50 becomes 60.
						GameController.targetPercent += 10;
						if (GameController.targetPercent > 90) {
							GameController.targetPercent = 90;
						}
						wipeHeight = 0;
						wipeTarget = 0;
						// Level 9 ends the game, matching the "/9" total shown in the HUD.
						if (GameController.level >= 9) {
							nextState = ENDING;
						} else {
							nextState = PLAYING;
						}
						state = CLOSING;
					} else {
						// A failed level costs a life. Dropping below zero goes to game over, and
						// otherwise the same level replays.
						GameController.lives--;
						if (GameController.lives < 0) {
							setupGameOver();
						} else {
							wipeHeight = 0;
							wipeTarget = 0;
							nextState = PLAYING;
							state = CLOSING;
						}
					}
				}
			}
			break;
		case GAME_OVER:
			// The key is only accepted after the GAME and OVER banners have stopped moving.
			if (allSettled) {
				if ((GameController.canvas.pressedKeys & 0x20) != 0) {
					GameController.gameEnded = true;
					wipeHeight = 0;
					wipeTarget = 0;
					nextState = CLOSED;
					state = CLOSING;
				}
			}
			break;
		case CLOSING:
			// Closes the wipe 3 pixels per tick. Once the painted height reaches half the screen,
			// it resets the timer and enters nextState.
			if (wipeTarget < GameController.canvas.height >> 1) {
				wipeHeight += 3;
				break;
			}
			GameController.canvas.resetTimer();
			state = nextState;
			break;
		case CLOSED:
			return 0;
		case ENDING:
			// The first ENDING tick loads the picture, wraps the text to 95% of the width and lays
			// it out. It then returns without animating.
			if (endingPicture == null) {
				endingPicture = SpriteSheet.load("/endingpic.bin", 0);
				endingY = GameController.canvas.height * 10 / 100;
				scrollX = 0;
				endingLines = GameController.font.wrap(
						"\"Well done! You've helped to bring joy to many by " +
						"helping an old fella deliver all those presents in time.\n\n" +
						"The children will be laughing and smiling and it's all down to you. " +
						"Good work! If you ever decide to give up battling dragons " +
						"I've got a job for you! Give me a call in a years time.\n" +
						"Thank you Stella!\"\n\n" +
						"Signed: your friend, Santa Claus\n\n\n\n\n" +
						"Credits:\n\n" +
						"Xmas Skies is a Northwind Studio game.\n\n" +
						"Created by Alex Rivers and Sam Holt.\n\n" +
						"Sounds created by Jamie Brook.\n\n" +
						"Thanks to Tom, Lena and Piet for their input " +
						"and all at Northwind Studio for testing and helping " +
						"release this game.\n\n\n" +
						"We wish you a merry Christmas and a happy new year!\n"
						, GameController.canvas.width * 19 / 20);
				
				endingLineX = new int[endingLines.length];
				for (int i = 0; i < endingLineX.length; i++) {
					// Centres each wrapped line on its own measured width.
					endingLineX[i] = (GameController.canvas.width >> 1) - (GameController.font.measure(endingLines[i]) >> 1);
				}
				endingTextHeight = endingLines.length * GameController.font.getLineHeight();
				endingTextY = endingY + endingPicture.height + 5;
				// Text starts 5 pixels above the bottom and scrolls up. endingScrollLimit is the
				// height of the visible text window.
				endingScrollY = GameController.canvas.height - 5;
				endingScrollLimit = endingScrollY - endingTextY;
				
				GameController.canvas.resetTimer();
				return 1;
			}
			// Scrolls one pixel every third tick until the last line has passed the top of the
			// text window.
			if (GameController.canvas.tickCount % 3 == 0) {
				if (endingScrollY > endingTextY - endingTextHeight) {
					endingScrollY--;
				}
			}
			whiteParticles.advance(0, true);
			// 0.2 in 16.16 fixed point
			scrollX -= 13107;
			// The backdrop drifts 0.2 pixels per tick behind the picture at a fixed vertical
			// offset.
			backdropMap.setOffset(scrollX, -FixedMath.toFixed((GameController.canvas.height >> 1) - 8));
			// The wipe opens 2 pixels per tick, then a key press dismisses the scene. The wipe
			// closes 3 pixels per tick, and update returns 0 once it is fully shut.
			if (!endingDismissed) {
				if (wipeTarget > 0) {
					wipeHeight -= 2;
				} else if ((GameController.canvas.pressedKeys & 0x20) != 0) {
					endingDismissed = true;
				}
			} else {
				wipeHeight += 3;
				if (wipeTarget >= GameController.canvas.height >> 1) {
					GameController.gameEnded = true;
					return 0;
				}
			}
			return 1;
		}
		// Bomb-versus-item checks run only while the level is active or being left.
		if (state == RUNNING || state == NEXT_LEVEL) {
			bombs.mark();
			GameObject aBomb;
			GameObject aPowerup;
			// Only the first bomb that hits an enemy is handled per tick
			while ((aBomb = bombs.next()) != null) {
				aPowerup = items.find(aBomb.bounds);
				if (aPowerup != null) {
					if (((Powerup)aPowerup).kind == 1) {
						effects.add(new SpriteEffect(aPowerup.x, aPowerup.y, 3, null));
						((FallingBomb)aBomb).state = 1;
						items.remove(aPowerup);
						int aValue = 25;
						effects.add(new SpriteEffect(aPowerup.x, aPowerup.y, 0, aValue + ""));
						GameController.score += aValue;
						GameController.canvas.playSound(GameController.hitBaddySound, 1);
						break;
					}
				}
			}
			

		}
		// Skipped while paused or while closing toward CLOSED.
		if (state != PAUSED && nextState != CLOSED) {
			// Result 3 is a crash, the same outcome as touching a kind 1 item. Result 4 either
			// restarts with GET READY or, with no lives left while DYING, shows game over.
			switch (player.update(levelMap)) {
			case 3:
				spriteContents[2] = null;
				hitTimer = 39321;
				effects.add(new SpriteEffect(player.posX, player.posY, 2, null));
				GameController.lives--;
				state = DYING;
				break;
			case 4:
				if (GameController.lives < 0) {
					if (state == DYING) {
						setupGameOver();
					}
				} else {
					setupGetReady();
				}
				break;
			}
			bombs.prune(levelMap);
			effects.prune(levelMap);
			items.prune(levelMap);
			// Parallax: white particles move by twice the camera delta and gray ones by the delta
			// itself.
			int scrollDelta = scrollX - lastScrollX;
			lastScrollX = scrollX;
			whiteParticles.advance(-(scrollDelta * 2), true);
			grayParticles.advance(-scrollDelta, true);
		}
		scrolled = true;
		// Moves 1/8 of the remaining distance each tick and snaps within 2 pixels. At 80 pixels
		// away the camera moves 10.
		int scrollDeltaX = scrollX - newScrollX;
		scrollX -= scrollDeltaX >> 3;
		if ((scrollDeltaX > 0 ? scrollDeltaX : -scrollDeltaX) < FixedMath.toFixed(2)) {
			scrollX = newScrollX;
		} else {
			scrolled = false;
		}
		int scrollDeltaY = scrollY - newScrollY;
		scrollY -= scrollDeltaY >> 3;
		if ((scrollDeltaY > 0 ? scrollDeltaY : -scrollDeltaY) < FixedMath.toFixed(2)) {
			scrollY = newScrollY;
		} else {
			scrolled = false;
		}
		reachedEnd = false;
		if (scrollX < 0) {
			scrollX = 0;
		} else if (scrollX > FixedMath.toFixed((levelMap.tileCountX * levelMap.tileWidth) - levelMap.viewWidth)) {
			reachedEnd = true;
			scrollX = FixedMath.toFixed((levelMap.tileCountX * levelMap.tileWidth) - levelMap.viewWidth);
		}
		if (scrollY < 0) {
			scrollY = 0;
		} else if (scrollY > FixedMath.toFixed((levelMap.tileCountY * levelMap.tileHeight) - levelMap.viewHeight)) {
			scrollY = FixedMath.toFixed((levelMap.tileCountY * levelMap.tileHeight) - levelMap.viewHeight);
		}
		// Spawns every event whose x is left of the view's right edge. The loop stops at the first
		// one that is not, so rows are taken in stored order.
		while (eventIndex < sceneEventCount) {
			if (scrollX + FixedMath.toFixed(GameController.canvas.width) > sceneEvents[eventIndex][0]) {
				items.add(new Powerup(sceneEvents[eventIndex][0], sceneEvents[eventIndex][1], sceneEvents[eventIndex][2]));
				eventIndex++;
			} else {
				break;
			}
		}
		// The sky horizon moves at a quarter of the vertical scroll from 30% down the screen. A
		// 208-pixel screen with scrollY at 40 pixels gives -10 + 62 = 52.
		horizon = -FixedMath.toInt(scrollY >> 2) + ((GameController.canvas.height * 30) / 100);
		levelMap.setOffset(scrollX, scrollY);
		levelMap.updateAnimations();
		// Backdrop scrolls at half speed and is shifted to sit 60% down the screen.
		backdropMap.setOffset(scrollX >> 1, (scrollY >> 1) - FixedMath.toFixed((GameController.canvas.height * 60) / 100));
		backdropMap.updateAnimations();
		if (lastScoreForBonus != GameController.score) {
			// Extra life each time the score passes a multiple of 2004
			if (lastScoreForBonus / 2004 != GameController.score / 2004) {
				// The bonus popup appears at the centre of the player's hit box.
				int iconX = player.hitBox.left + player.hitBox.right >> 1;
				int iconY = player.hitBox.top + player.hitBox.bottom >> 1;
				effects.add(new SpriteEffect(iconX, iconY, 0, "1 UP!"));
				GameController.canvas.playSound(GameController.bonusSound, 3);
				GameController.lives++;
			}
			lastScoreForBonus = GameController.score;
		}
		// Eases each overlay sprite 1/16 of the way per tick: spriteX toward spriteTargetX, and
		// spriteY toward spriteTargetY. They are drawn at (spriteX, spriteY).
		// allSettled is true only when no live sprite is still moving.
		allSettled = true;
		for (int j = 0; j < 3; j++) {
			if (spriteContents[j] != null) {
				boolean settled = true;
				int delta = spriteX[j] - spriteTargetX[j];
				spriteX[j] -= delta >> 4;
				if ((delta > 0 ? delta : -delta) < FixedMath.toFixed(2)) {
					spriteX[j] = spriteTargetX[j];
				} else {
					settled = false;
				}
				delta = spriteY[j] - spriteTargetY[j];
				spriteY[j] -= delta >> 4;
				if ((delta > 0 ? delta : -delta) < FixedMath.toFixed(2)) {
					spriteY[j] = spriteTargetY[j];
				} else {
					settled = false;
				}
				// A settled banner lying wholly outside the screen frees its slot.
				if (settled) {
					if (spriteX[j] >= FixedMath.toFixed(GameController.canvas.width) ||
							spriteX[j] <= -spriteWidths[j] ||
							spriteY[j] >= FixedMath.toFixed(GameController.canvas.height) ||
							spriteY[j] <= -spriteHeights[j]) {
						spriteContents[j] = null;
					}
				} else {
					allSettled = false;
				}
			}
		}
		return 1;
	}
	
	/**
	 * Draws a String banner slot with gameFont in a fixed colour, anchored top-left.
	 */
	private void drawText(Graphics aGraphics, String aString, int x, int y) {
		aGraphics.setFont(gameFont);
		aGraphics.setColor(0xFC, 0xCE, 0x04);
		aGraphics.drawString(aString, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	private SpriteSheet endingPicture;
	
	/**
	 * Draws the loading screen, the in-level scene with HUD and optional menu, or the ending view,
	 * then the wipe bars on top.
	 */
	public final void paint(Graphics aGraphics) {
		if (state == LOADING) {
			if (!loadingDrawn) {
				aGraphics.setColor(0);
				aGraphics.fillRect(0, 0, GameController.canvas.width, GameController.canvas.height);
				GameController.font.drawString(aGraphics, "LOADING...", GameController.canvas.width / 2 - GameController.font.measure("LOADING...") / 2, GameController.canvas.height / 2 - GameController.font.getLineHeight());
				loadingDrawn = true;
			}
			// Redraws the bar only when progress changes, relying on earlier pixels staying on
			// screen. On a 176-pixel screen the bar is 140 pixels wide, so 50% fills 70.
			if (GameController.loadProgress != lastProgress) {
				
				int aWidth = (GameController.canvas.width * 80) / 100, aHeight = 5;
				int aX = (GameController.canvas.width * 10) / 100, aY = GameController.canvas.height / 2 + 5;
				aGraphics.setColor(0xFB, 0x89, 0x21);
				aGraphics.fillRect(aX, aY, (aWidth * GameController.loadProgress) / 100, aHeight);
				aGraphics.setColor(0xFC, 0xCA, 0x1C);
				aGraphics.drawRect(aX, aY, aWidth, aHeight);
				lastProgress = GameController.loadProgress;
			}
			return;
		}
		// Layers are drawn back to front: sky, backdrop, gray particles, tiles, items, effects,
		// player, bombs, then white particles.
		if (state != ENDING) {
			sky.render(aGraphics, horizon);
			backdropMap.drawMap(aGraphics, 0, 0);
			grayParticles.render(aGraphics);
			levelMap.drawMap(aGraphics, 0, 0);
			items.paintAll(aGraphics);
			effects.paintAll(aGraphics);
			player.render(aGraphics);
			bombs.paintAll(aGraphics);
			whiteParticles.render(aGraphics);
			
			for (int i = 0; i < 3; i++) {
				if (spriteContents[i] != null) {
					if (spriteContents[i] instanceof SpriteSheet) {
						((SpriteSheet)spriteContents[i]).draw(aGraphics, 0, FixedMath.toInt(spriteX[i]), FixedMath.toInt(spriteY[i]));
					} else if (spriteContents[i] instanceof String) {
						drawText(aGraphics, (String)spriteContents[i], FixedMath.toInt(spriteX[i]), FixedMath.toInt(spriteY[i]));
					}
				}
			}
			
			presentIcon.draw(aGraphics, 0, presentIconX, iconY);
			liveIcon.draw(aGraphics, 0, 3, GameController.canvas.height - liveIcon.height - 3);
			// HUD strings are cached and rebuilt only when their value changes. Lives are shown
			// floored at 0.
			if (lastLives != GameController.lives) {
				livesText = (GameController.lives >= 0 ? GameController.lives : 0) + "";
				lastLives = GameController.lives;
			}
			GameController.font.drawString(aGraphics, livesText, 4 + liveIcon.width, GameController.canvas.height - liveIcon.height - 3);
			if (lastPresents != GameController.presents) {
				presentsText = "\005" + GameController.presents;
				lastPresents = GameController.presents;
			}
			GameController.font.drawString(aGraphics, presentsText, 8, iconY + 6);
			if (lastScore != GameController.score) {
				scoreText = GameController.score + "";
				lastScore = GameController.score;
			}
			GameController.font.drawString(aGraphics, scoreText, presentIconX + presentIcon.width + 4, iconY + 6);
			
			if (lastDelivered != GameController.delivered) {
				progressText = GameController.delivered + "/" + GameController.target;
				lastDelivered = GameController.delivered;
			}
			GameController.font.drawString(aGraphics, progressText, (GameController.canvas.width >> 1) - (GameController.font.measure(progressText) >> 1), iconY + 12);
			
			if (lastLevelShown != GameController.level) {
				// Shows the level 1-based out of 9, right-aligned 3 pixels from the edge.
				levelText = "" + (GameController.level + 1) + "/" + 9;
				levelTextX = GameController.canvas.width - 3 - GameController.font.measure(levelText);
				lastLevelShown = GameController.level;
			}
			GameController.font.drawString(aGraphics, levelText, levelTextX, GameController.canvas.height - liveIcon.height - 3);
			if (state == PAUSED) {
				menu.paint(aGraphics);
			}
		} else if (endingPicture != null) {
			aGraphics.setColor(0);
			aGraphics.fillRect(0, 0, GameController.canvas.width, GameController.canvas.height);
			int aX = (GameController.canvas.width >> 1) - (endingPicture.width >> 1);
			int aY = endingY;
			aGraphics.setClip(aX, aY, endingPicture.width, endingPicture.height);
			sky.render(aGraphics, (GameController.canvas.height >> 1) - 20);
			backdropMap.drawMap(aGraphics, aX, aY);
			endingPicture.draw(aGraphics, 0, aX, aY);
			whiteParticles.render(aGraphics);
			GameController.font.setClipRect(0, endingTextY, GameController.canvas.width, endingScrollLimit);
			int y = endingScrollY;
			// Skips lines above the window and stops at the first line past its bottom.
			for (int j = 0; j < endingLines.length; y += GameController.font.getLineHeight(), j++) {
				if (y < endingTextY + endingScrollLimit) {
					if (y >= endingTextY - GameController.font.getLineHeight()) {
						GameController.font.drawString(aGraphics, endingLines[j], endingLineX[j], y);
					}
				} else {
					break;
				}
			}
		}
		// Records the height drawn this frame. The update states compare against this copy to
		// decide when a wipe has finished.
		wipeTarget = wipeHeight;
		if (wipeHeight > 0) {
			aGraphics.setColor(0);
			aGraphics.setClip(0, 0, GameController.canvas.width, GameController.canvas.height);
			aGraphics.fillRect(0, 0, GameController.canvas.width, wipeHeight);
			aGraphics.fillRect(0, GameController.canvas.height - wipeHeight, GameController.canvas.width, wipeHeight);
		}
	}
	/**
	 * Cached HUD strings and the values they were built from. setupGetReady sets those values to
	 * -1 to force a rebuild.
	 */
	private String livesText;
	private String scoreText;
	private String progressText;
	private int lastLives;
	private String presentsText;
	private int lastPresents;
	private int lastScore;
	private int lastDelivered;
	private int lastLevelShown;
	private int lastScoreForBonus;
	private String levelText;
	private int levelTextX;
}
