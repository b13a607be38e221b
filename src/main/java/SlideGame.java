/*
 * Runs a sliding mini-game in which a player sprite steers sideways while items approach along a
 * curved track. The items come from a ring of ten slots that are refilled as distance grows.
 * update advances speed, steering, crash animation, item recycling, collision and the countdown
 * each tick, and paint draws the state that update leaves. Text from BaseScreen (the lines field)
 * takes over both update and handleKey until it is cleared. A timed run finishes when the
 * countdown runs out and is judged against goalScore; an untimed run counts misses until seven end
 * it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sliding mini-game: the player steers across a curved tube while items scroll in from a ring of
 * ten slots; timed runs score against goalScore, untimed runs end at seven misses.
 */
class SlideGame extends BaseScreen {
    // Sprite frames, six shorts each; the third is the frame width.
    static final short[] idleFrames = {110, 189, 22, 22, 12, 11, 174, 189, 22, 21, 11, 11, 196, 189, 22, 21, 10, 11,
            185, 167, 22, 22, 10, 11, 0, 211, 22, 21, 10, 11, 22, 211, 22, 21, 11, 11, 0, 189, 22, 22, 12, 11, 44, 211,
            22, 21, 12, 11};
    /**
     * Two turning frames: index 0 is drawn while steering toward smaller x, index 1 toward larger
     * x.
     */
    static final short[] turnFrames = {154, 189, 20, 22, 10, 11, 132, 189, 22, 22, 11, 12};
    static final short[] crashFrames = {108, 211, 20, 21, 11, 10, 44, 189, 22, 22, 12, 12, 66, 211, 21, 21, 13, 12, 66,
            189, 22, 22, 12, 12, 128, 211, 20, 21, 11, 13, 88, 189, 22, 22, 12, 12, 87, 211, 21, 21, 10, 11, 22, 189,
            22, 22, 12, 11};
    static final short[] itemFrames = {174, 248, 14, 14, 7, 7, 118, 250, 10, 16, 5, 8, 215, 119, 2, 16, 1, 8, 208, 63,
            10, 16, 5, 8, 160, 250, 14, 14, 7, 7, 128, 250, 16, 14, 8, 7, 42, 252, 14, 16, 9, 9, 70, 250, 12, 16, 8, 9,
            208, 31, 10, 16, 6, 9, 82, 250, 12, 16, 7, 9, 94, 250, 12, 16, 7, 9, 205, 0, 10, 16, 5, 9, 208, 226, 10, 16,
            6, 9, 106, 250, 12, 16, 8, 9, 189, 0, 16, 32, 9, 16, 0, 39, 22, 31, 11, 16, 162, 232, 16, 16, 9, 9, 152, 32,
            10, 12, 6, 7, 188, 248, 14, 14, 7, 7, 208, 47, 10, 16, 5, 8, 213, 119, 2, 16, 1, 8, 206, 79, 10, 16, 5, 8,
            202, 248, 14, 14, 7, 7, 144, 250, 16, 14, 8, 7};
    /**
     * First frame in itemFrames for each item type; type 0 marks an empty or collected slot and is
     * never drawn.
     */
    static final short[] itemFrameStart = {0, 0, 6, 14, 15, 16, 17, 18};
    /**
     * Number of animation frames per item type, used as the modulus when the frame is chosen in
     * paint.
     */
    static final short[] itemFrameCounts = {0, 6, 8, 1, 1, 1, 1, 6};

    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    byte[] musicData;
    Image tubeImage;
    Image borderImage;
    Image spriteSheet;

    int goalScore;
    int level;
    int tickCount;
    int scrollOffset;
    int animFrame;
    int playerX;
    int playerY;
    int steerSpeed;
    int sparkFrame;
    int timeLimit;
    int timer;
    int distance;
    int speed;
    int boostTimer;
    int nextItemIndex;
    /**
     * These five arrays form the ring of item slots; item number n always lives in slot n % 10.
     */
    int[] itemType = new int[10];
    int[] itemLaneOffset = new int[10];
    int[] itemPos = new int[10];
    int[] itemX = new int[10];
    int[] itemY = new int[10];
    int score;
    int targetType;
    int crashStep;
    boolean finished;
    boolean endless;
    int obstacleType;
    /**
     * Slot last touched, or -1; it stops one item from adding more than one miss or timer refill
     * while the player overlaps it for several ticks.
     */
    int lastItem;
    int result;
    boolean paused;

