/*
 * Checks the pause menu of a level-2 slide round. SOFT2, or hiding and then showing the canvas,
 * opens it with the round as parent and the cursor on row 0. Row 0 resumes the same round, whose
 * tickCount keeps rising, and row 1 leaves for the play menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest extends Harness {

	@Test
	public void hidingARoundOpensThePauseMenuContinueResumesQuitLeaves() {
		final SlideGame s = (SlideGame) playLevel(2, SlideGame.class);
		closeDialog();
		press(SOFT2);
		waitScreen(MenuScreen.pauseMenu);
		assertSame(s, MenuScreen.pauseMenu.parent);
		choose(0);
		waitScreen(s);
		hideAndShow(s);
		choose(0);
		waitScreen(s);
		final int t = s.tickCount;
		// A rising tickCount shows the resumed round is running again, not just displayed.
		waitFor(() -> s.tickCount > t + 2);
		hideAndShow(s);
		choose(1);
		waitScreen(MenuScreen.playMenu);
	}

	static void hideAndShow(SlideGame s) {
		MainCanvas.instance.hideNotify();
		MainCanvas.instance.showNotify();
		waitScreen(MenuScreen.pauseMenu);
		assertSame(s, MenuScreen.pauseMenu.parent);
		assertEquals(0, MenuScreen.pauseMenu.cursor);
	}
}
