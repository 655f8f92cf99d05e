package unnamed;

import javax.microedition.lcdui.Graphics;

//title screen, menus, hi score entry and promo screen
public class GameScreen2 implements Scene {

	//reference to the game canvas
	private GameCanvas canvas;

	//various menus for navigation purposes
	private ScrollMenu mainMenu, storyMenu, creditsScreen, promoMenu;

	//hight score screen
	private HighScoreScreen hiScoreScreen;

	//internal state id keeping track of game phase
	private int screenState;

	//sprites and positions of various logo and sprite elements
	private SpriteSheet logoSprite, promoSprite;
	private int logoY, logoTY, cloudY, cloudTY, pressFireTX, pressFireTY;

	//footer positioning/rendering variables
	private SpriteSheet footerSprite;
	private int footerY;

	//splash screen image
	private SpriteSheet olSplash;

	//animated clouds and transition effects
	private SkyBackground clouds;
	private Particles fade;

	//used for drawing the background on the title screen
	private TileMap backTiles;
	private int backX, backY;

	//intro timer countdown
	private int introFrames;

	//background colour for fadings
	private int backRed, backGreen, backBlue;
	//and fading steps
	private int rStep, gStep, bStep;

	//background fading variables for updating timing
	private int imgWait;
	private boolean imgArrived = false;

	//stella animation variables
	private SpriteSheet stella;
	private int stellaY, stellaAnim, stellaX, stellaBaseY, stellaSpeed;

	//list of effects drawn behind stella
	private DrawableList trail;

	//countdown to the next trail effect
	private int trailWait;

	/**
	 * Each code is a sequence of exact pressedKeys values; progress only advances when a whole
	 * frame's key mask equals the next entry, so holding two keys at once breaks the sequence.
	 */
	private final int cheats[][] = {
		{
			64, 2, 4, 2, 4, 8, 16
		},
		{
			64, 8, 16, 16, 16, 4, 2, 8
		},
		{
			64, 2, 2, 2, 2, 4, 8, 16
		}
	};
	/**
	 * Static, so unlocks stay visible to other classes after this screen is gone, but every new
	 * GameScreen2 clears them to false before the menu can be reached.
	 */
	public static boolean[] cheatUnlocked;
	private int[] cheatProgress;

	private static final String menuOptions[] = {
		"NEW GAME", "HISCORES", "INSTRUCTIONS", "ABOUT", "SOUND:", "QUIT"
	};

	/**
	 * Record key for the last entered name; its bytes are cast one by one back to chars, so only
	 * single-byte characters round-trip.
	 */
	private static String nameKey = "XSLN";

	/**
	 * The last two entries are the backspace and OK symbols; input code skips them while
	 * GameController.showBackspace or showOk are false.
	 */
	private static final char chars[] = {
		'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', (char) 0x0003, (char) 0x0001
	};

	//details for scrolling hi score entry screen
	private static final int minPause = 50 / 4;
	/**
	 * Key repeat starts at startPause (25 frames) and shrinks by 3 per step while it is above
	 * minPause (12): 25, 22, 19, 16, 13, then 10.
	 */
	private static final int startPause = 50 / 2;

	private String name;
	/**
	 * Hi score entry state: name is the text typed so far, charOn indexes chars, and the
	 * Wait/Pause pairs of each direction drive auto-repeat for held keys.
	 */
	private int charOn, rightWait, leftWait, rightPause, leftPause;

	//details for outro curtain
	private int shownCurtain, curtain;

	//whether the game should quit on exit
	private boolean quit = false;