    SlideGame(BaseScreen parent, int level, int timeLimitSeconds, int targetType, int obstacleType, boolean endless, int goalScore) {
        int palette = 0;
        this.parent = parent;
        this.level = level;
        // Time is kept in tenths of a second, matching the 100 ms frameDelay: 30 seconds gives
        // 300 ticks.
        this.timeLimit = timeLimitSeconds * 10;
        this.goalScore = goalScore;
        this.frameDelay = 100L;
        this.endless = endless;
        this.obstacleType = obstacleType;
        this.targetType = targetType;
        this.borderImage = LoadingScreen.loadImage("border");
        // Levels 0 and 5 load the tube with the "blue" palette; all others use the default.
        if (level == 0 || level == 5) {
            palette = 1;
        }
        this.tubeImage = LoadingScreen.loadPalettedImage("tube", palette != 0 ? "blue" : null);
        this.spriteSheet = MainCanvas.images[1];
        this.musicData = MainCanvas.loadMidi("sliding");
        // A positive limit means a timed run that opens with the level's start script. Otherwise
        // the run is untimed and the level hint is shown on the first two attempts only.
        if (this.timeLimit > 0) {
            playScript(BaseScreen.startScripts[this.level], goalScore);
        } else if (BaseScreen.attempts[this.level] < 2) {
            BaseScreen.attempts[this.level]++;
            showMessage(BaseScreen.texts[BaseScreen.hintIds[this.level]]);
        }
        reset();
    }

    void reset() {
        this.nextItemIndex = 0;
        this.score = 0;
        this.steerSpeed = 0;
        this.tickCount = 0;
        this.scrollOffset = 0;
        this.animFrame = 0;
        this.finished = false;
        this.sparkFrame = 0;
        this.playerX = 0;
        this.distance = 0;
        this.boostTimer = 0;
        this.crashStep = 0;
        this.playerY = 37;
        this.speed = 2;
        // Untimed runs use the timer as a miss countdown starting at 59 tenths, and it is refilled
        // on each new item touched.
        this.timer = this.timeLimit < 0 ? 59 : this.timeLimit;
        this.lastItem = -1;
        this.paused = false;
        // Fills the ring with items 0..9 at positions 30, 40, ... 120.
        for (int i = 0; i < 10; i++) {
            spawnItem(i);
        }
        // Soft keys are set only when no message is showing; handleKey sets them once the text is
        // dismissed.
        if (this.lines == null) {
            setSoftKeys(null, BaseScreen.texts[4]);
        }
        startMusic();
    }

    void spawnItem(int index) {
        int slot = index % 10;
        // The slot now holds a new item, which the player has not touched yet.
        if (this.lastItem == slot) {
            this.lastItem = -1;
        }
        // Rolls 0..2 give the target type, 3 and 4 give obstacles, and 5, possible only in endless
        // runs, gives a speed boost. A nonzero obstacleType replaces both obstacle kinds.
        int roll = BaseScreen.random(this.endless ? 6 : 5);
        if (roll < 3) {
            this.itemType[slot] = this.targetType;
        } else if (roll == 3) {
            if (this.obstacleType == 0) {
                this.itemType[slot] = 3;
            } else {
                this.itemType[slot] = this.obstacleType;
            }
        } else if (roll == 4) {
            if (this.obstacleType == 0) {
                this.itemType[slot] = 4;
            } else {
                this.itemType[slot] = this.obstacleType;
            }
        } else {
            this.itemType[slot] = 5;
        }
        // Lane offset is -40, 0 or 40 pixels.
        this.itemLaneOffset[slot] = (BaseScreen.random(3) - 1) * 40;
        // Items are spaced 10 distance units apart, so item 12 sits at 150.
        this.itemPos[slot] = 30 + (index * 10);
        if (this.itemPos[slot] >= this.distance && this.itemPos[slot] < this.distance + 40) {
            int dist = this.itemPos[slot] - this.distance;
            // Only items 0..39 units ahead are placed. They follow an arc of radius 450 whose
            // centre lies 450 px left of the lane, with the cos and sin results scaled by 450/256
            // through the shift.
            this.itemX[slot] = 105 + this.itemLaneOffset[slot] - 450 + ((450 * BaseScreen.cos(dist)) >> 8);
            this.itemY[slot] = (50 + 450 * BaseScreen.sin(dist)) >> 8;
        }
    }

