import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fishing minigame screen: the player walks along the shore, charges a cast,
 * lowers the hook and catches fish swimming in three lanes.
 */
class FishingScreen extends BaseScreen {

	/** Fisher animation, 13 frames of 6 shorts each. */
	static final short[] fisherSprite = { 0x3c, 0x8f, 0xc, 0x18, 0x7, 0xb,
	    0xad, 0x0, 0x10, 0x20, 0xb, 0x13, 0x60, 0x0, 0x10, 0x27, 0xa, 0x1a,
	    0x4f, 0x0, 0x11, 0x27, 0xa, 0x1a, 0x29, 0x0, 0x13, 0x27, 0xa, 0x1a,
	    0x84, 0x0, 0x14, 0x23, 0xa, 0x16, 0x98, 0x0, 0x15, 0x20, 0xa, 0x13, 0x70,
	    0x0, 0x14, 0x24, 0xa, 0x17, 0x15, 0x0, 0x14, 0x27, 0xb, 0x1a, 0x0, 0x0,
	    0x15, 0x27, 0xe, 0x1a, 0x3c, 0x0, 0x13, 0x27, 0xd, 0x1a, 0xad, 0x0,
	    0x10, 0x20, 0xb, 0x13, 0x3c, 0x8f, 0xc, 0x18, 0x7, 0xb };

	/**
	 * Sprites of fish swimming to the left, indexed by fish kind - 1. Each fish
	 * is an animation of 8 entries x 6 shorts = 48 shorts.
	 */
	static final short[][] fishSpriteLeft = {
	   { 0x40, 0x5f,  0x1f, 0x18, 0x12, 0xd, 0x30, 0x2c,
	     0x20, 0x1a, 0x13, 0xf, 0x70, 0x2d, 0x20, 0x19, 0x13, 0xe,
	     0x99, 0x8f, 0x20, 0x17, 0x13, 0xc, 0x0, 0xa7, 0x20, 0x16, 0x13, 0xc,
	     0x0, 0x5f, 0x20, 0x18, 0x13, 0xe, 0x90, 0x2d, 0x20, 0x19, 0x13, 0xf,
	     0x5f, 0x5f, 0x1f, 0x18, 0x12, 0xd },
	   { 0x98, 0x46, 0x1b, 0x19, 0xc, 0xc, 0x20, 0x46,
	     0x1e, 0x19, 0xe, 0xc, 0x9d, 0x5f, 0x1f, 0x18, 0xe, 0xc,
	     0x5d, 0x77, 0x1e, 0x18, 0xd, 0xc, 0x7b, 0x77, 0x1e, 0x18, 0xd, 0xc,
	     0x99, 0x77, 0x1e, 0x18, 0xd, 0xc, 0xbc, 0x5f, 0x1f, 0x18, 0xe, 0xc,
	     0x3e, 0x46, 0x1e, 0x19, 0xe, 0xc },
	   { 0x40, 0xa7, 0x1f, 0x16, 0xf, 0xa, 0x94, 0xd3,
	     0x1e, 0x14, 0xf, 0x9, 0xb2, 0xd3, 0x1e, 0x14, 0x10, 0x9,
	     0x5f, 0xa7, 0x1e, 0x16, 0x10, 0xa, 0x7d, 0xa7, 0x1e, 0x16, 0x10, 0xa,
	     0x9b, 0xa7, 0x1e, 0x16, 0x10, 0xa, 0x0, 0xe8, 0x1e, 0x14, 0x10, 0x9,
	     0x1e, 0xe8, 0x1e, 0x14, 0xf, 0x9 } };

