/*
 * Plays level 3 and walks through its opening script. Text types out character by character, and
 * each SELECT moves to the next wrapped line. On the last line, SELECT first completes the text
 * and then moves to the next script entry with its own speaker. SOFT2 skips the rest, clearing the
 * dialogue and the left label.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DialogueTest extends Harness {

	@Test
	public void introTypesOutStepsLinesAndPairsAndSkipCloses() {
		final FishingScreen s = (FishingScreen) playLevel(3, FishingScreen.class);
		assertSame(BaseScreen.startScripts[3], s.sequence);
		assertEquals(4, s.speaker);
		assertEquals(BaseScreen.texts[0], s.leftLabel);
		assertEquals(BaseScreen.texts[5], s.rightLabel);
		final int c = s.charIndex;
		// Waiting for two more characters shows the text is still typing, so the SELECT presses
		// below act on a running line.
		waitFor(() -> s.charIndex > c + 1);
		final String[] first = s.lines;
		assertEquals(BaseScreen.texts[75], String.join(" ", first));
		assertTrue(first.length > 1);
		while (s.lineIndex < first.length - 1) {
			final int line = s.lineIndex;
			press(SELECT);
			assertEquals(line + 1, s.lineIndex);
		}
		press(SELECT);
		// On the last line, SELECT shows the whole line instead of advancing: charIndex jumps to
		// its final character.
		assertEquals(first[first.length - 1].length() - 1, s.charIndex);
		press(SELECT);
		assertEquals(1, s.sequenceIndex);
		assertEquals(3, s.speaker);
		assertEquals(BaseScreen.texts[76], String.join(" ", s.lines));
		while (s.sequenceIndex < 2) {
			press(SELECT);
		}
		assertEquals(4, s.speaker);
		assertEquals(BaseScreen.texts[77].replace("00", "" + s.targetScore), String.join(" ", s.lines));
		press(SOFT2);
		assertNull(s.lines);
		assertNull(s.leftLabel);
		assertEquals(BaseScreen.texts[4], s.rightLabel);
	}
}
