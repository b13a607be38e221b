import static org.junit.Assert.*;

import org.junit.Test;

public class FishingTest extends Harness {

	@Test
	public void aCastCatchesAFishAndScores() {
		final FishingScreen s = (FishingScreen) playLevel(1, FishingScreen.class);
		closeDialog();
		MainCanvas.instance.keyPressed(NUM5);
		waitFor(() -> s.castPower >= 30);
		// A fish in the top lane just left of the fisher, swimming slowly right.
		s.fishX[0] = s.cameraX - 5;
		s.fishY[0] = 105;
		s.fishKind[0] = 1;
		s.fishSpeed[0] = 1;
		s.fishVelocity[0] = 1;
		MainCanvas.instance.keyReleased(NUM5);
		assertTrue(s.hookDepth > 0);
		waitFor(() -> s.catchCount >= 1);
		waitFor(() -> s.hookDepth == 0);
		assertTrue(s.score >= 1);
		assertEquals(0, s.misses);
		assertEquals(0, s.catchCount);
	}
}
