/*
 * Runs a fishing minigame screen. update advances the game one tick at a time, paint draws a 128
 * by 112 view that scrolls with the hook, and keyPressed and keyReleased turn key input into
 * drifting, charging and casting. Holding the cast key builds a charge in reelOffset. Releasing it
 * sets reelProgress to 1, after which update sinks the hook, lets it dwell while checkCatch tests
 * the fish slots, then raises it and adds the haul to caught and misses. Up to seven fish live in
 * parallel arrays, and a slot is free while its fishVel is zero. While the base class's text
 * (lines) is showing, play is frozen; closing that text after a round ends picks the next screen.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fishing minigame. A positive timeSetting gives a timed round with a target; a negative one gives
 * endless rounds, where misses counts the misses and seven of them end the game with a high
 * score.
 */
class FishingGame extends GameScreen {

    /**
     * Sprite frames for the fisher, drawn with animPhase as the frame index, which update keeps in
     * 0..12.
     */
    static final short[] fisherFrames = {
            0x9f, 0x72, 0xa, 0x16, 0x6, 0xa, 0x98, 0x0, 0xe, 0x1d, 0xa, 0x11, 0x31, 0x0, 0xe, 0x24,
            0x9, 0x18, 0x0, 0x0, 0xf, 0x25, 0x9, 0x19, 0xf, 0x0, 0x11, 0x24, 0x9, 0x18, 0x75, 0x0, 0x11, 0x20,
            0x8, 0x14, 0x86, 0x0, 0x12, 0x1d, 0x8, 0x11, 0x64, 0x0, 0x11, 0x21, 0x8, 0x15, 0x52, 0x0, 0x12, 0x23,
            0xa, 0x17, 0x3f, 0x0, 0x13, 0x23, 0xd, 0x17, 0x20, 0x0, 0x11, 0x24, 0xc, 0x18, 0x98, 0x0, 0xe, 0x1d,
            0xa, 0x11, 0x9f, 0x72, 0xa, 0x16, 0x6, 0xa
    };

    /**
     * Fish frames for leftward swimming, one row per kind, picked with fishKind minus one and
     * animated by fishFrame in 0..7. Frame 0 of a row is also used for the reeled-in fish and for
     * the score icon.
     */
    static final short[][] fishLeftFrames = {
            {25, 57, 24, 19, 14, 10, 0, 37, 24, 21, 14, 12, 97, 61, 24, 20, 14, 11, 122, 42, 25, 19, 15, 10, 25, 76, 25, 18, 15, 10, 49, 56, 24, 19, 14, 11, 48, 36, 24, 20, 14, 12, 73, 55, 24, 19, 14, 10},
            {46, 94, 21, 19, 10, 10, 50, 75, 23, 19, 11, 10, 67, 94, 23, 18, 11, 10, 0, 132, 23, 18, 11, 10, 73, 74, 23, 19, 11, 10, 23, 131, 23, 18, 11, 10, 140, 96, 23, 18, 11, 10, 46, 131, 23, 19, 11, 10},
            {92, 98, 22, 17, 11, 8, 114, 113, 22, 15, 11, 7, 137, 129, 22, 15, 12, 7, 118, 96, 22, 17, 12, 8, 115, 128, 22, 17, 12, 8, 96, 81, 22, 17, 12, 8, 92, 115, 22, 15, 12, 7, 137, 114, 22, 15, 11, 7}
    };

    /**
     * Counterpart of fishLeftFrames for fish moving right. paint chooses between the two tables
     * from the sign of fishVel, or from the sign of the caughtKinds entry while the hook is coming
     * up.
     */
    static final short[][] fishRightFrames = {
            {97, 42, 24, 19, 11, 10, 24, 36, 24, 21, 11, 12, 72, 35, 24, 20, 11, 11, 0, 58, 25, 19, 11, 10, 0, 77, 25, 18, 11, 10, 147, 42, 24, 19, 11, 11, 145, 61, 24, 20, 11, 12, 121, 61, 24, 19, 11, 10},
            {25, 94, 21, 19, 12, 10, 69, 130, 23, 19, 13, 10, 0, 114, 23, 18, 13, 10, 23, 113, 23, 18, 13, 10, 92, 130, 23, 19, 13, 10, 46, 113, 23, 18, 13, 10, 69, 112, 23, 18, 13, 10, 0, 95, 23, 19, 13, 10},
            {137, 114, 22, 15, 11, 7, 92, 115, 22, 15, 12, 7, 96, 81, 22, 17, 12, 8, 115, 128, 22, 17, 12, 8, 118, 96, 22, 17, 12, 8, 137, 129, 22, 15, 12, 7, 114, 113, 22, 15, 11, 7, 92, 98, 22, 17, 11, 8}
    };

