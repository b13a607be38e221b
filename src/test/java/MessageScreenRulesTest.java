import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Names in order: the auto-close screens show only while the MIDlet starts.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessageScreenRulesTest extends Harness {

	/** Presses DOWN every 300 ms while the screen shows, at most the given time. */
	static void scrollWhileShowing(MessageScreen s, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (screen() == s && System.currentTimeMillis() < end) {
			press(DOWN);
			BaseScreen.sleep(300);
		}
	}

	@Test
	public void autoCloseScreensCloseAfterTwentyOneIdleTicksUnlessScrolled() {
		start();
		final MessageScreen opening = (MessageScreen) screen();
		assertTrue(opening.autoClose);
		// Its text cannot scroll, so scrolling it does not hold it open.
		scrollWhileShowing(opening, 6000);
		assertNotSame(opening, screen());
		assertEquals(21, opening.idleTicks);
		waitFor(new Condition() {
			public boolean holds() {
				return screen() instanceof MessageScreen && screen() != opening;
			}
		});
		MessageScreen closing = (MessageScreen) screen();
		assertTrue(closing.autoClose);
		// As if its text were long enough to scroll: each scroll restarts the count.
		closing.maxScroll = 40;
		scrollWhileShowing(closing, 3500);
		assertSame(closing, screen());
		long idleFrom = System.currentTimeMillis();
		waitScreen(LoadingScreen.class);
		assertEquals(21, closing.idleTicks);
		assertTrue(System.currentTimeMillis() - idleFrom > 1500);
	}

	@Test
	public void scrollingStaysInRangeAndAHeldKeyScrollsTenPixelsATick() {
		toMainMenu();
		choose(3);
		waitScreen(MenuScreen.optionsMenu);
		choose(1);
		waitScreen(MessageScreen.class);
		final MessageScreen help = (MessageScreen) screen();
		MainCanvas.instance.keyPressed(UP);
		BaseScreen.sleep(300);
		assertEquals(0, help.scrollOffset);
		MainCanvas.instance.keyReleased(UP);
		MainCanvas.instance.keyPressed(DOWN);
		final int from = help.scrollOffset;
		waitFor(new Condition() {
			public boolean holds() {
				return help.scrollOffset >= from + 30;
			}
		});
		assertEquals(0, (help.scrollOffset - from) % 10);
		help.scrollOffset = help.maxScroll - 25;
		waitFor(new Condition() {
			public boolean holds() {
				return help.scrollOffset == help.maxScroll;
			}
		});
		BaseScreen.sleep(300);
		assertEquals(help.maxScroll, help.scrollOffset);
		MainCanvas.instance.keyReleased(DOWN);
		help.scrollOffset = 0;
		BaseScreen.sleep(50);
		final int released = help.scrollOffset;
		waitFor(new Condition() {
			public boolean holds() {
				return help.scrollOffset > released;
			}
		});
		// Released, only the 1 px auto-scroll goes on.
		assertTrue(help.scrollOffset < released + 10);
	}
}
