/*
 * Checks the quit menu. Row 1 returns to the main menu without exiting or creating the Prefs
 * record store. Row 0 sets MainCanvas.exiting and saves the settings with the changed
 * unlockedLevel. The game loop's run method then ends, leaving no screen.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class QuitTest extends Harness {

	static boolean prefsSaved() {
		String[] stores = RecordStore.listRecordStores();
		return stores != null && Arrays.asList(stores).contains("Prefs");
	}

	/** The saved unlocked level: the record starts with the music flag and that int. */
	static int savedUnlockedLevel() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("Prefs", false);
		try {
			// Record 1 holds the settings; the boolean is read only to reach the int after it.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			in.readBoolean();
			return in.readInt();
		} finally {
			rs.closeRecordStore();
		}
	}

	/**
	 * The game loop counts as running while any thread has MainCanvas.run on its stack.
	 */
	static boolean gameLoopRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().equals("MainCanvas") && e.getMethodName().equals("run")) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void quitMenuGoesBackOnNoAndExitsSavingTheSettingsOnYes() throws Exception {
		toMainMenu();
		choose(5);
		waitScreen(MenuScreen.quitMenu);
		choose(1);
		waitScreen(MenuScreen.mainMenu);
		assertFalse(MainCanvas.exiting);
		// The No path must not have written the settings.
		assertFalse(prefsSaved());
		MainCanvas.instance.unlockedLevel = 4;
		choose(5);
		waitScreen(MenuScreen.quitMenu);
		choose(0);
		assertTrue(MainCanvas.exiting);
		assertTrue(prefsSaved());
		assertEquals(4, savedUnlockedLevel());
		waitFor(new Condition() {
			public boolean holds() {
				return !gameLoopRunning();
			}
		});
		assertNull(screen());
	}
}
