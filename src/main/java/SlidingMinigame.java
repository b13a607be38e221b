/*
 * Runs a tube-sliding minigame in which the player steers left and right while items on a curved
 * path scroll toward them. Collecting the base type scores, types 3 and 4 cost misses and slow the
 * player, and type 5 boosts speed. update advances one tick of movement, respawning and collision,
 * paint draws from the same fields, and the key handlers set velocity or act when a text script
 * closes. A positive seconds value gives a timed round judged against targetScore. Otherwise the
 * round is endless and ends after seven misses with a high-score entry.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SlidingMinigame extends GameScreen {
  static final short idleFrames[] = {
    0, 36, 18, 18, 10, 9, 47, 95, 18, 17, 9, 9, 18, 17, 18, 17, 8, 9, 0,
    0, 18, 18, 8, 9, 18, 68, 18, 17, 8, 9, 18, 0, 18, 17, 9, 9, 36, 75,
    18, 18, 10, 9, 18, 85, 18, 17, 10, 9
  };
  static final short jumpFrames[] = { 54, 77, 17, 18, 9, 9, 36, 0, 17, 18, 9, 9 };
  static final short hitFrames[] = {
    36, 36, 17, 18, 10, 9, 0, 18, 18, 18, 10, 10, 18, 34, 18, 17, 10, 10,
    0, 54, 18, 18, 9, 10, 18, 51, 18, 17, 9, 10, 0, 72, 18, 18, 9, 9,
    36, 18, 17, 18, 8, 9, 36, 75, 18, 18, 10, 9
  };
  /**
   * Holds six shorts per frame; paint reads entry 2 of a frame as its width.
   */
  static final short spriteFrames[] = {
    27, 102, 10, 10, 6, 6, 63, 12, 8, 12, 5, 7, 65, 95, 2, 12, 2, 7, 51, 57, 8, 12, 5, 7,
    61, 47, 10, 10, 6, 6, 59, 57, 12, 10, 7, 6, 53, 12, 10, 12, 6, 7, 9, 90, 9, 12, 5, 7,
    53, 45, 8, 12, 5, 7, 0, 102, 9, 12, 6, 7, 53, 0, 10, 12, 6, 7, 63, 0, 8, 12, 5, 7,
    53, 45, 8, 12, 5, 7, 0, 90, 9, 12, 5, 7, 37, 93, 10, 21, 6, 11, 36, 54, 15, 21, 7, 11,
    53, 24, 10, 11, 5, 6, 63, 36, 9, 10, 5, 5, 17, 102, 10, 10, 6, 6, 9, 102, 8, 12, 5, 7,
    67, 95, 2, 12, 2, 7, 63, 24, 8, 12, 5, 7, 53, 35, 10, 10, 6, 6, 59, 67, 12, 10, 7, 6
  };
  /**
   * For each item type, gives its first frame in spriteFrames and how many frames it cycles
   * through; type 0 has none and is never drawn.
   */
  static final short frameBase[] = {
    0, 0, 6, 14, 15, 16, 17, 18
  };
  static final short frameCount[] = {
    0, 6, 8, 1, 1, 1, 1, 6
  };
  
  Font font;
  byte[] slidingData;
  Image tubeImage;
  Image borderImage;
  Image spriteSheet;
  int targetScore;
  int level;
  int tickCounter;
  int scrollOffset;
  int frameIndex;
  int swayX;
  int playerY;
  int velocity;
  int animFrame;
  int timeLimit;
  int countdown;
  int scrollPos;
  int speed;
  int boostTimer;
  int firstSlot;
  int[] itemTypes;
  int[] itemOffsetX;
  int[] itemPos;
  int[] itemX;
  int[] itemY;
  int collected;
  int baseType;
  int bounceState;
  boolean finished;
  boolean bonusMode;
  int bonusType;
  int lastHit;
  int resultIndex;
  boolean paused;
  
  SlidingMinigame(GameScreen prevScreen, int level, int seconds, int baseType, int bonusType, boolean bonusMode, int targetScore) {
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    itemTypes = new int[10];
    itemOffsetX = new int[10];
    itemPos = new int[10];
    itemX = new int[10];
    itemY = new int[10];
    this.prevScreen = prevScreen;
    this.level = level;
    // Stored in ticks. A non-positive seconds value skips the start script, and a negative one
    // selects endless mode.
    timeLimit = seconds * 10;
    this.targetScore = targetScore;
    frameDelay = 100L;
    this.bonusMode = bonusMode;
    this.bonusType = bonusType;
    this.baseType = baseType;
    borderImage = FileLoader.loadImage("border");
    tubeImage = FileLoader.loadImageWithPalette("tube", level != 0 && level != 4 ? null : "blue");
    spriteSheet = FileLoader.loadImage("sobj");
    slidingData = GameCanvas.loadResourceBytes("sliding");
    if (timeLimit > 0) {
      playScript(startScripts[this.level], this.targetScore);
    } else if (hintCounts[this.level] < 2) {
      hintCounts[this.level]++;
      showText(texts[hintIds[this.level]]);
    }
    reset();
  }
  
  void reset() {
    firstSlot = 0;
    collected = 0;
    velocity = 0;
    tickCounter = 0;
    scrollOffset = 0;
    frameIndex = 0;
    finished = false;
    animFrame = 0;
    swayX = 0;
    scrollPos = 0;
    boostTimer = 0;
    bounceState = 0;
    playerY = 37;
    speed = 2;
    // Endless mode gets 59 ticks before the first miss is counted.
    countdown = timeLimit < 0 ? 59 : timeLimit;
    lastHit = -1;
    paused = false;
    for (int index = 0; index < 10; index++) {
      spawnItem(index);
    }
    if (lines == null) {
      setLabels(null, texts[4]);
    }
    release();
  }
  
  void spawnItem(int index) {
    // Item number n always lands in slot n % 10 at track position 30 + 10n. For example, item 12
    // overwrites slot 2 at position 150.
    int slot = index % 10;
    int roll = random(bonusMode ? 6 : 5);
    // Rolls 0 to 2 give the base type. With bonusType set, rolls 3 and 4 give it in place of
    // obstacles 3 and 4, and any higher roll gives the type-5 boost.
    if (roll < 3) {
      itemTypes[slot] = baseType;
    } else if (roll == 3) {
      if (bonusType == 0)
        itemTypes[slot] = 3;
      else
        itemTypes[slot] = bonusType;
    } else if (roll == 4) {
      if (bonusType == 0)
        itemTypes[slot] = 4;
      else
        itemTypes[slot] = bonusType;
    } else {
      itemTypes[slot] = 5;
    }
    itemOffsetX[slot] = (random(3) - 1) * 25;
    itemPos[slot] = 30 + index * 10;
    // Items inside the 40-unit window ahead of scrollPos use that distance as the index into the
    // cos and sin lookups; update recomputes positions the same way each tick.
    if (itemPos[slot] >= scrollPos && itemPos[slot] < scrollPos + 40) {
      int offset = itemPos[slot] - scrollPos;
      itemX[slot] = 72 + itemOffsetX[slot] - 250 + (250 * lookupCos(offset) >> 8);
      itemY[slot] = 30 + 250 * lookupSin(offset) >> 8;
    }
  }
  
  void update() {
    if (paused) {
      return;
    }
    if (lines != null) {
      advanceChar();
    } else if (!finished) {
      // Every 2000 ticks, counter grows by one, and it is added to scrollPos's step below.
      if (++tickCounter % 2000 == 0) {
        counter++;
      }
      scrollOffset += speed;
      if (bounceState == 0) {
        if (++frameIndex >= 8) {
          frameIndex = 0;
        }
        // With velocity ±4 and speed 2, swayX moves 5 pixels per tick, since 16 / 3 truncates to
        // 5.
        swayX += velocity * speed * 2 / 3;
      } else {
        // The bounce steps frameIndex by ±2, running 0, 2, 4, 6 or 7, 5, 3, 1. It ends after four
        // ticks and restores speed 2.
        frameIndex += bounceState;
        if (frameIndex >= 8 || frameIndex < 0) {
          frameIndex = 0;
          bounceState = 0;
          speed = 2;
        }
        swayX += velocity / 4 + bounceState;
      }
      if (swayX < -29) {
        swayX = -29;
      } else if (swayX > 29) {
        swayX = 29;
      }
      if (++animFrame >= 8) {
        animFrame = 0;
      }
      scrollPos += speed + counter;
      // Types 3 and 5 restore speed 2 when their timer reaches 0. Type 4 sets the timer to 0, so
      // the decrement goes negative and the slowdown lasts until the bounce ends.
      if (speed != 2 && --boostTimer == 0) {
        speed = 2;
      }
      if (scrollPos >= 30) {
        // target counts items already passed. For example, scrollPos 52 gives 2, so items 0 and 1
        // are respawned as items 10 and 11 in slots 0 and 1.
        int target = (scrollPos - 30) / 10;
        for (int slot = firstSlot; slot < target; slot++) {
          spawnItem(slot + 10);
        }
        firstSlot = target;
      }
      for (int i = 0; i < 10; i++) {
        int slot = (firstSlot + i) % 10;
        if (itemPos[slot] >= scrollPos && itemPos[slot] < scrollPos + 40) {
          int offset = itemPos[slot] - scrollPos;
          itemX[slot] = 72 + itemOffsetX[slot] - 250 + (250 * lookupCos(offset) >> 8);
          itemY[slot] = 30 + 250 * lookupSin(offset) >> 8;
          // The hit box is 18 pixels vertically and 15 horizontally around the player at 68 +
          // swayX; type 0 marks an emptied slot.
          if (itemTypes[slot] > 0
              && playerY + 18 > itemY[slot] && playerY - 18 < itemY[slot]
              && 68 + swayX + 15 > itemX[slot] && 68 + swayX - 15 < itemX[slot]) {
            // The base item is emptied so it counts once, and every 50th one removes a miss if any
            // remain.
            if (itemTypes[slot] == baseType) {
              itemTypes[slot] = 0;
              collected++;
              if (collected % 50 == 0 && misses > 0) {
                misses--;
              }
            }
            if (itemTypes[slot] == 3) {
              speed = 1;
              boostTimer = 30;
              // Obstacles are not emptied, so lastHit stops one that stays overlapped from adding
              // a miss every tick.
              if (lastHit != slot) {
                misses++;
              }
            } else if (itemTypes[slot] == 4) {
              if (bounceState == 0) {
                // The player bounces away from the obstacle, rightward when right of it, and the
                // hit animation starts from the matching end.
                if (68 + swayX > itemX[slot]) {
                  bounceState = 2;
                  frameIndex = 0;
                } else {
                  bounceState = -2;
                  frameIndex = 7;
                }
              }
              speed = 1;
              boostTimer = 0;
              if (lastHit != slot) {
                misses++;
              }
            } else if (itemTypes[slot] == 5) {
              itemTypes[slot] = 0;
              speed = 3;
              boostTimer = 40;
            }
            // In endless mode, touching any new item refills the miss timer.
            if (timeLimit < 0 && lastHit != slot) {
              countdown = 59;
            }
            lastHit = slot;
          }
        }
      }
      // Fires once countdown falls to 9, when the HUD shows 0. In endless mode, this counts a miss
      // every 50 ticks without a new hit.
      if (--countdown / 10 == 0) {
        if (timeLimit > 0) {
          if (!finished) {
            finished = true;
            playScript(targetScore > collected ? failScripts[level] : winScripts[level], targetScore);
          }
        } else {
          misses++;
          countdown = 59;
        }
      }
      // endless mode ends after seven misses
      if (!finished && timeLimit < 0 && misses >= 7) {
        finished = true;
        resultIndex = HighScoreScreen.insertScore(profile.level + 1, collected, counter);
        showText(texts[108 + resultIndex]);
      }
    }
  }
  
  @Override
  protected void paint(Graphics g) {
    // Width of the base item's first frame, used to right-align the score beside its icon.
    short spriteWidth = spriteFrames[6 * frameBase[baseType] + 2];
    g.setColor(0);
    g.fillRect(0, 0, 128, 112);
    g.drawImage(tubeImage, 6, 0, 4 | 0x10);
    // The source offset 46 * (scrollOffset % 4) cycles through four positions as the tube scrolls.
    drawImageClipped(g, borderImage, -13, 0, 46, 112, 46 * (scrollOffset % 4), 0);
    drawImageClipped(g, borderImage, 76, 0, 46, 112, 46 * (scrollOffset % 4), 0);
    for (int index = 0; index < 10; index++) {
      int slot = (firstSlot + index) % 10;
      if (itemTypes[slot] > 0 && itemPos[slot] >= scrollPos && itemPos[slot] < scrollPos + 40) {
        // The type > 0 check above also keeps a zero frameCount out of this modulo.
        drawSprite(g, spriteSheet, spriteFrames, frameBase[itemTypes[slot]] 
            + (firstSlot + tickCounter) % frameCount[itemTypes[slot]], itemX[slot], itemY[slot]);
      }
    }
    if (bounceState == 0) {
      if (velocity == 0) {
        drawSprite(g, spriteSheet, idleFrames, frameIndex, 68 + swayX, playerY);
      } else {
        // Velocity -4 selects frame 0 and +4 selects frame 1.
        drawSprite(g, spriteSheet, jumpFrames, (velocity + 4) / 2 / 4, 68 + swayX, playerY);
      }
    } else {
      drawSprite(g, spriteSheet, hitFrames, frameIndex, 68 + swayX, playerY);
    }
    g.setFont(font);
    g.setColor(0xffffff);
    g.drawString(Integer.toString(collected), 123 - spriteWidth, 12 - font.getHeight() / 2 + 0, 8 | 0x10);
    drawSprite(g, spriteSheet, spriteFrames, frameBase[baseType], 127 - spriteWidth / 2, 12);
    g.drawString(Integer.toString(countdown / 10), 103, 106 - font.getHeight() / 2 + 0, 8 | 0x10);
    drawSprite(g, GameCanvas.images[1], clockFrames, animFrame, 113, 106);
    if (timeLimit < 0) {
      g.setColor(0xffffff);
      drawMissBar(g);
    }
    if (paused) {
      drawTitleBox(g);
    }
    super.paint(g);
  }
  
  @Override
  protected void keyPressed(int keyCode) {
    int key = super.translateKey(keyCode);
    if (exitRequested) {
      return;
    }
    if (lines != null) {
      if (key == -7) {
        lines = null;
      } else if (key == 1442835973 || key == -6) {
        advance();
      }
      if (lines == null) {
        if (finished) {
          // A timed round that missed its target pauses with retry labels, while a met target
          // advances the profile and shows the result. Endless rounds pass insertScore's slot to
          // the high-score screen.
          if (timeLimit > 0) {
            if (targetScore > collected) {
              paused = true;
              setLabels(texts[6], texts[7]);
              GameCanvas.playMusic(null, false);
            } else {
              profile.advanceLevel();
              nextScreen = new ResultScreen(spriteSheet, spriteFrames, frameBase[baseType], collected);
              exitRequested = true;
              GameCanvas.playMusic(null, false);
            }
          } else {
            nextScreen = new HighScoreScreen(null, prevScreen, profile.level + 1, resultIndex, spriteSheet);
            exitRequested = true;
            GameCanvas.playMusic(null, false);
          }
        } else {
          setLabels(null, texts[4]);
        }
      }
      return;
    }
    if (key == 1442835969) { // left
      velocity = -4;
    } else if (key == 1442835970) { // right
      velocity = 4;
    } else if (paused && (key == -6 || key == 1442835973)) {
      reset();
    } else if (key == -7) {
      velocity = 0;
      if (paused) {
        nextScreen = MenuScreen.getGameMenu();
      } else {
        GameCanvas.stopMusic();
        nextScreen = MenuScreen.getPauseMenu(this);
      }
      exitRequested = true;
    }
  }
  
  @Override
  protected void keyReleased(int keyCode) {
    if (exitRequested) {
      return;
    }
    if (lines == null) {
      int gameKey = super.toGameKey(keyCode);
      // Stops only when the released key matches the current direction, so releasing the other key
      // leaves the player moving.
      if (gameKey == 1442835969 && velocity == -4 || velocity == 4 && gameKey == 1442835970) {
        velocity = 0;
      }
    }
  }
  
  @Override
  void onPause() {
    // Clears steering so none carries over when the pause menu returns.
    velocity = 0;
    nextScreen = MenuScreen.getPauseMenu(this);
  }
  
  @Override
  void onResume() {
    exitRequested = true;
  }
  
  @Override
  void release() {
    // reset calls this, so every restart also restarts the looping track.
    GameCanvas.playMusic(slidingData, true);
  }
}
