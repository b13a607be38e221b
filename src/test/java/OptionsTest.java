import static org.junit.Assert.*;

import org.junit.Test;

public class OptionsTest extends Harness {

	@Test
	public void musicTogglesByEntryAndPoundAndHelpScrollsByItself() {
		toMainMenu();
		choose(3);
		MenuScreen options = MenuScreen.optionsMenu;
		waitScreen(options);
		MainCanvas canvas = MainCanvas.instance;
		assertTrue(canvas.musicOn);
		assertEquals(0, options.subIndexes[0]);
		choose(0);
		assertFalse(canvas.musicOn);
		assertEquals(1, options.subIndexes[0]);
		assertSame(options, screen());
		press(POUND);
		assertTrue(canvas.musicOn);
		assertTrue(BaseScreen.overlayVisible);
		assertEquals(0, options.subIndexes[0]);
		press(POUND);
		assertTrue(canvas.musicOn);
		assertEquals(0, options.subIndexes[0]);
		choose(1);
		waitScreen(MessageScreen.class);
		final MessageScreen help = (MessageScreen) screen();
		assertEquals(BaseScreen.texts[46], help.title);
		waitFor(new Condition() {
			public boolean holds() {
				return help.scrollOffset > 0;
			}
		});
		waitFor(new Condition() {
			public boolean holds() {
				// Skips most of the long text; set again should a tick of the game loop overwrite it.
				if (help.scrollOffset < help.maxScroll - 2) {
					help.scrollOffset = help.maxScroll - 2;
				}
				return help.scrollOffset == help.maxScroll;
			}
		});
		BaseScreen.sleep(300);
		assertEquals(help.maxScroll, help.scrollOffset);
		press(SOFT2);
		waitScreen(options);
	}
}