	/** Sprites of fish swimming to the right, same layout as the left versions. */
	static final short[][] fishSpriteRight = {
	   { 0x7e, 0x5f,  0x1f, 0x18, 0xd, 0xd, 0x50, 0x2c,
	     0x20, 0x1a, 0xd, 0xf, 0xb0, 0x2d, 0x20, 0x19, 0xd, 0xe,
	     0xb9, 0x8f, 0x20, 0x17, 0xd, 0xc, 0x20, 0xa7, 0x20, 0x16, 0xd, 0xc,
	     0x20, 0x5f, 0x20, 0x18, 0xd, 0xe, 0x0, 0x46, 0x20, 0x19, 0xd, 0xf,
	     0x3e, 0x77, 0x1f, 0x18, 0xd, 0xd },
	   { 0xb3, 0x46, 0x1b, 0x19, 0xf, 0xc, 0x5c, 0x46,
	     0x1e, 0x19, 0x10, 0xc, 0x0, 0x77, 0x1f, 0x18, 0x11, 0xc,
	     0xb7, 0x77, 0x1e, 0x18, 0x11, 0xc, 0x0, 0x8f, 0x1e, 0x18, 0x11, 0xc,
	     0x1e, 0x8f, 0x1e, 0x18, 0x11, 0xc, 0x1f, 0x77, 0x1f, 0x18, 0x11, 0xc,
	     0x7a, 0x46, 0x1e, 0x19, 0x10, 0xc },
	   { 0x1e, 0xe8, 0x1e, 0x14, 0xf, 0x9, 0x0, 0xe8,
	     0x1e, 0x14, 0x10, 0x9, 0x9b, 0xa7, 0x1e, 0x16, 0x10, 0xa,
	     0x7d, 0xa7, 0x1e, 0x16, 0x10, 0xa, 0x5f, 0xa7, 0x1e, 0x16, 0x10, 0xa,
	     0xb2, 0xd3, 0x1e, 0x14, 0x10, 0x9, 0x94, 0xd3, 0x1e, 0x14, 0xf, 0x9,
	     0x40, 0xa7, 0x1f, 0x16, 0xf, 0xa } };

	/**
	 * Assorted sprites (6 shorts per frame): frame 0 is drawn across the lake,
	 * frame 1 is the power bar, 2 and 3 the hooks, 4 the power bar marker.
	 */
	static final short[] bobberFrames = { 0x51, 0x8f, 0x48, 0x17, 0x24, 0x17,
	    0x3c, 0xe8, 0x66, 0x12, 0x0, 0x0, 0xb2, 0xe8, 0x10, 0x10, 0x9, 0x9,
	    0xd0, 0xd2, 0x9, 0x10, 0x5, 0x9, 0x48, 0x8f, 0x9, 0x18, 0x5, 0x0 };

	/** Bold font for score and timer. */
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	/** Music data for the fishing track. */
	byte[] music;
	/** Background image and the copy drawn to its right (transformed in mode 8). */
	Image background;
	Image backgroundTiled;
	/** Water tile strip drawn below the background. */
	Image waterTile;
	/** Water image drawn along the bottom of the screen. */
	Image waterImage;
	/** Fisher/fish/hook sprite sheet. */
	Image spriteSheet;

	/** General frame counter (also used to raise the difficulty over time). */
	int frameCounter;
	/** Score needed to pass a timed round. */
	int targetScore;
	/** Game mode index; also selects the per-mode messages. */
	int mode;
	/** Frame of bobberFrames used for the hook. */
	int hookFrame;
	/** Number of copies of bobberFrames frame 0 drawn across the lake. */
	int bubbleCount = 3;

