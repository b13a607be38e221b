/*
 * Runs the sliding-picture puzzle between levels as a state machine, held in state and advanced by
 * update and by key presses. On stage 0 the whole picture is split apart, shuffled, and followed
 * by a script. On later stages one newly earned piece is revealed and slid into place. In preview
 * mode the player instead moves the blank with keys, or asks for an automatic solve. The board is
 * the static tiles array: cell i shows picture piece tiles[i], value 8 is the blank, and
 * savedTiles carries the board between screens. A solved board closes its gaps and ends on a score
 * screen that leads to the high-score table.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Sliding-tile picture screen for the puzzle levels.
class PuzzleScreen extends BaseScreen
{
    Font font;

    Image puzzleImage;
    Image kazooieImage;

    /**
     * The board origin centres the kazooie image in a 176 by 188 area, and each tile is a third of
     * the image in each direction.
     */
    int boardX, boardY, tileW, tileH;
    /**
     * Pixels between neighbouring tiles. The middle column and row stay put while the outer ones
     * move out by gap.
     */
    int gap;
    /**
     * Column and row of the blank piece, value 8, each kept within 0 to 2 by clampBlank.
     */
    int blankCol, blankRow;
    /**
     * Board cell whose piece is newly shown on this stage. It is -1 once free play begins.
     */
    int revealedCell;
    int state;
    /**
     * Pixel offset of the revealed piece from its cell, shrunk to 0 in state 6.
     */
    int slideX, slideY;
    /**
     * Counts update calls made while no text is shown.
     */
    int timer;
    int level;

    // Frame data for the corner sprites drawn from the puzzle image.
    static final short[] cornerFrames = {
        82, 0, 39, 46, 39, 34, 121, 0, 39, 45, 0, 32, 0, 0, 41, 46, 41, 0, 41, 0, 41, 46, 0, 0};

    /**
     * Static, so a board saved when the player leaves play stays there until the next PuzzleScreen
     * copies it back.
     */
    static int[] savedTiles = new int[9];
    static int[] tiles = new int[9];

    // Allocate a puzzle screen and start one of the puzzle states.
    PuzzleScreen(boolean preview)
    {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // Levels above 4 map one stage lower, so levels 4 and 5 both give stage 4.
        int stage = level = canvas.level;
        if (level > 4) {
            --stage;
        }
        for (int i = 0; i < 9; ++i) {
            tiles[i] = stage == 0 ? i : savedTiles[i];
            if (tiles[i] == 8) {
                blankCol = i % 3;
                blankRow = i / 3;
                // Example: on stage 3, a blank at index 5 gives 2 and a blank at index 1 gives 3.
                revealedCell = stage - (i < stage ? 0 : 1);
            }
        }
        // Both images are loaded for each screen, and their sizes fix the board geometry below.
        puzzleImage = LoadingScreen.loadImage("puzzle");
        kazooieImage = LoadingScreen.loadImage("kazooie");
        boardX = (176 - kazooieImage.getWidth()) / 2;
        boardY = (188 - kazooieImage.getHeight()) / 2;
        tileW = kazooieImage.getWidth() / 3;
        tileH = kazooieImage.getHeight() / 3;
        if (stage == 0) {
            state = 0;
            playScript(puzzleScripts[0], 0);
        }
        else {
            gap = 5;
            if (preview) {
                state = 8;
                showMessage(texts[116]);
            }
            else {
                // Example: revealedCell 0 with gap 5 starts the piece one tile plus 5 pixels right
                // and down of its cell.
                slideX = (1 - revealedCell % 3) * (tileW + gap);
                slideY = (1 - revealedCell / 3) * (tileH + gap);
                state = 5;
                if (level >= 8) {
                    // The index works out to texts[level + 106], so level 8 shows texts[114].
                    showMessage(texts[114 + level - 10 + 2]);
                }
            }
        }
    }

    static void swapTiles(int a, int b)
    {
        int t = tiles[a];
        tiles[a] = tiles[b];
        tiles[b] = t;
    }

    void clampBlank()
    {
        if (blankCol < 0) {
            blankCol = 0;
        }
        if (blankCol > 2) {
            blankCol = 2;
        }
        if (blankRow < 0) {
            blankRow = 0;
        }
        if (blankRow > 2) {
            blankRow = 2;
        }
    }

    void update()
    {
        // While a text is shown, the timer and the state stay frozen, and update only advances the
        // text.
        if (lines != null) {
            revealNext();
            return;
        }
        ++timer;
        // States 1 to 3 split the picture: a 5-tick pause, then gap grows by 1 per tick until it
        // reaches 5, then the shuffle.
        if (state == 1 && timer == 5) {
            state = 2;
        }
        else {
            if (state == 2 && ++gap == 5) {
                state = 3;
                timer = 0;
            }
            else if (state == 3) {
                if (timer < 10) {
                    // In each of the first 10 ticks of state 3, 10 random moves are made. Each
                    // move shifts the blank by random(3) - 1 in column and then in row, clamps it,
                    // and swaps it with the piece in its new cell, as handleKey does. A move
                    // clamped back to the same cell swaps the blank with itself and changes
                    // nothing.
                    for (int i = 0; i < 10; ++i) {
                        int before = blankCol + blankRow * 3;
                        blankCol += random(3) - 1;
                        clampBlank();
                        swapTiles(before, blankCol + blankRow * 3);
                        int previous = blankCol + blankRow * 3;
                        blankRow += random(3) - 1;
                        clampBlank();
                        swapTiles(previous, blankCol + blankRow * 3);
                    }
                }
                // Ticks 10 to 14 hold the shuffled board before the second script starts.
                if (timer == 15) {
                    state = 4;
                    playScript(puzzleScripts[1], 0);
                }
            }
            else {
                // State 5 shows the reveal for 12 ticks before the piece starts to slide.
                if (state == 5 && timer == 12) {
                    state = 6;
                }
                else {
                    if (state == 6) {
                        if (slideX == 0 && slideY == 0) {
                            state = 7;
                            setSoftKeys(texts[0], null);
                        }
                        else {
                            if (slideX > 0) {
                                // Each tick removes about a third of the offset. The +3 (or -3)
                                // makes each step at least 1 and never more than the offset, so
                                // the offset lands exactly on 0. Example: 33 becomes 21, 13, 8, 5,
                                // 3, 1, 0.
                                slideX -= (slideX + 3) / 3;
                            }
                            else {
                                if (slideX < 0) {
                                    slideX -= (slideX - 3) / 3;
                                }
                            }
                            if (slideY > 0) {
                                slideY -= (slideY + 3) / 3;
                            }
                            else {
                                if (slideY < 0) {
                                    slideY -= (slideY - 3) / 3;
                                }
                            }
                        }
                    }
                    else {
                        // After a solve, the gaps close by 1 per tick from the third tick on.
                        // State 13 then waits 5 ticks before the score state 14.
                        if (state == 12 && timer > 2) {
                            --gap;
                            if (gap == 0) {
                                state = 13;
                                timer = 0;
                            }
                        }
                        else {
                            if (state == 13 && timer == 5) {
                                state = 14;
                                setSoftKeys(texts[0], null);
                            }
                            else {
                                // The automatic solver makes one swap per tick.
                                if (state == 11) {
                                    stepSolve();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    void drawArrows(Graphics g, int x, int y, int offset)
    {
        // An arrow is drawn only on a side of the blank cell that has a neighbouring cell. It sits
        // at the middle of that side and is moved inward by offset.
        if (blankCol > 0) {
            drawArrowH(g, x - 2 + offset, y - 5 - 1 + tileH / 2, 11, 1);
        }
        if (blankCol < 2) {
            drawArrowH(g, x + tileW - offset, y - 5 - 1 + tileH / 2, 11, -1);
        }
        if (blankRow > 0) {
            drawArrowV(g, x + tileW / 2 - 5 - 1, y - 2 + offset, 11, 1);
        }
        if (blankRow < 2) {
            drawArrowV(g, x + tileW / 2 - 5 - 1, y + tileH - offset, 11, -1);
        }
    }

    protected void paint(Graphics g)
    {
        g.setFont(font);
        g.setColor(state == 14 ? 16777215 : 0);
        g.fillRect(0, 0, 176, 188);
        if (state == 5 || state == 6) {
            // arrowStep grows with the square of the timer: timer 4 gives 8, and timer 8 gives 32.
            int arrowStep = timer * timer / 2;
            int col = revealedCell % 3;
            int row = revealedCell / 3;
            // The destination places cell revealedCell with the same gap spreading as the board,
            // plus the slide offset. The source locates piece tiles[revealedCell] in the picture,
            // and drawing the whole image shifted by it under a tile-sized clip shows only that
            // piece.
            int destX = boardX + col * tileW + (col - 1) * gap + slideX;
            int destY = boardY + row * tileH + (row - 1) * gap + slideY;
            int srcX = tiles[revealedCell] % 3 * tileW;
            int srcY = tiles[revealedCell] / 3 * tileH;
            if (state == 5) {
                // Frames 0 to 3 of cornerFrames move out from the screen centre, one toward each
                // corner. i % 2 picks the sign of the x offset and i / 2 the sign of the y offset.
                for (int i = 0; i < 4; ++i) {
                    drawSprite(g, puzzleImage, cornerFrames, i,
                        88 + (i % 2 * 2 - 1) * arrowStep - 1,
                        94 + (i / 2 * 2 - 1) * arrowStep - 7);
                }
            }
            // Until arrowStep reaches half a tile, the piece shows only through a cross centred on
            // the tile. The vertical band is 2 * arrowStep wide, and the horizontal band is 6
            // pixels shorter; that band is skipped while its height would not be positive.
            if (state != 5 || arrowStep >= tileW / 2) {
                g.setClip(destX, destY, tileW, tileH);
                g.drawImage(kazooieImage, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(destX + tileW / 2 - arrowStep, destY, 2 * arrowStep, tileH);
                g.drawImage(kazooieImage, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
                if (2 * arrowStep > 6) {
                    g.setClip(destX, destY + tileH / 2 - arrowStep, tileW, 2 * arrowStep - 6);
                    g.drawImage(kazooieImage, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
                }
            }
            g.setClip(0, 0, 176, 188);
        }
        else {
            for (int i = 0; i < 9; ++i) {
                int col = i % 3;
                int row = i / 3;
                // Example with gap 5: column 0 moves 5 pixels left, column 1 stays, and column 2
                // moves 5 pixels right.
                int destX = boardX + col * tileW + (col - 1) * gap;
                int destY = boardY + row * tileH + (row - 1) * gap;
                int srcX = tiles[i] % 3 * tileW;
                int srcY = tiles[i] / 3 * tileH;
                if (tiles[i] != 8) {
                    g.setClip(destX, destY, tileW, tileH);
                    // In state 7, cells after the revealed one are covered, so only the pieces up
                    // to this stage show.
                    if (state == 7 && i > revealedCell) {
                        g.setColor(8421504);
                        g.fillRect(destX, destY, tileW, tileH);
                    }
                    else {
                        g.drawImage(kazooieImage, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
                    }
                    // Bevel edges are drawn in states 2 to 12.
                    if (state > 1 && state < 13) {
                        g.setColor(12632256);
                        g.drawLine(destX, destY, destX + tileW - 1, destY);
                        g.drawLine(destX, destY, destX, destY + tileH - 1);
                        g.setColor(5263440);
                        g.drawLine(destX, destY + tileH - 1, destX + tileW - 1, destY + tileH - 1);
                        g.drawLine(destX + tileW - 1, destY, destX + tileW - 1, destY + tileH - 1);
                    }
                }
                else {
                    if (state == 9) {
                        // phase flips every 2 ticks, moving the arrows in and out by a pixel. Each
                        // arrow is drawn first in 8421504, one pixel down and right, then in
                        // 16777215 on top.
                        int phase = (timer >> 1) & 1;
                        g.setClip(0, 0, 176, 188);
                        g.setColor(8421504);
                        drawArrows(g, destX + 1, destY + 1, phase);
                        g.setColor(16777215);
                        drawArrows(g, destX, destY, phase);
                    }
                }
            }
        }
        if (state == 10) {
            drawLabel(g, 117, 0, 79, 176, 30);
        }
        else {
            if (state == 14) {
                g.setClip(0, 0, 176, 188);
                g.setColor(0);
                g.drawString(texts[104], 88, 0, Graphics.TOP | Graphics.HCENTER);
                g.drawString(texts[105], 88, 12, Graphics.TOP | Graphics.HCENTER);
                g.drawString(texts[106], 88, 24, Graphics.TOP | Graphics.HCENTER);
                g.drawString(texts[107], 88, 176, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString("" + canvas.worldProgress, 88, 188, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        super.paint(g);
    }

    void checkSolved()
    {
        // The board is solved when every cell i holds piece i.
        boolean solved = true;
        for (int i = 0; i < 9; ++i) {
            if (tiles[i] != i) {
                solved = false;
            }
        }
        if (solved) {
            // Only a solve by the player in state 9 adds 500 to worldProgress. The automatic solve
            // in state 11 adds nothing.
            if (state == 9) {
                canvas.worldProgress += 500;
                canvas.progress = canvas.worldProgress;
            }
            state = 12;
            timer = 0;
        }
    }

    protected void handleKey(int key)
    {
        key = super.translateKey(key);
        // While text is shown, keys only page or dismiss it. Once it is gone, the state picks the
        // next step: the first script starts the split, the second leads to the level intro, and
        // the preview note starts free play.
        if (lines != null) {
            if (key == -7) {
                clearText();
            }
            else if (key == -6 || key == 1442835973) {
                advance();
            }
            if (lines == null) {
                if (state == 0) {
                    state = 1;
                    setSoftKeys(null, null);
                }
                else {
                    if (state == 4) {
                        nextScreen = MessageScreen.createLevelIntro();
                        done = true;
                    }
                    else if (state == 8) {
                        state = 9;
                        revealedCell = -1;
                        setSoftKeys(texts[8], texts[4]);
                    }
                    else {
                        setSoftKeys(null, null);
                    }
                }
            }
        }
        else if (key == -7) {
            // Leaving play copies the board into savedTiles so a later screen can resume it, and
            // puts the pause menu on top of the play menu.
            if (state == 9) {
                for (int i = 0; i < 9; ++i) {
                    savedTiles[i] = tiles[i];
                }
                parent = MenuScreen.getPlayMenu();
                nextScreen = MenuScreen.getPauseMenu(this);
                done = true;
                return;
            }
            // In the confirm state 10, code -7 starts the automatic solve, while -6 or 1442835973
            // returns to play.
            if (state == 10) {
                state = 11;
                setSoftKeys(null, null);
            }
        }
        else if (key == -6 || key == 1442835973) {
            if (state == 9) {
                state = 10;
                setSoftKeys(texts[7], texts[6]);
            }
            else if (state == 7) {
                nextScreen = MessageScreen.createLevelIntro();
                done = true;
            }
            else if (state == 14) {
                // The world score goes into the high-score table, and the settings are saved
                // before the screen switches.
                canvas.unlockedLevel = 0;
                canvas.bestWorld = max(canvas.world + 1, canvas.bestWorld);
                nextScreen = new HighScoreScreen(null, MenuScreen.getPlayMenu(), 0,
                    HighScoreScreen.insertScore(0, canvas.worldProgress, canvas.world));
                canvas.saveSettings();
                done = true;
            }
            else if (state == 10) {
                state = 9;
                setSoftKeys(texts[8], texts[4]);
            }
        }
        else if (state == 9) {
            // Each direction code moves the blank by one cell. A move past an edge is clamped back
            // and swaps nothing.
            int before = blankCol + blankRow * 3;
            if (key == 1442835969) {
                ++blankCol;
            }
            else if (key == 1442835970) {
                --blankCol;
            }
            else if (key == 1442835971) {
                ++blankRow;
            }
            else if (key == 1442835972) {
                --blankRow;
            }
            clampBlank();
            int after = blankCol + blankRow * 3;
            if (before != after) {
                swapTiles(before, after);
                checkSolved();
            }
        }
    }

    /**
     * Flood-fills distances outward from a start cell. Each visited cell gets depth, starting at
     * 1, and a neighbour is entered only when its stored value exceeds depth + 1, so each reached
     * cell ends with 1 plus its shortest path length. Cells holding 0 are never entered and act as
     * walls, while 99 marks cells not yet reached.
     */
    static void fillDistances(int[] distances, int index, int col, int row, int depth)
    {
        distances[index] = depth;
        ++depth;
        if (col > 0 && distances[index - 1] > depth) {
            fillDistances(distances, index - 1, col - 1, row, depth);
        }
        if (row > 0 && distances[index - 3] > depth) {
            fillDistances(distances, index - 3, col, row - 1, depth);
        }
        if (col < 2 && distances[index + 1] > depth) {
            fillDistances(distances, index + 1, col + 1, row, depth);
        }
        if (row < 2 && distances[index + 3] > depth) {
            fillDistances(distances, index + 3, col, row + 1, depth);
        }
    }

    // Flood-fill distances from start, then pick the neighbour of target one step closer.
    int findNextTile(int target, int start, int[] scratch)
    {
        // Works on a copy, so the caller's scratch array is unchanged.
        int[] distances = new int[scratch.length];
        int col = target % 3;
        int row = target / 3;
        System.arraycopy(scratch, 0, distances, 0, scratch.length);
        fillDistances(distances, start, start % 3, start / 3, 1);

        // A neighbour holding one less than the target cell's value is one step nearer home. Up,
        // left and right are tried in that order, and down is the fallback. Example: on a clear
        // board, piece 0 at cell 4 has value 3 and cell 1 has 2, so the piece moves to cell 1 and
        // then to cell 0.
        int best = distances[target] - 1;
        if (row > 0 && distances[target - 3] == best) {
            return target - 3;
        }
        if (col > 0 && distances[target - 1] == best) {
            return target - 1;
        }
        if (col < 2 && distances[target + 1] == best) {
            return target + 1;
        }
        return target + 3;
    }

    static int indexOfTile(int value)
    {
        // Returns -1 only when the value is absent from tiles.
        for (int i = 8; i >= 0; --i) {
            if (tiles[i] == value) {
                return i;
            }
        }
        return -1;
    }

    // Move one tile toward home or validate the already-solved board.
    void stepSolve()
    {
        // A fresh array on each call. 99 marks open cells, and cells already holding their own
        // piece are set to 0 below, so the path goes around them.
        int[] scratch = {99, 99, 99, 99, 99, 99, 99, 99, 99};
        for (int i = 0; i < 9; ++i) {
            if (tiles[i] != i) {
                // The first out-of-place cell i is fixed by moving piece i one cell toward it. The
                // piece is swapped directly with whatever occupies that cell, blank or not.
                int location = indexOfTile(i);
                swapTiles(location, findNextTile(location, i, scratch));
                break;
            }
            scratch[i] = 0;
        }
        // Once the last piece reaches home, checkSolved moves to state 12, which ends the
        // automatic solve.
        checkSolved();
    }
}
