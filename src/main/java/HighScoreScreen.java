import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * High score screen: five entries per category, each with its score, a row of
 * stars and the category icon. The list can be scrolled and a newly entered
 * row blinks.
 */
class HighScoreScreen extends BaseScreen {

	/** Sprite sheet for the star icons. */
	Image starSheet;
	/** Sprite sheet holding the category icon. */
	Image iconSheet;
	/** Frame counter driving the blink of the highlighted row. */
	int tick;
	/** Pre-rendered gradient background of a list row. */
	Image rowImage;
	/** Title image of the high score screen. */
	Image titleImage;

	/** Pulsing background colour and its step per frame. */
	int shade = 0xa0df, shadeStep = -1542;
	/** Category shown. */
	int category;
	/** Row to be highlighted after a new result. */
	int highlightRow;
	/** Bold font. */
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	/** Star count stored with each entry, five entries per category. */
	static int[] scores = new int[55];
	/** Score of each entry, five entries per category, best first. */
	static int[] scoreValues = new int[55];

	/** Vertical scroll offset of the list and the current scroll speed. */
	int scrollOffset, scrollSpeed;

	/** Icon drawn next to the score in each category. */
	static final short[][] categorySprites = {BaseScreen.faceFrames, SlideGame.itemFrames, FishingScreen.fishSpriteLeft[0], SlideGame.itemFrames, FishingScreen.fishSpriteLeft[1], BaseScreen.nameFrames, SlideGame.itemFrames, FishingScreen.fishSpriteLeft[1], SlideGame.itemFrames, FishingScreen.fishSpriteLeft[1], BaseScreen.nameFrames};
	/** Animation frame for each category. */
	static final int[] categoryFrames = {1, 17, 0, 6, 0, 7, 0, 0, 18, 0, 6};


	/**
	 * Creates the high score screen for `category`. `highlightRow` (0..4) makes
	 * that row blink, 5 highlights nothing. Without a parent the left soft key
	 * moves on to `next`, otherwise the right soft key returns to the parent.
	 */
	HighScoreScreen(BaseScreen parent, BaseScreen next, int category, int highlightRow) {
		this.parent = parent;
		nextScreen = next;
		this.category = category;
		this.highlightRow = highlightRow;
		// Scrolls so a highlighted lower row is fully visible: row 3 needs 30 + 4 x 46 - 188 = 26
		// pixels.
		if (highlightRow < 5 && 30 + (highlightRow + 1) * 46 > 188) {
			scrollOffset = 30 + (highlightRow + 1) * 46 - 188;
		}
		if (parent == null) {
			setSoftKeys(BaseScreen.texts[0], null);
		} else {
			setSoftKeys(null, BaseScreen.texts[1]);
		}
		starSheet = MainCanvas.images[1];
		// Categories 5 and 10 use nameFrames, whose frames lie on image 2; all others on image 1.
		iconSheet = MainCanvas.images[category != 5 && category != 10 ? 1 : 2];
		titleImage = LoadingScreen.loadImage("scores");
		rowImage = Image.createImage(166, 40);
		drawGradient(rowImage.getGraphics(), 0, 0);
	}


	/**
	 * Draws the row background: a gradient mirrored from the top and bottom
	 * edges toward the middle.
	 */
	void drawGradient(Graphics graphics, int x, int y) {
		for (int step = 0; step < 20; step++) {
			// Each step darkens by 1542, 20 steps from both edges, so the middle of the 40-pixel
			// row is darkest.
			graphics.setColor(0xa0df - 1542 * step);
			graphics.drawLine(x, y + step, x + 166, y + step);
			graphics.drawLine(x, y + 40 - 1 - step, x + 166, y + 40 - 1 - step);
		}
	}


	/**
	 * Advances the blink counter, pulses the background colour and applies the
	 * held scroll direction.
	 */
	void update() {
		tick++;
		shade += shadeStep;
		// The shade bounces between the two bounds by flipping its step, pulsing the background.
		if (shade <= 0x6d97 || shade >= 0xa0df) {
			shadeStep = -shadeStep;
		}
		if (scrollSpeed != 0) {
			scroll(scrollSpeed);
		}
	}

