/*
 * Practises the slide game with a single obstacle in the player's lane and checks that it costs
 * one strike. It then sets the score to 49 and feeds matching items until the score reaches 50,
 * which takes the strike back. Last, it spawns an item level with the player.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SlideRulesTest extends Harness {

	@Test
	public void anObstacleCostsOneStrikeAndEveryFiftiethPointTakesOneBack() {
		final SlideGame s = (SlideGame) practise(0, SlideGame.class);
		int slot = -1;
		for (int i = 0; i < 10; i++) {
			// Picks the nearest item at least 12 ahead of the current distance, so the player has
			// not passed it yet.
			if (s.itemPos[i] >= s.distance + 12 && (slot < 0 || s.itemPos[i] < s.itemPos[slot])) {
				slot = i;
			}
		}
		s.itemLaneOffset[slot] = 0;
		for (int i = 0; i < 10; i++) {
			s.itemType[i] = i == slot ? 3 : 0;
		}
		final int pos = s.itemPos[slot];
		waitFor(() -> s.distance > pos);
		assertEquals(1, s.misses);
		assertEquals(1, s.speed);

		s.score = 49;
		waitFor(() -> {
			for (int i = 0; i < 10; i++) {
				if (s.itemPos[i] >= s.distance + 10) {
					s.itemType[i] = s.targetType;
					s.itemLaneOffset[i] = 0;
				}
			}
			return s.score >= 50;
		});
		assertEquals(0, s.misses);

		// An item level with the player stays in its lane: cos(0) is the peak of the sine table.
		s.paused = true;
		BaseScreen.sleep(100);
		s.distance = 30;
		s.spawnItem(0);
		assertEquals(103 + s.itemLaneOffset[0], s.itemX[0]);
	}
}
