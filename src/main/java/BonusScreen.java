/*
 * Runs a two-dimensional shooting mini-game on a playfield 350 units wide, shown through a
 * 240-wide window that scrolls with the player's cannon. update advances one tick: it moves the
 * cannon, then updateShots moves the player's shots and tests them against the target's hit boxes,
 * then updateWave moves the target and launches and moves enemy shots. Boss mode and normal mode
 * share this flow and differ in the frame tables, speeds and scoring that reset installs. The sign
 * of mode picks the ending: positive runs story dialogs and lives, negative runs an endless round
 * scored by kills and ended by misses. Key handling switches between dialog navigation and
 * gameplay depending on whether text is showing.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class BonusScreen extends BaseCanvas {
    /**
     * Index into startScripts, winScripts, failScripts, hintCounts and sequence, so it must be
     * valid for all of them; the value 9 also changes which PuzzleScreen follows a won normal-mode
     * level.
     */
    int level;
    boolean isBossMode;
    Font font9 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * Six per-part counters; slot k matches frame k+1 of activeFrames. Normal mode draws and
     * scores a part only while its counter is above 0, and boss mode sums them into enemyHealth.
     */
    int[] enemyAlive = new int[6];
    Image skyImage;
    Image cloudImage;
    Image oceanImage;
    Image fenceImage;
    Image bulletShootImage;
    Image shipImage;
    byte[] musicData;
    /**
     * tickCount counts unpaused game ticks; lastSpawnTick and lastShotTick hold the tick of the
     * last enemy launch and last player shot, and the code uses them to space those events out.
     */
    int tickCount;
    int lastSpawnTick;
    int lastShotTick;
    /**
     * Adds 15 to the odds of an enemy launch per level: the chance per free slot per tick is 1 in
     * (100 - 15 * difficulty), so difficulty 2 gives 1 in 70.
     */
    int difficulty;
    /**
     * Horizontal centre of the player's cannon in field units, kept by update within half its
     * width of 0 and 350.
     */
    int shipX;
    int shipWidth;
    int shipHeight;
    /**
     * Height of the aim point drawn with flash frame 2; player shots end here. update keeps it in
     * 30..196.
     */
    int shipY;
    int moveDirX;
    int moveDirY;
    int engineFlip;
    /**
     * Current centre of the target that player shots are tested against and enemy shots start
     * from.
     */
    int targetX;
    int targetY;
    /**
     * Flight length of player shots in progress units and the duration given to new enemy shots;
     * boss mode recomputes it from targetY.
     */
    int shotSpeed;
    int enemyDamageLevel;
    int enemyTypeOffset;
    int nextTargetX;
    int nextTargetY;
    int enemyFrameSet;
    int lives;
    int enemyHealth;
    int kills;
    int specialPhase;
    int specialTimer;
    Image heartImage;
    /**
     * Frame table used for hit boxes: rampFrames in normal mode, shipFrames in boss mode.
     */
    short[] activeFrames;
    Image shootObjImage;
    /**
     * Shots left; firing needs at least 1, pickups add 3 and cap it at 20.
     */
    int ammo;
    /**
     * Ticks until the pickup at x 20 (left) or x 330 (right) can give ammo again; 0 means ready.
     */
    int leftCooldown;
    int rightCooldown;
    short[] activeShotFrames;
    /**
     * Seven six-value frame records. The code reads values 2 and 3 of a record as width and height
     * and values 4 and 5 as the offset from the anchor to the box corner; record 0 covers the
     * whole target and records 1 to 6 its parts.
     */
    final static short[] rampFrames = new short[]{
        0, 0, 85, 93, 38, 41, 85, 0, 31, 19,
        -26, 25, 85, 19, 29, 28, 55, 26, 100, 63,
        20, 21, 8, 4, 100, 47, 16, 16, 10, -20,
        85, 76, 14, 16, 24, 4, 85, 47, 15, 29,
        10, 57
    };
    /**
     * Player shot slots. enemyState is -1 for a free slot, 0 while the hit animation plays, and
     * above 0 as flight progress; enemyFrameIndex is the animation frame for either phase.
     */
    int[] enemyFrameIndex = new int[7];
    int[] enemyDrawX = new int[7];
    int[] enemyDrawY = new int[7];
    int[] enemyState = new int[7];
    int[] enemyStartX = new int[7];
    int[] enemyStartY = new int[7];
    int[] enemyEndX = new int[7];
    int[] enemyEndY = new int[7];
    /**
     * Enemy shot slots. shotProgress is -1 for a free slot and otherwise grows by 2 per tick
     * toward shotDuration.
     */
    int[] shotFrameIndex = new int[7];
    int[] shotDrawX = new int[7];
    int[] shotDrawY = new int[7];
    int[] shotProgress = new int[7];
    int[] shotStartX = new int[7];
    int[] shotStartY = new int[7];
    int[] shotEndX = new int[7];
    int[] shotEndY = new int[7];
    int[] shotDuration = new int[7];
    /**
     * Boss hit box table with the same six-value layout as rampFrames; record k for k from 1 to 6
     * is also the weak spot shown while specialPhase equals k.
     */
    final static short[] shipFrames = new short[]{
        0, 0, 128, 96, 64, 48, 105, 96, 21, 23,
        31, -10, 0, 96, 21, 23, -43, 14, 21, 96,
        21, 23, 15, 42, 42, 96, 21, 23, 61, 3,
        63, 96, 21, 23, -14, 30, 84, 96, 21, 23,
        -5, -3
    };
    int targetSpeedX;
   int targetSpeedY;
   int minTargetX;
   int maxTargetX;
   int minTargetY;
   int maxTargetY;
    /**
     * Muzzle offsets of the three boss guns from targetX and targetY; missiles start here and
     * reload sprites are drawn here.
     */
    final static int[] gunOffsetX = new int[]{3, 21, 39};
    final static int[] gunOffsetY = new int[]{33, 32, 31};

    final static short[] flashFrames = new short[]{
        60, 58, 15, 11, 7, 5, 66, 69, 10, 9,
        5, 7, 104, 57, 15, 15, 8, 8, 91, 43,
        13, 15, 7, 8
    };

    final static short[] explosionFrames = new short[]{
        55, 72, 5, 5, 3, 3, 48, 72, 7, 7,
        4, 4, 103, 14, 9, 9, 5, 5, 76, 69,
        11, 11, 6, 6, 34, 58, 13, 13, 7, 7,
        61, 43, 15, 15, 8, 8, 0, 26, 17, 17,
        9, 9
    };

    final static short[] enemyFrames = new short[]{
        114, 24, 9, 10, 5, 5, 123, 24, 10, 9,
        5, 5, 119, 70, 10, 11, 5, 6, 119, 43,
        10, 11, 5, 6, 115, 12, 11, 12, 6, 6,
        75, 58, 12, 11, 6, 6, 47, 58, 13, 14,
        6, 7, 103, 0, 12, 14, 6, 7, 99, 26,
        15, 16, 8, 8, 29, 43, 16, 15, 8, 8,
        119, 54, 15, 16, 7, 8, 15, 43, 14, 16,
        7, 8, 0, 43, 15, 16, 8, 8, 45, 43,
        16, 15, 8, 8
    };

    final static short[] shotFrames = new short[]{
        95, 72, 8, 6, 4, 4, 34, 71, 6, 7,
        3, 5, 103, 72, 8, 6, 4, 4, 126, 12,
        6, 8, 3, 5
    };

    final static short[] hitFrames = new short[]{
        40, 72, 8, 8, 4, 6, 17, 26, 17, 17,
        8, 12, 34, 26, 17, 17, 6, 12, 14, 59,
        20, 21, 9, 13, 79, 0, 24, 24, 12, 13,
        0, 0, 27, 26, 14, 14, 27, 0, 26, 26,
        13, 14, 53, 0, 26, 26, 13, 14, 0, 59,
        14, 18, 7, 13
    };

    final static short[] missileFrames = new short[]{
        111, 72, 8, 5, 4, 4, 114, 34, 13, 9,
        7, 6, 115, 0, 16, 12, 8, 8, 51, 26,
        16, 16, 8, 10, 67, 26, 16, 16, 9, 12,
        83, 26, 16, 16, 9, 15, 104, 43, 15, 14,
        8, 16, 76, 43, 15, 15, 7, 18, 87, 58,
        15, 14, 7, 20
    };

    /**
     * Per-gun reload counters for the boss. A gun may fire only when its counter equals the
     * missile frame count (9); it then restarts at 0, climbs by 1 per tick, and while below 9
     * doubles as the missile frame drawn at the gun.
     */
    int[] bossReload;
    /**
     * Cloud positions; x wraps at 463 and paint shifts it by -113 so clouds slide in and out past
     * both edges.
     */
    int[] cloudOffsetX;
    int[] cloudOffsetY;
    /**
     * Multiplied by 10 in the constructor, so only its sign is tested: above 0 for story play,
     * below 0 for the endless round, and 0 falls to the hint path.
     */
    int mode;
    /**
     * Value returned by HighScoreScreen.recordScore; it picks the closing message and is handed to
     * the high score screen.
     */
    int resultCode;
    boolean levelEnded;
    boolean paused;

    /**
     * Loads images and music, resets the round, then opens either the level's start dialog or a
     * hint. The boss flag selects a different sky, target image and ocean.
     */
    BonusScreen(BaseCanvas parent, int level, int mode, boolean boss) {
        // Every gun starts fully reloaded, so no reload sprite is drawn and any gun can fire at
        // once.
        this.bossReload = new int[]{
            BonusScreen.missileFrames.length / 6, BonusScreen.missileFrames.length / 6, BonusScreen.missileFrames.length / 6
        };
        this.cloudOffsetX = new int[]{175, 252, 329, 98, 21, 407};
        this.cloudOffsetY = new int[]{123, 66, 128, 66, 128, 71};
        this.prevScreen = parent;
        this.mode = mode * 10;
        this.level = level;
        this.isBossMode = boss;
        this.frameDelay = 100L;
        this.heartImage = GameMain.images[2];

        this.shootObjImage = LoadingScreen.loadImage("shoot_obj");
        this.cloudImage = LoadingScreen.loadImage("cloud");
        this.fenceImage = LoadingScreen.loadImage("fence");
        this.bulletShootImage = LoadingScreen.loadImage("bshoot");

        if (boss) {
            this.skyImage = LoadingScreen.loadPaletteImage("sky", null);
            this.shipImage = LoadingScreen.loadImage("ship");
            this.oceanImage = LoadingScreen.loadImage("ocean");
        } else {
            this.skyImage = LoadingScreen.loadPaletteImage("sky", "sky");
            this.shipImage = LoadingScreen.loadImage("grunty");
            this.oceanImage = LoadingScreen.loadImage("ocean2");
        
        }

        this.musicData = GameMain.loadMidi("shooting");

        // reset must run before the dialog below, because showDialog is passed enemyHealth, which
        // reset computes.
        reset();

        // Story play always shows the start script; otherwise a hint text is shown at most twice
        // per level, counted in the shared hintCounts.
        if (this.mode > 0) {
            this.showDialog(BaseCanvas.startScripts[this.level], this.enemyHealth);
        } else if (BaseCanvas.hintCounts[this.level] < 2) {
            BaseCanvas.hintCounts[this.level]++;
            this.showText(BaseCanvas.strings[BaseCanvas.sequence[this.level]]);
        }

    }

    /**
     * Returns what is left to defeat: in boss mode the sum of the six counters, in normal mode the
     * number of parts still above 0. Example: normal mode with counters 2,0,1,0,0,3 gives 3.
     */
    int countEnemyHealth() {
        int total = 0;
        for (int i = 0; i < 6; i++) {
            if (this.enemyAlive[i] > 0) {
                total += isBossMode ? this.enemyAlive[i] : 1;
            } else if (this.mode < 0 && BaseCanvas.nextRandom(200) == 0) {
                this.enemyAlive[i]++;
            }
        }
        return total;
    }

    /**
     * Returns every round value to its starting state and restarts the music; it runs at
     * construction and when the player retries after losing all lives.
     */
    void reset() {
        this.tickCount = 0;
        this.lastSpawnTick = 0;
        this.lastShotTick = 0;
        // Story levels start at engine.indentWidth difficulty; the endless round starts at 0 and
        // update raises it over time.
        this.difficulty = this.mode > 0 ? BaseCanvas.engine.indentWidth : 0;
        this.shipX = 175;
        // The cannon's width and height come from the bshoot image, and pickup and enemy-hit tests
        // use them.
        this.shipWidth = this.bulletShootImage.getWidth();
        this.shipHeight = this.bulletShootImage.getHeight();
        this.shipY = 133;
        this.moveDirX = 0;
        this.moveDirY = 0;
        this.engineFlip = 0;
        this.specialPhase = 0;
        this.specialTimer = 10;
        // Boss mode uses slower player shots (75 against 50), moves the target 1 unit per axis per
        // tick instead of 2, and allows a target band down to 155 instead of 160.
        if (this.isBossMode) {
            this.enemyDamageLevel = 1;
            this.enemyTypeOffset = 1;
            this.enemyFrameSet = 7;
            this.activeFrames = BonusScreen.shipFrames;
            this.activeShotFrames = BonusScreen.explosionFrames;
            this.shotSpeed = 75;
            this.targetSpeedX = 1;
            this.targetSpeedY = 1;
            this.minTargetX = 59;
            this.maxTargetX = 291;
            this.minTargetY = 90;
            this.maxTargetY = 155;
        } else {
            this.enemyDamageLevel = 2;
            this.enemyTypeOffset = 2;
            this.enemyFrameSet = 6;
            this.activeFrames = BonusScreen.rampFrames;
            this.activeShotFrames = BonusScreen.enemyFrames;
            this.shotSpeed = 50;
            this.targetSpeedX = 2;
            this.targetSpeedY = 2;
            this.minTargetX = 59;
            this.maxTargetX = 291;
            this.minTargetY = 90;
            this.maxTargetY = 160;
        }
        this.targetX = 175;
        this.nextTargetX = 175;
        this.targetY = 125;
        this.nextTargetY = 125;
        this.ammo = 10;
        this.leftCooldown = 0;
        this.rightCooldown = 0;
        // Each part takes 1 + engine.indentWidth hits in normal mode.
        for (int i = 0; i < 6; i++) {
            this.enemyAlive[i] = 1 + BaseCanvas.engine.indentWidth;
        }
        this.lives = 5;
        // enemyHealth starts at 6 * (1 + indentWidth) in boss mode and at 6 otherwise. Boss hits count
        // it down, while the other mode recomputes it each tick.
        this.enemyHealth = this.countEnemyHealth();
        this.kills = 0;
        // Frees all seven player and enemy shot slots.
        for (int i = 0; i < 7; i++) {
            this.enemyState[i] = -1;
            this.shotProgress[i] = -1;
        }
        this.levelEnded = false;
        this.paused = false;
        // Soft labels are set only while no text is up.
        if (this.lines == null) {
            this.setSoftLabels(null, BaseCanvas.strings[4]);
        }
        startMusic();
    }

    /**
     * Handles ammo pickups, then moves each player shot; when a shot passes the end of its flight
     * it is tested against the target's boxes, and a hit starts the hit animation.
     */
    void updateShots() {
        // A pickup gives ammo when its cooldown is 0 and its x lies strictly inside the cannon's
        // width. Example with width 40: shipX 30 spans 10..50, so the left pickup at 20 pays out
        // and then waits 70 ticks.
        if (this.leftCooldown > 0) {
            this.leftCooldown--;
        } else if (20 < this.shipX + this.shipWidth / 2 && 20 > this.shipX - this.shipWidth / 2) {
            this.leftCooldown = 70;
            this.ammo += 3;
            if (this.ammo > 20) {
                this.ammo = 20;
            }
        }
        if (this.rightCooldown > 0) {
            this.rightCooldown--;
        } else if (330 < this.shipX + this.shipWidth / 2 && 330 > this.shipX - this.shipWidth / 2) {
            this.rightCooldown = 70;
            this.ammo += 3;
            if (this.ammo > 20) {
                this.ammo = 20;
            }
        }
        // Only slots with enemyState above 0 are in flight; 0 plays the hit animation, -1 is idle.
        for (int i = 0; i < 7; i++) {
            if (this.enemyState[i] > 0) {
                // Linear interpolation from start to end using progress out of shotSpeed. Example:
                // shipX 175 gives start x 185 and end x 175; at state 25 of 50 the shot is drawn
                // at 185 + (-10) * 25 / 50 = 180.
                this.enemyDrawX[i] = this.enemyStartX[i] + (this.enemyEndX[i] - this.enemyStartX[i]) * this.enemyState[i] / this.shotSpeed;
                this.enemyDrawY[i] = this.enemyStartY[i] + (this.enemyEndY[i] - this.enemyStartY[i]) * this.enemyState[i] / this.shotSpeed;
                this.enemyState[i] += 4;
                // State grows 1, 5, 9 and so on; with shotSpeed 50 the last drawn point is at
                // 49/50 of the path, and the test uses that point once state reaches 53.
                if (this.enemyState[i] > this.shotSpeed) {
                    for (int j = 0; j < 7; j++) {
                        // Parsed as j == 0 or both conditions; the short circuit keeps j == 0 from
                        // reading enemyAlive[-1]. Box 0 is always tested, parts only while alive,
                        // and in boss mode only the part matching specialPhase.
                        if (j == 0 || (!this.isBossMode || this.specialPhase == j) && this.enemyAlive[j - 1] > 0) {
                            int base = j * 6;
                            // Box corner is the target centre minus the record's offset; the test
                            // is strict, so a shot exactly on an edge misses.
                            int hitX = this.targetX - this.activeFrames[base + 4];
                            int hitY = this.targetY - this.activeFrames[base + 5];
                            short hitW = this.activeFrames[base + 2];
                            short hitH = this.activeFrames[base + 3];
                            if (this.enemyDrawX[i] > hitX && this.enemyDrawX[i] < hitX + hitW
                                    && this.enemyDrawY[i] > hitY && this.enemyDrawY[i] < hitY + hitH) {
                                // Box 0 only stops the shot and plays the hit animation; scoring
                                // needs a part box. Boss hits lower enemyHealth and hide the weak
                                // spot for 10 ticks, normal hits lower that part's counter.
                                if (j != 0) {
                                    if (this.isBossMode) {
                                        this.enemyHealth--;
                                        this.kills++;
                                        this.specialPhase = 0;
                                        this.specialTimer = 10;
                                    } else {
                                        this.enemyAlive[j - 1]--;
                                        this.kills++;
                                    }
                                    // Every tenth scoring hit takes one off misses, never below
                                    // 0. Enemy hits on the player add one in updateWave.
                                    if (this.kills % 10 == 0 && this.misses > 0) {
                                        this.misses--;
                                    }
                                }
                                // Sets the slot to its hit animation, starting from frame 0.
                                this.enemyState[i] = 0;
                                this.enemyFrameIndex[i] = 0;
                            }
                        }
                    }
                    // A shot that matched no box ends without an animation.
                    if (this.enemyState[i] != 0) {
                        this.enemyState[i] = -1;
                    }
                } else if (++this.enemyFrameIndex[i] == BonusScreen.shotFrames.length / 6) {
                    this.enemyFrameIndex[i] = 0;
                }
            } else if (this.enemyState[i] == 0 && ++this.enemyFrameIndex[i] == BonusScreen.hitFrames.length / 6) {
                this.enemyState[i] = -1;
            }
        }
    }

    /**
     * Moves enemy shot slot shot one step and picks its frame. The position is linear from start
     * to end; in boss mode a lift curve is subtracted from y so missiles rise and fall.
     */
    void updateShotArc(int shot) {
        this.shotDrawX[shot] = this.shotStartX[shot] + (this.shotEndX[shot] - this.shotStartX[shot]) * this.shotProgress[shot] / this.shotDuration[shot];
        this.shotDrawY[shot] = this.shotStartY[shot] + (this.shotEndY[shot] - this.shotStartY[shot]) * this.shotProgress[shot] / this.shotDuration[shot];
        this.shotProgress[shot] += 2;
        if (this.isBossMode) {
            // arc is 0 at the midpoint, where lift peaks at 133. Example with duration 50: at
            // progress 0 arc is -738, lift is 133 - 544644 / 50 / 50 = -84.
            int arc = 133 * (this.shotProgress[shot] * 2 - this.shotDuration[shot]) / 9;
            int lift = 133 - arc * arc / this.shotDuration[shot] / this.shotDuration[shot];
            // Negative lift is ignored during the first half, so the missile never starts below
            // its straight line; after the midpoint negative lift pushes it downward.
            if (lift > 0 || this.shotProgress[shot] > this.shotDuration[shot] / 2) {
                this.shotDrawY[shot] -= lift;
            }
            // Boss missiles step through the 7 explosion frames in proportion to progress, holding
            // the last one.
            this.shotFrameIndex[shot] = BonusScreen.explosionFrames.length / 6 * this.shotProgress[shot] / this.shotDuration[shot];
            if (this.shotFrameIndex[shot] >= BonusScreen.explosionFrames.length / 6) {
                this.shotFrameIndex[shot] = BonusScreen.explosionFrames.length / 6 - 1;
            }
        } else {
            int frameCount = BonusScreen.enemyFrames.length / 6;
            // Normal shots run through the 14 enemy frames at 1.5 times progress, then loop on the
            // last 4. Example with duration 50 and progress 40: 14 * 40 * 3 / 2 / 50 = 16, shown
            // as 10 + 2 = 12.
            this.shotFrameIndex[shot] = frameCount * this.shotProgress[shot] * 3 / 2 / this.shotDuration[shot];
            if (this.shotFrameIndex[shot] >= frameCount) {
                this.shotFrameIndex[shot] = frameCount - 4 + (this.shotFrameIndex[shot] - frameCount) % 4;
            }
        }
    }

    /**
     * Moves the target, advances boss reloads and the weak spot timer, moves or launches each
     * enemy shot, then refreshes enemyHealth in normal mode.
     */
    void updateWave() {
        // The target moves toward nextTarget by at most targetSpeedX in x and targetSpeedY in y per
        // tick. A new destination inside the min/max box is chosen only once the target arrives.
        if (this.targetX == this.nextTargetX && this.targetY == this.nextTargetY) {
            this.nextTargetX = this.minTargetX + BaseCanvas.nextRandom(this.maxTargetX - this.minTargetX + 1);
            this.nextTargetY = this.minTargetY + BaseCanvas.nextRandom(this.maxTargetY - this.minTargetY + 1);
        } else {
            int dx = this.nextTargetX - this.targetX;
            int dy = this.nextTargetY - this.targetY;
            int rangeY = this.maxTargetY - this.minTargetY;
            if (dx > 0) {
                this.targetX += BaseCanvas.min(dx, this.targetSpeedX);
            } else if (dx < 0) {
                this.targetX -= BaseCanvas.min(-dx, this.targetSpeedX);
            }
            if (dy > 0) {
                this.targetY += BaseCanvas.min(dy, this.targetSpeedY);
            } else if (dy < 0) {
                this.targetY -= BaseCanvas.min(-dy, this.targetSpeedY);
            }
            if (this.isBossMode) {
                // Boss shots get faster the lower the target sits: targetY 90 gives 100 and 155
                // gives 50; targetY 122 gives 100 - 50 * 32 / 65 = 76.
                this.shotSpeed = 100 - 50 * (this.targetY - this.minTargetY) / rangeY;
            }
        }
        if (this.isBossMode) {
            for (int i = 0; i < 3; i++) {
                if (this.bossReload[i] < BonusScreen.missileFrames.length / 6) {
                    this.bossReload[i]++;
                }
            }
        }
        // The weak spot cycles: after 10 hidden ticks phase becomes 1 + nextRandom(6) for 50
        // ticks, then returns to 0.
        if (this.specialTimer > 0 && --this.specialTimer == 0) {
            if (this.specialPhase == 0) {
                this.specialPhase = 1 + BaseCanvas.nextRandom(6);
                this.specialTimer = 50;
            } else {
                this.specialPhase = 0;
                this.specialTimer = 10;
            }
        }
        for (int i = 0; i < 7; i++) {
            if (this.shotProgress[i] > 0) {
                this.updateShotArc(i);
                // A shot hurts the player only once it has passed its duration (or, for boss
                // missiles, fallen below 251) while inside the cannon's width and the band from
                // 251 to half the cannon's height below it; each hit costs a life and adds a miss.
                if ((this.shotProgress[i] > this.shotDuration[i] || this.isBossMode && this.shotDrawY[i] > 251)
                        && this.shotDrawX[i] > this.shipX - this.shipWidth / 2 && this.shotDrawX[i] < this.shipX + this.shipWidth / 2
                        && this.shotDrawY[i] > 251 && this.shotDrawY[i] < 251 + this.bulletShootImage.getHeight() / 2) {
                    this.lives--;
                    this.misses++;
                    this.shotProgress[i] = -1;
                }
                // Shots that fall past the bottom at 266 or run 10 progress units past their
                // duration are freed without effect.
                if (this.shotDrawY[i] > 266 || this.shotProgress[i] > this.shotDuration[i] + 10) {
                    this.shotProgress[i] = -1;
                }
            } else if (this.lastSpawnTick + 5 < this.tickCount && BaseCanvas.nextRandom(100 - this.difficulty * 15) == 0) {
                if (this.isBossMode) {
                    int pick = BaseCanvas.nextRandom(3);
                    // The boss picks one gun at random and fires only if that gun has reloaded;
                    // otherwise this slot waits for a later tick.
                    if (this.bossReload[pick] == BonusScreen.missileFrames.length / 6) {
                        this.lastSpawnTick = this.tickCount;
                        this.bossReload[pick] = 0;
                        this.shotStartX[i] = this.targetX + BonusScreen.gunOffsetX[pick];
                        this.shotStartY[i] = this.targetY + BonusScreen.gunOffsetY[pick];
                        this.shotDuration[i] = this.shotSpeed;
                        // The missile lands at a random x spread around the cannon rather than on
                        // it.
                        this.shotEndX[i] = this.shipX + BaseCanvas.nextRandom(124) - 61;
                        this.shotEndY[i] = 251;
                        this.shotProgress[i] = 0;
                        // Calling updateShotArc right away moves progress from 0 to 2, so the slot
                        // counts as active on the next pass; at 0 it would still look free.
                        this.updateShotArc(i);
                    }
                } else {
                    this.lastSpawnTick = this.tickCount;
                    this.shotStartX[i] = this.targetX;
                    this.shotStartY[i] = this.targetY + 5;
                    this.shotDuration[i] = this.shotSpeed;
                    this.shotEndX[i] = this.shipX;
                    this.shotEndY[i] = 251;
                    this.shotProgress[i] = 0;
                    this.updateShotArc(i);
                }
            }
        }
        // Normal mode recomputes remaining parts every tick, which also applies the endless-round
        // revivals.
        if (!this.isBossMode) {
            this.enemyHealth = this.countEnemyHealth();
        }
    }

    /**
     * One game tick. Pause, open text and an ended level each freeze the field; text still
     * advances its reveal.
     */
    void update() {
        if (this.paused) {
            return;
        }
        if (this.lines != null) {
            this.revealNext();
            return;
        }
        if (this.levelEnded) {
            return;
        }
        this.tickCount++;
        // The endless round raises difficulty by 1 every 2000 ticks.
        if (this.mode < 0 && this.tickCount % 2000 == 0) {
            this.difficulty++;
        }
        // Horizontal movement flips engineFlip each tick, which paint uses to make the cannon
        // jitter by 1 pixel.
        if (this.moveDirX != 0) {
            this.shipX += this.moveDirX;
            this.engineFlip = 1 - this.engineFlip;
        }
        if (this.moveDirY != 0) {
            this.shipY += this.moveDirY;
            if (this.shipY < 30) {
                this.shipY = 30;
            }
            if (this.shipY > 196) {
                this.shipY = 196;
            }
        }
        // Keeps the whole cannon inside the 350-wide field; the clamp runs every tick, not only
        // while moving.
        if (this.shipX < this.shipWidth / 2) {
            this.shipX = this.shipWidth / 2;
        }
        if (this.shipX > 350 - this.shipWidth / 2) {
            this.shipX = 350 - this.shipWidth / 2;
        }
        // Clouds move 1 unit every second tick, wrapping at 463.
        for (int i = 0; i < 6; i++) {
            this.cloudOffsetX[i] = (this.cloudOffsetX[i] + (this.tickCount & 1)) % 463;
        }
        // Player shots are resolved before enemy shots, so a boss hit this tick resets the weak
        // spot before updateWave counts the timer down.
        this.updateShots();
        this.updateWave();
        if (this.mode > 0 && !this.levelEnded) {
            // Either counter reaching 0 ends the level once. keyPressed later reads lives to
            // choose between retrying and moving on.
            if (this.enemyHealth == 0) {
                this.levelEnded = true;
                this.showDialog(BaseCanvas.winScripts[this.level], 0);
            } else if (this.lives == 0) {
                this.levelEnded = true;
                this.showDialog(BaseCanvas.failScripts[this.level], 0);
            }
        }
        // In mode < 0 the run ends when misses reaches 7. resultCode picks the message from
        // string 108 on and is passed to the high score screen.
        if (!this.levelEnded && this.mode < 0 && this.misses >= 7) {
            this.levelEnded = true;
            this.resultCode = HighScoreScreen.recordScore(BaseCanvas.engine.selectedLevel + 1, this.kills, this.difficulty);
            this.showText(BaseCanvas.strings[108 + this.resultCode]);
        }
    }

    /**
     * Draws the scrolled field back to front: sky, ocean, clouds, target, fence, pickups, shots,
     * aim point and cannon, then the HUD and the inherited overlay.
     */
    protected void paint(Graphics g) {
        // The view follows the cannon with a 120-unit lead, clamped to 0..110 because the field is
        // 110 wider than the 240 view. Example: shipX 175 gives scroll 55.
        int scroll = this.shipX - 120;
        int skyWidth = this.skyImage.getWidth();
        int oceanWidth = this.oceanImage.getWidth();
        int fenceWidth = this.fenceImage.getWidth();
        if (scroll < 0) {
            scroll = 0;
        }
        if (scroll > 110) {
            scroll = 110;
        }
        // 4|16 and 4|32 are the MIDP LEFT|TOP and LEFT|BOTTOM anchors; 1|2 is HCENTER|VCENTER and
        // 8|16 is RIGHT|TOP. The sky tiles are not scrolled, while the ocean and fence are.
        g.setClip(0, 0, 240, 266);
        for (int x = 0; x < 240; x += skyWidth) {
            g.drawImage(this.skyImage, x, 0, 4 | 16);
        }
        for (int x = 0; x < 350; x += oceanWidth) {
            g.drawImage(this.oceanImage, x - scroll, this.skyImage.getHeight() + 0, 4 | 16);
        }
        for (int i = 0; i < 6; i++) {
            g.drawImage(this.cloudImage, this.cloudOffsetX[i] - 113, this.cloudOffsetY[i], 4 | 32);
        }
        // The boss bobs 1 pixel, toggling every 8 ticks, and is clipped just above its lower
        // half's edge so it seems to sit in the water.
        if (this.isBossMode) {
            int bob = tickCount >> 3 & 1;
            g.setClip(0, 0, 240, this.targetY + this.shipImage.getHeight() / 2 - 2);
            g.drawImage(this.shipImage, this.targetX - scroll, this.targetY + bob, 1 | 2);
            g.setClip(0, 0, 240, 266);
            if (this.specialPhase > 0) {
                int fi = this.specialPhase * 6;
                // The weak spot marker is centred on the box of shipFrames record specialPhase:
                // anchor minus offset plus half the width and height.
                BaseCanvas.drawSprite(g, this.heartImage, BaseCanvas.glyphRects, this.enemyFrameSet, this.targetX - scroll - shipFrames[fi + 4] + shipFrames[fi + 2] / 2, this.targetY - shipFrames[fi + 5] + shipFrames[fi + 3] / 2 + bob);
            }
            // A gun still reloading shows its missile frame at the muzzle.
            for (int g2 = 0; g2 < 3; g2++) {
                if (this.bossReload[g2] < BonusScreen.missileFrames.length / 6) {
                    BaseCanvas.drawSprite(g, this.shootObjImage, BonusScreen.missileFrames, this.bossReload[g2], this.targetX - scroll + BonusScreen.gunOffsetX[g2], this.targetY + BonusScreen.gunOffsetY[g2] + bob);
                }
            }
        } else {
            // Normal mode draws base frame 0 and then each part whose counter is above 0.
            BaseCanvas.drawSprite(g, this.shipImage, BonusScreen.rampFrames, 0, this.targetX - scroll, this.targetY);
            for (int x = 0; x < 6; x++) {
                if (this.enemyAlive[x] > 0) {
                    BaseCanvas.drawSprite(g, this.shipImage, BonusScreen.rampFrames, x + 1, this.targetX - scroll, this.targetY);
                }
            }
        }
        // The fence is anchored at its bottom on y 266, the bottom edge of the clip.
        for (int x = 0; x < 350; x += fenceWidth) {
            g.drawImage(this.fenceImage, -scroll + x, 266, 4 | 32);
        }
        // Pickup markers sit at the same x values 20 and 330 that updateShots tests; frame 1 is
        // drawn over them while they are ready.
        BaseCanvas.drawSprite(g, this.shootObjImage, BonusScreen.flashFrames, 0, 20 - scroll, 256);
        BaseCanvas.drawSprite(g, this.shootObjImage, BonusScreen.flashFrames, 0, 330 - scroll, 256);
        if (this.leftCooldown == 0) {
            BaseCanvas.drawSprite(g, this.shootObjImage, BonusScreen.flashFrames, 1, 20 - scroll, 256);
        }
        if (this.rightCooldown == 0) {
            BaseCanvas.drawSprite(g, this.shootObjImage, BonusScreen.flashFrames, 1, 330 - scroll, 256);
        }
        for (int x = 0; x < 7; x++) {
            if (this.enemyState[x] > 0) {
                BaseCanvas.drawSprite(g, this.shootObjImage, BonusScreen.shotFrames, this.enemyFrameIndex[x], this.enemyDrawX[x] - scroll, this.enemyDrawY[x]);
            } else if (this.enemyState[x] == 0) {
                BaseCanvas.drawSprite(g, this.shootObjImage, BonusScreen.hitFrames, this.enemyFrameIndex[x], this.enemyDrawX[x] - scroll, this.enemyDrawY[x]);
            }
            if (this.shotProgress[x] > 0) {
                BaseCanvas.drawSprite(g, this.shootObjImage, this.activeShotFrames, this.shotFrameIndex[x], this.shotDrawX[x] - scroll, this.shotDrawY[x]);
            }
        }
        BaseCanvas.drawSprite(g, this.shootObjImage, BonusScreen.flashFrames, 2, this.shipX - scroll, this.shipY);
        g.drawImage(this.bulletShootImage, this.shipX - scroll, 251 - this.engineFlip, 1 | 2);
        // Width of glyph frame enemyFrameSet, used to right-align the counter beside its icon at
        // the top right.
        short iconWidth = BaseCanvas.glyphRects[6 * this.enemyFrameSet + 2];
        g.setFont(this.font9);
        g.setColor(this.isBossMode ? 0 : 0xffffff);
        // The counter shows kills in the endless round and remaining enemyHealth otherwise.
        g.drawString(Integer.toString(this.mode < 0 ? this.kills : this.enemyHealth), 237 - iconWidth, 20 - this.font9.getHeight() / 2 + 1, 8 | 16);
        BaseCanvas.drawSprite(g, this.heartImage, BaseCanvas.glyphRects, this.enemyFrameSet, 239 - iconWidth / 2, 20);
        BaseCanvas.drawSprite(g, this.shootObjImage, BonusScreen.flashFrames, 3, 10, 177);
        g.drawString(Integer.toString(this.ammo), 20, 177 - this.font9.getHeight() / 2 + 1, 4 | 16);
        if (this.mode < 0) {
            g.setColor(0);
            this.drawMissBar(g);
        } else {
            // Value 14 is the width field of glyph frame 2 (2 * 6 + 2), the icon drawn beside the
            // lives count.
            short pipWidth = BaseCanvas.glyphRects[14];
            BaseCanvas.drawSprite(g, this.heartImage, BaseCanvas.glyphRects, 2, 1 + pipWidth / 2, 20);
            g.drawString(Integer.toString(this.lives), 1 + pipWidth + 1, 20 - this.font9.getHeight() / 2 + 1, 4 | 16);
        }
        if (this.paused) {
            this.drawTitle(g);
        }
        super.paint(g);
    }

    /**
     * Gameplay keys apply only when no text is up; with text up, keys page it and, once it closes,
     * decide what follows a finished level.
     */
    protected void keyPressed(int keyCode) {
        int action = this.processKey(keyCode);
        if (this.done) {
            return;
        }
        // -2092612572 clears the text; fire and -2092612573 advance it.
        if (this.lines != null) {
            if (action == -2092612572) {
                this.clearText();
            } else if (action == 1442835973 || action == -2092612573) {
                this.advance();
            }
            // When the last text of an ended level closes: a story loss pauses for retry, a story
            // win advances progress and moves to the next screen, and the endless round goes to
            // high scores with resultCode.
            if (this.lines == null) {
                if (this.levelEnded) {
                    if (this.mode > 0) {
                        if (this.lives == 0) {
                            // Running out of lives pauses on the field with music stopped.
                            // Fire then restarts through reset, while -2092612572 leaves for the
                            // new game menu.
                            this.paused = true;
                            this.setSoftLabels(BaseCanvas.strings[6], BaseCanvas.strings[7]);
                            GameMain.playMusic(null, false);
                        } else {
                            // Boss levels continue to the level screen and normal levels to a
                            // puzzle, flagged for level 9.
                            BaseCanvas.engine.advanceProgress();
                            if (this.isBossMode) {
                                this.nextScreen = MessageScreen.createLevelScreen();
                            } else {
                                this.nextScreen = new PuzzleScreen(this.level == 9);
                            }
                            this.done = true;
                            GameMain.playMusic(null, false);
                        }
                    } else {
                        this.nextScreen = new HighScoreScreen(null, this.prevScreen, BaseCanvas.engine.selectedLevel + 1, this.resultCode);
                        this.done = true;
                        GameMain.playMusic(null, false);
                    }
                } else {
                    this.setSoftLabels(null, BaseCanvas.strings[4]);
                }
            }
        } else {
            // 1442835969..1442835972 move left, right, up, down; 1442835973 fires
            if (action == 1442835969) {
                this.moveDirX = -5;
            } else if (action == 1442835970) {
                this.moveDirX = 5;
            }
            if (action == 1442835971) {
                this.moveDirY = -5;
            } else if (action == 1442835972) {
                this.moveDirY = 5;
            } else if (this.paused && (action == -2092612573 || action == 1442835973)) {
                this.reset();
            } else if (action == 1442835973) {
                // Firing needs ammo and more than 3 ticks since the last shot. The shot flies from
                // 10 units right of the cannon at y 231 to the aim point.
                if (this.ammo > 0 && this.lastShotTick + 3 < this.tickCount) {
                    for (int i = 0; i < 7; i++) {
                        // The first free slot is used; ammo is only spent when a slot is found, so
                        // with all 7 busy the press does nothing.
                        if (this.enemyState[i] == -1) {
                            this.ammo--;
                            this.enemyState[i] = 1;
                            this.enemyDrawX[i] = this.enemyStartX[i] = this.shipX + 10;
                            this.enemyDrawY[i] = this.enemyStartY[i] = 231;
                            this.enemyEndX[i] = this.shipX;
                            this.enemyEndY[i] = this.shipY;
                            this.enemyFrameIndex[i] = 0;
                            this.lastShotTick = this.tickCount;
                            return;
                        }
                    }
                    return;
                }
            } else if (action == -2092612572) {
                // Releases key code 53 before leaving so held movement stops. From the paused loss
                // state this key goes to the new game menu; during play it stops music and opens
                // the pause menu.
                this.keyReleased(53);
                if (this.paused) {
                    this.nextScreen = MenuScreen.getNewGameMenu();
                } else {
                    GameMain.stopMusic();
                    this.nextScreen = MenuScreen.getPauseMenu(this);
                }
                this.done = true;
            }
        }
    }

    /**
     * Stops horizontal or vertical movement when its key is released, but only while no text is
     * up; horizontal release also settles the cannon jitter.
     */
    protected void keyReleased(int keyCode) {
        if (this.done) {
            return;
        }
        if (this.lines == null) {
            int action = this.mapKey(keyCode);
            if (action == 1442835969 || action == 1442835970) {
                this.moveDirX = 0;
                this.engineFlip = 0;
            }
            if (action == 1442835971 || action == 1442835972) {
                this.moveDirY = 0;
            }
        }
    }

    /**
     * Clears movement before switching to the pause menu so the cannon does not keep moving while
     * the menu is up.
     */
    void showMenu() {
        this.moveDirX = 0;
        this.moveDirY = 0;
        this.engineFlip = 0;
        this.nextScreen = MenuScreen.getPauseMenu(this);
        BaseCanvas.display.setCurrent(this.nextScreen);
    }

    /**
     * Marks the screen done when it is hidden.
     */
    @Override
    void onHide() {
        this.done = true;
    }

    /**
     * reset calls this, so each new or retried round restarts the shooting track.
     */
    void startMusic() {
        GameMain.playMusic(this.musicData, true);
    }
}
