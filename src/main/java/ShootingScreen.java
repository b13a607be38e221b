/*
 * Runs a shooting round in which the player slides along a 250-pixel-wide field, steers an aiming
 * mark and fires at a moving target that launches projectiles back. Each tick, update moves the
 * player and then calls updateShots to fly shots and score hits. It then calls updateShip to move
 * the target, spawn and move projectiles and take lives, and finally checks whether the round has
 * ended. Shots and projectiles each live in a pool of seven slots kept in parallel arrays, where
 * -1 marks a free slot. The isPlayerMode flag swaps images, frame tables and speeds, and the sign
 * of gameMode separates story rounds (positive) from endless play (negative). paint draws from the
 * same fields through a camera, and handleKey sends input either to the text on screen or to play.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen whose state is driven by update, paint and the key handlers, all sharing the fields
 * below; resetLevel puts them back to a round's start.
 */
class ShootingScreen extends BaseScreen {
  /**
   * Six entries per frame. In the hit test, entries 2 and 3 are width and height, and entries 4
   * and 5 are subtracted from the ship position to get the frame's left and top. Frame 0 is the
   * whole body, and frames 1 to 6 belong to laneAmmo indexes 0 to 5.
   */
  static final short[] gruntyFrameData = {
    0, 0, 85, 93, 38, 41,
    85, 0, 31, 19, -26, 25,
    85, 19, 29, 28, 55, 26,
    100, 63, 20, 21, 8, 4,
    100, 47, 16, 16, 10, -20,
    85, 76, 14, 16, 24, 4,
    85, 47, 15, 29, 10, 57
  };
  /**
   * Same layout and lane numbering as gruntyFrameData, used when isPlayerMode is set.
   */
  static final short[] shipFrameData = {
    0, 0, 128, 96, 64, 48,
    105, 96, 21, 23, 31, -10,
    0, 96, 21, 23, -43, 14,
    21, 96, 21, 23, 15, 42,
    42, 96, 21, 23, 61, 3,
    63, 96, 21, 23, -14, 30,
    84, 96, 21, 23, -5, -3
  };
  /**
   * Per-gun offsets from the ship position, indexed by the gun picked in updateShip; projectiles
   * start here and the reload animation is drawn here.
   */
  static final int[] gunXOffsets = {3, 21, 39};
  static final int[] gunYOffsets = {33, 32, 31};
  /**
   * Frames 0 and 1 are the refill post and its ready overlay, frame 2 the aiming mark, and frame 3
   * the shots-left icon.
   */
  static final short[] hudFrames = {
    60, 58, 15, 11, 7, 5,
    66, 69, 10, 9, 5, 7,
    104, 57, 15, 15, 8, 8,
    91, 43, 13, 15, 7, 8
  };
  /**
   * Seven projectile frames for player mode, chosen in moveEnemy in proportion to elapsed flight.
   */
  static final short[] enemyFrames = {
    55, 72, 5, 5, 3, 3,
    48, 72, 7, 7, 4, 4,
    103, 14, 9, 9, 5, 5,
    76, 69, 11, 11, 6, 6,
    34, 58, 13, 13, 7, 7,
    61, 43, 15, 15, 8, 8,
    0, 26, 17, 17, 9, 9
  };
  /**
   * Fourteen projectile frames for the other mode; after the first pass, moveEnemy loops over the
   * last four.
   */
  static final short[] enemyFramesAlt = {
    114, 24, 9, 10, 5, 5,
    123, 24, 10, 9, 5, 5,
    119, 70, 10, 11, 5, 6,
    119, 43, 10, 11, 5, 6,
    115, 12, 11, 12, 6, 6,
    75, 58, 12, 11, 6, 6,
    47, 58, 13, 14, 6, 7,
    103, 0, 12, 14, 6, 7,
    99, 26, 15, 16, 8, 8,
    29, 43, 16, 15, 8, 8,
    119, 54, 15, 16, 7, 8,
    15, 43, 14, 16, 7, 8,
    0, 43, 15, 16, 8, 8,
    45, 43, 16, 15, 8, 8
  };
  /**
   * Four frames cycled while a shot is in flight.
   */
  static final short[] shotFrames = {
    95, 72, 8, 6, 4, 4,
    34, 71, 6, 7, 3, 5,
    103, 72, 8, 6, 4, 4,
    126, 12, 6, 8, 3, 5
  };
  /**
   * Nine frames played once after a shot lands on the target; the slot is freed after the last
   * one.
   */
  static final short[] shotHitFrames = {
    40, 72, 8, 8, 4, 6,
    17, 26, 17, 17, 8, 12,
    34, 26, 17, 17, 6, 12,
    14, 59, 20, 21, 9, 13,
    79, 0, 24, 24, 12, 13,
    0, 0, 27, 26, 14, 14,
    27, 0, 26, 26, 13, 14,
    53, 0, 26, 26, 13, 14,
    0, 59, 14, 18, 7, 13
  };
  /**
   * Nine reload frames; bombReady counts through them, and a gun fires only when its counter
   * equals the frame count.
   */
  static final short[] bombFrames = {
    111, 72, 8, 5, 4, 4,
    114, 34, 13, 9, 7, 6,
    115, 0, 16, 12, 8, 8,
    51, 26, 16, 16, 8, 10,
    67, 26, 16, 16, 9, 12,
    83, 26, 16, 16, 9, 15,
    104, 43, 15, 14, 8, 16,
    76, 43, 15, 15, 7, 18,
    87, 58, 15, 14, 7, 20
  };
  Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  byte[] music;
  Image skyImage;
  Image cloudImage;
  Image oceanImage;
  Image fenceImage;
  Image shootImage;
  Image shipImage;
  Image numberSprite;
  Image shootObjImage;
  boolean isPlayerMode;
  int levelIndex;
  int tickCount;
  /**
   * Tick of the last projectile spawn; a new one needs tickCount at least six past it.
   */
  int lastBombTick;
  int lastShotTick;
  int difficulty;
  /**
   * World x of the player, kept so the sprite stays inside 0..250; the aiming mark shares this x.
   */
  int playerX;
  int playerWidth;
  int playerHeight;
  /**
   * y of the aiming mark, clamped to 10..148; the player sprite itself is always drawn near y 173.
   */
  int playerY;
  int moveDirX;
  int moveDirY;
  /**
   * Toggles between 0 and 1 on each tick of horizontal movement, lifting the player sprite by one
   * pixel every other tick.
   */
  int flickerPhase;
  int shipX;
  int shipY;
  /**
   * Divisor for shot progress in updateShots, and the duration copied into each new projectile.
   */
  int flightTime;
  int baseSpeed;
  int speedFactor;
  int targetShipX;
  int targetShipY;
  int hudIndex;
  int livesLeft;
  /**
   * Targets left to hit. Player mode lowers it by one per scoring hit; the other mode recomputes
   * it from laneAmmo each tick.
   */
  int ammoLeft;
  int hitCount;
  /**
   * In player mode only this lane (1..6) can score, and 0 means none; bonusTimer counts down to
   * the next switch.
   */
  int bonusLane;
  int bonusTimer;
  int shotsLeft;
  /**
   * Ticks until each refill post works again; at 0, paint also shows the post's ready overlay.
   */
  int leftHitCooldown;
  int rightHitCooldown;
  short[] activeFrames;
  short[] activeEnemyFrames;
  /**
   * Targets per lane, indexed by lane frame minus one; only the other mode removes them on hits.
   */
  int[] laneAmmo = new int[6];
  int[] shotFrame = new int[7];
  int[] shotX = new int[7];
  int[] shotY = new int[7];
  /**
   * -1 is free, 0 is playing the hit animation, and a positive value means in flight, with the
   * value as progress toward flightTime.
   */
  int[] shotState = new int[7];
  int[] shotStartX = new int[7];
  int[] shotStartY = new int[7];
  int[] shotTargetX = new int[7];
  int[] shotTargetY = new int[7];
  int[] enemyFrame = new int[7];
  int[] enemyX = new int[7];
  int[] enemyY = new int[7];
  /**
   * -1 is free; otherwise this is elapsed flight, which moveEnemy raises by 2 per call.
   */
  int[] enemyTimer = new int[7];
  int[] enemyStartX = new int[7];
  int[] enemyStartY = new int[7];
  int[] enemyTargetX = new int[7];
  int[] enemyTargetY = new int[7];
  int[] enemyDuration = new int[7];
  int shipMoveSpeedX;
  int shipMoveSpeedY;
  int minShipX;
  int maxShipX;
  int minShipY;
  int maxShipY;
  /**
   * Starting at the frame count makes every gun ready at once.
   */
  int[] bombReady = {bombFrames.length / 6, bombFrames.length / 6, bombFrames.length / 6};
  /**
   * Cloud x wraps at 310 and is drawn 60 to the left, so each cloud spans -60 to 249.
   */
  int[] cloudX = {125, 176, 228, 74, 22, 280};
  int[] cloudY = {84, 47, 89, 47, 89, 52};
  int gameMode;
  boolean roundOver;
  /**
   * Result of insertScore; it picks the end message and is passed on to HighScoreScreen.
   */
  int resultCode;
  boolean paused;