	/** Horizontal position of the fisher on the lake. */
	int cameraX;
	/** Current horizontal movement of the fisher (per key). */
	int moveSpeed;
	/** Walking bob, toggles between 0 and 1 while moving. */
	int bobPhase;
	/** Animation frame of the fisher sprite (0..12). */
	int fisherFrame;
	/** Animation frame of the reel sprite (0..7). */
	int sparkFrame;
	/** Remaining time; a tenth of it is shown on screen. */
	int timer;
	/** Time limit of the round; negative for the endless mode. */
	int timeLimit;
	/** Current score. */
	int score;
	/** Depth of the lowered hook; 0 while the line is up. */
	int hookDepth;
	/** Cast power bar value (0..98). */
	int castPower;
	/** Hook checks left before the line is reeled in. */
	int hookChecksLeft;
	/** Number of caught fish on the line. */
	int catchCount;
	/** Kinds of the fish on the hook; negative for fish that swam left. */
	int[] catches = new int[7];
	/** Cast key is held and the power bar is charging. */
	boolean casting;
	/** Spawned fish are of kind 1 instead of kind 2. */
	boolean special;
	/** Fish of kind 3, which cost points when caught, may appear. */
	boolean hasPenaltyFish;
	/** Fish are drawn as dark ellipses instead of sprites. */
	boolean fishAsEllipses;
	/** Round is over and the result message is shown. */
	boolean finished;
	/** High score rank reached in the endless mode. */
	int resultIndex;
	/** Timed round was lost; waiting for a restart. */
	boolean ended;

	/** Fish kind per slot (1..3). */
	int[] fishKind = new int[7];
	/** Fish X position in lake coordinates. */
	int[] fishX = new int[7];
	/** Fish Y position (one of three lanes). */
	int[] fishY = new int[7];
	/** Target speed of each fish; the sign gives the direction. */
	int[] fishSpeed = new int[7];
	/** Current fish speed (0 = not present). */
	int[] fishVelocity = new int[7];
	/** Fish animation phase. */
	int[] fishFrame = new int[7];

	/**
	 * Creates the fishing screen. `backgroundIndex` selects the images "b<idx>"
	 * and "f<idx>"; a positive time limit makes a timed round that has to reach
	 * `targetScore`, otherwise the round runs until seven misses.
	 */
	FishingScreen(BaseScreen parent, int mode, int timeLimitUnits, int backgroundIndex,
			String waterPalette, boolean special, boolean hasPenaltyFish, boolean fishAsEllipses, int targetScore) {
		this.parent = parent;
		// Stored in tenths so the on-screen timer (timer / 10) counts whole units; a non-positive
		// limit becomes zero or negative and selects the endless mode.
		this.timeLimit = timeLimitUnits * 10;
		this.mode = mode;
		// Mode 1 uses hook frame 2 of bobberFrames, every other mode frame 3.
		this.hookFrame = mode == 1 ? 2 : 3;
		frameDelay = 100L;
		this.special = special;
		this.hasPenaltyFish = hasPenaltyFish;
		this.fishAsEllipses = fishAsEllipses;
		this.targetScore = targetScore;
		spriteSheet = MainCanvas.images[1];
		loadBackground(backgroundIndex);
		waterTile = LoadingScreen.loadImage("f" + backgroundIndex);
		waterImage = LoadingScreen.loadPalettedImage("water", waterPalette);
		music = MainCanvas.loadMidi("fishing");
		if (timeLimit > 0) {
			// Timed rounds open with the level intro; endless rounds show their mode message only
			// on the first two attempts.
			playScript(BaseScreen.startScripts[this.mode], targetScore);
		} else if (BaseScreen.attempts[this.mode] < 2) {
			BaseScreen.attempts[this.mode]++;
			showMessage(BaseScreen.texts[BaseScreen.hintIds[this.mode]]);
		}
		reset();
	}


	/**
	 * Resets the state for a new round: fisher centered, timer from the time
	 * limit (or the endless-mode value), lake empty, music on.
	 */
	void reset() {
		frameCounter = 0;
		cameraX = 125;
		moveSpeed = 0;
		bobPhase = 0;
		fisherFrame = 0;
		sparkFrame = 0;
		// The endless mode gives 159 ticks per miss window, shown as 15 on screen.
		timer = timeLimit < 0 ? 159 : timeLimit;
		score = 0;
		hookDepth = 0;
		castPower = 0;
		hookChecksLeft = 0;
		catchCount = 0;
		casting = false;
		finished = false;
		ended = false;
		for (int fish = 0; fish < 7; fish++) {
			fishVelocity[fish] = 0;
		}
		// Soft keys are set only when no message is pending, so an open message keeps its own
		// keys.
		if (lines == null) {
			setSoftKeys(null, BaseScreen.texts[4]);
		}
		startMusic();
	}

