/*
 * Starts the game and uses SELECT to step through the opening message, menu modes 11, 20 and 40
 * and the loading screen. It ends on the main menu and checks its two soft labels.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends Harness {

	@Test
	public void opensTheOpeningScreensInOrderUpToTheMainMenu() {
		start();
		MessageScreen opening = (MessageScreen) screen();
		assertEquals(BaseScreen.texts[134], opening.lines[0]);
		waitScreen(MenuScreens.class);
		assertEquals(11, ((MenuScreens) screen()).mode);
		press(SELECT);
		waitFor(new Condition() {
			public boolean holds() {
				return screen() instanceof MenuScreens && ((MenuScreens) screen()).mode == 20;
			}
		});
		press(SELECT);
		waitScreen(MessageScreen.class);
		assertEquals(BaseScreen.texts[135], ((MessageScreen) screen()).lines[0]);
		press(SELECT);
		waitScreen(LoadingScreen.class);
		// Loading ends on its own in menu mode 40, and by then every image slot is filled.
		waitFor(new Condition() {
			public boolean holds() {
				return screen() instanceof MenuScreens && ((MenuScreens) screen()).mode == 40;
			}
		});
		for (int i = 0; i < MainCanvas.images.length; i++) {
			assertNotNull(MainCanvas.images[i]);
		}
		press(SELECT);
		waitFor(new Condition() {
			public boolean holds() {
				// Compares by identity with the shared main menu instance.
				return screen() != null && screen() == MenuScreen.mainMenu;
			}
		});
		assertEquals(BaseScreen.texts[2], screen().leftLabel);
		assertEquals(BaseScreen.texts[3], screen().rightLabel);
	}
}
