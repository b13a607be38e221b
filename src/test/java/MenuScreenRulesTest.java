/*
 * Checks the limits MenuScreen puts on cursor and scrolling. listHeight is 17 pixels per visible
 * row. The slot menu counts its continue row only while a level is unlocked. The level menu shows
 * six rows and moves scrollOffset only as far as needed to keep the cursor inside them.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuScreenRulesTest extends Harness {

	static void pressTimes(int key, int times) {
		for (int i = 0; i < times; i++) {
			press(key);
		}
	}

	@Test
	public void slotMenuHidesContinueWhileNothingIsUnlocked() {
		toMainMenu();
		choose(0);
		MenuScreen slots = MenuScreen.playMenu;
		waitScreen(slots);
		assertEquals(2 * 17, slots.listHeight());
		// The down bound is the last item, not the last visible row.
		pressTimes(DOWN, 2);
		assertEquals(2, slots.cursor);
		// Unlocking adds the continue row at once, without reopening the menu, so listHeight grows
		// to three rows.
		MainCanvas.instance.unlockedLevel = 3;
		assertEquals(3 * 17, slots.listHeight());
		pressTimes(UP, 3);
		assertEquals(0, slots.cursor);
		// When nothing is unlocked again, the next key lifts the cursor off the hidden entry.
		MainCanvas.instance.unlockedLevel = 0;
		press(UP);
		assertEquals(1, slots.cursor);
		press(SOFT2);
		waitScreen(MenuScreen.mainMenu);
	}

	@Test
	public void levelMenuScrollsToKeepTheCursorInSixRows() {
		toMainMenu();
		choose(1);
		MenuScreen levels = MenuScreen.levelMenu;
		waitScreen(levels);
		assertEquals(6 * 17, levels.listHeight());
		// Seven DOWNs put the cursor on row 7; with six rows shown, the top row becomes 7 - 5 = 2.
		pressTimes(DOWN, 7);
		assertEquals(7, levels.cursor);
		assertEquals(2, levels.scrollOffset);
		pressTimes(DOWN, 3);
		assertEquals(9, levels.cursor);
		// Row 9 is the last row, so the top stops at 9 - 5 = 4.
		assertEquals(4, levels.scrollOffset);
		pressTimes(UP, 6);
		// Moving up to row 3 scrolls only once the cursor passes above the top row 4, so the top
		// becomes 3 rather than 0.
		assertEquals(3, levels.cursor);
		assertEquals(3, levels.scrollOffset);
		pressTimes(UP, 3);
		assertEquals(0, levels.scrollOffset);
		press(SOFT2);
		waitScreen(MenuScreen.mainMenu);
	}
}
