/*
 * Checks insertScore on the 55-entry table, read in blocks of five per category, so category 3 is
 * entries 15 to 19. A score not above the block's lowest returns 5 and changes nothing, as with
 * 600 against 600. Otherwise the score is placed before the lower entries and the bottom entry
 * drops out. An equal score goes after the existing one: the second 2000 lands on row 1. The
 * stored star count is the argument plus one, so 850 with 4 is stored as 5.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class HighScoreRulesTest extends Harness {

	@Test
	public void insertScoreKeepsEachCategorySortedBestFirst() {
		start();
		int[] values = new int[55];
		int[] stars = new int[55];
		for (int i = 0; i < 55; i++) {
			// Each block holds 1000, 900, 800, 700 and 600 in that order.
			values[i] = 1000 - i % 5 * 100;
			stars[i] = 1;
		}
		HighScoreScreen.scoreValues = values.clone();
		HighScoreScreen.scores = stars.clone();
		assertEquals(5, HighScoreScreen.insertScore(3, 600, 2));
		assertEquals(5, HighScoreScreen.insertScore(3, 10, 2));
		// The two refused scores must leave both arrays exactly as they were.
		assertArrayEquals(values, HighScoreScreen.scoreValues);
		assertArrayEquals(stars, HighScoreScreen.scores);

		assertEquals(2, HighScoreScreen.insertScore(3, 850, 4));
		assertEquals(4, HighScoreScreen.insertScore(3, 750, 0));
		assertEquals(0, HighScoreScreen.insertScore(3, 2000, 1));
		assertEquals(1, HighScoreScreen.insertScore(3, 2000, 2));
		assertArrayEquals(new int[] { 2000, 2000, 1000, 900, 850 }, Arrays.copyOfRange(HighScoreScreen.scoreValues, 15, 20));
		assertArrayEquals(new int[] { 2, 3, 1, 1, 5 }, Arrays.copyOfRange(HighScoreScreen.scores, 15, 20));
		for (int i = 0; i < 55; i++) {
			if (i < 15 || i >= 20) {
				assertEquals(values[i], HighScoreScreen.scoreValues[i]);
				assertEquals(stars[i], HighScoreScreen.scores[i]);
			}
		}
	}
}
