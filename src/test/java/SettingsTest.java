/*
 * Checks that settings saved on quitting are the ones loadSettings reads back. It sets distinct
 * values on the MainCanvas fields, the first and last of the 55 high-score entries, the saved
 * board, and attempts for levels 0 and 9. It quits with Yes, resets everything in memory and
 * reloads. Every value must come back, and the saved board must also be copied into tiles.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SettingsTest extends Harness {

	@Test
	public void settingsSavedOnExitAreLoadedOnStart() {
		toMainMenu();
		MainCanvas c = MainCanvas.instance;
		c.musicOn = false;
		c.unlockedLevel = 6;
		c.progress = 1500;
		c.world = 2;
		c.bestLevel = 7;
		c.bestWorld = 3;
		HighScoreScreen.scores[0] = 2;
		HighScoreScreen.scoreValues[0] = 900;
		HighScoreScreen.scores[54] = 3;
		HighScoreScreen.scoreValues[54] = 77;
		// The board is not in solved order, so a reload that fell back to a default board would
		// not match.
		int[] board = { 3, 1, 2, 0, 4, 5, 8, 7, 6 };
		System.arraycopy(board, 0, PuzzleScreen.savedTiles, 0, 9);
		BaseScreen.attempts[0] = 1;
		BaseScreen.attempts[9] = 2;
		choose(5);
		waitScreen(MenuScreen.quitMenu);
		choose(0);
		assertTrue(MainCanvas.exiting);

		// Each field is reset to a value different from the saved one, so a field that
		// loadSettings skipped would make its assertion fail.
		c.musicOn = true;
		c.unlockedLevel = c.progress = c.world = c.bestLevel = c.bestWorld = 0;
		HighScoreScreen.scores = new int[55];
		HighScoreScreen.scoreValues = new int[55];
		PuzzleScreen.savedTiles = new int[9];
		PuzzleScreen.tiles = new int[9];
		BaseScreen.attempts = new byte[10];
		c.loadSettings();
		assertFalse(c.musicOn);
		assertEquals(6, c.unlockedLevel);
		assertEquals(1500, c.progress);
		assertEquals(2, c.world);
		assertEquals(7, c.bestLevel);
		assertEquals(3, c.bestWorld);
		assertEquals(2, HighScoreScreen.scores[0]);
		assertEquals(900, HighScoreScreen.scoreValues[0]);
		assertEquals(3, HighScoreScreen.scores[54]);
		assertEquals(77, HighScoreScreen.scoreValues[54]);
		assertArrayEquals(board, PuzzleScreen.savedTiles);
		assertArrayEquals(board, PuzzleScreen.tiles);
		assertEquals(1, BaseScreen.attempts[0]);
		assertEquals(2, BaseScreen.attempts[9]);
	}
}