  ShootingScreen(BaseScreen parent, int level, int mode, boolean player) {
    this.parent = parent;
    // Multiplying keeps the sign, and the rest of the class only tests the sign.
    gameMode = mode * 10;
    levelIndex = level;
    isPlayerMode = player;
    frameDelay = 100L;
    numberSprite = MainCanvas.images[2];
    shootObjImage = LoadingScreen.loadImage("shoot_obj");
    cloudImage = LoadingScreen.loadImage("cloud");
    fenceImage = LoadingScreen.loadImage("fence");
    shootImage = LoadingScreen.loadImage("bshoot");
    if (player) {
      skyImage = LoadingScreen.loadPalettedImage("sky", null);
      shipImage = LoadingScreen.loadImage("ship");
      oceanImage = LoadingScreen.loadImage("ocean");
    } else {
      skyImage = LoadingScreen.loadPalettedImage("sky", "sky");
      shipImage = LoadingScreen.loadImage("grunty");
      oceanImage = LoadingScreen.loadImage("ocean2");
    }
    music = MainCanvas.loadMidi("shooting");
    // resetLevel runs first so that ammoLeft holds the starting count handed to the script.
    resetLevel();
    if (gameMode > 0) {
      playScript(BaseScreen.startScripts[levelIndex], ammoLeft);
    } else if (BaseScreen.attempts[levelIndex] < 2) {
      ++BaseScreen.attempts[levelIndex];
      showMessage(BaseScreen.texts[BaseScreen.hintIds[levelIndex]]);
    }
  }

