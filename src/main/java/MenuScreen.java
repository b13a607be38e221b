/*
 * Menus built on demand as shared single instances, each a list of ids into the text table, with
 * parent links used when backing out. Keys move a cursor through a window of up to six rows.
 * Selecting an item sets nextScreen and done, so the main run loop switches to it. Rows that carry
 * value lists cycle their value in place instead of leaving the menu. The play menu hides its
 * first entry until a level is unlocked. Worlds and levels past the best reached are drawn in red
 * and refused with a message.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuScreen extends BaseScreen {

	/**
	 * Entries are text ids, and activate matches the chosen item against these same ids.
	 */
	static final int[] mainMenuItems = { 19, 20, 21, 22, 23, 24 };

	static final int[] playMenuItems = { 25, 26, 27 };

	static final int[] pauseMenuItems = { 28, 29 };

	static final int[] quitMenuItems = { 30, 31 };

	static final int[] optionsMenuItems = { 32, 33 };

	/**
	 * One entry per options row: a row with a value list cycles through it, while a null row opens
	 * a screen.
	 */
	static final int[][] optionsToggleValues = { { 34, 35 }, null };

	static final int[] worldMenuItems = { 36, 37, 38 };

	/**
	 * The cursor position here becomes canvas.selectedIndex and is checked against bestLevel, so
	 * the order of entries matters.
	 */
	static final int[] levelMenuItems = { 48, 49, 50, 51, 120, 52, 53, 54, 55, 121 };

	static final int[] levelPlayMenuItems = { 39, 40 };

	static MenuScreen mainMenu;

	static MenuScreen playMenu;

	static MenuScreen pauseMenu;

	static MenuScreen quitMenu;

	static MenuScreen optionsMenu;

	static MenuScreen worldMenu;

	static MenuScreen levelMenu;

	static MenuScreen levelPlayMenu;

	static final Font menuFont = Font
    .getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	/**
	 * Index into items, not the visible row; it counts the hidden first entry of the play menu.
	 */
	int cursor;

	/**
	 * Number of rows scrolled past the first selectable row.
	 */
	int scrollOffset;

	int[] items;

	int[][] subValues;

	/**
	 * Current value position for each row, parallel to subValues; it lives on the shared instance,
	 * so choices persist between visits.
	 */
	int[] subIndexes;

	/**
	 * Title and hint texts become the soft key labels, and frameDelay sets how often the screen
	 * loop runs.
	 */
	MenuScreen(final int titleId, final int hintId, final int[] items,
      final int[][] subValues) {
		setSoftKeys(texts[titleId], texts[hintId]);
		this.items = items;
		// Runs the clamp once items is set, so a play menu with no unlocked level starts on its
		// second entry.
		cursor = minCursor();
		if (subValues != null) {
			this.subValues = subValues;
			subIndexes = new int[subValues.length];
		}
		frameDelay = 100;
	}

	/**
	 * Only a pending message needs animating, which it does by revealing its text step by step.
	 */
	void update() {
		if (lines != null) {
			revealNext();
			return;
		}
	}

	int minCursor() {
		// With unlockedLevel 0 the play menu's first entry is hidden, so the cursor floor becomes 1 and
		// the entry can never be chosen.
		final int min = (items == playMenuItems && canvas.unlockedLevel == 0)
        ? 1
        : 0;
		if (cursor < min) {
			cursor = min;
		}
		return min;
	}

	int visibleCount() {
		// Counts the rows actually shown, one fewer than items when the play menu's first entry is
		// hidden.
		return (items == playMenuItems && canvas.unlockedLevel == 0)
        ? items.length - 1
        : items.length;
	}

	int listHeight() {
		// Rows are 17 pixels high and at most six are shown, so ten items give 6 * 17 = 102.
		return min(visibleCount(), 6) * 17;
	}

	protected void paint(final Graphics g) {
		final Image img = MainCanvas.images[0];
		if (img == null) {
			return;
		}
		// Centres the list box in the space under the title image; an 82 pixel image and a 102
		// pixel list give (188 + 82 - 102) / 2 + 2 = 86.
		final int y = ((188 + img.getHeight() - listHeight()) / 2) + 2;
		// draw title image
		g.setColor(0x000000);
		g.fillRect(0, 0, 176, 188);
		g.drawImage(img, 88, 0, Graphics.TOP | Graphics.HCENTER);
		// draw menu box
		g.setColor(0x5A5252);
		g.fillRect(8, y - 3, 160, listHeight() + 4);
		g.setColor(0xF29F65);
		g.drawRect(8, y - 3, 160 - 1, listHeight() + 4 - 1);
		// draw menu items
		g.setFont(menuFont);
		// Row i shows items[i + minCursor() + scrollOffset], so a hidden first entry shifts every
		// row down the list by one.
		for (int i = 0; i < 6 && i < visibleCount(); ++i) {
			final int index = i + minCursor() + scrollOffset;
			final String label = texts[items[index]];
			final int dy = (i * 17) + y - 1;
			int sw = menuFont.stringWidth(label);
			// For the selected row, any value text sits right of the label and the label moves
			// left so the pair stays centred. With a label 60 wide and a value 30 wide, the value
			// starts at (176 + 60 - 30) / 2 + 3 = 106, and the label at (176 - 96) / 2 = 40.
			if (index == cursor) {
				if (subValues != null && subValues[index] != null) {
					final String sub = texts[subValues[index][subIndexes[index]]];
					final int subw = menuFont.stringWidth(sub);
					drawShadowText(g, sub, ((176 + sw - subw) / 2) + 3, dy,
							Graphics.TOP | Graphics.LEFT, 0xFFFF00, 0x000000);
					sw += subw + 6;
				}
				// A world or level past the best reached is drawn red, or dull red when not
				// selected.
				drawShadowText(g, label, ((176 - sw) / 2), dy,
						Graphics.TOP | Graphics.LEFT, ((this == worldMenu && index > canvas.bestWorld) || (this == levelMenu && index > canvas.bestLevel))
								? 0xFF0000
								: 0xFFFF00, 0x000000);
			} else {
				if (subValues != null && subValues[index] != null) {
					final String sub = texts[subValues[index][subIndexes[index]]];
					final int subw = menuFont.stringWidth(sub);
					drawShadowText(g, sub, ((176 + sw - subw) / 2) + 3, dy,
							Graphics.TOP | Graphics.LEFT, 0xC8C880, 0x000000);
					sw += subw + 6;
					drawShadowText(g, label, ((176 - sw) / 2), dy,
							Graphics.TOP | Graphics.LEFT, ((this == worldMenu && index > canvas.bestWorld) || (this == levelMenu && index > canvas.bestLevel))
									? 0xC88080
									: 0xC8C880, 0x000000);
				} else {
					drawShadowText(g, label, ((176 - sw) / 2), dy,
							Graphics.TOP | Graphics.LEFT, ((this == worldMenu && index > canvas.bestWorld) || (this == levelMenu && index > canvas.bestLevel))
									? 0xC88080
									: 0xC8C880, 0x000000);
				}
			}
		}
		g.setColor(0xF29F65);
		// Arrows show that there are rows above the window or past its six rows.
		if (scrollOffset > minCursor()) {
			drawArrowV(g, 169, y, 5, -1);
		}
		if (scrollOffset + 6 < visibleCount()) {
			drawArrowV(g, 169, ((y + 102) - 3), 5, 1);
		}
		super.paint(g);
	}

	/**
	 * While a message is showing, only dismiss and advance are handled and the menu keys are
	 * ignored.
	 */
	protected void handleKey(final int keyCode) {
		int action = super.translateKey(keyCode);
		if (lines != null) {
			if (action == -7) {
				clearText();
			} else if (action == 1442835973 || action == -6) {
				advance();
			}
			if (lines == null) {
				// dialog dismissed, reset labels
				setSoftKeys(texts[2], texts[1]);
			}
			return;
		}
		// mapped key codes: 1442835971 moves up, 1442835972 down, 1442835973 selects
		if (action == 1442835971) {
			if (cursor > minCursor()) {
				--cursor;
			}
		} else if (action == 1442835972) {
			if (cursor < items.length - 1) {
				++cursor;
			}
		} else if (action == -6 || action == 1442835973) {
			activate();
		} else if (action == -7) {
			cancel();
		}
		// Keeps the cursor inside the six-row window. Example: cursor moving to 7 with offset 0
		// makes the offset 7 - 6 + 1 = 2.
		if (visibleCount() > 6) {
			if (scrollOffset > cursor) {
				scrollOffset = cursor;
			} else if (cursor >= scrollOffset + 6) {
				scrollOffset = (cursor - 6) + 1;
			}
		}
	}

	/**
	 * A row with values cycles to its next value and the screen stays open. Any other row sets the
	 * next screen for this menu and finishes the screen, except for refused world and level
	 * choices, which return early with a message.
	 */
	void activate() {
		final int itemId = items[cursor];
		if (subValues != null && subIndexes != null && subValues[cursor] != null) {
			// Wraps back to the first value after the last.
			if (++subIndexes[cursor] >= subValues[cursor].length) {
				subIndexes[cursor] = 0;
			}
			// The music row flips the saved flag and pauses or resumes the player to match.
			if (this == optionsMenu && itemId == 32) {
				canvas.musicOn = !canvas.musicOn;
				MainCanvas.setMusicPaused(!canvas.musicOn);
			}
		} else {
			if (this == mainMenu) {
				if (itemId == 19) {
					nextScreen = getPlayMenu();
				} else if (itemId == 20) {
					nextScreen = getLevelMenu();
				} else if (itemId == 21) {
					nextScreen = MessageScreen.createNotice(this);
				} else if (itemId == 22) {
					nextScreen = getOptionsMenu(this);
				} else if (itemId == 23) {
					nextScreen = MessageScreen.createVersion(this);
				} else {
					nextScreen = getQuitMenu();
				}
			} else if (this == playMenu) {
				if (cursor == 0) {
					// Resume: -1 tells the following screens to use the progression, and a saved
					// level of 10 or more goes to the puzzle screen instead of a level intro.
					canvas.selectedIndex = -1;
					canvas.level = canvas.unlockedLevel;
					canvas.worldProgress = canvas.progress;
					if (canvas.level < 10) {
						nextScreen = MessageScreen.createLevelIntro();
					} else {
						nextScreen = new PuzzleScreen(true);
					}
				} else if (cursor == 1) {
					canvas.selectedIndex = -1;
					nextScreen = getWorldMenu();
				} else {
					nextScreen = new HighScoreScreen(this, null, 0, -1);
				}
			} else if (this == worldMenu) {
				// A world opens only when bestWorld has passed the world below it, and play then
				// starts from level 0 of that world.
				canvas.worldProgress = 0;
				if (cursor == 0) {
					canvas.level = 0;
					canvas.world = 0;					
					nextScreen = new PuzzleScreen(false);
				} else if (cursor == 1 && canvas.bestWorld > 0) {
					canvas.level = 0;
					canvas.world = 1;					
					nextScreen = new PuzzleScreen(false);
				} else if (cursor == 2 && canvas.bestWorld > 1) {
					canvas.level = 0;
					canvas.world = 2;					
					nextScreen = new PuzzleScreen(false);
				} else {
					showMessage(texts[118]);
					return;
				}				
			} else if (this == levelMenu) {
				if (canvas.bestLevel < cursor) {
					showMessage(texts[119]);
					return;
				}
				canvas.selectedIndex = cursor;
				nextScreen = getLevelPlayMenu();
			} else if (this == levelPlayMenu) {
				if (cursor == 0) {
					nextScreen = MessageScreen.createLevelIntro();
				} else {
					nextScreen = new HighScoreScreen(this, null, canvas.selectedIndex + 1, -1);
				}
			} else if (this == pauseMenu) {
				if (cursor == 0) {
					if (parent != null) {
						nextScreen = parent;
						parent = null;
						nextScreen.startMusic();
					}
				} else {	
					// Leaving from the pause menu skips its parent and returns to the screen
					// beneath it, with music stopped.
					nextScreen = parent.parent;
					parent = null;
					MainCanvas.stopMusic();					
				}
			} else if (this == quitMenu) {
				// The first entry exits the application, and the second returns to the menu that
				// opened it.
				if (cursor == 0) {				
					Banjo_Kazooie.exit();
				} else {				
					nextScreen = parent;
				}
			} else if (this == optionsMenu && itemId == 33) {
				nextScreen = MessageScreen.createHelp(this);
			}
			// Finishing makes runLoop return, so MainCanvas then switches to nextScreen.
			done = true;
		}
	}

	/**
	 * Only menus with a parent can back out; the main menu's parent is the quit menu, so backing
	 * out there asks whether to quit.
	 */
	void cancel() {
		if (parent != null) {
			nextScreen = parent;
			// Backing out of the pause menu clears its parent and restarts that screen's music.
			if (this == pauseMenu) {
				parent = null;
				nextScreen.startMusic();
			}
			done = true;
		}
	}

	/**
	 * Main and quit menus are each other's parents. mainMenu is assigned before getQuitMenu runs,
	 * so that getter's call back to getMainMenu returns this instance rather than recursing.
	 */
	static MenuScreen getMainMenu() {
		if (mainMenu == null) {
			mainMenu = new MenuScreen(2, 3, mainMenuItems, null);
			mainMenu.parent = getQuitMenu();
		}
		return mainMenu;
	}

	static MenuScreen getPlayMenu() {
		if (playMenu == null) {
			playMenu = new MenuScreen(2, 1, playMenuItems, null);
			playMenu.parent = getMainMenu();
		}
		return playMenu;
	}

	static MenuScreen getPauseMenu(final BaseScreen parent) {
		if (pauseMenu == null) {
			pauseMenu = new MenuScreen(2, 1, pauseMenuItems, null);
		}
		// The pause menu is shared, so every caller sets its own parent and resets the cursor to
		// the first entry.
		pauseMenu.parent = parent;
		pauseMenu.cursor = 0;
		return pauseMenu;
	}

	static MenuScreen getQuitMenu() {
		if (quitMenu == null) {
			quitMenu = new MenuScreen(2, 1, quitMenuItems, null);
			quitMenu.parent = getMainMenu();
		}
		return quitMenu;
	}

	/**
	 * The parent is reset on each call, while the chosen values stay on the shared instance.
	 */
	static MenuScreen getOptionsMenu(final BaseScreen parent) {
		if (optionsMenu == null) {
			optionsMenu = new MenuScreen(2, 1, optionsMenuItems,
        optionsToggleValues);
		}
		optionsMenu.parent = parent;
		return optionsMenu;
	}

	static MenuScreen getWorldMenu() {
		if (worldMenu == null) {
			worldMenu = new MenuScreen(2, 1, worldMenuItems, null);
			worldMenu.parent = getPlayMenu();
		}
		return worldMenu;
	}

	static MenuScreen getLevelMenu() {
		if (levelMenu == null) {
			levelMenu = new MenuScreen(2, 1, levelMenuItems, null);
			levelMenu.parent = getMainMenu();
		}
		return levelMenu;
	}

	static MenuScreen getLevelPlayMenu() {
		if (levelPlayMenu == null) {
			levelPlayMenu = new MenuScreen(2, 1, levelPlayMenuItems, null);
			levelPlayMenu.parent = getLevelMenu();
		}
		// Each entry into this menu starts on the play entry.
		levelPlayMenu.cursor = 0;
		return levelPlayMenu;
	}

}
