/*
 * Follows a new game from the play menu's row 1. In the world menu, row 1 shows texts[118] and
 * leaves the menu open, while row 0 opens PuzzleScreen with the first puzzle script. That script
 * runs in two parts with state 4 between them. Then the level intro and a SlideGame round for
 * level 0 follow; the round's third script entry shows its goal score.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest extends RoundHarness {

	@Test
	public void newGameOpensWorldOneWithThePuzzleAndTheFirstRound() {
		toMainMenu();
		choose(0);
		waitScreen(MenuScreen.playMenu);
		assertEquals(1, MenuScreen.playMenu.cursor);
		choose(1);
		MenuScreen worlds = MenuScreen.worldMenu;
		waitScreen(worlds);
		choose(1);
		assertEquals(BaseScreen.texts[118], worlds.lines[0]);
		closeDialog();
		assertSame(worlds, screen());
		assertFalse(worlds.done);
		choose(0);
		waitScreen(PuzzleScreen.class);
		final PuzzleScreen puzzle = (PuzzleScreen) screen();
		assertSame(BaseScreen.puzzleScripts[0], puzzle.sequence);
		// Lines hold the text wrapped into pieces, so the first line is only a prefix of the full
		// text.
		assertTrue(BaseScreen.texts[56].startsWith(puzzle.lines[0]));
		closeDialog();
		// Closing the first part leaves no dialogue until the puzzle opens the next one, so the
		// test waits for lines to return.
		waitFor(new Condition() {
			public boolean holds() {
				return puzzle.lines != null;
			}
		});
		assertEquals(4, puzzle.state);
		assertTrue(BaseScreen.texts[57].startsWith(puzzle.lines[0]));
		while (puzzle.sequenceIndex == 0) {
			press(SELECT);
		}
		assertTrue(BaseScreen.texts[58].startsWith(puzzle.lines[0]));
		closeDialog();
		assertEquals(BaseScreen.texts[MenuScreen.levelMenuItems[0]], waitLevelIntro().lines[0]);
		waitScreen(SlideGame.class);
		SlideGame round = (SlideGame) screen();
		assertEquals(0, round.level);
		assertSame(BaseScreen.startScripts[0], round.sequence);
		while (round.sequenceIndex < 2) {
			press(SELECT);
		}
		// The goal text has its first "00" replaced by the round's goalScore.
		String goal = BaseScreen.texts[61].replaceFirst("00", Integer.toString(round.goalScore));
		assertEquals(goal, String.join(" ", round.lines));
	}
}