	/**
	 * Draws the pulsing background, the title, scroll arrows and the five rows
	 * with rank marks, stars, score and category icon.
	 */
	protected void paint(Graphics graphics) {
		// The third short of the icon frame is its width; the score text is right-aligned to its
		// left.
		short width = categorySprites[category][categoryFrames[category] * 6 + 2];
		int iconX = 171 - width / 2 - 2;
		graphics.setColor(shade);
		graphics.fillRect(0, 0, 176, 188);
		graphics.drawImage(titleImage, 88, 3, Graphics.TOP | Graphics.HCENTER);
		graphics.setFont(font);
		graphics.setColor(0xffffff);
		if (scrollOffset > 0) {
			BaseScreen.drawArrowV(graphics, 159, 28, 5, -1);
		}
		// The list is 260 pixels tall against 188 shown, hence the down arrow until offset 72.
		if (scrollOffset + 188 < 260) {
			BaseScreen.drawArrowV(graphics, 164, 26, 5, 1);
		}
		graphics.setClip(1, 31, 174, 156);
		graphics.setColor(0xffff00);
		for (int row = 0; row < 5; row++) {
			int index = category * 5 + row;
			int rowY = 33 + row * 46 - scrollOffset;
			graphics.drawImage(rowImage, 88, rowY, Graphics.TOP | Graphics.HCENTER);
			// Bit 2 of tick toggles every 4 frames, so the highlighted row blinks.
			if (highlightRow != row || (tick & 4) == 0) {
				for (int dot = 0; dot < row + 1; dot++) {
					graphics.drawRect(6, rowY + 2 + BaseScreen.randomRange(4, 7) * dot, 2, 2);
				}
				for (int dot = 0; dot < scores[index]; dot++) {
					BaseScreen.drawSprite(graphics, starSheet, BaseScreen.faceFrames, 0, 27 + dot * 7, rowY + 20);
				}
				graphics.drawString(Integer.toString(scoreValues[index]), iconX - width / 2 - 5, rowY + 11, Graphics.TOP | Graphics.RIGHT);
				BaseScreen.drawSprite(graphics, iconSheet, categorySprites[category], categoryFrames[category], iconX, rowY + 20);
			}
		}
		super.paint(graphics);
	}


	/**
	 * Up/down scrolls the list; the soft keys leave the screen.
	 */
	protected void handleKey(int key) {
		int code = super.mapKey(key);
		if (code == 1442835971) {
			scrollSpeed = -5;
			scroll(-5);
		} else if (code == 1442835972) {
			scrollSpeed = 5;
			scroll(5);
		}
		if (parent == null) {
			if (code == -6 || code == 1442835973) {
				done = true;
			}
		} else if (code == -7) {
			nextScreen = parent;
			done = true;
		}
	}


	/**
	 * Key released: stops scrolling.
	 */
	protected void onKeyReleased(int key) {
		scrollSpeed = 0;
	}

	/** Stops scrolling. */
	void onHide() {
		scrollSpeed = 0;
	}

	/**
	 * Scrolls the view by `delta` pixels and stops scrolling at the limits
	 * (0 and 72).
	 */
	void scroll(int delta) {
		scrollOffset += delta;
		if (scrollOffset < 0) {
			scrollOffset = 0;
			scrollSpeed = 0;
		} else if (scrollOffset + 188 > 260) {
			// Maximum offset is 260 - 188 = 72.
			scrollOffset = 72;
			scrollSpeed = 0;
		}
	}


	/**
	 * Inserts `score` into the five entries of `category` if it beats the last
	 * one, storing `number + 1` as its star count. Returns the rank reached
	 * (0..4), or 5 if the score did not make the list.
	 */
	static int insertScore(int category, int score, int number) {
		int pos = 5;
		int base = category * 5;
		// A score equal to the last entry does not make the list.
		if (score > scoreValues[base + 5 - 1]) {
			pos = 4;
			// The new entry replaces the last one and then bubbles upward while it beats its
			// neighbour; pos follows it up.
			scoreValues[base + 5 - 1] = score;
			scores[base + 5 - 1] = number + 1;
			// Only one pass is needed since the other four entries are already sorted, best first.
			for (int j = 4; j > 0; j--) {
				int idx = base + j;
				if (scoreValues[idx] > scoreValues[idx - 1]) {
					int tmpScore = scoreValues[idx - 1];
					scoreValues[idx - 1] = scoreValues[idx];
					scoreValues[idx] = tmpScore;
					int tmpNumber = scores[idx - 1];
					scores[idx - 1] = scores[idx];
					scores[idx] = tmpNumber;
					pos = j - 1;
				}
			}
		}
		return pos;
	}
}
