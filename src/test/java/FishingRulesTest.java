/*
 * Checks how reeling in settles a practice fishing round. reelIn hangs the given fish kinds on the
 * line, drops the hook and waits until it is back at depth 0. Starting from 19 points and 3
 * misses, kinds 1 and -1 give 21 points and 2 misses. Kind 3 alone then gives 20 and 3, and an
 * empty line adds one miss.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FishingRulesTest extends Harness {

	@Test
	public void reelingInScoresTheCatchAndSettlesMisses() {
		final FishingScreen s = (FishingScreen) practise(1, FishingScreen.class);
		s.misses = 3;
		s.score = 19;
		reelIn(s, 1, -1);
		assertEquals(21, s.score);
		assertEquals(2, s.misses);
		assertTrue(s.timer > 140);
		reelIn(s, 3);
		assertEquals(20, s.score);
		assertEquals(3, s.misses);
		reelIn(s);
		assertEquals(20, s.score);
		assertEquals(4, s.misses);
	}

	/** Pulls the line up with fish of the kinds on it (negative: swam left). */
	static void reelIn(final FishingScreen s, int... kinds) {
		// The timer starts from 100 so that the later check, timer above 140, shows the catch
		// added time.
		s.timer = 100;
		System.arraycopy(kinds, 0, s.catches, 0, kinds.length);
		s.catchCount = kinds.length;
		s.hookChecksLeft = 0;
		s.castPower = 0;
		s.hookDepth = 15;
		waitFor(() -> s.hookDepth == 0);
	}
}
