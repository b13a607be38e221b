/*
 * Runs a coin-collecting slide in which the player steers left and right while ten recycled item
 * slots scroll toward them along a curved track. The constructor loads art and music, then starts
 * either a scripted intro for timed stages or a hint for untimed ones, and calls reset to fill
 * every slot. Each update advances distance, respawns passed slots further ahead, projects visible
 * items onto the screen and tests them against the player's box. Timed stages end when the
 * countdown runs out and are judged against goal. Untimed stages end when the inherited misses
 * counter reaches 7, which records a high score. keyPressed then routes to a retry prompt, a
 * result screen or the score screen.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class CoinRunScreen extends BaseCanvas {

    Font font8;
    Image tubeImage;
    Image borderImage;
    Image spriteSheet;

    /**
     * Indexes the per-level script, string and hint tables inherited from BaseCanvas.
     */
    int level;
    int goal;
    byte[] musicData;
    int frameTick;
    /**
     * Ticks down once per update, and the shown value is countdown / 10, so 59 displays as 5.
     */
    int countdown;
    /**
     * Stored as seconds * 10. A positive value marks a timed stage, and a negative one an untimed
     * stage in which the countdown keeps restarting at 59.
     */
    int levelTime;
    int offsetX;
    int playerY;
    int steer;
    int pickupKind;
    int obstacleKind;

    /**
     * Counts the spawn indices already handed to spawnItem beyond the first ten. Index i + 10
     * reuses slot i % 10.
     */
    int nextSpawn;

    /**
     * These five parallel arrays each hold one entry per slot. Slot type 0 means empty or
     * collected and is neither drawn nor tested for collision.
     */
    int[] itemType;
    int[] itemOffset;
    int[] itemPos;
    int[] itemX;
    int[] itemY;

    int speed;
    int distance;
    /**
     * Counts down only while speed differs from 2, and speed returns to 2 when the count reaches
     * exactly 0.
     */
    int boostTicks;
    int spinFrame;
    int borderScroll;
    int coins;
    int result;
    int animFrame;
    boolean levelEnded;
    /**
     * Either 0 or plus or minus 2. While it is nonzero the fall animation runs, and the player is
     * pushed sideways.
     */
    int bounce;
    boolean showingMessage;
    boolean hard;
    /**
     * The slot touched most recently. It keeps a slowing item that stays in contact over several
     * updates from adding more than one miss or more than one countdown reset.
     */
    int lastItem;

    /**
     * Entries come in groups of six per frame. Paint reads the third value of a group as the
     * pickup icon's width.
     */
    static final short[] SPRITE_RECTS = {
        167, 136, 23, 21, 12, 11,
        235, 131, 18, 24, 10, 12,
        207, 567, 4, 26, 1, 13,
        189, 567, 18, 24, 10, 12,
        190, 136, 23, 21, 12, 11,
        70, 615, 25, 20, 12, 11,
        39, 589, 15, 26, 9, 13,
        241, 0, 13, 26, 8, 13,
        152, 604, 10, 26, 5, 13,
        54, 589, 13, 25, 7, 12,
        25, 589, 14, 25, 8, 12,
        241, 52, 12, 26, 5, 13,
        115, 586, 11, 26, 6, 13,
        241, 26, 13, 26, 8, 13,
        167, 84, 24, 52, 16, 28,
        219, 84, 34, 47, 15, 24,
        0, 589, 25, 27, 13, 17,
        169, 580, 20, 24, 10, 13,
        213, 135, 22, 21, 11, 11,
        162, 556, 18, 24, 10, 12,
        214, 571, 4, 26, 1, 13,
        162, 532, 18, 24, 10, 12,
        25, 615, 22, 21, 12, 11,
        95, 615, 25, 20, 12, 11
    };

    static final short[] IDLE_FRAMES = {
        38, 500, 37, 36, 20, 19, 75, 499, 37, 36,
        19, 19, 112, 499, 37, 36, 18, 19, 0, 464,
        37, 36, 18, 19, 37, 464, 37, 36, 18, 19,
        0, 500, 38, 36, 19, 19, 111, 463, 36, 36,
        19, 19, 74, 463, 37, 36, 20, 19
    };

    static final short[] TURN_FRAMES = {
        218, 571, 34, 35, 17, 18, 180, 532, 34, 35,
        18, 18
    };

    static final short[] FALL_FRAMES = {
        217, 460, 33, 34, 18, 17, 126, 535, 36, 36,
        18, 19, 218, 494, 34, 33, 17, 18, 147, 460,
        36, 36, 18, 18, 185, 494, 33, 34, 15, 17,
        149, 496, 36, 36, 19, 18, 183, 460, 34, 33,
        17, 15, 111, 463, 36, 36, 19, 19
    };

    /**
     * Maps an item kind to its first frame in SPRITE_RECTS, and TYPE_FRAME_COUNT gives how many
     * frames it cycles through. For example, kind 2 starts at frame 6 and uses 8 frames, covering
     * frames 6 to 13.
     */
    static final short[] TYPE_BASE = {
        0, 0, 6, 14, 15, 16, 17, 18
    };

    static final short[] TYPE_FRAME_COUNT = {
        0, 6, 8, 1, 1, 1, 1, 6
    };

    CoinRunScreen(BaseCanvas prevScreen, int level, int seconds, int pickupKind, int obstacleKind, boolean hard, int goal) {
        itemType = new int[10];
        itemOffset = new int[10];
        itemPos = new int[10];
        itemX = new int[10];
        itemY = new int[10];

        font8 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        this.prevScreen = prevScreen;
        this.level = level;
        levelTime = seconds * 10;
        this.goal = goal;
        frameDelay = 100L;
        this.hard = hard;
        this.obstacleKind = obstacleKind;
        this.pickupKind = pickupKind;

        borderImage = LoadingScreen.loadImage("border");
        byte tubeVariant;
        // Levels 0 and 5 load the tube with the "blue" palette, and every other level loads it
        // with no palette argument.
        if (level == 0 || level == 5) {
            tubeVariant = 1;
        } else {
            tubeVariant = 0;
        }
        tubeImage = LoadingScreen.loadPaletteImage("tube", tubeVariant != 0 ? "blue" : null);
        spriteSheet = GameMain.images[1];
        musicData = GameMain.loadMidi("sliding");

        // Timed stages open with the level's start script. Untimed stages show the level's hint
        // text only the first two times.
        if (levelTime > 0) {
            startScript(startScripts[this.level], this.goal);
        } else if (hintCounts[this.level] < 2) {
            hintCounts[this.level]++;
            showText(strings[stringIds[this.level]]);
        }

        reset();
    }

    void reset() {
        nextSpawn = 0;
        coins = 0;
        steer = 0;
        frameTick = 0;
        borderScroll = 0;
        animFrame = 0;
        spinFrame = 0;
        levelEnded = false;
        distance = 0;
        offsetX = 0;
        boostTicks = 0;
        bounce = 0;
        playerY = 37;
        speed = 2;
        // An untimed stage starts its countdown at 59, the same value it is reset to after each
        // miss.
        countdown = levelTime >= 0 ? levelTime : 59;
        lastItem = -1;
        showingMessage = false;

        // Spawn indices 0 to 9 place the first items at positions 30, 40, ... 120.
        for (int i = 0; i < 10; ++i) {
            spawnItem(i);
        }

        if (lines == null) {
            setSoftLabels(null, strings[4]);
        }
        restartMusic();
    }

    void spawnItem(int index) {
        // Callers pass growing indices, so the slot is index % 10 while the track position keeps
        // increasing. For example, index 13 reuses slot 3 at position 160.
        int id = index % 10;
        // The slot now holds a new item, which the player has not touched yet.
        if (lastItem == id) {
            lastItem = -1;
        }
        // With hard, variant 5 adds a boost item (1 in 6). Variants 0 to 2 are pickups. A nonzero
        // obstacleKind replaces both obstacle kinds with itself.
        int variant = nextRandom(hard ? 6 : 5);
        int kind;
        if (variant < 3) {
            kind = pickupKind;
        } else if (variant == 3) {
            kind = obstacleKind == 0 ? 3 : obstacleKind;
        } else if (variant == 4) {
            kind = obstacleKind == 0 ? 4 : obstacleKind;
        } else {
            kind = 5;
        }

        itemType[id] = kind;
        // Picks one of three lanes: -55, 0 or +55.
        itemOffset[id] = (nextRandom(3) - 1) * 55;
        itemPos[id] = 30 + index * 10;
        // only items within the visible stretch of track get a screen position
        if (itemPos[id] >= distance && itemPos[id] < 40 + distance) {
            int rel = itemPos[id] - distance;
            // rel runs from 0 to 39 across the visible stretch, and cos and sin bend the item's
            // path into an arc. In the y line, + binds tighter than >>, so the whole sum 100 + 500
            // * sin(rel) is shifted.
            itemX[id] = 138 + itemOffset[id] - 500 + (500 * cos(rel) >> 8);
            itemY[id] = 100 + 500 * sin(rel) >> 8;
        }
    }

    void update() {
        if (showingMessage) {
            return;
        }
        if (lines != null) {
            revealNext();
            return;
        }
        if (levelEnded) {
            return;
        }

        // Every 2000 updates, timer rises by one, and it is added to the distance step below, so
        // the track gets faster over time.
        frameTick++;
        if (frameTick % 2000 == 0) {
            timer++;
        }

        borderScroll += speed;
        // When not falling, steering at speed 2 moves the player by 10 * 2 * 2 / 3 = 13 pixels per
        // update.
        if (bounce == 0) {
            animFrame++;
            if (animFrame >= 8) {
                animFrame = 0;
            }
            offsetX += (steer * speed * 2) / 3;
        } else {
            // A bounce of +2 steps animFrame through 0, 2, 4, 6 and ends at 8. A bounce of -2
            // steps through 7, 5, 3, 1 and ends at -1. Either way the fall lasts four updates and
            // then restores speed 2.
            animFrame += bounce;
            if (animFrame >= 8 || animFrame < 0) {
                bounce = 0;
                animFrame = 0;
                speed = 2;
            }
            offsetX += steer / 4 + bounce;
        }

        if (offsetX < -72) {
            offsetX = -72;
        } else if (offsetX > 72) {
            offsetX = 72;
        }

        spinFrame++;
        if (spinFrame >= 8) {
            spinFrame = 0;
        }

        distance += speed + timer;
        if (speed != 2) {
            boostTicks--;
            if (boostTicks == 0) {
                speed = 2;
            }
        }

        // For example, at distance 75, spawnTo is (75 - 30) / 10 = 4. If nextSpawn was 0, indices
        // 10 to 13 refill slots 0 to 3 at positions 130 to 160.
        if (distance >= 30) {
            int spawnTo = (distance - 30) / 10;
            for (int i = nextSpawn; i < spawnTo; ++i) {
                spawnItem(i + 10);
            }
            nextSpawn = spawnTo;
        }

        for (int i = 0; i < 10; ++i) {
            // Starting at nextSpawn visits each of the ten slots exactly once, beginning with the
            // slot refilled longest ago.
            int sampleIdx = (nextSpawn + i) % 10;
            if (itemPos[sampleIdx] >= distance && itemPos[sampleIdx] < 40 + distance) {
                int rel = itemPos[sampleIdx] - distance;
                itemX[sampleIdx] = 138 + itemOffset[sampleIdx] - 500 + (500 * cos(rel) >> 8);
                itemY[sampleIdx] = 100 + 500 * sin(rel) >> 8;

                // The player's box is centred at x 125 + offsetX and y playerY, reaching 31 pixels
                // either side horizontally and 22 vertically.
                if (itemType[sampleIdx] > 0
                    && playerY + 22 > itemY[sampleIdx]
                    && playerY - 22 < itemY[sampleIdx]
                    && 125 + offsetX + 31 > itemX[sampleIdx]
                    && 125 + offsetX - 31 < itemX[sampleIdx]) {

                    // This test comes first, and it zeroes the type, so a collected pickup skips
                    // the checks below and is never counted twice.
                    if (itemType[sampleIdx] == pickupKind) {
                        itemType[sampleIdx] = 0;
                        coins++;
                        // Each 50th coin takes one point off a nonzero misses count.
                        if (coins % 50 == 0 && misses > 0) {
                            misses--;
                        }
                    }

                    if (itemType[sampleIdx] == 3) {
                        speed = 1;
                        boostTicks = 30;
                        if (lastItem != sampleIdx) {
                            misses++;
                        }
                    } else if (itemType[sampleIdx] == 4) {
                        if (bounce == 0) {
                            if (125 + offsetX > itemX[sampleIdx]) {
                                bounce = 2;
                                animFrame = 0;
                            } else {
                                bounce = -2;
                                animFrame = 7;
                            }
                        }
                        // boostTicks is set to 0 here, so the next decrement gives -1, not 0.
                        // Speed therefore stays at 1 until the bounce ends and restores it.
                        speed = 1;
                        boostTicks = 0;
                        if (lastItem != sampleIdx) {
                            misses++;
                        }
                    } else if (itemType[sampleIdx] == 5) {
                        itemType[sampleIdx] = 0;
                        speed = 3;
                        boostTicks = 40;
                    }

                    // In untimed stages, touching a new item refills the countdown, which delays
                    // the next timeout miss.
                    if (levelTime < 0 && lastItem != sampleIdx) {
                        countdown = 59;
                    }
                    lastItem = sampleIdx;
                }
            }
        }

        countdown--;
        // This is true once countdown drops below 10, which is when the shown value reaches 0. Timed
        // levels finish here. Otherwise the penalty meter rises and the countdown restarts at 59.
        if (countdown / 10 == 0) {
            if (levelTime > 0) {
                if (!levelEnded) {
                    levelEnded = true;
                    startScript(coins >= goal ? winScripts[level] : failScripts[level], goal);
                }
            } else {
                misses++;
                countdown = 59;
            }
        }

        if (!levelEnded && levelTime < 0 && misses >= 7) {
            levelEnded = true;
            // The returned result picks the message shown after the run and is passed on to
            // HighScoreScreen.
            result = HighScoreScreen.recordScore(engine.selectedLevel + 1, coins, timer);
            showText(strings[108 + result]);
        }
    }

    protected void paint(Graphics g) {
        // The width comes from the first frame of the pickup kind and is used to line up the coin
        // count against its icon.
        short iconWidth = SPRITE_RECTS[6 * TYPE_BASE[pickupKind] + 2];
        g.setColor(0);
        g.fillRect(0, 0, 240, 266);
        g.drawImage(tubeImage, -17, 0, 4 | 16);
        // The source offset 108 * (borderScroll % 4) takes the values 0, 108, 216 and 324, so the
        // side borders animate with the distance scrolled.
        drawImageClipped(g, borderImage, -70, 0, 108, 266, 108 * (borderScroll % 4), 0);
        drawImageClipped(g, borderImage, 149, 0, 108, 266, 108 * (borderScroll % 4), 0);

        for (int i = 0; i < 10; ++i) {
            int idx = (nextSpawn + i) % 10;
            // Only kinds above 0 are drawn, so kind 0, whose TYPE_FRAME_COUNT is 0, never reaches
            // the modulo below.
            if (itemType[idx] > 0 && itemPos[idx] >= distance && itemPos[idx] < 40 + distance) {
                drawSprite(
                    g,
                    spriteSheet,
                    SPRITE_RECTS,
                    TYPE_BASE[itemType[idx]] + (frameTick + nextSpawn) % TYPE_FRAME_COUNT[itemType[idx]],
                    itemX[idx],
                    itemY[idx]
                );
            }
        }

        if (bounce == 0) {
            if (steer == 0) {
                drawSprite(g, spriteSheet, IDLE_FRAMES, animFrame, 125 + offsetX, playerY);
            } else {
                // steer -10 gives frame 0 and steer 10 gives (20 / 2) / 10 = 1.
                drawSprite(g, spriteSheet, TURN_FRAMES, (10 + steer) / 2 / 10, 125 + offsetX, playerY);
            }
        } else {
            drawSprite(g, spriteSheet, FALL_FRAMES, animFrame, 125 + offsetX, playerY);
        }

        g.setFont(font8);
        g.setColor(0xFFFFFF);
        g.drawString(Integer.toString(coins), 235 - iconWidth, 17 - font8.getHeight() / 2 + 1, 8 | 16);
        drawSprite(g, spriteSheet, SPRITE_RECTS, TYPE_BASE[pickupKind], 239 - iconWidth / 2, 17);
        // Shows whole units of the countdown, so 59 displays as 5.
        g.drawString(Integer.toString(countdown / 10), 200, 251 - font8.getHeight() / 2 + 1, 8 | 16);
        drawSprite(g, GameMain.images[1], spriteRects, spinFrame, 215, 251);

        if (levelTime < 0) {
            g.setColor(0xFFFFFF);
            drawMissBar(g);
        }
        if (showingMessage) {
            drawTitle(g);
        }
        super.paint(g);
    }

    protected void keyPressed(int keyCode) {
        int k = processKey(keyCode);
        if (done) {
            return;
        }

        // While text is on screen, Back clears it and Fire or OK advances it. Once it is gone, the
        // outcome is handled below.
        if (lines != null) {
            if (k == EX_KEY_BACK) {
                clearText();
            } else if (k == ACTION_FIRE || k == EX_KEY_OK) {
                advance();
            }

            if (lines == null) {
                if (levelEnded) {
                    if (levelTime > 0) {
                        // A timed stage below its goal shows the retry prompt. OK or Fire then
                        // calls reset, and Back returns to the new-game menu.
                        if (goal > coins) {
                            showingMessage = true;
                            setSoftLabels(strings[6], strings[7]);
                            GameMain.playMusic(null, false);
                        } else {
                            // Reaching the goal advances progress before ResultScreen is shown
                            // with the pickup icon and the coin total.
                            engine.advanceProgress();
                            nextScreen = new ResultScreen(SPRITE_RECTS, TYPE_BASE[pickupKind], coins);
                            done = true;
                            GameMain.playMusic(null, false);
                        }
                    } else {
                        nextScreen = new HighScoreScreen(null, prevScreen, engine.selectedLevel + 1, result);
                        done = true;
                        GameMain.playMusic(null, false);
                    }
                } else {
                    setSoftLabels(null, strings[4]);
                }
            }
            return;
        }

        if (k == ACTION_LEFT) {
            steer = -10;
        } else if (k == ACTION_RIGHT) {
            steer = 10;
        } else if (showingMessage && (k == EX_KEY_OK || k == ACTION_FIRE)) {
            reset();
        } else if (k == EX_KEY_BACK) {
            steer = 0;
            if (showingMessage) {
                nextScreen = MenuScreen.getNewGameMenu();
            } else {
                GameMain.stopMusic();
                nextScreen = MenuScreen.getPauseMenu(this);
            }
            done = true;
        }
    }

    protected void keyReleased(int keyCode) {
        if (done) {
            return;
        }
        if (lines == null) {
            int k = mapKey(keyCode);
            // Steering clears only when the released key matches the current direction. For
            // example, pressing right while holding left, then releasing left, keeps steer at 10.
            if ((k == ACTION_LEFT && steer == -10) || (steer == 10 && k == ACTION_RIGHT)) {
                steer = 0;
            }
        }
    }

    void onShow() {
        // Clears steering so that a held key does not carry over, then puts the pause menu on the
        // display.
        steer = 0;
        nextScreen = MenuScreen.getPauseMenu(this);
        display.setCurrent(nextScreen);
    }

    void onHide() {
        done = true;
    }

    /**
     * reset calls this, so a retry starts the track music over.
     */
    void restartMusic() {
        GameMain.playMusic(musicData, true);
    }
}