    /**
     * HUD and hook frames. Frame 0 is drawn at the fishSlots markers, 1 at the top-left corner, 4
     * as the charge marker, and stageSprite (2 or 3) as the hook.
     */
    static final short[] hudFrames = {
            0x76, 0x51, 0x2e, 0xf, 0x17, 0xf, 0x64, 0x21, 0x3e, 0x9, 0x0, 0x0, 0xa2, 0x1d, 0xb, 0xb, 0x6, 0x6, 0xa4, 0x51, 0x7, 0xc, 0x4, 0x7, 0xa4, 0x5d, 0x7, 0xc, 0x4, 0x0
    };

    /**
     * paint lays these two side by side; they are the same image except in stage 7.
     */
    Image bgImage, backdrop;

    /**
     * waterTile is repeated across the 150-pixel world below bgImage; waterImage is drawn once,
     * anchored to the bottom of the view.
     */
    Image waterTile;
    Image waterImage;

    Image spriteSheet;

    /**
     * Starting x of the hook; update clamps it to 15..135.
     */
    static final int PLAYER_X = 75;
    /**
     * Hook depth is HOOK_BASE_Y plus reelProgress, both when drawing and in the catch test.
     */
    static final int HOOK_BASE_Y = 40;
    /**
     * Top fish row; the three rows sit 17 apart, at 67, 84 and 101.
     */
    static final int FISH_ROW_Y = 67;
    /**
     * The catch test is strict, so the hook must be less than 12 pixels from the fish's x on
     * either side.
     */
    static final int PICKUP_RANGE = 12;
    /**
     * Index into the icon frame whose value paint uses to space the score text from the icon.
     */
    static final int FRAME_WIDTH = 2;

    /**
     * Kinds start at 1 so that kind minus one indexes the frame tables, and so that a negated kind
     * can still carry direction in caughtKinds.
     */
    static final int FISH_GOOD = 1;
    static final int FISH_NORMAL = 2;
    static final int FISH_BAD = 3;

    static final int DWELL_TICKS = 7;

    static final int HOOK_SPEED = 3;
    /**
     * Charge gained per tick while holding and lost per sinking tick; the hook rises at twice
     * this.
     */
    static final int REEL_SPEED = 7;
    /**
     * Charge cap, reached after ten ticks of holding (63, then capped at 66).
     */
    static final int MAX_REEL = 66;

    /**
     * Also the number of fish slots, which bounds how many fish one cast can record.
     */
    static final int MAX_CATCHES = 7;

    Font smallFont2 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    byte[] music;

    /**
     * Every 2000 ticks the inherited counter goes up; counter is added to each new fish's speed
     * and passed to insertScore.
     */
    int tickCounter;
    int targetScore;
    int stage;
    int stageSprite;
    /**
     * Number of frame-0 markers drawn across the world, at x 25, 75 and 125.
     */
    int fishSlots = 3;

    int hookX;

    /**
     * Holds -3, 0 or 3; keyReleased sets it back to 0 on any key release.
     */
    int hookDrift;

    int waveFrame;

    /**
     * 0 means idle; 1..12 step through fisherFrames.
     */
    int animPhase;

    /**
     * Cycles 0..7 every tick, for the small animation beside the timer.
     */
    int bobFrame;
    /**
     * Stored as seconds times ten, giving a tick count; a positive value means timed play and a
     * negative value means endless play.
     */
    int timeSetting;
    /**
     * Ticks left in the round; paint shows timeLeft / 10.
     */
    int timeLeft;
    int caught;
    /**
     * 0 while the line is in; otherwise the hook's depth below HOOK_BASE_Y.
     */
    int reelProgress;

