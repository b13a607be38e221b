/*
 * Checks LoadingScreen.loadPalettedImage. With a palette name, the top-left pixel of "tube" takes
 * the first colour of that .pal file; without one, it keeps a different colour. A missing palette
 * or a missing image returns null and sets MainCanvas.exiting.
 */
import static org.junit.Assert.*;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PaletteTest extends Harness {

	/**
	 * Reads only the top-left pixel and masks off alpha, so it compares with a 24-bit palette
	 * colour.
	 */
	static int pixel(Image image) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void paletteSwapsColoursAndMissingFilesEndTheProgram() throws Exception {
		start();
		InputStream in = PaletteTest.class.getResourceAsStream("/blue.pal");
		// The file's first three bytes are packed as red, green and blue.
		int blue = in.read() << 16 | in.read() << 8 | in.read();
		in.close();
		int swapped = pixel(LoadingScreen.loadPalettedImage("tube", "blue"));
		int plain = pixel(LoadingScreen.loadPalettedImage("tube", null));
		assertEquals(blue, swapped);
		assertTrue(plain != blue);
		assertFalse(MainCanvas.exiting);
		// last: a missing file sets exiting, which ends the program's loop
		assertNull(LoadingScreen.loadPalettedImage("tube", "missing"));
		assertTrue(MainCanvas.exiting);
		// Cleared so the second missing-file case can be seen setting it again.
		MainCanvas.exiting = false;
		assertNull(LoadingScreen.loadPalettedImage("missing", null));
		assertTrue(MainCanvas.exiting);
	}
}