  /**
   * In player mode this returns the sum of laneAmmo, otherwise the number of non-empty lanes. In
   * endless play each empty lane has a 1-in-200 chance per call of regaining one, so the call also
   * changes state.
   */
  int countAmmo() {
    int total = 0;
    for (int lane = 0; lane < 6; ++lane) {
      if (laneAmmo[lane] > 0) {
        total += isPlayerMode ? laneAmmo[lane] : 1;
      } else if (gameMode < 0 && BaseScreen.random(200) == 0) {
        ++laneAmmo[lane];
      }
    }
    return total;
  }

  void resetLevel() {
    tickCount = 0;
    lastBombTick = 0;
    lastShotTick = 0;
    // Story rounds take difficulty from the current world; otherwise it starts at 0, and only
    // endless play raises it in update.
    difficulty = gameMode > 0 ? BaseScreen.canvas.world : 0;
    playerX = 125;
    playerWidth = shootImage.getWidth();
    playerHeight = shootImage.getHeight();
    playerY = 94;
    moveDirX = 0;
    moveDirY = 0;
    flickerPhase = 0;
    bonusLane = 0;
    bonusTimer = 10;
    // Player mode's maxShipY of 104 makes flightTime in updateShip run from 100 at minShipY down
    // to 50 at the lowest point.
    if (isPlayerMode) {
      baseSpeed = 1;
      speedFactor = 1;
      hudIndex = 7;
      activeFrames = shipFrameData;
      activeEnemyFrames = enemyFrames;
      flightTime = 75;
      shipMoveSpeedX = 1;
      shipMoveSpeedY = 1;
      minShipX = 42;
      maxShipX = 208;
      minShipY = 59;
      maxShipY = 104;
    } else {
      baseSpeed = 2;
      speedFactor = 2;
      hudIndex = 6;
      activeFrames = gruntyFrameData;
      activeEnemyFrames = enemyFramesAlt;
      flightTime = 50;
      shipMoveSpeedX = 2;
      shipMoveSpeedY = 2;
      minShipX = 42;
      maxShipX = 208;
      minShipY = 59;
      maxShipY = 109;
    }
    shipX = 125;
    targetShipX = 125;
    shipY = 84;
    targetShipY = 84;
    shotsLeft = 10;
    leftHitCooldown = 0;
    rightHitCooldown = 0;
    // Each lane holds 1 + world targets; at world 0 that is one per lane, six in all.
    for (int lane = 0; lane < 6; ++lane) {
      laneAmmo[lane] = 1 + BaseScreen.canvas.world;
    }
    livesLeft = 5;
    ammoLeft = countAmmo();
    hitCount = 0;
    for (int slot = 0; slot < 7; ++slot) {
      // Frees every shot and projectile slot.
      enemyTimer[slot] = shotState[slot] = -1;
    }
    roundOver = false;
    paused = false;
    // Soft keys are left alone while text is showing; handleKey sets them once the text ends.
    if (lines == null) {
      setSoftKeys(null, BaseScreen.texts[4]);
    }
    startMusic();
  }