    /**
     * Cast charge in 0..MAX_REEL, built up while holding and spent one REEL_SPEED per sinking
     * tick.
     */
    int reelOffset;

    int dwellTicks;

    /**
     * Number of valid entries in caughtKinds for the current cast.
     */
    int hitCount;
    /**
     * Signed kinds of the fish on the hook: positive means the fish swam right, negative means it
     * swam left. The tally rewrites these entries in place as 0-based kinds.
     */
    int[] caughtKinds = new int[MAX_CATCHES];
    boolean reeling;
    boolean hardMode;
    boolean allowRare;
    boolean showHitbox;

    /**
     * finished means the round has ended and its closing text is up; result is the rank from
     * insertScore in endless play.
     */
    boolean finished;
    int result;

    /**
     * Set when a timed round misses its target; update then stops, and the fire key calls reset.
     */
    boolean over;
    /**
     * fishSpeed keeps each fish's base velocity, which the burst logic in update returns to.
     */
    int[] fishKind = new int[MAX_CATCHES];
    int[] fishX = new int[MAX_CATCHES];
    int[] fishY = new int[MAX_CATCHES];
    int[] fishSpeed = new int[MAX_CATCHES];
    int[] fishVel = new int[MAX_CATCHES];
    int[] fishFrame = new int[MAX_CATCHES];

    FishingGame(GameScreen prevScreen, int stage, int timeSetting, int bgId, String paletteName,
                boolean hardMode, boolean allowRare, boolean showHitbox, int targetScore) {
        this.prevScreen = prevScreen;
        // For example, 30 gives 300 ticks. The round ends when timeLeft drops to 9, which is after
        // 291 ticks, just as the display would reach 0.
        this.timeSetting = timeSetting * 10;
        this.stage = stage;
        this.stageSprite = (stage == 1) ? 2 : 3;
        this.frameDelay = 100;
        this.hardMode = hardMode;
        this.allowRare = allowRare;
        this.showHitbox = showHitbox;
        this.targetScore = targetScore;

        spriteSheet = LoadingScreen.loadImage("fobj");
        // stage is assigned before this call because loadBackdrop tests it.
        loadBackdrop(bgId);
        waterTile = LoadingScreen.loadImage("f" + bgId);
        waterImage = LoadingScreen.loadImageWithPalette("water", paletteName);
        music = GameCanvas.loadResourceBytes("fishing");
        if (this.timeSetting > 0) {
            playScript(startScripts[this.stage], this.targetScore);
        } else {
            // In endless mode the hint is shown at most twice per stage, counted in hintCounts.
            if (hintCounts[this.stage] < 2) {
                hintCounts[this.stage]++;
                showText(strings[hintIds[this.stage]]);
            }
        }
        // reset comes last because it calls release, which plays the music loaded just above.
        reset();
    }

    void reset() {
        tickCounter = 0;
        hookX = PLAYER_X;
        hookDrift = 0;
        waveFrame = 0;
        animPhase = 0;
        bobFrame = 0;
        // 159 shows as 15; in endless play it runs out after 150 ticks and costs a miss.
        timeLeft = (timeSetting < 0) ? 159 : timeSetting;
        caught = 0;
        reelProgress = 0;
        reelOffset = 0;
        dwellTicks = 0;
        hitCount = 0;
        reeling = false;
        finished = false;
        over = false;
        // Setting every velocity to zero frees all fish slots.
        for (int i = 0; i < MAX_CATCHES; i++) {
            fishVel[i] = 0;
        }
        // If the constructor's text is still up, keyPressed sets these labels once that text
        // closes.
        if (lines == null) {
            setLabels(null, strings[4]);
        }
        release();
    }