	/**
	 * GameController.firstStart marks a first start, which loads every asset and runs the splash;
	 * otherwise the screen goes straight to the main menu (state 3) and those fields stay null.
	 */
	public GameScreen2(GameCanvas canvas) {
		//store reference to the canvas
		this.canvas = canvas;
		//first load game (as opposed to screen restart)
		if (GameController.firstStart) {
			//reset flag
			GameController.firstStart = false;
			//splash screen image
			olSplash = new SpriteSheet("/olsplash.bin", 4, null);
			//attempt to load several menu sprites
			logoSprite = SpriteSheet.load("/xslogo.bin", 0);
			footerSprite = SpriteSheet.load("/footer.bin", 0);
			//load sound pref
			byte[] pref = RecordStorage.loadRecord("XSSS");
			// A missing record or any first byte other than 1 leaves sound off.
			if (pref != null && (pref[0] == 1)) {
				canvas.soundEnabled = true;
			} else {
				canvas.soundEnabled = false;
			}
			//load all various sounds
			GameController.bonusSound = GameController.canvas.loadSound("/bonus.wav", 5);
			GameController.chimneySound = GameController.canvas.loadSound("/chimney.wav", 5);
			GameController.crashSound = GameController.canvas.loadSound("/crash.wav", 5);
			GameController.dropSound = GameController.canvas.loadSound("/drop.wav", 5);
			GameController.dropReadySound = GameController.canvas.loadSound("/dropready.wav", 5);
			GameController.hitBaddySound = GameController.canvas.loadSound("/hitbaddy.wav", 5);
			GameController.missSound = GameController.canvas.loadSound("/miss.wav", 5);
			GameController.gameOverJingle = GameController.canvas.loadSound("/gameoverjingle.bin", 1);
			GameController.levelCompleteJingle = GameController.canvas.loadSound("/levelcompletejingle.bin", 1);
			GameController.levelFailJingle = GameController.canvas.loadSound("/levelfail.bin", 1);
			GameController.levelStartJingle = GameController.canvas.loadSound("/levelstartjingle.bin", 1);
			GameController.titleMusic = GameController.canvas.loadSound("/titlemusic.bin", 1);
			//initialise fading colours
			backRed = FixedMath.toFixed(255);
			backGreen = FixedMath.toFixed(255);
			backBlue = FixedMath.toFixed(255);
			//calculate fade ins
			rStep = FixedMath.div((FixedMath.toFixed(170) - backRed), FixedMath.toFixed(25));
			gStep = FixedMath.div((FixedMath.toFixed(174) - backGreen), FixedMath.toFixed(25));
			bStep = FixedMath.div((FixedMath.toFixed(211) - backBlue), FixedMath.toFixed(25));
			//startup screen
			imgWait = 0;
			//initialise state internals
			cloudY = -30;
			// The logo's fixed-point y starts one sprite height above zero, which keeps it off
			// screen until logoTY is changed.
			logoY = -FixedMath.toFixed(logoSprite.height);
			logoTY = logoY;
			//get fire coordinates
			pressFireTX = (canvas.width >> 1) - (GameController.font.measure("PRESS FIRE") >> 1);
			// Centres the text between the logo's bottom (10% of height plus logo height) and 75%
			// of height; e.g. height 200, logo 40: 60 + (150 - 60) / 2 = 105.
			pressFireTY = ((((canvas.height * 10) / 100) + logoSprite.height) + (((((canvas.height * 75) / 100) - (((canvas.height * 10) / 100) + logoSprite.height)) >> 1)));
			pressFireTY = pressFireTY + (1 - (GameController.font.getLineHeight() >> 1)) - 1;
			//footer coordinates
			footerY = canvas.height;
			//first delay
			introFrames = 50 * 3;
			//load stella animation
			stella = SpriteSheet.load("/stella.bin", 0);
			// Stella flies at the PRESS FIRE height and starts three sprite widths off the left
			// edge.
			stellaBaseY = FixedMath.toFixed(pressFireTY);
			stellaX = -FixedMath.toFixed(stella.width * 3);
			//stella's starting speed
			stellaSpeed = 52428;
			//initialise effects engine
			trail = new DrawableList(canvas);
			//play intro music if enabled
			GameController.canvas.playSound(GameController.titleMusic, 0);
			//create background map
			backTiles = new TileMap("/background0.map", "/background.bin", canvas.width, canvas.height);
			// The view starts one screen height above the map; update() lowers it one pixel per
			// frame until -75% of the height is reached.
			backY = -FixedMath.toFixed(100 * canvas.height / 100);
			backX = 0;
			backTiles.setOffset(backX, backY);
			backTiles.setWrapping(true, false);
			//set state
			screenState = 0;
		} else {
			//create menu screens
			buildMainMenu();
			//reset cloud position
			cloudY = -30;
			//set state
			screenState = 3;
		}
		//construct cheat unlock placeholder
		if (cheatUnlocked == null) {
			//initialise flags
			cheatUnlocked = new boolean[cheats.length];
		}
		//construct cheat progress placeholders
		if (cheatProgress == null) {
			//allocate
			cheatProgress = new int[cheats.length];
		}
		//reset progress for each code
		for (int i = 0; i < cheats.length; i++) {
			// The loop also resets the static flags, so cheats unlocked in an earlier session are
			// lost when this screen is rebuilt.
			cheatUnlocked[i] = false;
			cheatProgress[i] = 0;
		}
		//create cloud layer
		clouds = new SkyBackground();
		//set cloud heights for title screen
		cloudTY = canvas.height * 30 / 100;

		//screen fade effect
		fade = new Particles(false, 0xFFFFFF);

		//create hi score screen
		hiScoreScreen = new HighScoreScreen();

		//check for hi score
		if (GameController.gameEnded) {
			//check player score against hi scores
			if (hiScoreScreen.qualifiesForScore(GameController.score)) {

				//attempt to load what name was used
				byte[] data = RecordStorage.loadRecord(nameKey);

				//check contents
				if (data != null) {

					//reconstruct
					name = "";

					//convert
					for (int i = 0; i < data.length; i++) {
						// Each stored byte turns into a single char with no charset decoding, the
						// reverse of name.getBytes() on save.
						name = name + (char) data[i];
					}
				} else {
					name = "";
				}

				//go to name entry
				screenState = 7;
			} else {

				//just view scores
				screenState = 6;
			}
			//flag is reset
			GameController.gameEnded = false;
		}

		//intialise timer
		canvas.resetTimer();
	}