    void update() {
        if (this.paused) {
            return;
        }
        if (this.lines != null) {
            revealNext();
            return;
        }
        if (this.finished) {
            return;
        }
        int ticks = this.tickCount + 1;
        this.tickCount = ticks;
        // pace, which is added to every distance step, grows by one each 2000 ticks.
        if (ticks % 2000 == 0) {
            this.pace++;
        }
        this.scrollOffset += this.speed;
        if (this.crashStep == 0) {
            int fr = this.animFrame + 1;
            this.animFrame = fr;
            if (fr >= 8) {
                this.animFrame = 0;
            }
            // With steerSpeed ±6 the player moves 4 px per tick at speed 1, 8 at speed 2 and 12 at
            // speed 3.
            this.playerX += (this.steerSpeed * this.speed) * 2 / 3;
        } else {
            // During a crash crashStep is +2 or -2, stepping animFrame through the eight crash
            // frames; leaving 0..7 ends the crash and restores normal speed.
            this.animFrame += this.crashStep;
            if (this.animFrame >= 8 || this.animFrame < 0) {
                this.animFrame = 0;
                this.crashStep = 0;
                this.speed = 2;
            }
            // While crashing, steering has a quarter effect (±1) and crashStep adds a ±2 drift in
            // the crash direction.
            this.playerX += (this.steerSpeed / 4) + this.crashStep;
        }
        if (this.playerX < -52) {
            this.playerX = -52;
        } else if (this.playerX > 52) {
            this.playerX = 52;
        }
        int sf = this.sparkFrame + 1;
        this.sparkFrame = sf;
        if (sf >= 8) {
            this.sparkFrame = 0;
        }
        this.distance += this.speed + this.pace;
        // The speed change from a slow item or a boost lasts until boostTimer reaches exactly 0. A
        // crash sets it to 0, so the decrement passes 0 and the slowdown lasts until the crash
        // animation ends.
        if (this.speed != 2) {
            int bt = this.boostTimer - 1;
            this.boostTimer = bt;
            if (bt == 0) {
                this.speed = 2;
            }
        }
        if (this.distance >= 30) {
            // Items whose position the player has passed are respawned ten numbers later. For
            // example, distance 57 gives upto 2, so items 0 and 1 become items 10 and 11 at 130
            // and 140 in the same slots.
            int upto = (this.distance - 30) / 10;
            for (int s = this.nextItemIndex; s < upto; s++) {
                spawnItem(s + 10);
            }
            this.nextItemIndex = upto;
        }
        for (int s2 = 0; s2 < 10; s2++) {
            // Slots are walked from the oldest live item onward.
            int slot = (this.nextItemIndex + s2) % 10;
            if (this.itemPos[slot] >= this.distance && this.itemPos[slot] < this.distance + 40) {
                int dist = this.itemPos[slot] - this.distance;
                this.itemX[slot] = 105 + this.itemLaneOffset[slot] - 450 + ((450 * BaseScreen.cos(dist)) >> 8);
                this.itemY[slot] = (50 + 450 * BaseScreen.sin(dist)) >> 8;
                // Hit box: within 22 px vertically and 19 px horizontally of the player's centre
                // at 95 + playerX.
                if (this.itemType[slot] > 0 && this.playerY + 22 > this.itemY[slot] && this.playerY - 22 < this.itemY[slot] && (95 + this.playerX) + 19 > this.itemX[slot] && (95 + this.playerX) - 19 < this.itemX[slot]) {
                    if (this.itemType[slot] == this.targetType) {
                        this.itemType[slot] = 0;
                        int sc = this.score + 1;
                        this.score = sc;
                        // Every 50th target collected cancels one miss, if any are held.
                        if (sc % 50 == 0 && misses > 0) {
                            misses--;
                        }
                    }
                    // Type 3 slows the player to speed 1 for 30 ticks and costs one miss per item.
                    if (this.itemType[slot] == 3) {
                        this.speed = 1;
                        this.boostTimer = 30;
                        if (this.lastItem != slot) {
                            misses++;
                        }
                    } else if (this.itemType[slot] == 4) {
                        if (this.crashStep == 0) {
                            // A crash tilts away from the item: a player right of it runs the
                            // crash frames forward from 0, one left of it runs them backward from
                            // 7.
                            if ((95 + this.playerX) > this.itemX[slot]) {
                                this.crashStep = 2;
                                this.animFrame = 0;
                            } else {
                                this.crashStep = -2;
                                this.animFrame = 7;
                            }
                        }
                        this.speed = 1;
                        this.boostTimer = 0;
                        if (this.lastItem != slot) {
                            misses++;
                        }
                    } else if (this.itemType[slot] == 5) {
                        // A boost is consumed on touch and gives speed 3 for 40 ticks.
                        this.itemType[slot] = 0;
                        this.speed = 3;
                        this.boostTimer = 40;
                    }
                    // In untimed runs, touching any new item refills the miss countdown.
                    if (this.timeLimit < 0 && this.lastItem != slot) {
                        this.timer = 59;
                    }
                    this.lastItem = slot;
                }
            }
        }
        int tenths = this.timer - 1;
        this.timer = tenths;
        // tenths / 10 is 0 for values -9..9, so this fires once fewer than 10 tenths remain.
        if (tenths / 10 == 0) {
            if (this.timeLimit > 0) {
                // finished stops later ticks, so the win or fail script plays only once.
                if (!this.finished) {
                    this.finished = true;
                    if (this.goalScore > this.score) {
                        playScript(BaseScreen.failScripts[this.level], this.goalScore);
                    } else {
                        playScript(BaseScreen.winScripts[this.level], this.goalScore);
                    }
                }
            } else {
                // An untimed run adds a miss each time the countdown drops from 59 to 9, that is
                // after 50 ticks without touching a new item, and then restarts it.
                misses++;
                this.timer = 59;
            }
        }
        // Seven misses end an untimed run; the score goes to the high-score table, and its result
        // picks the message shown.
        if (!this.finished && this.timeLimit < 0 && misses >= 7) {
            this.finished = true;
            this.result = HighScoreScreen.insertScore(BaseScreen.canvas.selectedIndex + 1, this.score, this.pace);
            showMessage(BaseScreen.texts[108 + this.result]);
        }
    }

