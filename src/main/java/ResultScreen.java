import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Result screen after a completed round: shows the caught fish, the points
 * earned for them and the player's totals.
 */
class ResultScreen extends BaseScreen {

	/** Bold font. */
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	/** Shared sprite sheet. */
	Image sprites;

	/** Title image of the result screen. */
	Image resultsTitle;
	/** Fish sprite definition from the fishing game (6 shorts per frame). */
	short[] fishSprite;
	/** Animation frame of the fish sprite to show. */
	int fishIndex;
	/** Number of caught fish. */
	int fishCount;

	/** Points earned = catches x (3 x world + 1 + level). */
	int pointsEarned;

	/**
	 * Creates the result screen: computes the points earned, adds them to the
	 * player's total and keeps a copy of the current puzzle tiles.
	 */
	ResultScreen(short[] sprite, int index, int count) {
		fishSprite = sprite;
		fishIndex = index;
		fishCount = count;
		// Each catch is worth 3 x world + 1 + level points; e.g. world 1, level 2, 5 fish gives 5
		// x 6 = 30.
		pointsEarned = fishCount * (3 * BaseScreen.canvas.world + 1 + BaseScreen.canvas.level);
		// progress is set to the new total together with worldProgress.
		BaseScreen.canvas.progress = BaseScreen.canvas.worldProgress = BaseScreen.canvas.worldProgress + pointsEarned;
		// Keeps the nine current puzzle tiles so the next puzzle screen starts from them.
		for (int i = 0; i < 9; i++) {
			PuzzleScreen.savedTiles[i] = PuzzleScreen.tiles[i];
		}
		sprites = MainCanvas.images[1];
		resultsTitle = LoadingScreen.loadImage("results");
		setSoftKeys(BaseScreen.texts[0], null);
	}


	/** The result screen is static. */
	void update() {
	}

	/**
	 * Draws the result screen with catches, earned points and totals.
	 */
	protected void paint(Graphics graphics) {
		int y = 51;
		// The third short of a frame is its width, used to place the sprite after the count text.
		short fishWidth = fishSprite[fishIndex * 6 + 2];
		graphics.setColor(0xf1ba1a);
		graphics.fillRect(0, 0, 176, 188);
		graphics.setColor(0x18a1ca);
		graphics.fillRect(15, 30, 146, 79);
		graphics.fillRect(15, 123, 146, 50);
		graphics.drawImage(resultsTitle, 88, 2, Graphics.TOP | Graphics.HCENTER);
		graphics.setColor(0);
		graphics.drawRect(15, 30, 145, 78);
		graphics.drawRect(15, 123, 145, 49);
		graphics.drawRect(0, 0, 175, 187);
		graphics.setFont(font);
		graphics.drawString("" + fishCount + "x", 48, y, Graphics.TOP | Graphics.RIGHT);
		BaseScreen.drawSprite(graphics, sprites, fishSprite, fishIndex, 48 + fishWidth / 2 + 4, y + 9);
		graphics.drawString(" = " + pointsEarned + "x", 122, y, Graphics.TOP | Graphics.RIGHT);
		BaseScreen.drawSprite(graphics, sprites, BaseScreen.faceFrames, 1, 133, y + 9);
		y += 26;
		graphics.drawString("+", 48, y, Graphics.TOP | Graphics.RIGHT);
		BaseScreen.drawSprite(graphics, sprites, BaseScreen.faceFrames, 0, 64, y + 9);
		graphics.drawString(BaseScreen.texts[17], 88, 126, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString("" + BaseScreen.canvas.unlockedLevel + "x", 48, 148, Graphics.TOP | Graphics.RIGHT);
		BaseScreen.drawSprite(graphics, sprites, BaseScreen.faceFrames, 0, 64, 157);
		graphics.drawString("" + BaseScreen.canvas.worldProgress + "x", 122, 148, Graphics.TOP | Graphics.RIGHT);
		BaseScreen.drawSprite(graphics, sprites, BaseScreen.faceFrames, 1, 133, 157);
		super.paint(graphics);
	}


	/**
	 * Left soft key or the confirm key continues with a new puzzle screen.
	 */
	protected void handleKey(int key) {
		int code = super.mapKey(key);
		if (code == -6 || code == 1442835973) {
			// Either key starts a new puzzle screen; any other key is ignored.
			nextScreen = new PuzzleScreen(false);
			done = true;
		}
	}
}
