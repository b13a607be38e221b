/*
 * Plays level 2 twice. The first round ends with score 0, giving the fail script and a retry
 * prompt. The second ends with the goal score and a preset tile layout, leading to results, the
 * puzzle and the next level's fishing screen. endRound raises the score and cuts the timer until
 * the round finishes and shows its text.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SlidingTest extends Harness {

	@Test
	public void missedGoalOffersARetryAndAMetGoalGivesResultsAndAPuzzlePiece() {
		final SlideGame s = (SlideGame) playLevel(2, SlideGame.class);
		closeDialog();
		endRound(s, 0);
		assertSame(BaseScreen.failScripts[2], s.sequence);
		closeDialog();
		assertTrue(s.paused);
		assertEquals(BaseScreen.texts[6], s.leftLabel);
		assertEquals(BaseScreen.texts[7], s.rightLabel);
		press(SOFT1);
		assertFalse(s.paused);
		assertFalse(s.finished);
		assertEquals(0, s.score);
		assertTrue(s.timer > s.timeLimit - 10);
		assertEquals(BaseScreen.texts[4], s.rightLabel);

		// This puzzle layout is preset, and the later assertArrayEquals shows that the result and
		// puzzle screens leave it unchanged.
		final int[] layout = { 8, 1, 2, 3, 4, 5, 6, 7, 0 };
		System.arraycopy(layout, 0, PuzzleScreen.tiles, 0, 9);
		final MainCanvas c = MainCanvas.instance;
		final int progress = c.worldProgress;
		endRound(s, s.goalScore);
		assertSame(BaseScreen.winScripts[2], s.sequence);
		final int score = s.score;
		closeDialog();
		waitScreen(ResultScreen.class);
		assertEquals(3, c.level);
		// Progress grows by score times (3 * world + 1 + level), with level already moved on to 3.
		assertEquals(progress + score * (3 * c.world + 1 + c.level), c.worldProgress);
		press(SELECT);
		waitScreen(PuzzleScreen.class);
		final PuzzleScreen p = (PuzzleScreen) screen();
		assertArrayEquals(layout, PuzzleScreen.tiles);
		assertEquals(3, p.revealedCell);
		waitFor(() -> p.state == 7);
		assertEquals(BaseScreen.texts[0], p.leftLabel);
		press(SELECT);
		waitFor(() -> screen() instanceof FishingScreen && screen().lines != null);
		assertSame(BaseScreen.startScripts[3], screen().sequence);
	}

	/** Lets the round's timer run out with at least the score. */
	static void endRound(final SlideGame s, final int score) {
		waitFor(() -> {
			if (!s.finished) {
				if (s.score < score) {
					s.score = score;
				}
				if (s.timer > 15) {
					s.timer = 12;
				}
			}
			return s.finished && s.lines != null;
		});
	}
}
