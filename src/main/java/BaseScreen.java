/*
 * Base for every screen: runLoop repaints synchronously through the shared canvas and calls update
 * at a fixed pace, and translateKey turns raw key codes into action codes for handleKey. It also
 * supplies drawing helpers (framed labels, clipped sprites cut from six-short frame tables,
 * wrapped text), a time-seeded pseudo-random generator and a sine by whole degrees. Dialogue runs
 * through it as well: playScript loads (speaker, text) pairs, setText wraps each text, revealNext
 * types a line out and advance steps lines and pairs. drawText reads the same state under the
 * static lock.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class BaseScreen
{

    /**
     * runLoop reads frameDelay on every frame, so a subclass can set its own value in its
     * constructor.
     */
    BaseScreen()
    {
        frameDelay = 100L;
    }

    void runLoop()
    {
        // The options menu's first entry mirrors the music setting: 0 means on and 1 means off.
        // The same sync is repeated when '#' toggles music.
        if(this == MenuScreen.optionsMenu)
            MenuScreen.optionsMenu.subIndexes[0] = canvas.musicOn ? 0 : 1;
        // The loop ends when the screen sets done, for instance after choosing nextScreen, or when
        // the whole program is exiting. pauseIfNeed blocks here while the MIDlet is paused.
        for(done = false; !done && !MainCanvas.exiting;)
        {
            Banjo_Kazooie.pauseIfNeed();
            long frameStart = System.currentTimeMillis();
            repaintScreen();
            if(!MainCanvas.exiting && !done)
            {
                update();
                long frameEnd = System.currentTimeMillis();
                // Sleeps only the part of frameDelay the frame did not use, and skips the sleep
                // when less than 10 ms would remain. With a 100 ms delay, a 40 ms frame sleeps 60
                // ms, while a 95 ms frame goes straight on.
                if(frameEnd - frameStart + 10L < frameDelay)
                    sleep(frameDelay + frameStart - frameEnd);
            }
        }

    }

    /**
     * serviceRepaints makes the repaint synchronous, so paint has finished before update runs.
     */
    void repaintScreen()
    {
        if(!MainCanvas.exiting && !done)
        {
            canvas.repaint();
            canvas.serviceRepaints();
        }
    }

    void update()
    {
    }

    /**
     * Subclasses draw their own content first and then call this, so the dialogue box and the
     * music notice sit on top.
     */
    protected void paint(Graphics g)
    {
        if(lines != null)
            drawText(g);
        if(overlayVisible)
            drawOverlay(g);
    }

    /**
     * Returns false when the key is consumed here. Code 35 is the '#' key: while no notice is
     * showing, it flips music, updates the options entry and starts the one-second notice. While
     * the notice shows, '#' passes through like any other key.
     */
    boolean handleSpecialKey(int key)
    {
        lastKey = key;
        if(!overlayVisible && key == Canvas.KEY_POUND)
        {
            canvas.musicOn = !canvas.musicOn;
            MainCanvas.setMusicPaused(!canvas.musicOn);
            if(this == MenuScreen.optionsMenu)
                MenuScreen.optionsMenu.subIndexes[0] = canvas.musicOn ? 0 : 1;
            overlayStartTime = System.currentTimeMillis();
            overlayVisible = true;
            repaintScreen();
            return false;
        } else
        {
            return true;
        }
    }

    void onHide()
    {
    }

    void onShow()
    {
    }

    /**
     * Each of the five action codes matches either a digit key (4, 6, 2, 8 or 5, codes 52, 54, 50,
     * 56, 53) or the game action LEFT, RIGHT, UP, DOWN or FIRE. Codes -6 and -7 come back
     * unchanged, and anything else gives 0. If getGameAction throws, only the digit check applies.
     */
    int mapKey(int key)
    {
        int action = 0;
        if(key == -6 || key == -7)
            return key;
        try
        {
            action = canvas.getGameAction(key);
        }
        catch(Exception _ex) { }
        if(key == Canvas.KEY_NUM4 || action == Canvas.LEFT)
            return 1442835969;
        if(key == Canvas.KEY_NUM6 || action == Canvas.RIGHT)
            return 1442835970;
        if(key == Canvas.KEY_NUM2 || action == Canvas.UP)
            return 1442835971;
        if(key == Canvas.KEY_NUM8 || action == Canvas.DOWN)
            return 1442835972;
        if(action == Canvas.FIRE || key == Canvas.KEY_NUM5)
            return 1442835973;
        else
            return 0;
    }

    /**
     * A result of 0 means ignore, whether the key was consumed or unmapped. Otherwise it is an
     * action code, -6 or -7.
     */
    protected int translateKey(int key)
    {
        return !handleSpecialKey(key) ? 0 : mapKey(key);
    }

    public void setSoftKeys(String left, String right)
    {
        leftLabel = left;
        rightLabel = right;
    }

    protected void handleKey(int key)
    {
    }

    protected void onKeyReleased(int key)
    {
    }

    /**
     * Fills the box inset by 2 pixels, then outlines it twice: a black line offset by 1 and an
     * accent line at the corner. The clip stays set to the box afterwards.
     */
    void drawFrame(Graphics g, int x, int y, int w, int h)
    {
        g.setClip(x, y, w, h);
        g.setColor(0x6D97);
        g.fillRect(x + 2, y + 2, w - 4, h - 4);
        g.setColor(0);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(0xF29F65);
        g.drawRect(x, y, w - 2, h - 2);
    }

    /**
     * Draws texts[textIndex] centred in the frame at (x, y) of size w by h. The black pass, one pixel
     * down and right, acts as a shadow under the accent-colored pass. The vertical offset centres
     * the menu font's height in the box.
     */
    void drawLabel(Graphics g, int textIndex, int x, int y, int w, int h)
    {
        drawFrame(g, x, y, w, h);
        g.setFont(MenuScreen.menuFont);
        g.setColor(0);
        g.drawString(texts[textIndex], 1 + (x + w / 2), y + (h - MenuScreen.menuFont.getHeight()) / 2 + 1, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xF29F65);
        g.drawString(texts[textIndex], x + w / 2, y + (h - MenuScreen.menuFont.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * overlayVisible and overlayStartTime are static, so the notice lasts one second even if the
     * screen changes. texts 10 and 11 are the music-on and music-off messages.
     */
    void drawOverlay(Graphics graphics)
    {
        if(System.currentTimeMillis() - overlayStartTime < 1000L)
            drawLabel(graphics, canvas.musicOn ? 10 : 11, 38, 78, 100, 32);
        else
            overlayVisible = false;
    }

    void drawTitleBox(Graphics g)
    {
        drawLabel(g, 18, 33, 75, 110, 38);
    }

    void startMusic()
    {
    }

    static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch(InterruptedException _ex) { }
    }

    /**
     * clipRect intersects with the current clip, so the image shows only inside the w by h box at
     * (x, y). Shifting the draw position by (srcX, srcY) puts that source point at the box corner.
     * The caller's clip is restored at the end.
     */
    static void drawImageClipped(Graphics g, Image img, int x, int y, int w, int h, int srcX, int srcY)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, w, h);
        g.drawImage(img, x - srcX, y - srcY, Graphics.LEFT | Graphics.TOP);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Frame tables hold six shorts per frame: source x, source y, width, height, and the anchor
     * offset subtracted from (x, y). Frame idx 2 therefore starts at element 12.
     */
    static void drawSprite(Graphics g, Image img, short[] table, int idx, int x, int y)
    {
        int offset = idx * 6;
        drawImageClipped(g, img, x - table[offset + 4], y - table[offset + 5], table[offset + 2], table[offset + 3], table[offset], table[offset + 1]);
    }

    /**
     * Draws the image mirrored left to right, one 1-pixel column at a time. Screen column x + column
     * shows source column width - column, so with a width of 10, column 1 shows source column 9.
     * Column 0 is never drawn. Each setClip replaces the clip horizontally, and the saved clip is
     * restored afterwards.
     */
    static void drawImageStrips(Graphics g, Image img, int x, int y)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int width = img.getWidth();
        for(int column = width - 1; column > 0; column--)
        {
            g.setClip(x + column, clipY, 1, clipH);
            g.drawImage(img, x + column + column - width, y, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Разбиение строки на отрезки так, чтобы они помещались в указанную ширину.
     * @param str строка
     * @param font шрифт
     * @param maxWidth ширина
     * @return массив строк
     */
    static String[] wrapText(String str, Font font, int maxWidth)
    {
        // A null input returns null, and an empty string returns an empty array.
        String lines[] = null;
        if(str != null)
        {
            Vector vector = new Vector();
            // Each pass builds one line starting at i. w is the running width, l the index of the
            // last non-space character, k the end of the text kept for this line, and j the start
            // of the next line.
            for(int i = 0; i < str.length();)
            {
                int w = 0;
                int j = 0;
                int k2 = i;
                int k = 0;
                for(int l = i - 1; k2 < str.length();)
                {
                    char ch = str.charAt(k2);
                    w += font.charWidth(ch);
                    // A newline ends the line. If it directly follows text, the line ends there;
                    // otherwise k keeps the end of the last word, so trailing spaces are dropped.
                    if(ch == '\n')
                    {
                        if(l == k2 - 1)
                            k = k2;
                        j = k2 + 1;
                        break;
                    }
                    // Only a non-space character can overflow the width. If no break point was
                    // found yet (k is 0), the word is cut at this character. Example with every
                    // character 1 wide and maxWidth 4: in "ab cde" the space sets k = 2 and j = 3,
                    // then "d" brings w to 5, so the line is "ab" and the next line starts at
                    // "cde".
                    if(w > maxWidth && ch != ' ')
                    {
                        if(k == 0)
                            k = k2;
                        if(j == 0)
                            j = k2;
                        break;
                    }
                    if(ch != ' ')
                    {
                        l = k2;
                    } else
                    {
                        // A space right after text marks a break point: the kept text ends before
                        // the space and the next line starts after it. Only the first space of a
                        // run sets k, while j moves past every one of them.
                        if(l == k2 - 1)
                            k = k2;
                        j = k2 + 1;
                    }
                    k2++;
                }

                // Reaching the end of the string keeps everything that is left.
                if(k2 == str.length())
                {
                    j = k2;
                    k = k2;
                }
                vector.addElement(str.substring(i, k));
                i = j;
            }

            lines = new String[vector.size()];
            for(int l1 = 0; l1 < vector.size(); l1++)
                lines[l1] = (String)vector.elementAt(l1);

        }
        return lines;
    }

    static void drawLines(Graphics g, String lines[], int x, int y, int startY, int lineHeight, int height, int anchor, boolean centered)
    {
        int first = startY >= 0 ? 0 : -startY / lineHeight;
        int end = (height - startY) / lineHeight + 1 >= lines.length ? lines.length : (height - startY) / lineHeight + 1;
        if(centered && height >= lines.length * lineHeight)
            y += (height - lines.length * lineHeight) / 2;
        for(int line = first; line < end; line++)
            g.drawString(lines[line], x, y + startY + line * lineHeight, anchor);
    }

    static void drawShadowText(Graphics g, String txt, int x, int y, int anchor, int c, int shadow)
    {
        g.setColor(shadow);
        g.drawString(txt, x + 1, y + 1, anchor);
        g.setColor(c);
        g.drawString(txt, x, y, anchor);
    }

    /**
     * Псевдослучайное число.
     * @param max верхняя граница (не включается)
     * @return число от 0 до max - 1
     */
    static int random(int max)
    {
        // Each call adds the current time to the seed before a linear congruential step. The
        // result is 31 bits taken from bit 16 upward, reduced modulo max. max must be positive,
        // because 0 would divide by zero.
        randomSeed = (randomSeed + System.currentTimeMillis()) * 214013L + 0x269ec3L;
        return (int)(0x7fffffffL & randomSeed >> 16) % max;
    }

    static int randomRange(int min, int max)
    {
        return min + random(max - min);
    }

    static int min(int i, int j)
    {
        return j >= i ? i : j;
    }

    static int max(int i, int j)
    {
        return j <= i ? i : j;
    }

    /**
     * Angles are whole degrees from -90 to 90, and negative angles use odd symmetry. sin(30)
     * returns 127, and sin(90) returns 255.
     */
    static int sin(int degrees)
    {
        if(degrees < 0)
            return -sinTable[-degrees];
        else
            return sinTable[degrees];
    }

    /**
     * Shifts the angle by 90 degrees into sin's range, which limits the input to -90 through 180.
     * Example: cos(30) = -sin(-60) = sinTable[60] = 220.
     */
    static int cos(int degrees)
    {
        if(degrees < 0)
            return sin(90 + degrees);
        else
            return -sin(degrees - 90);
    }

    /**
     * Draws size/2 + 1 horizontal lines spaced step apart, each one pixel shorter at both ends than
     * the one before. With size 4 and step 2 it draws x..x+4 at y, x+1..x+3 at y+2, and the single
     * point x+2 at y+4.
     */
    static void drawArrowV(Graphics g, int x, int y, int size, int step)
    {
        int offset = 0;
        for(int inset = 0; inset < size / 2 + 1; inset++)
        {
            g.drawLine(x + inset, y + offset, (x + size) - inset, y + offset);
            offset += step;
        }

    }

    /**
     * Same shape turned on its side: the vertical lines step to the right and shrink at the top
     * and bottom.
     */
    static void drawArrowH(Graphics g, int x, int y, int size, int step)
    {
        int offset = 0;
        for(int inset = 0; inset < size / 2 + 1; inset++)
        {
            g.drawLine(x + offset, y + inset, x + offset, (y + size) - inset);
            offset += step;
        }

    }

    //текст диалога
    void setText(String text)
    {
        // The name sprite's width is element 2 of the speaker's nameFrames entry. Speaker 0 has no
        // name sprite, so the full width is used.
        short width = speaker != 0 ? nameFrames[6 * (speaker - 1) + 2] : 0;
        //перенос текста в соответсвии с длиной
        lines = wrapText(text, font, (170 - width) - 3);
        speakerWidth = width;
        charIndex = 0;
        lineIndex = 0;
        // Each line's first "00" is replaced after wrapping, so wrap widths are measured with
        // "00". A number of 0 leaves the text unchanged.
        if(number != 0)
        {
            String str = Integer.toString(number);
            for(int i = 0; i < lines.length; i++)
            {
                int pos = lines[i].indexOf("00");
                if(pos != -1)
                    lines[i] = (new StringBuffer()).append(lines[i].substring(0, pos)).append(str).append(lines[i].substring(pos + 2)).toString();
            }

        }
    }

    void showMessage(String text)
    {
        // Null text leaves the current dialogue untouched.
        if(text != null)
        {
            sequenceIndex = 0;
            setText(text);
            setSoftKeys(texts[0], texts[5]);
        }
    }

    /**
     * Начало диалога.
     * @param scriptIds пары: номер говорящего и индекс текста
     * @param num число, подставляемое вместо "00" в тексте
     */
    void playScript(short scriptIds[], int num)
    {
        // sequence is kept so that advance can step through the remaining pairs; the first pair is
        // shown at once.
        sequence = scriptIds;
        number = num;
        speaker = scriptIds[0];
        showMessage(texts[scriptIds[1]]);
    }

    void clearText()
    {
        synchronized(lock)
        {
            lines = null;
        }
    }

    /**
     * Moves the dialogue on in this order: the next wrapped line; else the rest of the current
     * line at once; else the next (speaker, text) pair; else it closes the dialogue. Setting lines
     * to null closes it and also stops drawText.
     */
    void advance()
    {
        synchronized(lock)
        {
            if(lines == null)
                return;
            if(lineIndex < lines.length - 1)
            {
                charIndex = 0;
                lineIndex++;
            } else
            if(charIndex < lines[lineIndex].length() - 1)
                charIndex = lines[lineIndex].length() - 1;
            else
            if(sequence != null && ++sequenceIndex < sequence.length / 2)
            {
                speaker = sequence[2 * sequenceIndex];
                setText(texts[sequence[2 * sequenceIndex + 1]]);
            } else
            {
                lines = null;
            }
        }
    }

    /**
     * Typewriter step: reveals one more character of the current line, then moves to the start of
     * the next line. It stops at the end of the last line, and only advance goes further.
     */
    void revealNext()
    {
        synchronized(lock)
        {
            if(lines == null)
                return;
            if(charIndex < lines[lineIndex].length() - 1)
            {
                charIndex++;
            } else
            if(lineIndex < lines.length - 1)
            {
                charIndex = 0;
                lineIndex++;
            }
        }
    }

    //отрисовка текста диалога
    void drawText(Graphics g)
    {
        synchronized(lock)
        {
            if(lines == null)
                return;
            int x = 3;
            int y = 80;
            g.setFont(font);
            drawFrame(g, 0, 74, 176, 40);
            // The name sprite is centred in a speakerWidth column at the left, and the text starts
            // after it.
            if(speaker > 0)
            {
            	drawSprite(g, MainCanvas.images[2], nameFrames, speaker - 1, 3 + speakerWidth / 2 + 1, 94);
            	x += speakerWidth + 3;
            }
            //текущая строка выводится до символа charIndex включительно
            g.setColor(0xBDC6E3);
            // Only two lines are visible: the previous line in full, above the one being typed.
            if(lineIndex > 0)
            {
                g.drawString(lines[lineIndex - 1], x, y, Graphics.LEFT | Graphics.TOP);
                y += 15;
            }
            g.drawString(lines[lineIndex].substring(0, charIndex + 1), x, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * The outline uses the caller's current color. Cells misses through 6 are then filled in
     * red, 6 pixels apart, so 4 misses fill the bottom three cells and 7 fill none.
     */
    void drawHud(Graphics g)
    {
        g.drawRect(168, 142, 6, 44);
        g.setColor(0xFF0000);
        for(int i = misses; i < 7; i++)
            g.fillRect(170, 144 + i * 6, 3, 5);

    }

    static final short spriteFrames[] = {
        56, 252, 14, 16, 8, 8, 194, 232, 14, 16, 
        8, 8, 0, 252, 14, 16, 8, 8, 14, 252, 
        14, 16, 8, 8, 28, 252, 14, 16, 8, 8, 
        207, 166, 10, 15, 6, 8, 205, 16, 13, 15, 
        8, 7, 185, 33, 15, 12, 9, 7
    };
    /**
     * Name sprites, indexed by speaker - 1 and read by setText and drawText.
     */
    static final short nameFrames[] = {
        32, 45, 16, 28, 9, 16, 48, 63, 27, 23, 
        12, 12, 21, 73, 25, 20, 12, 11, 49, 0, 
        27, 32, 15, 15, 49, 32, 25, 31, 13, 16, 
        0, 45, 32, 21, 18, 12, 0, 0, 49, 45, 
        25, 23, 0, 66, 21, 23, 9, 11
    };
    static final short faceFrames[] = {
        22, 42, 26, 28, 13, 15, 172, 32, 13, 12, 
        8, 7
    };
    static final short startScripts[][] = {
        {
            5, 59, 3, 60, 5, 61
        }, {
            1, 64, 1, 65, 1, 66, 1, 67
        }, {
            2, 70, 3, 71, 2, 72
        }, {
            4, 75, 3, 76, 4, 77
        }, {
            8, 122, 3, 123, 8, 124
        }, {
            6, 80, 6, 81
        }, {
            6, 84, 6, 85, 6, 86
        }, {
            5, 89, 5, 90
        }, {
            4, 93, 4, 94
        }, {
            7, 127, 3, 128, 7, 129
        }
    };
    static final short failScripts[][] = {
        {
            5, 62
        }, {
            3, 68
        }, {
            2, 73
        }, {
            3, 78
        }, {
            8, 125
        }, {
            6, 82
        }, {
            6, 87
        }, {
            5, 91
        }, {
            4, 95
        }, {
            7, 130
        }
    };
    static final short winScripts[][] = {
        {
            5, 63
        }, {
            1, 69
        }, {
            2, 74
        }, {
            4, 79
        }, {
            8, 126
        }, {
            6, 83
        }, {
            6, 88
        }, {
            5, 92
        }, {
            4, 96
        }, {
            7, 131
        }
    };
    static final short puzzleScripts[][] = {
        {
            0, 56
        }, {
            0, 57, 0, 58
        }
    };
    static final short hintIds[] = {
        97, 98, 99, 100, 132, 101, 102, 103, 102, 133
    };
    /**
     * The same font is used for wrapping and drawing dialogue, so measured widths match what is
     * drawn.
     */
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static String texts[];
    static MainCanvas canvas;
    static Display display;
    String leftLabel;
    String rightLabel;
    BaseScreen nextScreen;
    BaseScreen parent;
    boolean done;
    long frameDelay;
    static boolean overlayVisible = false;
    static long overlayStartTime;
    static long randomSeed;
    static byte attempts[] = new byte[10];
    int lastKey;
    /**
     * Sine by whole degree, read by sin and cos for indexes 0 through 90.
     */
    static final short sinTable[] = {
        0, 4, 8, 13, 17, 22, 26, 31, 35, 39, 
        44, 48, 53, 57, 61, 65, 70, 74, 78, 83, 
        87, 91, 95, 99, 103, 107, 111, 115, 119, 123, 
        127, 131, 135, 138, 142, 146, 149, 153, 156, 160, 
        163, 167, 170, 173, 177, 180, 183, 186, 189, 192, 
        195, 198, 200, 203, 206, 208, 211, 213, 216, 218, 
        220, 223, 225, 227, 229, 231, 232, 234, 236, 238, 
        239, 241, 242, 243, 245, 246, 247, 248, 249, 250, 
        251, 251, 252, 253, 253, 254, 254, 254, 254, 254, 
        255
    };
    /**
     * Holds (speaker, text index) pairs; sequenceIndex counts pairs, not elements.
     */
    short sequence[];
    int sequenceIndex;
    int speaker;
    int speakerWidth;
    /**
     * The current wrapped dialogue, where null means none is shown. lineIndex and charIndex mark
     * the line and the last revealed character.
     */
    String lines[];
    int lineIndex;
    int charIndex;
    int number;
    /**
     * The lock is static, so one monitor guards dialogue state on every screen.
     */
    static Object lock = new Object();
    int misses;
    int pace;

}