	/**
	 * Index 4 is the sound entry and gets ON or OFF appended; the menu is rebuilt whenever the
	 * setting changes.
	 */
	private void buildMainMenu() {
		//construct display items
		String[] items = new String[menuOptions.length];
		//iterate through
		for (int i = 0; i < menuOptions.length; i++) {
			//copy string
			items[i] = menuOptions[i];
			//account for sound toggle
			if (i == 4) {
				//check mode
				if (canvas.soundEnabled) {
					items[i] = items[i] + " ON";
				} else {
					items[i] = items[i] + " OFF";
				}
			}
		}
		//create menu
		mainMenu = new ScrollMenu(0, 10, canvas.width, canvas.height - 20, items, true);
		//restart display
		GameController.canvas.resetTimer();
	}

	/**
	 * Moves charOn left or right with acceleration, wrapping at both ends and skipping the
	 * backspace and OK symbols while they are hidden; fire adds a character, deletes one, or
	 * saves.
	 */
	private void updateNameEntry() {
		//check left for movement
		if ((GameController.canvas.prevKeys & 2) != 0) {
			//decrement timer
			leftWait--;
			//check for move
			if (leftWait <= 0) {
				//iterate
				charOn--;
				//check for underflow
				if (charOn < 0) {
					//roll to end
					charOn = chars.length - 1;
				}
				//check for unavailable character
				if (charOn == (chars.length - 1)) {
					//check if character is unlocked
					if (!GameController.showOk) {
						//iterate again
						charOn--;
					}
				}
				//check for backspace character
				if (charOn == (chars.length - 2)) {
					//does not exist if no name has been entered yet
					if (!GameController.showBackspace) {
						//iterate
						charOn--;
					}
				}
				//reset timer
				leftWait = leftPause;
				//speed up repeat until the minimum pause
				if (leftPause > minPause) {
					//decrease time
					leftPause -= 3;
				}
			}
		} else {
			//reset timer
			leftPause = startPause;
			// Zero makes the next press move at once.
			leftWait = 0;
		}

		//allow user to scroll through characters
		if ((GameController.canvas.prevKeys & 4) != 0) {
			//decrement timer
			rightWait--;
			//check for move
			if (rightWait <= 0) {
				//iterate
				charOn++;
				//check for unavailable character
				if (charOn == (chars.length - 2)) {
					//does not exist if no name has been entered yet
					if (!GameController.showBackspace) {
						//iterate
						charOn++;
					}
				}
				// When OK is hidden this pushes charOn to chars.length, and the check below wraps
				// it to 0.
				if (charOn == (chars.length - 1)) {
					//check if character is unlocked
					if (!GameController.showOk) {
						//iterate again
						charOn++;
					}
				}
				//check for off screen
				if (charOn >= chars.length) {
					//reset
					charOn = 0;
				}
				//reset timer
				rightWait = rightPause;
				//speed up repeat until the minimum pause
				if (rightPause > minPause) {
					//decrease time
					rightPause -= 3;
				}
			}
		} else {
			//reset timer
			rightPause = startPause;
			// Both directions start from startPause; minPause is only the floor for the repeat
			// delay.
			rightWait = 0;
		}
		//fire character for name entry
		if ((GameController.canvas.pressedKeys & 0x20) != 0) {
			//check for OK press
			if (charOn == (chars.length - 1)) {
				//only save if ok is selected
				if (name.length() >= 3) {
					//save name
					RecordStorage.saveRecord(nameKey, name.getBytes());
					//save score
					hiScoreScreen.addScore(name, GameController.score);
					//move to hi score screen
					screenState = 6;
				}
			} else {
				//check for backspace press
				if (charOn == (chars.length - 2)) {
					//check for chars
					if (name.length() > 0) {
						//backspace character
						name = name.substring(0, name.length() - 1);
						// With the name empty, backspace hides itself, so the cursor returns to
						// 'A' and cannot rest on a hidden symbol.
						if (name.length() == 0) {
							//wrap
							charOn = 0;
						}
					}
				} else {
					//add character to name
					if (name.length() < 10) {
						name = name + chars[charOn];
					}
				}
			}
		}
		//check for OK activation
		//check for three chars
		if (name.length() >= 3) {
			//show ok button
			GameController.showOk = true;
		} else {
			//hide
			GameController.showOk = false;
		}
		//check for backspace activation
		if (name.length() > 0) {
			//show backspace button
			GameController.showBackspace = true;
		} else {
			//hide
			GameController.showBackspace = false;
		}
	}

