/*
 * Test helper: starts the MIDlet suite once per JVM under MicroEmulator's device without a window
 * (Headless, memory record stores, the system class loader, so that the tests see the program's
 * static state) and sends keys through MainCanvas with the codes the start's device sends.
 */
import org.microemu.app.Headless;

abstract class Harness {

	static final int SOFT1 = -21, SOFT2 = -22, SELECT = 20, UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5;
	static final int NUM5 = 53, POUND = 35;

	static boolean started;

	interface Condition {
		boolean holds();
	}

	static synchronized void start() {
		if (!started) {
			started = true;
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad",
					"target/puzzle-minigames.jad", "Banjo_Kazooie" });
		}
		waitFor(new Condition() {
			public boolean holds() {
				return MainCanvas.instance != null && MainCanvas.instance.screen != null;
			}
		});
	}

	static void waitFor(Condition c) {
		long end = System.currentTimeMillis() + 20000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; screen " + screen());
			}
			BaseScreen.sleep(20);
		}
	}

	static BaseScreen screen() {
		return MainCanvas.instance == null ? null : MainCanvas.instance.screen;
	}

	static void waitScreen(final Class type) {
		waitFor(new Condition() {
			public boolean holds() {
				return type.isInstance(screen());
			}
		});
	}

	static void waitScreen(final BaseScreen s) {
		waitFor(new Condition() {
			public boolean holds() {
				return screen() == s;
			}
		});
	}

	static void press(int key) {
		MainCanvas.instance.keyPressed(key);
		MainCanvas.instance.keyReleased(key);
	}

	/** Presses select on each screen until the main menu shows. */
	static void toMainMenu() {
		start();
		waitFor(new Condition() {
			public boolean holds() {
				if (screen() != null && screen() != MenuScreen.mainMenu) {
					press(SELECT);
					BaseScreen.sleep(100);
				}
				return MenuScreen.mainMenu != null && screen() == MenuScreen.mainMenu;
			}
		});
	}

	/** Moves the cursor of the menu showing to the entry and selects it. */
	static void choose(final int index) {
		final MenuScreen menu = (MenuScreen) screen();
		waitFor(new Condition() {
			public boolean holds() {
				if (menu.cursor != index) {
					press(menu.cursor < index ? DOWN : UP);
				}
				return menu.cursor == index;
			}
		});
		press(SELECT);
	}

	/** Presses select until the dialogue of the screen showing is closed. */
	static void closeDialog() {
		waitFor(new Condition() {
			public boolean holds() {
				if (screen() != null && screen().lines != null) {
					press(SELECT);
				}
				return screen() != null && screen().lines == null;
			}
		});
	}

	/** Continues the campaign at the level from the play menu and returns its round screen. */
	static BaseScreen playLevel(int level, Class type) {
		toMainMenu();
		MainCanvas.instance.unlockedLevel = level;
		choose(0);
		waitScreen(MenuScreen.playMenu);
		choose(0);
		waitScreen(type);
		return screen();
	}

	/** Practises the level from the level menu and returns its round with the hint closed. */
	static BaseScreen practise(int level, Class type) {
		toMainMenu();
		MainCanvas.instance.bestLevel = level;
		choose(1);
		waitScreen(MenuScreen.levelMenu);
		choose(level);
		waitScreen(MenuScreen.levelPlayMenu);
		choose(0);
		waitScreen(type);
		closeDialog();
		return screen();
	}
}