    void loadBackdrop(int bgId) {
        bgImage = LoadingScreen.loadImage("b" + bgId);
        int bgW = bgImage.getWidth();
        // Stage 7 builds a second strip by mirroring the background shifted one pixel left; paint
        // draws it to the right of bgImage.
        if (stage == 7) {
            backdrop = Image.createImage(bgW, bgImage.getHeight());
            drawMirrored(backdrop.getGraphics(), bgImage, -1, 0);
        } else {
            // Every other stage draws bgImage twice in a row.
            backdrop = bgImage;
        }
    }

    void update() {
        if (over) return;
        if (lines != null) { advanceChar(); return; }
        if (finished) return;

        tickCounter++;
        if (tickCounter % 2000 == 0) {
            counter++;
        }

        if (hookDrift != 0) {
            hookX += hookDrift;
            waveFrame = 1 - waveFrame;
        }
        // Clamping after the move keeps the hook inside the world that the camera covers.
        if (hookX < 15) hookX = 15;
        if (hookX > 135) hookX = 135;

        // Besides the held key, the phase also stays at 6 while the hook is out. So the rising
        // animation, which restarts at phase 1, waits at 6 until reelProgress is back to 0.
        if (animPhase > 0) {
            // the cast animation holds on frame 6 while the button is held
            if ((!reeling && reelProgress == 0) || animPhase != 6) {
                animPhase++;
            }
            if (animPhase >= 13) animPhase = 0;
        }

        bobFrame++;
        if (bobFrame >= 8) bobFrame = 0;

        for (int i = 0; i < MAX_CATCHES; i++) {
            if (fishVel[i] != 0) {
                fishFrame[i]++;
                if (fishFrame[i] >= 8) {
                    fishFrame[i] = 0;
                }
                // Bursts switch the velocity between fishSpeed and one step faster. With fishSpeed
                // 3, a velocity of 3 becomes 3+1+0 = 4, and 4 becomes 4+1-2 = 3. With fishSpeed -3
                // it goes from -3 to -4 and back. Bad fish never burst.
                if (random(25) == 0 && fishKind[i] != FISH_BAD) {
                    if (fishSpeed[i] > 0) {
                        fishVel[i] += 1 + 2 * (fishSpeed[i] - fishVel[i]);
                    } else {
                        fishVel[i] += -1 + 2 * (fishSpeed[i] - fishVel[i]);
                    }
                }
                fishX[i] += fishVel[i];
                // Leaving past either edge frees the slot; the spawn points -10 and 160 do not
                // trigger this test.
                if ((fishX[i] > 160) || (fishX[i] < -10)) {
                    fishVel[i] = 0;
                }
            } else if (random(20) == 0) {
                // Each free slot has a 1 in 20 chance per tick to spawn a fish.
                int row = random(3);
                fishFrame[i] = random(8);
                fishY[i] = FISH_ROW_Y + row * 17;
                if (allowRare && random(8) == 0) {
                    fishKind[i] = FISH_BAD;
                    // Deeper rows swim slower. Normal fish get (3 or 4) * 2 / (row + 2), which is
                    // 3..4 in the top row, 2 in the middle and 1..2 at the bottom; bad fish get
                    // 1..3. Every base speed is at least 1 before counter is added.
                    fishSpeed[i] = (2 + random(2)) * 2 / (row + 2);
                } else if (hardMode) {
                    fishKind[i] = FISH_GOOD;
                    fishSpeed[i] = (3 + random(2)) * 2 / (row + 2);
                } else {
                    fishKind[i] = FISH_NORMAL;
                    fishSpeed[i] = (3 + random(2)) * 2 / (row + 2);
                }
                fishSpeed[i] += counter;
                // Half of the fish spawn at the left edge moving right; the rest spawn at the
                // right edge with their speed negated.
                if (random(2) == 0) {
                    fishX[i] = -10;
                } else {
                    fishSpeed[i] = -fishSpeed[i];
                    fishX[i] = 160;
                }
                fishVel[i] = fishSpeed[i];
            }
        }

        // The hook sinks 7 per tick while the charge in reelOffset drains. At the bottom it dwells
        // for up to dwellTicks ticks, checking for catches, then rises 14 per tick. A full charge of
        // 66 gives nine sinking ticks, so reelProgress reaches 64.
        if (reelProgress > 0) {
            // The number of sinking ticks equals the charge divided by 7, so each held tick adds 7
            // to the final depth of 41. Holding for 4 ticks gives a charge of 28, reelProgress 29
            // and depth 69, inside the top row's window of 58..76. A tap with no charge dwells at
            // 41, above every row.
            reelOffset -= REEL_SPEED;
            if (reelOffset < 0) {
                reelOffset = 0;
                if (dwellTicks > 0) {
                    checkCatch();
                    dwellTicks--;
                    if (dwellTicks == 0) {
                        // A catch sets dwellTicks to 1, so the dwell ends on the same tick and the
                        // hook starts rising.
                        animPhase = 1;
                    }
                } else if (reelProgress > 0) {
                    // The hook rises 14 per tick; from 64 it takes five ticks (50, 36, 22, 8, -6).
                    reelProgress -= REEL_SPEED * 2;
                    if (reelProgress <= 0) {
                        int score = 0;

                        // An empty haul costs a miss.
                        if (hitCount == 0) misses++;

                        for (int i = 0; i < hitCount; i++) {
                            // Removing the sign and subtracting one maps both +3 and -3 to 2, the
                            // index of the bad kind.
                            if (caughtKinds[i] > 0) {
                                caughtKinds[i]--;
                            } else {
                                caughtKinds[i] = -caughtKinds[i] - 1;
                            }

                            // the bad kind costs a point and a miss
                            if (caughtKinds[i] == 2) {
                                score--;
                                misses++;
                            } else {
                                score++;
                            }
                        }

                        // each multiple of 20 caught fish passed takes back a miss
                        misses += caught / 20 - (caught + score) / 20;
                        if (misses < 0) misses = 0;

                        caught += score;
                        if (caught < 0) caught = 0;
                        hitCount = 0;
                        reelProgress = 0;
                        // In endless play, finishing a cast restarts the miss timer.
                        if (timeSetting < 0) {
                            timeLeft = 159;
                        }
                    }
                }
            } else {
                reelProgress += REEL_SPEED;
            }
        } else if (reeling) {
            reelOffset += REEL_SPEED;
            if (reelOffset > MAX_REEL) reelOffset = MAX_REEL;
        }

        timeLeft--;
        // Integer division makes this true for -9..9, so the timer fires when timeLeft reaches 9.
        if (timeLeft / 10 == 0) {
            if (timeSetting > 0) {
                if (!finished) {
                    finished = true;
                    playScript(targetScore > caught ? failScripts[stage] : winScripts[stage], targetScore);
                }
            } else {
                misses++;
                timeLeft = 159;
            }
        }

        // misses ends only endless play; timed rounds end on the timer above.
        if (!finished && timeSetting < 0 && misses >= 7) {
            finished = true;
            // result selects the message string and is later passed to HighScoreScreen when the
            // text closes.
            result = HighScoreScreen.insertScore(canvas.currentLevel + 1, caught, counter);
            showText(strings[108 + result]);
        }
    }

