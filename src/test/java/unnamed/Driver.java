package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts GameMIDlet once in MicroEmulator's headless launcher, stops its game thread and steps
 * the game tick by tick the way GameCanvas.run does.
 */
final class Driver {
	/**
	 * Key bits as the game reads prevKeys and pressedKeys.
	 */
	static final int LEFT = 2, RIGHT = 4, UP = 8, DOWN = 16, FIRE = 32, STAR = 64, SOFT = 0x100;
	static GameCanvas canvas;
	private static Graphics graphics;

	/**
	 * Synchronized with the null check so every test class shares one emulator start.
	 */
	static synchronized void start() throws Exception {
		if (canvas != null) {
			return;
		}
		// Daemon thread, so the running emulator does not keep the JVM alive after the tests.
		Thread host = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "unnamed.GameMIDlet"}));
		host.setDaemon(true);
		host.start();
		while (GameController.canvas == null || GameController.canvas.screen == null) {
			Thread.sleep(20);
		}
		canvas = GameController.canvas;
		// startApp starts the game thread after the canvas is built: stop it once it runs
		Thread game;
		// The game thread exists only once startApp has run, so this polls for it.
		while ((game = (Thread) get(canvas, "gameThread")) == null) {
			Thread.sleep(20);
		}
		// Otherwise the game's own thread and tick would both update the game.
		canvas.stopGame();
		game.join();
		// An offscreen image for paint to draw into.
		graphics = Image.createImage(GameCanvas.width, GameCanvas.height).getGraphics();
		// the welcome splash stays up for four seconds after it was drawn
		while (!(Boolean) get(canvas.screen, "splashDone")) {
			// Sleeps as well as ticks, since the splash waits for real time.
			tick(0);
			Thread.sleep(20);
		}
	}

	static void tick(int held) {
		// Only keys newly held count as pressed: with RIGHT|FIRE (36) before and FIRE (32) now, 32
		// & (32 ^ 36) is 0.
		canvas.pressedKeys = held & (held ^ canvas.prevKeys);
		canvas.prevKeys = held;
		canvas.screen.update();
		canvas.screen.paint(graphics);
		canvas.tickCount++;
	}

	static void ticks(int n) {
		for (int i = 0; i < n; i++) {
			tick(0);
		}
	}

	static void press(int key) {
		// Releasing afterwards lets the next press of the same key count.
		tick(key);
		tick(0);
	}

	static Object scene() {
		return get(canvas.screen, "scene");
	}

	/** screenState of the title screen, state of a running game. */
	static int state() {
		// The field name differs between the two scene types.
		return (Integer) get(scene(), scene() instanceof GameScreen ? "state" : "screenState");
	}

	/** Ticks until the state is reached, failing after max ticks. */
	static void until(int wanted, int max) {
		// Throws after max + 1 ticks without the wanted state.
		for (int i = 0; state() != wanted; i++) {
			if (i > max) {
				throw new AssertionError("state " + state() + " instead of " + wanted);
			}
			tick(0);
		}
	}

	static void setScene(int id) throws Exception {
		Method m = GameController.class.getDeclaredMethod("setScene", int.class);
		// setAccessible reaches setScene whatever its access.
		m.setAccessible(true);
		m.invoke(canvas.screen, id);
	}

	/** The main menu of a title screen that is not the first start. */
	static void title() throws Exception {
		GameController.firstStart = false;
		GameController.gameEnded = false;
		setScene(0);
		ticks(12);
	}

	/** Picks a main menu entry and waits until the menu has gone. */
	static void choose(int entry) {
		ScrollMenu menu = (ScrollMenu) get(scene(), "mainMenu");
		// Loops forever unless entry is an index of the menu.
		while (menu.selected != entry) {
			press(DOWN);
		}
		press(FIRE);
		// Up to 200 ticks for the menu to settle, then one more for the scene to act.
		for (int i = 0; i < 200 && !menu.isSettled(); i++) {
			tick(0);
		}
		tick(0);
	}

	/** From the title to a running level 1. */
	static GameScreen newGame() throws Exception {
		choose(0);
		for (int i = 0; !(scene() instanceof GameScreen); i++) {
			if (i > 300) {
				throw new AssertionError("no game started");
			}
			tick(0);
		}
		// State 0 ends outside the ticks, so this also waits in real time.
		while (state() == 0) {
			tick(0);
			Thread.sleep(20);
		}
		until(3, 2000);
		return (GameScreen) scene();
	}

	/** Ticks until the game has closed and the title screen is back. */
	static void untilTitle() {
		for (int i = 0; scene() instanceof GameScreen; i++) {
			if (i > 300) {
				throw new AssertionError("still in the game");
			}
			tick(0);
		}
	}

	static Player player() {
		return (Player) get(scene(), "player");
	}

	/** A field of o's class or of a superclass, private ones too. */
	static Object get(Object o, String name) {
		// getDeclaredField sees one class only, so superclasses are walked; the subclass's field
		// wins on a shared name.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	static String[] labels(ScrollMenu menu) {
		return (String[]) get(menu, "labels");
	}
}
