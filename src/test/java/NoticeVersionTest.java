/*
 * Checks two main-menu entries. Row 2 opens a MessageScreen titled texts[41], and SOFT2 leaves it
 * for the main menu. Row 4 opens one titled texts[43] whose text contains the MIDlet-Version read
 * from the built JAD file.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.FileReader;

import org.junit.Test;

public class NoticeVersionTest extends Harness {

	/**
	 * Returns the trimmed value after the first line starting with MIDlet-Version:, or null if no
	 * such line exists. The reader is closed in every case.
	 */
	static String jadVersion() throws Exception {
		BufferedReader in = new BufferedReader(new FileReader("target/puzzle-minigames.jad"));
		try {
			for (String line; (line = in.readLine()) != null;) {
				if (line.startsWith("MIDlet-Version:")) {
					return line.substring("MIDlet-Version:".length()).trim();
				}
			}
			return null;
		} finally {
			in.close();
		}
	}

	@Test
	public void noticeShowsAndGoesBackAndVersionShowsTheSuiteVersion() throws Exception {
		toMainMenu();
		choose(2);
		waitScreen(MessageScreen.class);
		assertEquals(BaseScreen.texts[41], ((MessageScreen) screen()).title);
		press(SOFT2);
		waitScreen(MenuScreen.mainMenu);
		choose(4);
		waitScreen(MessageScreen.class);
		MessageScreen shown = (MessageScreen) screen();
		assertEquals(BaseScreen.texts[43], shown.title);
		String version = jadVersion();
		assertNotNull(version);
		// Lines are joined with newlines, so the version is found even if it sits on its own line.
		assertTrue(String.join("\n", shown.lines).contains(version));
	}
}