	/**
	 * Loads background "b<index>"; in mode 8 a transformed copy is drawn to its
	 * right, otherwise the same image is reused.
	 */
	void loadBackground(int index) {
		background = LoadingScreen.loadImage("b" + index);
		int width = background.getWidth();
		if (mode == 8) {
			backgroundTiled = Image.createImage(width, background.getHeight());
			// The -1 argument draws a transformed copy so the two halves join at their shared
			// edge.
			BaseScreen.drawImageStrips(backgroundTiled.getGraphics(), background, -1, 0);
		} else {
			backgroundTiled = background;
		}
	}


	/**
	 * Game logic: moves the fisher, spawns and moves fish, runs the cast and
	 * reel sequence, the timer and the end-of-round checks.
	 */
	void update() {
		// A lost timed round freezes all logic until the player restarts or leaves.
		if (ended) {
			return;
		}
		if (lines != null) {
			revealNext();
			return;
		}
		if (finished) {
			return;
		}
		// Every 2000 frames (about 200 s at 100 ms per frame) every newly spawned fish gets one
		// more unit of speed.
		if (++frameCounter % 2000 == 0) {
			pace++;
		}
		if (moveSpeed != 0) {
			cameraX += moveSpeed;
			bobPhase = 1 - bobPhase;
		}
		// Keeps the fisher inside lake coordinates 15..235.
		if (cameraX < 15) {
			cameraX = 15;
		}
		if (cameraX > 235) {
			cameraX = 235;
		}
		if (fisherFrame > 0) {
			// Frame 6 is the pose held while charging or while the line is down; the animation
			// only moves past it once both end.
			if ((casting || hookDepth != 0) && fisherFrame == 6) {
			} else {
				fisherFrame++;
			}
			if (fisherFrame >= 13) {
				fisherFrame = 0;
			}
		}
		if (++sparkFrame >= 8) {
			sparkFrame = 0;
		}
		for (int fish = 0; fish < 7; fish++) {
			if (fishVelocity[fish] != 0) {
				if (++fishFrame[fish] >= 8) {
					fishFrame[fish] = 0;
				}
				if (BaseScreen.random(25) == 0 && fishKind[fish] != 3) {
					if (fishSpeed[fish] > 0) {
						// Occasional jerk: adds 1 plus twice the gap to the target speed, so a
						// fish at its target speed 2 goes to 3 and next time back to 1, swinging
						// around the target. Kind 3 fish never jerk.
						fishVelocity[fish] += 1 + 2 * (fishSpeed[fish] - fishVelocity[fish]);
					} else {
						fishVelocity[fish] += -1 + 2 * (fishSpeed[fish] - fishVelocity[fish]);
					}
				}
				fishX[fish] += fishVelocity[fish];
				// Leaving the lake range -10..260 frees the slot for a new spawn.
				if (fishX[fish] > 260 || fishX[fish] < -10) {
					fishVelocity[fish] = 0;
				}
			} else if (BaseScreen.random(20) == 0) {
				int lane = BaseScreen.random(3);
				fishFrame[fish] = BaseScreen.random(8);
				fishY[fish] = 105 + lane * 30;
				if (hasPenaltyFish && BaseScreen.random(8) == 0) {
					fishKind[fish] = 3;
					// Lower lanes are slower: with base 3, lane 0 gives 3, lane 1 gives 2, lane 2
					// gives 1 (integer division).
					fishSpeed[fish] = (2 + BaseScreen.random(2)) * 2 / (lane + 2);
				} else if (special) {
					fishKind[fish] = 1;
					fishSpeed[fish] = (3 + BaseScreen.random(2)) * 2 / (lane + 2);
				} else {
					fishKind[fish] = 2;
					fishSpeed[fish] = (3 + BaseScreen.random(2)) * 2 / (lane + 2);
				}
				fishSpeed[fish] += pace;
				// Fish enter at the left edge heading right, or at the right edge with the speed
				// negated heading left.
				if (BaseScreen.random(2) == 0) {
					fishX[fish] = -10;
				} else {
					fishSpeed[fish] = -fishSpeed[fish];
					fishX[fish] = 260;
				}
				fishVelocity[fish] = fishSpeed[fish];
			}
		}
		if (hookDepth > 0) {
			// While the line is down, castPower counts down by 10 per frame and the hook sinks 10
			// per frame until it hits zero; then each frame runs a hook check or raises the hook
			// by 20.
			castPower -= 10;
			if (castPower < 0) {
				castPower = 0;
				if (hookChecksLeft > 0) {
					checkHook();
					// Up to seven checks happen at the bottom; a catch resets the count to 1, so
					// the reel starts on the frame after the last catch.
					if (--hookChecksLeft == 0) {
						fisherFrame = 1;
					}
				} else if (hookDepth > 0) {
					hookDepth -= 20;
					if (hookDepth <= 0) {
						int delta = 0;
						if (catchCount == 0) {
							misses++;
						}
						for (int slot = 0; slot < catchCount; slot++) {
							// Stored kinds are positive for right-swimming fish and negative for
							// left; both are mapped to kind - 1, so a stored 3 or -3 becomes 2.
							if (catches[slot] > 0) {
								catches[slot]--;
							} else {
								catches[slot] = -catches[slot] - 1;
							}
							// Kind 3 fish cost a point and a miss; all others earn a point.
							if (catches[slot] == 2) {
								delta--;
								misses++;
							} else {
								delta++;
							}
						}
						// Every 20 points earned takes back one miss: going from 19 to 21 points
						// gives 0 - 1 = -1 miss; losing points below a multiple of 20 adds one.
						misses += score / 20 - (score + delta) / 20;
						if (misses < 0) {
							misses = 0;
						}
						score += delta;
						if (score < 0) {
							score = 0;
						}
						catchCount = 0;
						hookDepth = 0;
						// In the endless mode a completed cast refills the miss window.
						if (timeLimit < 0) {
							timer = 159;
						}
					}
				}
			} else {
				hookDepth += 10;
			}
		} else if (casting) {
			castPower += 10;
			if (castPower > 98) {
				castPower = 98;
			}
		}
		// The check fires while the shown value is 0, i.e. on every tick from 9 down; the flag and
		// the refill keep it from repeating.
		if (--timer / 10 == 0) {
			if (timeLimit > 0) {
				if (!finished) {
					finished = true;
					// Losing shows the failScripts message, reaching the target the winScripts
					// message.
					playScript(targetScore > score ? BaseScreen.failScripts[mode] : BaseScreen.winScripts[mode], targetScore);
				}
			} else {
				misses++;
				timer = 159;
			}
		}
		// Endless round ends after seven misses; the rank reached picks the result message, 5
		// meaning no entry.
		if (!finished && timeLimit < 0 && misses >= 7) {
			finished = true;
			resultIndex = HighScoreScreen.insertScore(BaseScreen.canvas.selectedIndex + 1, score, pace);
			showMessage(BaseScreen.texts[108 + resultIndex]);
		}
	}

