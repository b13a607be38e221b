import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class WrapTextTest extends Harness {

	static int width(String s) {
		int w = 0;
		for (int i = 0; i < s.length(); i++) {
			w += BaseScreen.font.charWidth(s.charAt(i));
		}
		return w;
	}

	static void wraps(String text, int maxWidth, String[] expected) {
		assertArrayEquals(text, expected, BaseScreen.wrapText(text, BaseScreen.font, maxWidth));
	}

	@Test
	public void wrapsAtSpacesNewlinesAndCutsLongWords() {
		start();
		Font f = BaseScreen.font;
		assertNull(BaseScreen.wrapText(null, f, 100));
		wraps("", 100, new String[0]);
		// words kept whole; the spaces at a break are dropped
		wraps("one two three", width("one two"), new String[] { "one two", "three" });
		wraps("one two   three", width("one two  "), new String[] { "one two", "three" });
		wraps("one two three", width("one tw"), new String[] { "one", "two", "three" });
		// newlines break, also empty lines and after spaces
		wraps("ab\n\ncd  \nef", 1000, new String[] { "ab", "", "cd", "ef" });
		// a word wider than the line is cut
		wraps("abcdefgh xy", width("abc"), new String[] { "abc", "def", "gh", "xy" });
		String[] lines = BaseScreen.wrapText(BaseScreen.texts[47], f, 167);
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], width(lines[i]) <= 167);
		}
	}
}