  /**
   * Called first in each tick. The refill check needs the post's x strictly inside the player's
   * width. For example, a 20-pixel-wide sprite at playerX 25 spans 15..35, so the left post at 20
   * triggers.
   */
  void updateShots() {
    // Standing on a refill post at either end restores shots, then it cools down
    if (leftHitCooldown > 0) {
      --leftHitCooldown;
    } else if (20 < playerX + playerWidth / 2 && 20 > playerX - playerWidth / 2) {
      leftHitCooldown = 70;
      shotsLeft += 3;
      if (shotsLeft > 20) {
        shotsLeft = 20;
      }
    }
    if (rightHitCooldown > 0) {
      --rightHitCooldown;
    } else if (230 < playerX + playerWidth / 2 && 230 > playerX - playerWidth / 2) {
      rightHitCooldown = 70;
      shotsLeft += 3;
      if (shotsLeft > 20) {
        shotsLeft = 20;
      }
    }
    for (int i = 0; i < 7; ++i) {
      if (shotState[i] > 0) {
        // Linear move from start to target while shotState goes from 1 to flightTime in steps of
        // 4. With flightTime 75 that takes 19 ticks.
        shotX[i] = shotStartX[i] + (shotTargetX[i] - shotStartX[i]) * shotState[i] / flightTime;
        shotY[i] = shotStartY[i] + (shotTargetY[i] - shotStartY[i]) * shotState[i] / flightTime;
        shotState[i] += 4;
        if (shotState[i] > flightTime) {
          // Tests frame 0, the body, which only starts the hit animation, and each lane frame that
          // still has targets; in player mode only the bonus lane counts. Because lane == 0 is
          // tested first, laneAmmo[lane - 1] is never read at -1.
          for (int lane = 0; lane < 7; ++lane) {
            if (lane == 0 || (!isPlayerMode || bonusLane == lane) && laneAmmo[lane - 1] > 0) {
              int frameOffset = lane * 6;
              int left = shipX - activeFrames[frameOffset + 4];
              int top = shipY - activeFrames[frameOffset + 5];
              short frameW = activeFrames[frameOffset + 2];
              short frameH = activeFrames[frameOffset + 3];
              if (shotX[i] > left && shotX[i] < left + frameW && shotY[i] > top && shotY[i] < top + frameH) {
                if (lane != 0) {
                  // A hit in player mode clears bonusLane, so later lanes in this loop cannot
                  // match. In the other mode the loop keeps going, so a shot over several
                  // overlapping lane frames takes one from each.
                  if (isPlayerMode) {
                    --ammoLeft;
                    ++hitCount;
                    bonusLane = 0;
                    bonusTimer = 10;
                  } else {
                    --laneAmmo[lane - 1];
                    ++hitCount;
                  }
                  // Every tenth hit takes back one miss, but misses never drop below zero.
                  if (hitCount % 10 == 0 && misses > 0) {
                    --misses;
                  }
                }
                shotState[i] = 0;
                shotFrame[i] = 0;
              }
            }
          }
          // No frame matched, so the shot missed and its slot is freed at once, with no hit
          // animation.
          if (shotState[i] != 0) {
            shotState[i] = -1;
          }
        } else if (++shotFrame[i] == shotFrames.length / 6) {
          shotFrame[i] = 0;
        }
      } else if (shotState[i] == 0 && ++shotFrame[i] == shotHitFrames.length / 6) {
        shotState[i] = -1;
      }
    }
  }

  /**
   * Places projectile index by linear interpolation from start to target, using the timer from
   * before the +2 step, then picks its animation frame. enemyDuration for the slot must already be
   * set, since it is the divisor.
   */
  void moveEnemy(int index) {
    enemyX[index] = enemyStartX[index] + (enemyTargetX[index] - enemyStartX[index]) * enemyTimer[index] / enemyDuration[index];
    enemyY[index] = enemyStartY[index] + (enemyTargetY[index] - enemyStartY[index]) * enemyTimer[index] / enemyDuration[index];
    enemyTimer[index] += 2;
    if (isPlayerMode) {
      // Parabolic lift so the cannonball arcs towards the player
      int phase = 94 * (enemyTimer[index] * 2 - enemyDuration[index]) / 9;
      int lift = 94 - (phase * phase) / enemyDuration[index] / enemyDuration[index];
      // Near the start, negative lift is ignored, so the projectile never dips below the straight
      // line from the gun. Past halfway, negative lift is applied and pushes the projectile below
      // the line near the end.
      if (lift > 0 || enemyTimer[index] > enemyDuration[index] / 2) {
        enemyY[index] -= lift;
      }
      // For example, duration 75 and timer 40 give 7 * 40 / 75 = 3; from timer 75 on, the frame is
      // held at 6.
      enemyFrame[index] = enemyFrames.length / 6 * enemyTimer[index] / enemyDuration[index];
      if (enemyFrame[index] >= enemyFrames.length / 6) {
        enemyFrame[index] = enemyFrames.length / 6 - 1;
      }
    } else {
      int frameCount = enemyFramesAlt.length / 6;
      // For example, duration 50 and timer 50 give 21, which wraps to 10 + (21 - 14) % 4 = 13.
      enemyFrame[index] = frameCount * enemyTimer[index] * 3 / 2 / enemyDuration[index];
      if (enemyFrame[index] >= frameCount) {
        enemyFrame[index] = frameCount - 4 + (enemyFrame[index] - frameCount) % 4;
      }
    }
  }

