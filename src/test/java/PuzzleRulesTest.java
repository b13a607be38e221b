/*
 * Checks puzzle moves on the free-play board that both tests share. The first test to run opens it
 * through PuzzleFreePlayTest.freePlay, and the other reuses the screen still showing. Moves with
 * nothing to slide leave the tiles as they are. stepSolve solves shuffled boards by exchanging two
 * neighbouring cells on each call.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

public class PuzzleRulesTest extends Harness {

	static final int[] SOLVED = PuzzleFreePlayTest.SOLVED;

	/** Free play from the play menu, opened by the first test of the class. */
	static PuzzleScreen freePlay() {
		start();
		// Free play is opened only while mainMenu is still null; otherwise the screen showing must
		// already be the puzzle in state 9.
		if (MenuScreen.mainMenu == null) {
			toMainMenu();
			choose(0);
			PuzzleFreePlayTest.freePlay(new int[] { 8, 1, 0, 3, 4, 2, 6, 7, 5 }, 0);
		}
		assertTrue(screen() instanceof PuzzleScreen);
		PuzzleScreen p = (PuzzleScreen) screen();
		assertEquals(9, p.state);
		return p;
	}

	@Test
	public void movesOffTheBoardDoNothing() {
		PuzzleScreen p = freePlay();
		int[] board = { 8, 1, 0, 3, 4, 2, 6, 7, 5 };
		System.arraycopy(board, 0, PuzzleScreen.tiles, 0, 9);
		// With the blank in the top-left corner, RIGHT and DOWN have nothing to move, so the board
		// stays the same.
		p.blankCol = p.blankRow = 0;
		press(RIGHT);
		press(DOWN);
		assertArrayEquals(board, PuzzleScreen.tiles);
		// Two LEFTs and two UPs carry the blank to cell 8. There, LEFT and UP in turn have nothing
		// to move.
		press(LEFT);
		press(LEFT);
		press(UP);
		press(UP);
		assertEquals(8, PuzzleScreen.tiles[8]);
		board = PuzzleScreen.tiles.clone();
		press(LEFT);
		press(UP);
		assertArrayEquals(board, PuzzleScreen.tiles);
		assertEquals(9, p.state);
	}

	@Test
	public void stepSolveSolvesAnyBoardOneAdjacentSwapPerCall() {
		PuzzleScreen p = freePlay();
		Random random = new Random(7);
		for (int n = 0; n < 30; n++) {
			int[] board = SOLVED.clone();
			// A seeded Fisher-Yates shuffle gives the same 30 boards on every run; the first one
			// is replaced by the fully reversed board.
			for (int i = 8; i > 0; i--) {
				int j = random.nextInt(i + 1), t = board[i];
				board[i] = board[j];
				board[j] = t;
			}
			if (n == 0) {
				board = new int[] { 8, 7, 6, 5, 4, 3, 2, 1, 0 };
			}
			System.arraycopy(board, 0, PuzzleScreen.tiles, 0, 9);
			p.state = 9;
			int steps = 0;
			while (p.state == 9) {
				int[] before = PuzzleScreen.tiles.clone();
				p.stepSolve();
				int a = -1, b = -1;
				for (int i = 0; i < 9; i++) {
					if (before[i] != PuzzleScreen.tiles[i]) {
						if (a < 0) {
							a = i;
						} else {
							assertTrue("more than two cells changed", b < 0);
							b = i;
						}
					}
				}
				// The two changed cells must be one column apart in the same row, or one row
				// apart. The check b % 3 != 0 rules out cells 2 and 3, which are adjacent in the
				// array but on different rows.
				assertTrue(b - a == 3 || b - a == 1 && b % 3 != 0);
				assertTrue(++steps <= 32);
			}
			assertArrayEquals(SOLVED, PuzzleScreen.tiles);
		}
		// State is set back to 9 so the screen stays in free play for the test that runs next.
		p.state = 9;
	}
}