    protected void paint(Graphics g) {
        // Width of the target type's first frame, used to place the score and icon against the
        // right edge.
        short w = itemFrames[6 * this.itemFrameStart[this.targetType] + 2];
        g.setColor(0);
        g.fillRect(0, 0, 176, 188);
        g.drawImage(this.tubeImage, -10, 0, 20);
        // The border strip holds four 75-px frames, and scrollOffset % 4 picks one for both side
        // borders.
        BaseScreen.drawImageClipped(g, this.borderImage, -40, 0, 75, 188, (this.scrollOffset % 4) * 75, 0);
        BaseScreen.drawImageClipped(g, this.borderImage, 111, 0, 75, 188, (this.scrollOffset % 4) * 75, 0);
        for (int n = 0; n < 10; n++) {
            int i = (this.nextItemIndex + n) % 10;
            if (this.itemType[i] > 0 && this.itemPos[i] >= this.distance && this.itemPos[i] < this.distance + 40) {
                // Each type animates through its own frames. For example, type 2 at (nextItemIndex
                // + tickCount) = 11 shows frame 6 + 11 % 8 = 9.
                BaseScreen.drawSprite(g, this.spriteSheet, itemFrames, this.itemFrameStart[this.itemType[i]] + ((this.nextItemIndex + this.tickCount) % this.itemFrameCounts[this.itemType[i]]), this.itemX[i], this.itemY[i]);
            }
        }
        if (this.crashStep != 0) {
            BaseScreen.drawSprite(g, this.spriteSheet, crashFrames, this.animFrame, 95 + this.playerX, this.playerY);
        } else if (this.steerSpeed == 0) {
            BaseScreen.drawSprite(g, this.spriteSheet, idleFrames, this.animFrame, 95 + this.playerX, this.playerY);
        } else {
            // steerSpeed -6 maps to frame 0 and 6 maps to (12 / 2) / 6 = 1.
            BaseScreen.drawSprite(g, this.spriteSheet, turnFrames, (this.steerSpeed + 6) / 2 / 6, 95 + this.playerX, this.playerY);
        }
        g.setFont(this.font);
        g.setColor(16777215);
        // The score is right-aligned just left of the target icon drawn below it.
        g.drawString(Integer.toString(this.score), 171 - w, 12 - (this.font.getHeight() / 2), Graphics.TOP | Graphics.RIGHT);
        BaseScreen.drawSprite(g, this.spriteSheet, itemFrames, this.itemFrameStart[this.targetType], 175 - (w / 2), 12);
        // The timer is shown in whole seconds next to the animated spark.
        g.drawString(Integer.toString(this.timer / 10), 151, 178 - (this.font.getHeight() / 2), Graphics.TOP | Graphics.RIGHT);
        BaseScreen.drawSprite(g, MainCanvas.images[1], BaseScreen.spriteFrames, this.sparkFrame, 161, 178);
        if (this.timeLimit < 0) {
            g.setColor(16777215);
            drawHud(g);
        }
        if (this.paused) {
            drawTitleBox(g);
        }
        super.paint(g);
    }

