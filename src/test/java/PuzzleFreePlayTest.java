/*
 * Checks puzzle free play after a world is finished. freePlay saves a board, sets unlockedLevel 10
 * and a progress, continues from the play menu and closes texts[116], leaving state 9.
 * waitFinalScore waits for state 14. Solving by hand adds 500 to progress and enters 800 on row 2
 * of category 0. It also resets unlockedLevel to 0, raises bestWorld to world + 1 and saves both,
 * as loadSettings shows. Taking the solve offer solves the board with no points.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class PuzzleFreePlayTest extends Harness {

	static final int[] SOLVED = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };

	/** Continues a finished world from the play menu with the board saved and closes texts[116]. */
	static PuzzleScreen freePlay(int[] board, int progress) {
		waitScreen(MenuScreen.playMenu);
		PuzzleScreen.savedTiles = board;
		MainCanvas.instance.unlockedLevel = 10;
		MainCanvas.instance.progress = progress;
		choose(0);
		waitScreen(PuzzleScreen.class);
		PuzzleScreen p = (PuzzleScreen) screen();
		assertEquals(8, p.state);
		assertEquals(BaseScreen.texts[116], p.lines[0]);
		closeDialog();
		assertEquals(9, p.state);
		assertEquals(BaseScreen.texts[8], p.leftLabel);
		assertEquals(BaseScreen.texts[4], p.rightLabel);
		return p;
	}

	static void waitFinalScore(final PuzzleScreen p) {
		waitFor(new Condition() {
			public boolean holds() {
				return p.state == 14;
			}
		});
		assertEquals(BaseScreen.texts[0], p.leftLabel);
	}

	@Test
	public void solvedByHandScores500AndSolveOfferScoresNothing() {
		toMainMenu();
		HighScoreScreen.scoreValues = new int[55];
		HighScoreScreen.scores = new int[55];
		System.arraycopy(new int[] { 1000, 900, 600, 100, 50 }, 0, HighScoreScreen.scoreValues, 0, 5);
		MainCanvas c = MainCanvas.instance;
		c.world = 1;
		c.bestWorld = 0;
		choose(0);
		// The blank, 8, sits in cell 7, one swap from solved. LEFT puts both tiles in order, so
		// 300 + 500 = 800.
		PuzzleScreen p = freePlay(new int[] { 0, 1, 2, 3, 4, 5, 6, 8, 7 }, 300);
		press(LEFT);
		assertArrayEquals(SOLVED, PuzzleScreen.tiles);
		assertEquals(800, c.worldProgress);
		assertEquals(800, c.progress);
		waitFinalScore(p);
		press(SELECT);
		waitScreen(HighScoreScreen.class);
		HighScoreScreen h = (HighScoreScreen) screen();
		assertEquals(0, h.category);
		assertEquals(2, h.highlightRow);
		// 800 is placed before 600, pushing 50 off the end of category 0's five entries.
		assertArrayEquals(new int[] { 1000, 900, 800, 600, 100 }, Arrays.copyOf(HighScoreScreen.scoreValues, 5));
		assertEquals(2, HighScoreScreen.scores[2]);
		assertEquals(0, c.unlockedLevel);
		assertEquals(2, c.bestWorld);
		// saved: loadSettings reads the new values back
		c.unlockedLevel = 7;
		c.bestWorld = 0;
		HighScoreScreen.scoreValues[2] = 0;
		c.loadSettings();
		assertEquals(0, c.unlockedLevel);
		assertEquals(2, c.bestWorld);
		assertEquals(800, HighScoreScreen.scoreValues[2]);

		// the solve offer on a scrambled board
		press(SELECT);
		p = freePlay(new int[] { 8, 0, 2, 3, 1, 4, 6, 7, 5 }, 300);
		// SOFT1 opens the offer in state 10 with labels texts[7] and texts[6]. SOFT2 takes it,
		// clears both labels and lets the board solve itself.
		press(SOFT1);
		assertEquals(10, p.state);
		assertEquals(BaseScreen.texts[7], p.leftLabel);
		assertEquals(BaseScreen.texts[6], p.rightLabel);
		press(SOFT2);
		assertEquals(11, p.state);
		assertNull(p.leftLabel);
		assertNull(p.rightLabel);
		waitFinalScore(p);
		assertArrayEquals(SOLVED, PuzzleScreen.tiles);
		// Progress stays 300, so a board solved by the offer adds nothing.
		assertEquals(300, c.worldProgress);
		assertEquals(300, c.progress);
	}
}