  /**
   * Called after updateShots each tick; it moves the target, reloads guns, switches the bonus
   * lane, then advances active projectiles and tries to spawn into free slots.
   */
  void updateShip() {
    // On reaching its target, the ship picks a new one from its bounds and does not move this
    // tick.
    if (shipX == targetShipX && shipY == targetShipY) {
      targetShipX = minShipX + BaseScreen.random(maxShipX - minShipX + 1);
      targetShipY = minShipY + BaseScreen.random(maxShipY - minShipY + 1);
    } else {
      int dx = targetShipX - shipX;
      int dy = targetShipY - shipY;
      int rangeX = maxShipX - minShipX;
      int rangeY = maxShipY - minShipY;
      if (dx > 0) {
        // Each axis steps by at most its speed and never past the target.
        shipX += BaseScreen.min(dx, shipMoveSpeedX);
      } else if (dx < 0) {
        shipX -= BaseScreen.min(-dx, shipMoveSpeedX);
      }
      if (dy > 0) {
        shipY += BaseScreen.min(dy, shipMoveSpeedY);
      } else if (dy < 0) {
        shipY -= BaseScreen.min(-dy, shipMoveSpeedY);
      }
      if (isPlayerMode) {
        // For example, shipY 81 gives 100 - 50 * 22 / 45 = 76. A higher ship means slower flights
        // for both shots and new projectiles.
        flightTime = 100 - 50 * (shipY - minShipY) / rangeY;
      }
    }
    if (isPlayerMode) {
      // Reload advances one frame per tick, so a gun is ready again nine ticks after firing.
      for (int b = 0; b < 3; ++b) {
        if (bombReady[b] < bombFrames.length / 6) {
          ++bombReady[b];
        }
      }
    }
    // The bonus lane is off for 10 ticks, then lane 1 + random(6) for 50 ticks, then off again; a
    // scoring hit in updateShots also turns it off.
    if (bonusTimer > 0 && --bonusTimer == 0) {
      if (bonusLane == 0) {
        bonusLane = 1 + BaseScreen.random(6);
        bonusTimer = 50;
      } else {
        bonusLane = 0;
        bonusTimer = 10;
      }
    }
    for (int i = 0; i < 7; ++i) {
      if (enemyTimer[i] > 0) {
        moveEnemy(i);
        // A catch needs the projectile to be within the player's horizontal span and within half a
        // player height below y=173. Each catch costs one life and adds a miss.
        if ((enemyTimer[i] > enemyDuration[i] || isPlayerMode && enemyY[i] > 173) && enemyX[i] > playerX - playerWidth / 2 && enemyX[i] < playerX + playerWidth / 2) {
          if (enemyY[i] > 173 && enemyY[i] < 173 + shootImage.getHeight() / 2) {
            --livesLeft;
            ++misses;
            enemyTimer[i] = -1;
          }
        }
        // The slot is freed once the projectile passes y 188, the bottom of the clip in paint, or
        // runs 10 past its duration.
        if (enemyY[i] > 188 || enemyTimer[i] > enemyDuration[i] + 10) {
          enemyTimer[i] = -1;
        }
        continue;
      }
      // Spawns are at least six ticks apart. The chance per free slot rises with difficulty, for
      // example 1 in 85 at difficulty 1. Difficulty 7 or more makes the random bound zero or
      // negative.
      if (lastBombTick + 5 >= tickCount || BaseScreen.random(100 - difficulty * 15) != 0) {
        continue;
      }
      if (isPlayerMode) {
        // If the randomly chosen gun is still reloading, this attempt is dropped and the slot
        // stays free.
        int bombIndex = BaseScreen.random(3);
        if (bombReady[bombIndex] != bombFrames.length / 6) {
          continue;
        }
        // Setting lastBombTick blocks every later slot in this pass, so at most one projectile
        // spawns per tick.
        lastBombTick = tickCount;
        bombReady[bombIndex] = 0;
        enemyStartX[i] = shipX + gunXOffsets[bombIndex];
        enemyStartY[i] = shipY + gunYOffsets[bombIndex];
        // Duration is fixed at spawn, so later changes to flightTime don't alter projectiles
        // already in the air.
        enemyDuration[i] = flightTime;
        enemyTargetX[i] = playerX + BaseScreen.random(104) - 51;
        enemyTargetY[i] = 173;
        enemyTimer[i] = 0;
        moveEnemy(i);
      } else {
        lastBombTick = tickCount;
        // In this mode projectiles drop from 5 below the ship, aimed at the player's current x.
        enemyStartX[i] = shipX;
        enemyStartY[i] = shipY + 5;
        enemyDuration[i] = flightTime;
        enemyTargetX[i] = playerX;
        enemyTargetY[i] = 173;
        enemyTimer[i] = 0;
        moveEnemy(i);
      }
    }
    // ammoLeft follows laneAmmo here because hits in this mode take from the lanes, not from
    // ammoLeft.
    if (!isPlayerMode) {
      ammoLeft = countAmmo();
    }
  }

