/*
 * Wraps an MIDP Image, an optional Graphics to draw into, and a frame map that says how to cut the
 * image into frames. The byte-array constructor walks the PNG chunks, then reads a trailer after
 * the PNG: a map type with a tile size or an 8-byte-per-frame table, then alternate palettes that
 * can be patched into PLTE before the image is decoded. drawFrame, drawRegion and the frameWidth,
 * frameHeight, frameOffsetX and frameOffsetY accessors read that map. The other constructor makes
 * a blank mutable image that draws into itself. stringWidth and the text helpers call the static
 * font, so initFont must run before them.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{
	/**
	 * RAW treats the whole image as one frame, TILES as a grid of equal tiles, and TABLE as a list
	 * of freely placed regions.
	 */
	public static final int MAP_TYPE_RAW = 0;

	public static final int MAP_TYPE_TILES = 1;

	public static final int MAP_TYPE_TABLE = 2;


	/**
	 * tileWidth and tileHeight are set only for TILES maps and columns is derived from them.
	 */
	public byte tileWidth;
	public byte tileHeight;
	public byte columns;
	/**
	 * Holds 8 bytes per frame: srcX and srcY as little-endian pairs, then signed width, height,
	 * offsetX and offsetY. A negative width or height means the full image size.
	 */
	public byte[] tableData;
	
	public Sprite(byte[] imageData, int paletteIndex) {
		// 33 is the 8-byte PNG signature plus the 25-byte IHDR chunk (4 length, 4 type, 13 data, 4
		// CRC), so the walk starts at the next chunk.
		int pos = 33;
		int chunkLength, chunkType, paletteOffset = 0, paletteSize = 0;
		// Walk the PNG chunks up to the end chunk, remembering where the palette lies
		do {
			// Each chunk costs 12 bytes plus its data, and the loop stops after the first
			// zero-length chunk.
			chunkLength = GameLogic.readInt(imageData, pos);
			chunkType = GameLogic.readInt(imageData, pos + 4);
			if (chunkType == 0x504c5445) { // "PLTE"
				paletteOffset = pos + 8;
				// The size counts the 4-byte CRC too, so 16 colours give 48 + 4 = 52 bytes, and a
				// swap also overwrites the CRC.
				paletteSize = chunkLength + 4;
			}
			pos += 12 + chunkLength;
		} while (chunkLength != 0);
		// The image is decoded only from bytes up to here; the trailer stays outside it.
		int imageEnd = pos;
		ByteBuffer buf = new ByteBuffer(imageData);
		buf.position = pos;
		// The trailer is optional, so a plain PNG keeps type 0, which is RAW.
		if (buf.position < buf.data.length) {
			type = buf.readByte();
			if (type == MAP_TYPE_TILES) {
				tileWidth = buf.readByte();
				tileHeight = buf.readByte();
			}
			if (type == MAP_TYPE_TABLE) {
				// The count is a little-endian short; 3 regions need 24 table bytes.
				int subRegionCount = buf.readShort();
				tableData = new byte[8 * subRegionCount];
				buf.readFully(tableData);
			}
		}
		if (buf.position < buf.data.length) {
			// Alternate palettes follow back to back, each paletteSize bytes. paletteIndex 1 picks
			// the first and 2 starts paletteSize bytes further. 0, or any value not below
			// totalColors, keeps the embedded palette.
			int totalColors = 1 + buf.readByte();
			if (paletteIndex > 0 && paletteIndex < totalColors) {
				// Writes into the caller's imageData array in place, before decoding.
				System.arraycopy(buf.data, buf.position + (paletteIndex - 1) * paletteSize, imageData, paletteOffset, paletteSize);
			}
		}
		image = Image.createImage(imageData, 0, imageEnd);
		width = image.getWidth();
		height = image.getHeight();
		if (type == MAP_TYPE_TILES) {
			// A 64-pixel-wide image with 16-pixel tiles gives 4 columns; a tileWidth of 0 throws
			// ArithmeticException here.
			columns = (byte) (width / tileWidth);
		}
	}
	/**
	 * Shared by all sprites; set only by initFont.
	 */
	public static Font font;
	public static int fontHeight;

	public Image image;
	public int width;
	public int height;
	/**
	 * Stays null until setGraphics is called, unless the image was made by the second constructor.
	 */
	public Graphics graphics;
	public byte type;

	public static final void initFont()
	{
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		fontHeight = font.getHeight();
	}

	public Sprite(int width, int height, boolean createImage)
	{
		this.width = width;
		this.height = height;
		if (createImage)
		{
			image = Image.createImage(width, height);
			setGraphics(image.getGraphics());
		}
	}

	public final void setGraphics(Graphics g)
	{
		g.setFont(font);
		graphics = g;
	}

	public final void drawSubstringColor(String str, int offset, int length, int x, int y, int color)
	{
		// Text is drawn one pixel above the y passed in; drawColoredString does the same.
		y--;
		graphics.setColor(color);
		graphics.drawSubstring(str, offset, length, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawShadowedSubstring(String str, int off, int len, int x, int y, int lineColor)
	{
		// The black copy, offset by one pixel down and to the right, is drawn first so the
		// coloured text lies on top of it.
		drawSubstringColor(str, off, len, x + 1, y + 1, 0);
		drawSubstringColor(str, off, len, x, y, lineColor);
	}

	public final void drawColoredString(String str, int x, int y, int color)
	{
		y--;
		graphics.setColor(color);
		graphics.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawShadowedString(String str, int x, int y, int lineColor)
	{
		drawColoredString(str, x + 1, y + 1, 0);
		drawColoredString(str, x, y, lineColor);
	}

	public final void drawStringCentered(String str, int y, int color)
	{
		// Centres on the screen's centerX, not on this sprite's width.
		drawShadowedString(str, (GameCanvas.centerX - stringWidth(str) / 2), y, color);
	}

	public final void drawStringCenteredPlain(String str, int y, int color)
	{
		drawColoredString(str, (GameCanvas.centerX - stringWidth(str) / 2), y, color);
	}

	public static final int stringWidth(String str)
	{
		return font.stringWidth(str);
	}

	/**
	 * modulus is the frame index; a negative value draws nothing.
	 */
	public final void drawFrame(Sprite mapSprite, int x, int y, int modulus, int mirror)
	{
		if (modulus >= 0)
		{
			if (mapSprite.type == MAP_TYPE_RAW)
			{
				drawRegion(mapSprite, x, y, 0, 0, mapSprite.width, mapSprite.height, mirror);
			}
			else if (mapSprite.type == MAP_TYPE_TILES)
			{
				// With 4 columns and 16x16 tiles, frame 6 starts at (32, 16); a tile lying outside
				// the image is skipped.
				int tileX = (modulus % mapSprite.columns) * mapSprite.tileWidth;
				int tileY = (modulus / mapSprite.columns) * mapSprite.tileHeight;
				byte width = mapSprite.tileWidth;
				byte height = mapSprite.tileHeight;
				if ((tileX + width <= mapSprite.width) && (tileY + height <= mapSprite.height))
				{
					drawRegion(mapSprite, x, y, tileX, tileY, width, height, mirror);
				}
			}
			else if (mapSprite.type == MAP_TYPE_TABLE)
			{
				// Each table entry is 8 bytes, so frame 3 starts at byte 24; an index past the
				// table draws nothing.
				modulus <<= 3;
				if (modulus < mapSprite.tableData.length)
				{
					int srcX = (mapSprite.tableData[modulus + 0] & 0xFF) | (mapSprite.tableData[modulus + 1] << 8);
					int srcY = (mapSprite.tableData[modulus + 2] & 0xFF) | (mapSprite.tableData[modulus + 3] << 8);
					int regionWidth = mapSprite.tableData[modulus + 4];
					int regionHeight = mapSprite.tableData[modulus + 5];
					// The offsets are subtracted from (x, y), so (x, y) is where the frame's
					// anchor point lands.
					int offsetX = mapSprite.tableData[modulus + 6];
					int offsetY = mapSprite.tableData[modulus + 7];
					if (mirror != 0)
					{
						// When mirrored, the anchor is measured from the right edge: width 20 with
						// offset 5 becomes 14.
						offsetX = regionWidth - offsetX - 1;
					}
					if (regionWidth < 0)
					{
						regionWidth = mapSprite.width;
					}
					if (regionHeight < 0)
					{
						regionHeight = mapSprite.height;
					}
					drawRegion(mapSprite, x - offsetX, y - offsetY, srcX, srcY, regionWidth, regionHeight, mirror);
				}
			}
		}
	}

	public final void drawRegion(Sprite source, int destX, int destY, int srcX, int srcY, int width, int height, int mirror)
	{
		// Without mirroring, the clip is set to the target rectangle and the whole image is
		// shifted so that (srcX, srcY) lands at (destX, destY).
		boolean clipOk = false;
		if (mirror == 0)
		{
			clipOk = setClipRect(destX, destY, width, height);
			if (clipOk)
			{
				drawImageAt(source.image, destX - srcX, destY - srcY);
				resetClip();
			}
		}
		else
		{
			GameLogic.drawRegionMirrored(graphics, source.image, srcX, srcY, width, height, destX, destY);
		}
	}

	private final void drawImageAt(Image img, int x, int y)
	{
		graphics.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Always returns true, so drawRegion always draws.
	 */
	public final boolean setClipRect(int x, int y, int width, int height)
	{
		graphics.setClip(x, y, width, height);
		return true;
	}

	public final void resetClip()
	{
		// Resets to this sprite's full size, not to any clip the caller set earlier.
		graphics.setClip(0, 0, width, height);
	}

	public final void drawSprite(Sprite source, int x, int y, int anchor)
	{
		graphics.drawImage(source.image, x, y, anchor);
	}

	public final void clearWhite()
	{
		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, width, height);
	}

	public final void clearBlack()
	{
		graphics.setColor(0);
		graphics.fillRect(0, 0, width, height);
	}

	public final void drawButtonFrame(int x, int y, int width, int height)
	{
		graphics.setColor(0x182c8c);
		// The outline is 4 pixels taller than height, and the fill sits one pixel inside it.
		graphics.drawRect(x, y, width, height + 4);
		graphics.setColor(0x5a5152);
		graphics.fillRect(x + 1, y + 1, width - 1, height + 3);
	}

	public final void drawListDialog(String title, String[] items, int scrollOffset, int scrollMax)
	{
		// The dialog uses the screen size from GameCanvas, not this sprite's size.
		int canvasWidth = GameCanvas.screenWidth;
		int canvasHeight = GameCanvas.screenHeight;
		int headerHeight = fontHeight + 5;
		graphics.setColor(0x616161);
		graphics.fillRect(0, 0, canvasWidth, canvasHeight);
		graphics.setColor(0x006eaa);
		graphics.fillRect(3, 3, canvasWidth - 6, headerHeight - 2);
		graphics.setColor(0);
		graphics.drawRect(2, 2, (canvasWidth - 4), headerHeight);
		graphics.drawRect(2, 5 + headerHeight, (canvasWidth - 4), canvasHeight - headerHeight - 7);
		graphics.setColor(0xff9255);
		graphics.drawRect(1, 1, (canvasWidth - 4), headerHeight);
		graphics.drawRect(1, 4 + headerHeight, (canvasWidth - 4), canvasHeight - headerHeight - 7);
		drawStringCentered(title, 5, 0xff9255);
		graphics.setClip(3, 6 + headerHeight, (canvasWidth - 6), canvasHeight - headerHeight - 9);
		graphics.setColor(0x4955);
		graphics.fillRect(0, 0, canvasWidth, canvasHeight);
		for (int i = 0; i < items.length; i++)
		{
			// With fontHeight 12 and scrollOffset 18, item 0 at -18 is skipped and item 1 at -6 is
			// drawn partly clipped.
			int lineY = i * fontHeight - scrollOffset;
			if (lineY > -fontHeight && lineY < canvasHeight)
			{
				drawStringCenteredPlain(items[i], (lineY + headerHeight), 0xb7b7ff);
			}
		}
		// The clip is widened again before the arrows so they are not cut to the list area.
		graphics.setClip(0, 0, canvasWidth, canvasHeight);
		if (scrollOffset != 0)
		{
			drawArrowUp(canvasWidth - 9, 4, 0xffff00);
		}
		if (scrollOffset != scrollMax)
		{
			drawArrowDown(canvasWidth - 9, 14, 0xffff00);
		}
	}

	public final void drawArrowUp(int x, int y, int color)
	{
		graphics.setColor(color);
		// Row i spans 2i+1 pixels, so the tip is at (x, y) and the arrow widens downward;
		// drawArrowDown mirrors this upward.
		for (int i = 0; i < 5; i++)
		{
			graphics.drawLine(x - i, y + i, x + i, y + i);
		}
	}

	public final void drawArrowDown(int x, int y, int color)
	{
		graphics.setColor(color);
		for (int i = 0; i < 5; i++)
		{
			graphics.drawLine(x - i, y - i, x + i, y - i);
		}
	}

	public final void drawFull(Sprite source)
	{
		drawSprite(source, GameCanvas.centerX, GameCanvas.centerY, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * For TABLE maps, frame must lie inside the table; this method does no range check.
	 */
	public final int frameWidth(int frame)
	{
		int result = 0;

		if (type == MAP_TYPE_RAW)
		{
			result = width;
		}
		if (type == MAP_TYPE_TILES)
		{
			result = tileWidth;
		}
		if (type == MAP_TYPE_TABLE)
		{
			result = tableData[(frame << 3) + 4];
		}
		if (result < 0)
		{
			result = width;
		}

		return result;
	}

	public final int frameHeight(int frame)
	{
		int result = 0;

		if (type == MAP_TYPE_RAW)
		{
			result = height;
		}
		if (type == MAP_TYPE_TILES)
		{
			result = tileHeight;
		}
		if (type == MAP_TYPE_TABLE)
		{
			result = tableData[(frame << 3) + 5];
		}
		if (result < 0)
		{
			result = height;
		}

		return result;
	}

	/**
	 * Only TABLE frames carry an anchor; the other maps anchor at the top-left corner.
	 */
	public final int frameOffsetX(int frame)
	{
		if (type == MAP_TYPE_TABLE)
		{
			return tableData[(frame << 3) + 6];
		}
		return 0;
	}

	public final int frameOffsetY(int frame)
	{
		if (type == MAP_TYPE_TABLE)
		{
			return tableData[(frame << 3) + 7];
		}
		return 0;
	}

	public final void drawLabelBox(String text, int x, int y, int anchor)
	{
		// Text 40 pixels wide gives a box 43 wide, and HCENTER then moves x left by 21.
		int labelWidth = Sprite.stringWidth(text) + 3;
		int labelHeight = fontHeight + 2;
		if ((anchor & Graphics.HCENTER) != 0)
		{
			x -= labelWidth / 2;
		}
		if ((anchor & Graphics.RIGHT) != 0)
		{
			x -= labelWidth;
		}
		if ((anchor & Graphics.VCENTER) != 0)
		{
			y -= labelHeight / 2;
		}
		if ((anchor & Graphics.BOTTOM) != 0)
		{
			y -= labelHeight;
		}
		graphics.setColor(0xffff00);
		graphics.drawRect(x, y, labelWidth, labelHeight);
		graphics.setColor(0);
		graphics.fillRect(x + 1, y + 1, labelWidth - 1, labelHeight - 1);
		drawColoredString(text, x + 2, y + 2, 0xffff00);
	}

	public final void drawGradient(int x, int y, int width, int height, boolean vertical, boolean reversed, int startColor, int endColor)
	{
		int rectX = x, rectY = y, rectWidth = width, rectHeight = height;
		// Nested rectangles shrink by one pixel on each side per step, so later steps paint over
		// the middle; a size of 0 or 1 draws nothing.
		int total = (vertical ? height : width) / 2;
		for (int i = 0; i < total; i++)
		{
			if (vertical)
			{
				rectY = y + i;
				rectHeight = height - i - i;
			}
			else
			{
				rectX = x + i;
				rectWidth = width - i - i;
			}
			int t = reversed ? (total - i - 1) : i;
			// Each channel is interpolated on its own so a negative difference cannot borrow from
			// the next channel: red from 0x80 toward 0 at t=2 of 5 gives 0x80 - 51. Since t stops
			// at total-1, endColor is never quite reached.
			int stepR = ((((endColor & 0xFF0000) - (startColor & 0xFF0000)) >> 16) * t / total) << 16;
			int stepG = ((((endColor & 0xFF00) - (startColor & 0xFF00)) >> 8) * t / total) << 8;
			int stepB = ((endColor & 0xFF) - (startColor & 0xFF)) * t / total;
			graphics.setColor(((startColor & 0xFF0000) + stepR) + ((startColor & 0xFF00) + stepG) + (startColor & 0xFF) + stepB);
			graphics.fillRect(rectX, rectY, rectWidth, rectHeight);
		}
	}

	public final void drawFrameBorder(int x, int y, int width, int height)
	{
		graphics.setColor(0);
		graphics.drawRect(x, y, width - 1, height - 1);
		graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
		graphics.setColor(0xf29f65);
		// The orange rectangle is drawn last, so it covers the outer black on the top and left and
		// the inner black on the right and bottom.
		graphics.drawRect(x, y, width - 2, height - 2);
	}

}