	/**
	 * Draws the scene scrolled to follow the fisher: water, background, fish
	 * (as sprites or ellipses), the hook with its catches, the power bar, the
	 * score and the timer.
	 */
	protected void paint(Graphics graphics) {
		// Camera scrolls to keep the fisher at screen x 88, limited to 0..74 so the 250-wide lake
		// fills the 176-wide screen.
		int offset = cameraX - 88;
		int width = waterTile.getWidth();
		int bottom = 0 + background.getHeight();
		graphics.setClip(0, 0, 176, 188);
		if (offset < 0) {
			offset = 0;
		}
		if (offset > 74) {
			offset = 74;
		}
		graphics.drawImage(waterImage, -offset, 188, Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawImage(background, -offset, 0, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(backgroundTiled, -offset + background.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
		for (int x = 0; x < 250; x += width) {
			graphics.drawImage(waterTile, -offset + x, bottom, Graphics.LEFT | Graphics.TOP);
		}
		BaseScreen.drawSprite(graphics, spriteSheet, fisherSprite, fisherFrame, cameraX - offset, 67 - bobPhase);
		for (int x = 0; x < bubbleCount; x++) {
			// Copies are spaced 250/3 apart across the lake, starting at x 41.
			BaseScreen.drawSprite(graphics, spriteSheet, bobberFrames, 0, 41 + x * 250 / 3 - offset, 90);
		}
		if (fishAsEllipses) {
			graphics.setColor(0x1549cd);
			for (int fish = 0; fish < 7; fish++) {
				if (fishVelocity[fish] != 0) {
					graphics.fillArc(fishX[fish] - offset - 10, fishY[fish] - 5 + 2, 20, 10, 0, 360);
				}
			}
		} else {
			// Fish are drawn lane by lane from top to bottom so lower lanes overlap upper ones.
			for (int row = 0; row < 3; row++) {
				for (int fish = 0; fish < 7; fish++) {
					if (fishY[fish] == 105 + row * 30) {
						if (fishVelocity[fish] > 0) {
							BaseScreen.drawSprite(graphics, spriteSheet, fishSpriteRight[fishKind[fish] - 1], fishFrame[fish], fishX[fish] - offset, fishY[fish]);
						} else if (fishVelocity[fish] < 0) {
							BaseScreen.drawSprite(graphics, spriteSheet, fishSpriteLeft[fishKind[fish] - 1], fishFrame[fish], fishX[fish] - offset, fishY[fish]);
						}
					}
				}
			}
		}
		if (hookDepth > 0) {
			for (int slot = 0; slot < catchCount; slot++) {
				short[] frames = catches[slot] > 0 ? fishSpriteRight[catches[slot] - 1] : fishSpriteLeft[-catches[slot] - 1];
				// All caught fish are drawn at the same spot, just below the hook.
				BaseScreen.drawSprite(graphics, spriteSheet, frames, 0, cameraX - offset, 72 + hookDepth + 2);
			}
			BaseScreen.drawSprite(graphics, spriteSheet, bobberFrames, hookFrame, cameraX - offset - 2, 72 + hookDepth);
		}
		BaseScreen.drawSprite(graphics, spriteSheet, bobberFrames, 1, 0, 3);
		BaseScreen.drawSprite(graphics, spriteSheet, bobberFrames, 4, castPower * 98 / 98, 0);
		// The score icon is the sprite of the fish kind normally spawned, 2 when special, else 3.
		short[] sprite = fishSpriteLeft[(special ? 1 : 2) - 1];
		graphics.setFont(font);
		graphics.setColor(0xffffff);
		graphics.drawString(Integer.toString(score), 171 - sprite[2], 17 - font.getHeight() / 2 + 0, Graphics.TOP | Graphics.RIGHT);
		BaseScreen.drawSprite(graphics, spriteSheet, sprite, 0, 175 - sprite[2] / 2, 17);
		graphics.drawString(Integer.toString(timer / 10), 86, 178 - font.getHeight() / 2 + 0, Graphics.TOP | Graphics.RIGHT);
		BaseScreen.drawSprite(graphics, MainCanvas.images[1], BaseScreen.spriteFrames, sparkFrame, 98, 178);
		if (timeLimit < 0) {
			graphics.setColor(0);
			drawHud(graphics);
		}
		if (ended) {
			drawTitleBox(graphics);
		}
		super.paint(graphics);
	}


	/**
	 * Keyboard input: left/right moves the fisher, holding the cast key charges
	 * the power bar, soft keys handle messages, restart and the menu.
	 */
	protected void handleKey(int key) {
		int code = super.translateKey(key);
		if (done) {
			return;
		}
		if (lines != null) {
			if (code == -7) {
				clearText();
			} else if (code == 1442835973 || code == -6) {
				advance();
			}
			if (lines == null) {
				if (finished) {
					if (timeLimit > 0) {
						// Missing the target ends the round: music stops and the soft keys offer
						// restart or leave.
						if (targetScore > score) {
							ended = true;
							setSoftKeys(BaseScreen.texts[6], BaseScreen.texts[7]);
							MainCanvas.playMusic(null, false);
						} else {
							BaseScreen.canvas.advanceLevel();
							nextScreen = new ResultScreen(fishSpriteLeft[(special ? 1 : 2) - 1], 0, score);
							done = true;
							MainCanvas.playMusic(null, false);
						}
					} else {
						nextScreen = new HighScoreScreen(null, parent, BaseScreen.canvas.selectedIndex + 1, resultIndex);
						done = true;
						MainCanvas.playMusic(null, false);
					}
				} else {
					setSoftKeys(null, BaseScreen.texts[4]);
				}
			}
		} else if (code == 1442835969) {
			// Walking and casting are blocked while the line is down.
			if (hookDepth == 0) {
				moveSpeed = -3;
			}
		} else if (code == 1442835970) {
			if (hookDepth == 0) {
				moveSpeed = 3;
			}
		} else if (ended && (code == -6 || code == 1442835973)) {
			reset();
		} else if (code == 1442835972 || code == 1442835973) {
			if (hookDepth == 0) {
				casting = true;
				fisherFrame = 1;
				castPower = 0;
			}
		} else if (code == -7) {
			// Clears movement before leaving so the fisher does not keep walking on return.
			onKeyReleased(Canvas.KEY_NUM5);
			if (ended) {
				nextScreen = MenuScreen.getPlayMenu();
			} else {
				MainCanvas.stopMusic();
				nextScreen = MenuScreen.getPauseMenu(this);
			}
			done = true;
		}
	}


	/**
	 * Key released: stops walking; releasing the cast key drops the hook with
	 * the charged power.
	 */
	protected void onKeyReleased(int key) {
		if (done) {
			return;
		}
		if (lines == null) {
			int code = super.mapKey(key);
			moveSpeed = 0;
			bobPhase = 0;
			if ((code == 1442835972 || code == 1442835973) && hookDepth == 0 && casting) {
				casting = false;
				hookDepth = 1;
				hookChecksLeft = 7;
				// Mirrors the animation frame so the cast plays from the held pose onward; frame 6
				// becomes 7.
				fisherFrame = 13 - fisherFrame;
			}
		}
	}


	/** Releases held keys and switches to the in-game menu. */
	void onHide() {
		onKeyReleased(Canvas.KEY_NUM5);
		nextScreen = MenuScreen.getPauseMenu(this);
		done = true;
	}

	void onShow() {
	}


	/**
	 * Hook check while the line is down: each fish close to the hook is taken
	 * off the lake and stored on the hook (its kind, negative if it swam left).
	 */
	void checkHook() {
		for (int fish = 0; fish < 7; fish++) {
			// A fish is caught when it is within 15 pixels of the fisher horizontally and the hook
			// tip is within 12 pixels of its lane.
			if (fishVelocity[fish] != 0
					&& cameraX > fishX[fish] - 15
					&& cameraX < fishX[fish] + 15
					&& hookDepth + 72 > fishY[fish] - 12
					&& hookDepth + 72 < fishY[fish] + 12) {
				// The slot is freed at once, so one fish can't be caught twice; at most seven fish
				// exist, matching the seven entries of catches.
				catches[catchCount] = fishVelocity[fish] > 0 ? fishKind[fish] : -fishKind[fish];
				fishVelocity[fish] = 0;
				hookChecksLeft = 1;
				catchCount++;
			}
		}
	}


	/** Starts this game's music in a loop. */
	void startMusic() {
		MainCanvas.playMusic(music, true);
	}
}