  /**
   * Play is frozen while paused, while text is being revealed and after the round is over, so the
   * game never advances under a message.
   */
  void update() {
    if (paused) {
      return;
    }
    if (lines != null) {
      revealNext();
      return;
    }
    if (roundOver) {
      return;
    }
    ++tickCount;
    // Endless difficulty rises every 2000 ticks, and each step cuts the spawn bound in updateShip
    // by 15.
    if (gameMode < 0 && tickCount % 2000 == 0) {
      ++difficulty;
    }
    if (moveDirX != 0) {
      playerX += moveDirX;
      flickerPhase = 1 - flickerPhase;
    }
    if (moveDirY != 0) {
      playerY += moveDirY;
      if (playerY < 10) {
        playerY = 10;
      }
      if (playerY > 148) {
        playerY = 148;
      }
    }
    // The horizontal clamp runs every tick, not only on movement, keeping the whole sprite inside
    // the 250-wide field.
    if (playerX < playerWidth / 2) {
      playerX = playerWidth / 2;
    }
    if (playerX > 250 - playerWidth / 2) {
      playerX = 250 - playerWidth / 2;
    }
    for (int c = 0; c < 6; ++c) {
      // Clouds move one pixel on odd ticks.
      cloudX[c] = (cloudX[c] + (tickCount & 1)) % 310;
    }
    updateShots();
    updateShip();
    // In story rounds, running out of targets is a win and running out of lives is a loss.
    // Endless play ends after seven misses.
    if (gameMode > 0 && !roundOver) {
      // Targets are checked before lives, so clearing the last target on the tick the last life
      // goes still counts as a win.
      if (ammoLeft == 0) {
        roundOver = true;
        playScript(BaseScreen.winScripts[levelIndex], 0);
      } else if (livesLeft == 0) {
        roundOver = true;
        playScript(BaseScreen.failScripts[levelIndex], 0);
      }
    }
    if (!roundOver && gameMode < 0 && misses >= 7) {
      roundOver = true;
      // insertScore gets the selected index plus one, the hits and the difficulty; its result
      // picks message 108 + resultCode.
      resultCode = HighScoreScreen.insertScore(BaseScreen.canvas.selectedIndex + 1, hitCount, difficulty);
      showMessage(BaseScreen.texts[108 + resultCode]);
    }
  }

