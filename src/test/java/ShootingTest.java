/*
 * Plays level 4 with lane 1 lit and a long bonus timer, then aims at the ship using its frame data
 * and fires once. The test checks that one shot is spent, that the hit lowers ammoLeft by one and
 * that the lit lane is cleared.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ShootingTest extends Harness {

	@Test
	public void aShotAtTheLitLaneHitsAndCounts() {
		final ShootingScreen s = (ShootingScreen) playLevel(4, ShootingScreen.class);
		closeDialog();
		s.shipMoveSpeedX = s.shipMoveSpeedY = 0;
		s.bonusTimer = 100000;
		s.bonusLane = 1;
		final int t = s.tickCount;
		waitFor(() -> s.tickCount > t + 4);
		assertEquals(1, s.bonusLane);
		final int ammo = s.ammoLeft;
		final short[] f = ShootingScreen.shipFrameData;
		s.playerX = s.shipX - f[6 + 4] + f[6 + 2] / 2;
		s.playerY = s.shipY - f[6 + 5] + f[6 + 3] / 2;
		press(NUM5);
		assertEquals(9, s.shotsLeft);
		waitFor(() -> s.hitCount == 1);
		assertEquals(ammo - 1, s.ammoLeft);
		assertEquals(0, s.bonusLane);
	}
}