    protected void paint(Graphics g) {
        // cam keeps the hook near x 64 of the 128-wide view, clamped to 0..22 so the 150-pixel
        // world stays covered. A hookX of 75 gives cam 11.
        int cam = hookX - 64;
        int segW = waterTile.getWidth();
        int bgH = bgImage.getHeight();
        int worldTop = 0;

        g.setClip(0, 0, 128, 112);
        if (cam < 0) cam = 0;
        if (cam > 22) cam = 22;

        g.drawImage(waterImage, -cam, 112, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(bgImage, -cam, worldTop, Graphics.LEFT | Graphics.TOP);
        g.drawImage(backdrop, -cam + bgImage.getWidth(), worldTop, Graphics.LEFT | Graphics.TOP);

        final int tilesW = 150;
        for (int x = 0; x < tilesW; x += segW) {
            g.drawImage(waterTile, -cam + x, worldTop + bgH, Graphics.LEFT | Graphics.TOP);
        }

        // The fisher and the hook share hookX; waveFrame lifts the fisher one pixel on alternate
        // drifting ticks.
        drawSprite(g, spriteSheet, fisherFrames, animPhase, hookX - cam, 35 - waveFrame);

        for (int i = 0; i < fishSlots; i++) {
            drawSprite(g, spriteSheet, hudFrames, 0, 25 + i * 150 / 3 - cam, 55);
        }

        // The hitbox view replaces fish sprites with 16 by 8 ellipses centred on each fish's x.
        if (showHitbox) {
            g.setColor(0x1549cd);
            for (int i = 0; i < MAX_CATCHES; i++) {
                if (fishVel[i] != 0) {
                    g.fillArc(fishX[i] - cam - 8, fishY[i] - 4 + 2, 16, 8, 0, 360);
                }
            }
        } else {
            for (int i = 0; i < MAX_CATCHES; i++) {
                if (fishVel[i] > 0) {
                    drawSprite(g, spriteSheet, fishRightFrames[fishKind[i] - 1], fishFrame[i], fishX[i] - cam, fishY[i]);
                } else if (fishVel[i] < 0) {
                    drawSprite(g, spriteSheet, fishLeftFrames[fishKind[i] - 1], fishFrame[i], fishX[i] - cam, fishY[i]);
                }
            }
        }

        // Caught fish hang 2 pixels below the hook on frame 0, facing the way they swam.
        // caughtKinds is still signed here, because the tally that rewrites it also sets
        // reelProgress to zero.
        if (reelProgress > 0) {
            for (int i = 0; i < hitCount; i++) {
                short[] frame = (caughtKinds[i] > 0)
                        ? fishRightFrames[caughtKinds[i] - 1]
                        : fishLeftFrames[-caughtKinds[i] - 1];
                drawSprite(g, spriteSheet, frame, 0, hookX - cam, HOOK_BASE_Y + reelProgress + 2);
            }
            drawSprite(g, spriteSheet, hudFrames, stageSprite, hookX - cam - 2, HOOK_BASE_Y + reelProgress);
        }

        drawSprite(g, spriteSheet, hudFrames, 1, 0, 1);
        // The charge marker moves across 0..58 pixels; a reelOffset of 33 puts it at 29.
        drawSprite(g, spriteSheet, hudFrames, 4, reelOffset * 58 / MAX_REEL, 0);

        short[] fishIcon = fishLeftFrames[(hardMode ? FISH_GOOD : FISH_NORMAL) - 1];

        g.setFont(smallFont2);
        g.setColor(0xffffff);
        // The count is right-aligned just left of the fish icon, and both positions are offset by
        // the icon frame's FRAME_WIDTH value.
        g.drawString(Integer.toString(caught), 123 - fishIcon[FRAME_WIDTH], 12 - smallFont2.getHeight() / 2, Graphics.RIGHT | Graphics.TOP);
        drawSprite(g, spriteSheet, fishIcon, 0, 127 - fishIcon[FRAME_WIDTH] / 2, 12);

        g.drawString(Integer.toString(timeLeft / 10), 62, 106 - smallFont2.getHeight() / 2, Graphics.RIGHT | Graphics.TOP);
        drawSprite(g, GameCanvas.images[1], frameTable, bobFrame, 74, 106);

        if (timeSetting < 0) {
            g.setColor(0);
            drawMissBar(g);
        }

        if (over) {
            drawTitleBox(g);
        }
        // Drawn last so that the base class's text and labels appear on top.
        super.paint(g);
    }

    protected void keyPressed(int keyCode) {
        keyCode = super.translateKey(keyCode);
        if (exitRequested) return;

        // While text is up, keys only close or advance it; -7 drops all of the text at once.
        if (lines != null) {
            if (keyCode == -7) {
                lines = null;
            } else if (keyCode == 1442835973 || keyCode == -6) {
                advance();
            }
            if (lines == null) {
                // Closing the text after a round decides what follows. A missed target freezes the
                // screen with over set, a met target advances the level and opens a ResultScreen,
                // and endless play goes to HighScoreScreen with the stored rank.
                if (finished) {
                    if (timeSetting > 0) {
                        if (targetScore > caught) {
                            over = true;
                            setLabels(strings[6], strings[7]);
                            GameCanvas.playMusic(null, false);
                        } else {
                            canvas.advanceLevel();
                            nextScreen = new ResultScreen(spriteSheet,
                                    fishLeftFrames[(hardMode ? FISH_GOOD : FISH_NORMAL) - 1], 0, caught);
                            exitRequested = true;
                            GameCanvas.playMusic(null, false);
                        }
                    } else {
                        nextScreen = new HighScoreScreen(null, prevScreen, canvas.currentLevel + 1, result, spriteSheet);
                        exitRequested = true;
                        GameCanvas.playMusic(null, false);
                    }
                } else {
                    setLabels(null, strings[4]);
                }
            }
        } else if (keyCode == 1442835969) {
            // A new drift cannot start while the line is out.
            if (reelProgress == 0) hookDrift = -HOOK_SPEED;
        } else if (keyCode == 1442835970) {
            if (reelProgress == 0) hookDrift = HOOK_SPEED;
        } else if (over && (keyCode == -6 || keyCode == 1442835973)) {
            // This test comes before the cast branch, so on the over screen 1442835973 restarts
            // the round instead of casting.
            reset();
        } else if (keyCode == 1442835972 || keyCode == 1442835973) {
            // Pressing starts a charge from zero; update adds to it each tick until the key is
            // released.
            if (reelProgress == 0) {
                reeling = true;
                animPhase = 1;
                reelOffset = 0;
            }
        } else if (keyCode == -7) {
            // Sends a release for 53 through keyReleased, which clears drift and waveFrame, before
            // leaving for a menu.
            keyReleased(53);
            if (over) {
                nextScreen = MenuScreen.getGameMenu();
            } else {
                GameCanvas.stopMusic();
                nextScreen = MenuScreen.getPauseMenu(this);
            }
            exitRequested = true;
        }
    }

    protected void keyReleased(int keyCode) {
        if (exitRequested) return;
        if (lines == null) {
            int key = super.toGameKey(keyCode);
            // Any key release stops the drift, so releasing one of two held keys also stops it.
            hookDrift = 0;
            waveFrame = 0;
            if (key == 1442835972 || key == 1442835973) {
                // Only a release that ends a charge launches the hook. reelProgress 1 starts the
                // sinking phase in update, using the charge left in reelOffset.
                if (reelProgress == 0 && reeling) {
                    reeling = false;
                    reelProgress = 1;
                    dwellTicks = DWELL_TICKS;
                    // Mirrors the phase into the second half of fisherFrames: a phase held at 6
                    // becomes 7, and a release at phase 3 jumps to 10.
                    animPhase = 13 - animPhase;
                }
            }
        }
    }

    void onPause() {
        // Clears drift through the same release as the exit key before the pause menu is set as
        // the next screen.
        keyReleased(53);
        nextScreen = MenuScreen.getPauseMenu(this);
    }

    void onResume() {
        exitRequested = true;
    }

    /**
     * Takes every active fish inside the hook's window in one pass, so a single cast can land
     * several fish. Each caught fish leaves its slot, and its direction is kept in the sign of its
     * entry. Setting dwellTicks to 1 lets the caller's decrement end the dwell on this tick. Since
     * only one call per cast can catch, hitCount stays within the seven slots.
     */
    void checkCatch() {
        for (int i = 0; i < MAX_CATCHES; i++) {
            if (fishVel[i] != 0
                    && hookX > fishX[i] - PICKUP_RANGE
                    && hookX < fishX[i] + PICKUP_RANGE
                    && reelProgress + HOOK_BASE_Y > fishY[i] - 10
                    && reelProgress + HOOK_BASE_Y < fishY[i] + 10) {
                caughtKinds[hitCount] = (fishVel[i] > 0) ? fishKind[i] : -fishKind[i];
                fishVel[i] = 0;
                dwellTicks = 1;
                hitCount++;
            }
        }
    }

    /**
     * Starts the stage music looping; reset calls this at the start of each round.
     */
    void release() {
        GameCanvas.playMusic(music, true);
    }

}