    protected void handleKey(int keyCode) {
        int action = super.translateKey(keyCode);
        // The key is translated before the done check, so translateKey still runs after the screen
        // has closed.
        if (this.done) {
            return;
        }
        if (this.lines != null) {
            if (action == -7) {
                clearText();
            } else if (action == 1442835973 || action == -6) {
                advance();
            }
            // Once the last text is cleared, the next step depends on why it was shown: the intro
            // returns to play, a timed failure offers a retry, a timed win advances the level, and
            // an untimed end opens the high-score screen.
            if (this.lines == null) {
                if (!this.finished) {
                    setSoftKeys(null, BaseScreen.texts[4]);
                } else if (this.timeLimit > 0) {
                    if (this.goalScore > this.score) {
                        // paused freezes update and makes fire or -6 call reset for a retry, while
                        // -7 leaves for the play menu.
                        this.paused = true;
                        setSoftKeys(BaseScreen.texts[6], BaseScreen.texts[7]);
                        MainCanvas.playMusic(null, false);
                    } else {
                        BaseScreen.canvas.advanceLevel();
                        this.nextScreen = new ResultScreen(itemFrames, this.itemFrameStart[this.targetType], this.score);
                        this.done = true;
                        MainCanvas.playMusic(null, false);
                    }
                } else {
                    this.nextScreen = new HighScoreScreen(null, this.parent, BaseScreen.canvas.selectedIndex + 1, this.result);
                    this.done = true;
                    MainCanvas.playMusic(null, false);
                }
            }
        } else if (action == 1442835969) {
            this.steerSpeed = -6;
        } else if (action == 1442835970) {
            this.steerSpeed = 6;
        } else if (this.paused && (action == -6 || action == 1442835973)) {
            reset();
        } else if (action == -7) {
            this.steerSpeed = 0;
            if (this.paused) {
                this.nextScreen = MenuScreen.getPlayMenu();
            } else {
                MainCanvas.stopMusic();
                this.nextScreen = MenuScreen.getPauseMenu(this);
            }
            this.done = true;
        }
    }

    protected void onKeyReleased(int keyCode) {
        if (this.done) {
            return;
        }
        if (this.lines == null) {
            int action = super.mapKey(keyCode);
            // Steering stops only when the released key matches the current direction, so
            // releasing one key while the other is held does not cancel the newer direction.
            if (action == 1442835969 && this.steerSpeed == -6) {
                this.steerSpeed = 0;
            } else if (action == 1442835970 && this.steerSpeed == 6) {
                this.steerSpeed = 0;
            }
        }
    }

    void onHide() {
        // Steering is cleared so that a press whose release is never seen cannot keep the player
        // drifting after the pause menu.
        this.steerSpeed = 0;
        this.nextScreen = MenuScreen.getPauseMenu(this);
        this.done = true;
    }

    void onShow() {
    }

    void startMusic() {
        // Music loops; reset restarts it on every new run or retry.
        MainCanvas.playMusic(this.musicData, true);
    }
}
