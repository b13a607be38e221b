/*
 * Checks the play menu's continue entry. With nothing unlocked, the slot menu shows two rows and
 * the cursor starts on row 1. After unlockedLevel and progress are set, the menu shows a third
 * row, and choosing row 0 plays level 3 with that progress.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ContinueTest extends RoundHarness {

	@Test
	public void continueIsHiddenUntilALevelIsUnlockedThenResumesIt() {
		toMainMenu();
		choose(0);
		MenuScreen slots = MenuScreen.playMenu;
		waitScreen(slots);
		assertEquals(2, slots.visibleCount());
		assertEquals(1, slots.cursor);
		// Row 0 is hidden while nothing is unlocked, so UP from row 1 leaves the cursor where it
		// is.
		press(UP);
		assertEquals(1, slots.cursor);
		press(SOFT2);
		waitScreen(MenuScreen.mainMenu);
		MainCanvas canvas = MainCanvas.instance;
		canvas.unlockedLevel = 3;
		canvas.progress = 1500;
		choose(0);
		waitScreen(slots);
		assertEquals(3, slots.visibleCount());
		choose(0);
		assertEquals(BaseScreen.texts[MenuScreen.levelMenuItems[3]], waitLevelIntro().lines[0]);
		waitScreen(FishingScreen.class);
		assertEquals(3, ((FishingScreen) screen()).mode);
		assertEquals(3, canvas.level);
		assertEquals(1500, canvas.worldProgress);
	}
}
