/*
 * Follows a practice round. Choosing level-menu row 1 shows texts[119] and leaves the menu open.
 * Row 0 leads to the level play menu and then plays level 0, with no time limit, that menu as
 * parent and one attempt counted. Seven misses end the round with result 0. Its score becomes row
 * 0 of category 1 in the high-score table, shown after the closing text, and SELECT returns to the
 * level play menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PracticeTest extends RoundHarness {

	@Test
	public void practiceRoundEndsAtSevenMissesWithItsRankAndTheHighScoreTable() {
		toMainMenu();
		choose(1);
		MenuScreen levels = MenuScreen.levelMenu;
		waitScreen(levels);
		choose(1);
		assertEquals(BaseScreen.texts[119], levels.lines[0]);
		closeDialog();
		assertSame(levels, screen());
		choose(0);
		waitScreen(MenuScreen.levelPlayMenu);
		assertEquals(0, MainCanvas.instance.selectedIndex);
		choose(0);
		assertEquals(BaseScreen.texts[MenuScreen.levelMenuItems[0]], waitLevelIntro().lines[0]);
		waitScreen(SlideGame.class);
		final SlideGame round = (SlideGame) screen();
		// A negative timeLimit marks the round as untimed.
		assertTrue(round.timeLimit < 0);
		assertSame(MenuScreen.levelPlayMenu, round.parent);
		assertEquals(1, BaseScreen.attempts[0]);
		assertTrue(BaseScreen.texts[BaseScreen.hintIds[0]].startsWith(round.lines[0]));
		closeDialog();
		// The score is set just before the misses, so it is what the finished round records.
		round.score = 12;
		round.misses = 7;
		waitFor(new Condition() {
			public boolean holds() {
				return round.finished && round.lines != null;
			}
		});
		assertEquals(0, round.result);
		assertEquals(BaseScreen.texts[108], round.lines[0]);
		// Index 5 is row 0 of category 1, the block of five right after category 0.
		assertEquals(round.score, HighScoreScreen.scoreValues[5]);
		closeDialog();
		waitScreen(HighScoreScreen.class);
		HighScoreScreen table = (HighScoreScreen) screen();
		assertEquals(1, table.category);
		assertEquals(0, table.highlightRow);
		press(SELECT);
		waitScreen(MenuScreen.levelPlayMenu);
	}
}
