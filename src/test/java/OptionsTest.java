/*
 * Checks the options menu. Row 0 toggles music and its sub-index, both by SELECT and by the pound
 * key. Row 1 opens a help MessageScreen that scrolls by itself up to maxScroll and stops there.
 * SOFT2 then goes back to the options menu.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.Player;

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
		final List<String> calls = new ArrayList<String>();
		// A proxy Player records every method called on it and answers getState with PREFETCHED.
		// This lets the test see that turning music off closes the player and clears midiPlayer.
		MainCanvas.midiPlayer = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(),
				new Class[] { Player.class }, (proxy, method, args) -> {
					calls.add(method.getName());
					return method.getName().equals("getState") ? Player.PREFETCHED : null;
				});
		choose(0);
		assertFalse(canvas.musicOn);
		assertNull(MainCanvas.midiPlayer);
		assertTrue("the stopped player is closed", calls.contains("close"));
		assertEquals(1, options.subIndexes[0]);
		assertSame(options, screen());
		// Pound turns music back on, shows the overlay and resets the sub-index to 0. A second
		// pound right after leaves music on and the sub-index at 0.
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
		// First wait for the help text to start scrolling on its own.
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
		// After a pause the offset is still maxScroll, which shows automatic scrolling stops at
		// the end.
		BaseScreen.sleep(300);
		assertEquals(help.maxScroll, help.scrollOffset);
		press(SOFT2);
		waitScreen(options);
	}
}