	/**
	 * Returns 1 when the fade-out curtain has closed after NEW GAME was chosen; in every other
	 * case it returns 0.
	 */
	public final int update() {
		//move footer
		if (footerSprite != null) {
			// Raises the footer one pixel every other tick until it rests 2 pixels above the
			// bottom.
			if (footerY > (canvas.height - 2 - footerSprite.height)) {
				if ((GameController.canvas.tickCount & 1) == 0) {
					footerY--;
				}
			}
		}
		//move logo
		if (logoSprite != null) {
			//calculate difference to target
			int diff = logoY - logoTY;
			//add to variable
			logoY -= diff >> 4;
			//check if there is stil loads to travel
			if ((diff > 0 ? diff : -diff) < FixedMath.toFixed(2)) {
				//fix position
				logoY = logoTY;
			}
		}
		//move background
		if (screenState != 1 && screenState != 0 && backTiles != null) {
			//check for screen scroll
			if (backY < -FixedMath.toFixed(75 * canvas.height / 100)) {
				//move map up
				backY += 65536;
			}
			// 39321 is 0.6 in fixed point, so the background scrolls 0.6 pixels per frame.
			backX += 39321;
			//update map
			backTiles.setOffset(backX, backY);
			//check stella's routine
			if (stella != null) {
				//iterate
				stellaAnim += 3;
				//calculate y position
				stellaY = stellaBaseY + FixedMath.mul(FixedMath.sin(stellaAnim), FixedMath.toFixed(8));
				//check screen state
				switch (screenState) {
					case 2: {
						//glide stella towards the centre, slowing down on the way
						int stellaTarget = FixedMath.toFixed((canvas.width >> 1) - (stella.width >> 1));
						if (stellaX < stellaTarget) {
							// Base speed is 0.2 pixels per frame (13107) plus stellaSpeed, which
							// drops by 0.02 per frame past half the target, leaving 0.2 once it is
							// used up.
							stellaX += 13107 + stellaSpeed;
							// stellaSpeed can go a little below zero because the test comes before
							// the subtraction.
							if (stellaX > (stellaTarget >> 1) && stellaSpeed > 0) {
								stellaSpeed -= 1310;
							}
						}
						break;
					}
					default:
						//check for reveal
						if (stellaX < FixedMath.toFixed(canvas.width * 2)) {
							//move across screen
							stellaX += 104857;
						} else {
							//allow garbage collector to free stella sprites
							stella = null;
						}
				}
				//count down to next effect
				trailWait--;
				//create the effect
				if (trailWait <= 0) {
					//create a new effect behind stella
					SpriteEffect star = new SpriteEffect(stellaX - FixedMath.toFixed(16 - 8), stellaY + FixedMath.toFixed(41 - 16), 1, null);

					//add to particle stack
					trail.add(star);

					//wait for the next
					trailWait = (GameController.canvas.nextRandom() % (50 / 3));
				}
				//update the effects
				trail.prune(null);
			}
		}
		switch (screenState) {
			case 0:
				//count down
				introFrames--;
				//check for end of curret class
				if (introFrames <= 0) {
					//move onto the next class
					screenState = 1;
				}
				break;
			case 1:
				//render fading image
				fade.advance(0, true);

				//check for splash image
				if (imgArrived) {
					//count down count
					imgWait++;
					//check for end of delay
					if (imgWait >= 25) {
						//move into menu display
						logoTY = FixedMath.toFixed(10 * canvas.height / 100);
						//clean out memory
						System.gc();
						//reset for clock skew
						GameController.canvas.resetTimer();
						//switch state
						screenState = 2;
						// Leaves before the colour step, so the background ends the fade at
						// exactly the 25th step.
						break;
					}
					//fade background
					backRed += rStep;
					backGreen += gStep;
					backBlue += bStep;
				}
				break;
			case 2:
				//render fading image
				fade.advance(0, true);

				//check for movement to title screen
				if (cloudY < cloudTY) {
					//account for travel
					cloudY += 3;
				} else {
					//check for start
					if ((GameController.canvas.pressedKeys & 0x20) != 0) {
						//move logo off screen
						logoTY = -FixedMath.toFixed(logoSprite.height * 2);
						//create main menu
						buildMainMenu();
						//set target height
						cloudTY = 40 * canvas.height / 100;
						//drop stella if she is still off screen
						if (stellaX < -FixedMath.toFixed(stella.width)) {
							//allow garbage collector to free stella sprites
							stella = null;
						}
						//switch state
						screenState = 3;
					}
				}
				break;
			case 3:
				//render fading image
				fade.advance(0, true);

				//check for movement into position
				if (cloudY < cloudTY) {
					//move up
					cloudY += 2;
				}
				//allow user to scroll through items
				if ((GameController.canvas.pressedKeys & 0x20) != 0) {
					//check for new game
					if (mainMenu.selected == 0) {
						//move clouds off screen
						cloudTY = canvas.height + 1;
					}
				}
				//check for cheat codes
				if (GameController.canvas.pressedKeys != 0) {
					//iterate through codes
					for (int i = 0; i < cheats.length; i++) {
						//check against current code
						if (GameController.canvas.pressedKeys == cheats[i][cheatProgress[i]]) {
							//move over
							cheatProgress[i]++;

							//check for completion
							if (cheatProgress[i] == cheats[i].length) {
								//set user flag
								cheatUnlocked[i] = true;
								//reset progress
								cheatProgress[i] = 0;
								mainMenu.restart();
							}
						} else {
							//no match so reset
							cheatProgress[i] = 0;
						}
					}
				}
				//move menu
				mainMenu.update();
				//check for selection if menu has reached destination
				if (mainMenu.isSettled()) {
					//check for selection
					switch (mainMenu.selected) {
						case 0:
							//begin game
							GameController.score = 0;
							// Only codes 1 and 2 change play: ten lives, and the pause menu's cheat
							// entries; code 0 changes the credits.
							GameController.targetPercent = 30;
							GameController.lives = cheatUnlocked[1] ? 10 : 3;
							GameController.cheatMenu = cheatUnlocked[2];
							GameController.level = 0;

							//set screen fade out target
							curtain = 0;
							shownCurtain = 0;
							//change state
							screenState = 8;
							break;
						case 1:
							//show scores
							screenState = 6;
							break;
						case 2:
							//check for menu
							if (storyMenu == null) {
								//create instructions menu
								storyMenu = new ScrollMenu(0, 20 * canvas.height / 100, canvas.width, 60 * canvas.height / 100, GameController.font.wrap("Story:\nOh Dear... Santa is not as young as he used to be and now he's fallen behind with his delivery of presents. Even he can't be in two places at one time and it's almost christmas day! What to do? Luckily for him, his good friend Stella Maris has just returned from battling dragons and knowing her, she'd be more than happy to help!\n\nGoal:\nGuide Stella over the rooftops and deliver the presents down the chimneys. Time is tight and the night sky is also home to bats so fly carefully, you don't want to fall! More and more presents need to be delivered as you progress through levels so good luck!\n\nControls:\n4/6/2/8 or joystick - LEFT / RIGHT / UP / DOWN\n5 or action - DROP PRESENT\nsoftkeys - PAUSE / QUIT\n\nHow to play:\nDrop the presents into the chimneys as you fly over them while avoiding the bats who will knock you off your broom.\nThe amount of presents that you have to deliver is indicated at the top, in the middle of the screen. If you don't deliver enough presents for each level you will lose a life and have to redo it. Extra points can be gained by flying through static bonus items, such as apples, popsicles and more. An extra life is awarded for every 2004 points scored.\n\nBest of luck Stella, the children of this sleepy town are depending on you!", canvas.width * 90 / 100), false);
							} else {
								//restart menu
								storyMenu.restart();
							}
							//reset timer
							GameController.canvas.resetTimer();
							//switch state
							screenState = 4;
							break;
						case 3:
							//check for credits cheat
							if (cheatUnlocked[0]) {
								//show developer credits
								creditsScreen = new ScrollMenu(0, 20 * canvas.height / 100, canvas.width, 60 * canvas.height / 100, GameController.font.wrap("Created by Alex Example and Sam Sample.\n\nChristmas greetings go out to:\nAnna, Bert, Carla, Dirk, Elsa, Frits, Greta, Hugo, Ilse, Jan, Kees, Lotte, Mies\nNina, Otto, Pieter, Quinten, Rik, Saar, Tom, Pikachu, Ursula, Vera and Wim\n\nHappy new year!\n", canvas.width * 90 / 100), false);
							} else {
								//show publisher info
								creditsScreen = new ScrollMenu(0, 20 * canvas.height / 100, canvas.width, 60 * canvas.height / 100, GameController.font.wrap("Driven by imagination!\n\nAcme Mobile is a leading international publisher and developer of video games for mobile phones. Acme Mobile creates interactive games for mobile handsets equipped with Java, Brew, I-mode and Symbian technology. Acme Mobile is based in Amsterdam, the Netherlands.\n\nVisit www. acmemobile .example to buy the best  mobile games for your phone!\n\nFor support, questions, suggestions and fan mail, please send an email to support @ acmemobile.example\n", canvas.width * 90 / 100), false);
							}
							//reset timer
							GameController.canvas.resetTimer();
							//switch states
							screenState = 5;
							break;
						case 4:
							//toggle current state
							canvas.soundEnabled = !canvas.soundEnabled;
							//record state
							byte[] pref = new byte[1];
							//save preference
							if (canvas.soundEnabled) {
								GameController.canvas.playSound(GameController.titleMusic, 0);
								pref[0] = 1;
							} else {
								canvas.stopSound(GameController.titleMusic);
								pref[0] = 0;
							}
							//give new value to record
							RecordStorage.saveRecord("XSSS", pref);
							//recreate menu
							buildMainMenu();
							//keep the sound option selected
							mainMenu.selected = 4;

							break;
						case 5:
							//exit game
							quit = true;
							//set screen fade out target
							curtain = 0;
							shownCurtain = 0;
							//change state
							screenState = 8;
							break;
						default:
							break;
					}
				}
				break;
			case 4:
				//render fading image
				fade.advance(0, true);

				//move story menu
				storyMenu.update();
				//check for menu return
				if (storyMenu.isSettled()) {
					//restart menu
					mainMenu.restart();
					//return to previous screen
					screenState = 3;
				}

				break;
			case 5:
				//render fading image
				fade.advance(0, true);

				//move credits menu
				creditsScreen.update();

				if (creditsScreen.isSettled()) {
					//restart menu
					mainMenu.restart();
					//return to previous screen
					screenState = 3;
				}
				break;
			case 6:
				//render fading image
				fade.advance(0, true);

				//check for return
				if (!hiScoreScreen.update()) {
					//restart menu
					mainMenu.restart();
					//return to previous screen
					screenState = 3;
				}
				break;
			case 7:
				//render fading image
				fade.advance(0, true);

				//get name
				updateNameEntry();
				break;
			case 8:
				//render fading image
				fade.advance(0, true);

				//check fading
				if (shownCurtain < (canvas.height >> 1)) {
					//add to curtain
					curtain += 3;
				} else {
					//stop menu music
					canvas.stopSound(GameController.titleMusic);
					//quit into promo if requested
					if (quit) {
						//set screen state
						screenState = 9;
						//build menu
						promoMenu = new ScrollMenu(0, 20 * canvas.height / 100, canvas.width, canvas.height, GameController.font.wrap("If you enjoyed this Stella game you can check her out in her NEW adventure,\nDragon Skies!", canvas.width * 90 / 100), false);
						//load promo sprite
						promoSprite = new SpriteSheet("/promo.bin", 4, null);
					} else {
						//switch state
						return 1;
					}
				}
				break;
			case 9:
				promoMenu.update();
				//check fire
				if ((GameController.canvas.pressedKeys & 0x20) != 0) {
					//quit the application
					GameController.canvas.midlet.quit();
				}
				break;
		}
		return 0;
	}

