/*
 * Plays level 9 of world 1 in target mode with the ship frozen and shoots one part twice. Each hit
 * takes one from lane 1's count, and ammoLeft drops only once that part is used up.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ShootingRulesTest extends Harness {

	@Test
	public void inTargetModeEachPartTakesItsHitsAndTheCounterCountsParts() {
		start();
		MainCanvas.instance.world = 1;
		final ShootingScreen s = (ShootingScreen) playLevel(9, ShootingScreen.class);
		closeDialog();
		assertEquals(2, s.laneAmmo[1]);
		assertEquals(6, s.ammoLeft);
		s.shipMoveSpeedX = s.shipMoveSpeedY = 0;
		s.livesLeft = 99;
		final int t = s.tickCount;
		waitFor(() -> s.tickCount > t + 4);
		final short[] f = ShootingScreen.gruntyFrameData;
		s.playerX = s.shipX - f[12 + 4] + f[12 + 2] / 2;
		s.playerY = s.shipY - f[12 + 5] + f[12 + 3] / 2;
		press(NUM5);
		waitFor(() -> s.hitCount == 1);
		assertEquals(1, s.laneAmmo[1]);
		assertEquals(6, s.ammoLeft);
		// Waits a few ticks past the last shot so the next press fires again.
		waitFor(() -> s.tickCount > s.lastShotTick + 3);
		press(NUM5);
		waitFor(() -> s.hitCount == 2);
		assertEquals(0, s.laneAmmo[1]);
		waitFor(() -> s.ammoLeft == 5);
	}
}