  /**
   * World positions are shifted by camX, which centres the 176-wide view on the player (88 is half
   * of 176). camX is clamped to 0..74 so the view never passes the field's edges; for example,
   * playerX 40 gives -48, which is clamped to 0.
   */
  protected void paint(Graphics graphics) {
    int camX = playerX - 88;
    int skyWidth = skyImage.getWidth();
    int oceanWidth = oceanImage.getWidth();
    int fenceWidth = fenceImage.getWidth();
    if (camX < 0) {
      camX = 0;
    }
    if (camX > 74) {
      camX = 74;
    }
    graphics.setClip(0, 0, 176, 188);
    // The sky is tiled across the screen without the camera shift, so it stays still while the
    // rest scrolls.
    for (int x = 0; x < 176; x += skyWidth) {
      graphics.drawImage(skyImage, x, 0, Graphics.LEFT | Graphics.TOP);
    }
    for (int x = 0; x < 250; x += oceanWidth) {
      graphics.drawImage(oceanImage, x - camX, skyImage.getHeight(), Graphics.LEFT | Graphics.TOP);
    }
    for (int c = 0; c < 6; ++c) {
      graphics.drawImage(cloudImage, cloudX[c] - 60, cloudY[c], Graphics.LEFT | Graphics.BOTTOM);
    }
    if (isPlayerMode) {
      // bob is 0 or 1 and flips every 8 ticks.
      int bob = tickCount >> 3 & 1;
      // This clip cuts off the bottom two rows of the ship image, or three when bob is 1.
      graphics.setClip(0, 0, 176, shipY + shipImage.getHeight() / 2 - 2);
      graphics.drawImage(shipImage, shipX - camX, shipY + bob, Graphics.HCENTER | Graphics.VCENTER);
      graphics.setClip(0, 0, 176, 188);
      if (bonusLane > 0) {
        int bonusOffset = bonusLane * 6;
        // The marker is drawn at the centre of the bonus lane's frame. For lane 1 that is shipX -
        // 31 + 10 = shipX - 21 and shipY + 10 + 11 = shipY + 21, plus bob.
        BaseScreen.drawSprite(graphics, numberSprite, BaseScreen.nameFrames, hudIndex, shipX - camX - shipFrameData[bonusOffset + 4] + shipFrameData[bonusOffset + 2] / 2, shipY - shipFrameData[bonusOffset + 5] + shipFrameData[bonusOffset + 3] / 2 + bob);
      }
      for (int g = 0; g < 3; ++g) {
        if (bombReady[g] < bombFrames.length / 6) {
          // A gun's reload animation is drawn only while it is reloading.
          BaseScreen.drawSprite(graphics, shootObjImage, bombFrames, bombReady[g], shipX - camX + gunXOffsets[g], shipY + gunYOffsets[g] + bob);
        }
      }
    } else {
      // The body is drawn first, then each lane that still has targets, so emptied lanes
      // disappear.
      BaseScreen.drawSprite(graphics, shipImage, gruntyFrameData, 0, shipX - camX, shipY);
      for (int lane = 0; lane < 6; ++lane) {
        if (laneAmmo[lane] > 0) {
          BaseScreen.drawSprite(graphics, shipImage, gruntyFrameData, lane + 1, shipX - camX, shipY);
        }
      }
    }
    for (int x = 0; x < 250; x += fenceWidth) {
      graphics.drawImage(fenceImage, -camX + x, 188, Graphics.LEFT | Graphics.BOTTOM);
    }
    // Refill posts sit at world x 20 and 230, the same points tested in updateShots.
    BaseScreen.drawSprite(graphics, shootObjImage, hudFrames, 0, 20 - camX, 178);
    BaseScreen.drawSprite(graphics, shootObjImage, hudFrames, 0, 230 - camX, 178);
    if (leftHitCooldown == 0) {
      BaseScreen.drawSprite(graphics, shootObjImage, hudFrames, 1, 20 - camX, 178);
    }
    if (rightHitCooldown == 0) {
      BaseScreen.drawSprite(graphics, shootObjImage, hudFrames, 1, 230 - camX, 178);
    }
    for (int slot = 0; slot < 7; ++slot) {
      if (shotState[slot] > 0) {
        BaseScreen.drawSprite(graphics, shootObjImage, shotFrames, shotFrame[slot], shotX[slot] - camX, shotY[slot]);
      } else if (shotState[slot] == 0) {
        BaseScreen.drawSprite(graphics, shootObjImage, shotHitFrames, shotFrame[slot], shotX[slot] - camX, shotY[slot]);
      }
      if (enemyTimer[slot] > 0) {
        BaseScreen.drawSprite(graphics, shootObjImage, activeEnemyFrames, enemyFrame[slot], enemyX[slot] - camX, enemyY[slot]);
      }
    }
    BaseScreen.drawSprite(graphics, shootObjImage, hudFrames, 2, playerX - camX, playerY);
    graphics.drawImage(shootImage, playerX - camX, 173 - flickerPhase, Graphics.HCENTER | Graphics.VCENTER);
    // Width of the hudIndex frame, used to place the counter just left of its icon at the top
    // right.
    short frameWidth = BaseScreen.nameFrames[6 * hudIndex + 2];
    graphics.setFont(font);
    graphics.setColor(isPlayerMode ? 0 : 0xFFFFFF);
    // Endless play shows hits, story rounds show targets left.
    graphics.drawString(Integer.toString(gameMode < 0 ? hitCount : ammoLeft), 173 - frameWidth, 20 - font.getHeight() / 2, Graphics.RIGHT | Graphics.TOP);
    BaseScreen.drawSprite(graphics, numberSprite, BaseScreen.nameFrames, hudIndex, 175 - frameWidth / 2, 20);
    BaseScreen.drawSprite(graphics, shootObjImage, hudFrames, 3, 10, 125);
    graphics.drawString(Integer.toString(shotsLeft), 20, 125 - font.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
    if (gameMode < 0) {
      graphics.setColor(0);
      drawHud(graphics);
    } else {
      // Index 14 is entry 2 of frame 2, its width, so the lives number starts just right of that
      // icon.
      short barWidth = BaseScreen.nameFrames[14];
      BaseScreen.drawSprite(graphics, numberSprite, BaseScreen.nameFrames, 2, 1 + barWidth / 2, 20);
      graphics.drawString(Integer.toString(livesLeft), 1 + barWidth + 1, 20 - font.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
    }
    if (paused) {
      drawTitleBox(graphics);
    }
    super.paint(graphics);
  }

  /**
   * While text shows, -7 clears it and 1442835973 or -6 advances it. Once the text is gone, a
   * finished round decides the next screen; otherwise keys drive play.
   */
  protected void handleKey(int keyCode) {
    int action = super.translateKey(keyCode);
    if (done) {
      return;
    }
    if (lines != null) {
      if (action == -7) {
        clearText();
      } else if (action == 1442835973 || action == -6) {
        advance();
      }
      // Checked after the key, so text that ends on this press takes effect at once.
      if (lines == null) {
        if (roundOver) {
          if (gameMode > 0) {
            // No lives left is a loss, so the round is offered again from a paused state instead
            // of moving on.
            if (livesLeft == 0) {
              paused = true;
              setSoftKeys(BaseScreen.texts[6], BaseScreen.texts[7]);
              MainCanvas.playMusic(null, false);
            } else {
              // On a story win the level advances, and the mode picks the next screen; the puzzle
              // screen is told whether this was level index 9.
              BaseScreen.canvas.advanceLevel();
              if (isPlayerMode) {
                nextScreen = MessageScreen.createLevelIntro();
              } else {
                nextScreen = new PuzzleScreen(levelIndex == 9);
              }
              done = true;
              MainCanvas.playMusic(null, false);
            }
          } else {
            nextScreen = new HighScoreScreen(null, parent, BaseScreen.canvas.selectedIndex + 1, resultCode);
            done = true;
            MainCanvas.playMusic(null, false);
          }
        } else {
          setSoftKeys(null, BaseScreen.texts[4]);
        }
      }
    } else {
      // Direction keys only set a speed of 5 per tick; update applies it until onKeyReleased
      // resets it.
      if (action == 1442835969) {
        moveDirX = -5;
      } else if (action == 1442835970) {
        moveDirX = 5;
      }
      if (action == 1442835971) {
        moveDirY = -5;
      } else if (action == 1442835972) {
        moveDirY = 5;
      } else if (paused && (action == -6 || action == 1442835973)) {
        resetLevel();
      } else if (action == 1442835973) {
        // Each shot spends one of shotsLeft; shots must be over three ticks apart. The first
        // free slot is used. If every slot is busy, the press does nothing.
        if (shotsLeft > 0 && lastShotTick + 3 < tickCount) {
          for (int slot = 0; slot < 7; ++slot) {
            if (shotState[slot] == -1) {
              --shotsLeft;
              shotState[slot] = 1;
              // Shots leave from 10 right of the player at y 153 and fly to the aiming mark as it
              // was when fired.
              shotX[slot] = shotStartX[slot] = playerX + 10;
              shotY[slot] = shotStartY[slot] = 153;
              shotTargetX[slot] = playerX;
              shotTargetY[slot] = playerY;
              shotFrame[slot] = 0;
              lastShotTick = tickCount;
              return;
            }
          }
          return;
        }
      } else if (action == -7) {
        onKeyReleased(Canvas.KEY_NUM5);
        // paused is set only after a lost story round, so this key then leaves for the play menu;
        // otherwise it opens the pause menu, which is given this screen.
        if (paused) {
          nextScreen = MenuScreen.getPlayMenu();
        } else {
          MainCanvas.stopMusic();
          nextScreen = MenuScreen.getPauseMenu(this);
        }
        done = true;
      }
    }
  }

  /**
   * Movement stops on the released axis only while no text is showing; resetting flickerPhase
   * returns the sprite to y 173.
   */
  protected void onKeyReleased(int keyCode) {
    if (done) {
      return;
    }
    if (lines == null) {
      int action = super.mapKey(keyCode);
      if (action == 1442835969 || action == 1442835970) {
        moveDirX = 0;
        flickerPhase = 0;
      }
      if (action == 1442835971 || action == 1442835972) {
        moveDirY = 0;
      }
    }
  }

  /**
   * Clears movement so the player is not still drifting when play resumes, then leaves for the
   * pause menu.
   */
  void onHide() {
    moveDirX = 0;
    moveDirY = 0;
    flickerPhase = 0;
    nextScreen = MenuScreen.getPauseMenu(this);
    done = true;
  }

  void onShow() {
  }

  /**
   * Called from resetLevel, so every restart starts the music again.
   */
  void startMusic() {
    MainCanvas.playMusic(music, true);
  }
}