	public final void paint(Graphics g) {
		//check for menu
		if (screenState != 1 && screenState != 0) {
			//paint back clouds
			clouds.render(g, cloudY);
			//paint menu logos
			if (logoSprite != null) {
				logoSprite.draw(g, 0, (canvas.width >> 1) - (logoSprite.width >> 1), FixedMath.toInt(logoY));
			}
			//paint stella
			if (stella != null) {
				stella.draw(g, (GameController.canvas.tickCount >> 3) % 3, FixedMath.toInt(stellaX), FixedMath.toInt(stellaY));
				trail.paintAll(g);
			}
		}
		switch (screenState) {
			case 0:
				//paint white background
				g.setColor(0xFF, 0xFF, 0xFF);
				g.fillRect(0, 0, canvas.width, canvas.height);
				//draw logo
				olSplash.draw(g, 0, (canvas.width >> 1) - (olSplash.width >> 1), (canvas.height >> 1) - (olSplash.height >> 1));
				// Returns early, so the splash frame skips the fade and curtain drawing.
				return;
			case 1:
				//check for image drawn
				if (!imgArrived) {
					//paint white background
					g.setColor(0xFF, 0xFF, 0xFF);
					g.fillRect(0, 0, canvas.width, canvas.height);
					//reset timer
					GameController.canvas.resetTimer();
					//mark the first frame as shown
					imgArrived = true;
				} else {
					//paint dynamic background
					g.setColor(FixedMath.toInt(backRed), FixedMath.toInt(backGreen), FixedMath.toInt(backBlue));
					g.fillRect(0, 0, canvas.width, canvas.height);
				}
				//paint background map
				backTiles.drawMap(g, 0, 0);
				//draw footer
				footerSprite.draw(g, 0, (canvas.width / 2) - (footerSprite.width / 2), footerY);
				//render fading
				fade.render(g);
				break;
			case 2:
				//paint over background
				backTiles.drawMap(g, 0, 0);
				//draw footer
				footerSprite.draw(g, 0, (canvas.width / 2) - (footerSprite.width / 2), footerY);
				//paint press fire for animating
				if (((GameController.canvas.tickCount >> 4) & 1) == 0) {
					//draw text
					GameController.font.drawString(g, "PRESS FIRE", pressFireTX, pressFireTY);
					//free clip space
					g.setClip(0, 0, 1000, 1000);
				}
				break;
			case 3:
				//paint menu
				mainMenu.paint(g);
				break;
			case 4:
				//show story menu
				storyMenu.paint(g);
				break;
			case 5:
				//show credits menu
				creditsScreen.paint(g);
				break;
			case 6:
				//render hi scores
				hiScoreScreen.render(g);
				break;
			case 7:
				//hi score name entry

				//draw message
				GameController.font.drawString(g, "ENTER YOUR NAME!", (canvas.width >> 1) - (GameController.font.measure("ENTER YOUR NAME!") >> 1), 2);
				//calculate text start position
				int nameX = ((canvas.width / 2) - (GameController.font.measure(name) / 2));
				//draw name
				GameController.font.drawString(g, name, nameX, (canvas.height * 55) / 100);
				//draw cursor
				if (((GameController.canvas.tickCount >> 5) & 1) != 0) {
					//draw cursor
					int cursorY = (canvas.height * 55) / 100 + GameController.font.getLineHeight();
					int cursorX = nameX + GameController.font.measure(name) + 2;
					g.setColor(0xFF, 100, 0);
					g.drawLine(cursorX, cursorY, cursorX + 8, cursorY);
					g.setColor(0x80, 0x80, 0x80);
					g.drawLine(cursorX + 1, cursorY + 1, cursorX + 8 + 1, cursorY + 1);
				}
				//draw selectable character roller
				int alphabetY = (canvas.height * 80) / 100;
				int alphabetX = (canvas.width / 2);
				//draw current character
				if (((GameController.canvas.tickCount >> 4) & 1) != 0) {
					GameController.font.drawChar(g, chars[charOn], alphabetX, alphabetY, true);
				}
				//draw characters to the right and left
				int offset = 18;
				int leftChar = charOn - 1;
				int rightChar = charOn + 1;
				//draw alphabet
				while (offset < ((canvas.width * 45) / 100)) {

					//ensure it is on screen
					if (leftChar < 0) {
						//iterate from end
						leftChar = chars.length - 1;
					}

					//draw character
					GameController.font.drawChar(g, chars[leftChar], alphabetX - offset, alphabetY, true);

					//check upper boundary
					if (rightChar >= chars.length) {
						//wrap around
						rightChar = 0;
					}


					//draw character
					GameController.font.drawChar(g, chars[rightChar], alphabetX + offset, alphabetY, true);

					//change variables
					leftChar--;
					rightChar++;
					offset += 18;

				}
				break;
			case 9:
				g.setColor(0x000000);
				//paint over background
				g.fillRect(0, 0, canvas.width, canvas.height);
				//draw promo graphic
				promoSprite.draw(g, 0, (canvas.width >> 1) - (promoSprite.width >> 1), (canvas.height >> 1) - (promoSprite.height >> 1));
				//show promo menu
				promoMenu.paint(g);
				break;
		}
		//render fading
		if (screenState != 9) {
			g.setClip(0, 0, 1000, 1000);
			fade.render(g);
		}
		//check fading
		if (screenState == 8) {
			//copy curtain value
			shownCurtain = curtain;
			//draw screen fade out
			g.setColor(0);
			g.setClip(0, 0, canvas.width, canvas.height);
			//draw up to target
			g.fillRect(0, 0, canvas.width, curtain);
			//draw down to target
			g.fillRect(0, canvas.height - curtain, canvas.width, curtain);
		}
	}
}
