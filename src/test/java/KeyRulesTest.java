/*
 * Checks key handling. The first test parks the level menu on the message shown after choosing row
 * 9 with bestLevel 0. It sends device codes and reads the menu's lastKey: both signs of each
 * listed code give the same translated value, and other codes pass through. It also checks
 * getGameAction for arrow and digit codes. The second test checks mapKey, and that translateKey
 * returns 0 for 35 while toggling music.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class KeyRulesTest extends Harness {

	/** Sends the device code to the level menu, kept on its "level locked" message so that no key leaves it. */
	static void sends(int device, int translated) {
		MenuScreen m = MenuScreen.levelMenu;
		// If a key closed the message, SELECT on the still-selected row 9 opens it again.
		if (m.lines == null) {
			press(SELECT);
		}
		assertNotNull(m.lines);
		press(device);
		assertEquals(translated, m.lastKey);
	}

	@Test
	public void deviceCodesAreTranslatedAndMapped() {
		toMainMenu();
		MainCanvas.instance.bestLevel = 0;
		choose(1);
		waitScreen(MenuScreen.levelMenu);
		choose(9);
		assertEquals(BaseScreen.texts[119], MenuScreen.levelMenu.lines[0]);
		// Each pair is a device code and its translation. The code and its negation are both sent,
		// so 22 and -22 both arrive as -7.
		int[][] pairs = { { 22, -7 }, { 21, -6 }, { 20, -5 }, { 6, -2 }, { 5, -4 }, { 2, -3 }, { 1, -1 } };
		for (int i = 0; i < pairs.length; i++) {
			sends(pairs[i][0], pairs[i][1]);
			sends(-pairs[i][0], pairs[i][1]);
		}
		// Codes already in the translated form, the digit 52 and 0 come through unchanged.
		sends(-3, -3);
		sends(-7, -7);
		sends(52, 52);
		sends(0, 0);

		MainCanvas c = MainCanvas.instance;
		// Each direction has an arrow code and a digit code; -5 and 53 give FIRE, and the last
		// four codes give no action.
		int[][] actions = { { -1, Canvas.UP }, { 50, Canvas.UP }, { -3, Canvas.LEFT }, { 52, Canvas.LEFT },
				{ -2, Canvas.DOWN }, { 56, Canvas.DOWN }, { -4, Canvas.RIGHT }, { 54, Canvas.RIGHT },
				{ -5, Canvas.FIRE }, { 53, Canvas.FIRE }, { 20, 0 }, { -6, 0 }, { 35, 0 }, { 49, 0 } };
		for (int i = 0; i < actions.length; i++) {
			assertEquals("code " + actions[i][0], actions[i][1], c.getGameAction(actions[i][0]));
		}
	}

	@Test
	public void mapKeyGivesActionCodesAndTranslateKeyConsumesPound() {
		start();
		BaseScreen s = screen();
		// An arrow code and its matching digit give the same result, -6 and -7 map to themselves,
		// and the other codes give 0.
		int[][] map = { { 52, 1442835969 }, { -3, 1442835969 }, { 54, 1442835970 }, { -4, 1442835970 },
				{ 50, 1442835971 }, { -1, 1442835971 }, { 56, 1442835972 }, { -2, 1442835972 },
				{ 53, 1442835973 }, { -5, 1442835973 }, { -6, -6 }, { -7, -7 }, { 49, 0 }, { 20, 0 }, { 35, 0 },
				{ 0, 0 } };
		for (int i = 0; i < map.length; i++) {
			assertEquals("code " + map[i][0], map[i][1], s.mapKey(map[i][0]));
		}
		boolean music = MainCanvas.instance.musicOn;
		// 35 returns 0 and flips musicOn, so the pound key is used up by the toggle. 53 gives the
		// same value as mapKey.
		assertEquals(0, s.translateKey(35));
		assertEquals(!music, MainCanvas.instance.musicOn);
		assertEquals(1442835973, s.translateKey(53));
	}
}
