/*
 * Base class for the game's screens, combining a fixed-rate frame loop, key translation, drawing
 * helpers and a scripted dialogue box with a portrait. runLoop repeatedly has the shared canvas
 * repaint, which calls back into paint, and then calls update, sleeping out the rest of each
 * frame. Keys pass through translateKey, where '#' toggles sound and starts a one-second toast
 * before other keys become game codes. Dialogue state (script, lines, lineIndex, charIndex,
 * portraitId) is filled by playScript or showText, moved along by advance and advanceChar, and
 * drawn by paint until lines becomes null. The strings table, display, canvas, toast flags and
 * random seed are static and so shared by all screens.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Subclasses override update, key handlers, onPause, onResume and release, which do nothing here.
 */
abstract class GameScreen
{
    /**
     * Text table indexed by number everywhere, e.g. 10 and 11 for the sound toast and 0 and 5 for
     * dialogue labels.
     */
    static String[] strings;
    /**
     * Target length of one runLoop iteration in milliseconds.
     */
    long frameDelay = 100;
    static Display display;
    static GameCanvas canvas;
    boolean exitRequested;
    GameScreen prevScreen, nextScreen;
    String leftLabel, rightLabel;
    /**
     * Static, so a toast started on one screen keeps showing after a switch until it expires.
     */
    static boolean toastVisible;
    static long toastStartTime;
    static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Sprite frames in the six-entry layout that drawSprite reads.
     */
    static final short[] frameTable = {
	32,13,
	13,13,7,9,
	45,13,
	13,13,7,9,
	16,0,
	13,13,7,9,
	19,13,
	13,13,7,9,
	29,0,
	13,13,7,9,
	52,0,
	7,13,3,8,
	42,0,
	10,10,6,7,
	9,18,
	10,10,6,7
    };

    /**
     * Portrait frames; setText reads entry 2 of a frame as the width that text must leave free.
     */
    static final short[] portraitTable = {
	34,0,
	10,18,5,9,
	0,0,
	18,18,9,9,
	83,0,
	18,14,9,7,
	44,0,
	17,17,9,9,
	18,0,
	16,18,8,9,
	61,0,
	22,14,11,7
    };

    static final short[] iconFrames = {
	0,0,
	16,18,8,9,
	0,18,
	9,9,5,5
    };

    /**
     * Each row has an even count of entries, matching the portrait and string pairs that
     * playScript reads.
     */
    static final short[][] startScripts = {
	{5,59,3,60,5,61},
	{1,64,1,65,1,66,1,67},
	{2,70,3,71,2,72},
	{4,75,3,76,4,77},
	{6,80,6,81},
	{6,84,6,85,6,86},
	{5,89,5,90},
	{4,93,4,94}
    };

    static final short[][] failScripts = {
	{5,62},{3,68},{2,73},
	{3,78},{6,82},{6,87},
	{5,91},{4,95}
    };

    static final short[][] winScripts = {
	{5,63},{1,69},{2,74},
	{4,79},{6,83},{6,88},
	{5,92},{4,96}
    };

    static final short[][] puzzleScripts = {
	{0,56},
	{0,57,0,58}
    };

    static final short[] hintIds = {97,98,99,100,101,102,103,102};

    int lastKeyCode;

    void runLoop()
    {
	// Cleared on entry so a screen whose loop ended before can be run again.
	exitRequested = false;
	while ((!exitRequested) && (!GameCanvas.loadFailed)) {
           Banjo_Kazooie.pauseIfNeed();
           long startTime = System.currentTimeMillis();
           this.repaintCanvas();
           // continue goes back to the loop test, which then ends the loop without calling update.
           if (GameCanvas.loadFailed) continue;
           if (exitRequested) continue;
           this.update();
           long endTime = System.currentTimeMillis();
           // With the 100 ms default, a frame that took 30 ms sleeps 70 ms; one that took 95 ms
           // does not sleep, because 95 + 10 reaches 100.
           if (endTime - startTime + 10 >= this.frameDelay) continue;
           GameScreen.sleep(-endTime + (startTime + this.frameDelay));
       }

    }

    /**
     * serviceRepaints blocks until painting ends, so update never runs while a frame is still
     * being drawn.
     */
    void repaintCanvas()
    {
       if (GameCanvas.loadFailed || exitRequested) {
          return;
       }
       ((Canvas)canvas).repaint();
       ((Canvas)canvas).serviceRepaints();
    }

    void update()
    {
    }

    protected void paint(Graphics graphics)
    {
	if (this.lines != null)
	    this.drawTextBox(graphics);
	// Drawn after the text box, so the toast shows on top of it.
	if (toastVisible)
	    this.drawToast(graphics);
    }

    /**
     * Returns false when the key was used to toggle sound, so translateKey gives 0 and screens
     * ignore that press.
     */
    boolean checkSoundToggle(int key)
    {
       this.lastKeyCode = key;
       // '#' is ignored while a toast shows, so holding or repeating it cannot flip sound again
       // within the second.
       if (!toastVisible && key == '#') {
           canvas.soundOn = !canvas.soundOn;
           GameCanvas.setMusicPaused(!canvas.soundOn);
           if (this == MenuScreen.soundMenu) {
               // Keeps the sound menu's displayed choice in step: 0 when sound is on, 1 when off.
               MenuScreen.soundMenu.alternateIndex[0] = canvas.soundOn ? 0 : 1;
           }
           toastStartTime = System.currentTimeMillis();
           toastVisible = true;
           this.repaintCanvas();
            return false;
       }
        return true;
    }

    void onPause()
    {
    }

    void onResume()
    {
    }

    int toGameKey(int key)
    {
	// These two codes are passed through unchanged so screens can compare them directly.
	if (key == -6 || key == -7)
            return key;
        
        int gameAction;
        // getGameAction can throw for key codes the device does not map; those are treated as
        // having no action.
        try {
           gameAction = ((Canvas)canvas).getGameAction(key);
        }
        catch (Exception e) {
            gameAction = 0;
        }
  
        // Number keys and game actions map to the same codes, and the tests run in this order, so
        // left wins if a key matches several.
        if (key == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT)
            return 1442835969;
        
        if (key == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT)
            return 1442835970;
        
        if (key == Canvas.KEY_NUM2 || gameAction == Canvas.UP)
            return 1442835971;
        
        if (key == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN)
            return 1442835972;
        
        if (gameAction == Canvas.FIRE || key == Canvas.KEY_NUM5)
            return 1442835973;
        
        return 0;
    }

    protected int translateKey(int key)
    {
       if (this.checkSoundToggle(key))
            return this.toGameKey(key);
        return 0;
    }

    public void setLabels(String left, String right)
    {
	this.leftLabel = left;
	this.rightLabel = right;
    }

    protected void keyPressed(int key)
    {
    }

    protected void keyReleased(int key)
    {
    }

    void drawPanel(Graphics graphics, int offsetX, int offsetY, int width, int height)
    {
	// The clip is left set to the panel, so drawLabel's text cannot spill outside it.
	graphics.setClip(offsetX, offsetY, width, height);
	graphics.setColor(0x6d97);
	graphics.fillRect(offsetX + 2, offsetY + 2,
			  width - 4, height - 4);
	graphics.setColor(0);
	graphics.drawRect(offsetX + 1, offsetY + 1,
			  width - 1 - 1, height - 1 - 1);
	graphics.setColor(0xf29f65);
	graphics.drawRect(offsetX, offsetY,
			  width - 1 - 1, height - 1 - 1);
    }

    void drawLabel(Graphics graphics, int stringIndex, int x, int y, int width, int height)
    {
	this.drawPanel(graphics, x, y, width, height);
	graphics.setFont(MenuScreen.menuFont);
	
	graphics.setColor(0);
	// A black copy one pixel down and right serves as the shadow, and the text is drawn centred
	// horizontally from the top.
	graphics.drawString(strings[stringIndex], x + width / 2 + 1,
			    y + (height - MenuScreen.menuFont.getHeight()) / 2 + 1, 1 | 0x10);
	graphics.setColor(0xf29f65);
	graphics.drawString(strings[stringIndex], x + width / 2,
			    y + (height - MenuScreen.menuFont.getHeight()) / 2, 1 | 0x10);
    }

    // Shows the sound on/off message for one second after it was toggled.
    void drawToast(Graphics graphics)
    {
	// Once the second has passed, the flag is cleared so paint stops calling this.
	if (System.currentTimeMillis() - toastStartTime < 1000L)
	    this.drawLabel(graphics, canvas.soundOn ? 10 : 11, 24, 41, 80, 30);
	else
	    toastVisible = false;
    }

    void drawTitleBox(Graphics graphics)
    {
	this.drawLabel(graphics, 18, 14, 37, 100, 38);
    }

    void release()
    {
    }

    static void sleep(long milliseconds)
    {
       try {
           Thread.sleep(milliseconds);
       }
       catch (InterruptedException e) {}
    }

    /**
     * Intersects the current clip with the target rectangle, then shifts the whole image so its
     * source region at srcX, srcY lands on offsetX, offsetY; the caller's clip is restored
     * afterwards.
     */
    static void drawImageClipped(Graphics graphics, Image image, int offsetX, int offsetY, int width, int height, int srcX, int srcY)
    {
       int clipX, clipY, clipWidth, clipHeight;
       clipX = graphics.getClipX();
       clipY = graphics.getClipY();
       clipWidth = graphics.getClipWidth();
       clipHeight = graphics.getClipHeight();
       graphics.clipRect(offsetX, offsetY, width, height);
       graphics.drawImage(image, offsetX - srcX, offsetY - srcY, 4 | 0x10);
       graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // Each frame takes six entries: source x, source y, width, height, anchor x, anchor y.
    static void drawSprite(Graphics graphics, Image image, short[] frames, int frame, int x, int y)
    {
       // E.g. portraitTable frame 1 is 0,0,18,18,9,9: an 18x18 region at source 0,0 drawn at x-9,
       // y-9, so x, y marks its centre.
       int base = frame * 6;
       GameScreen.drawImageClipped(graphics, image, x - frames[base + 4], y - frames[base + 5],
				   frames[base + 2], frames[base + 3], frames[base + 0], frames[base + 1]);
    }

    // Draws the image mirrored horizontally, one pixel column at a time.
    static void drawMirrored(Graphics graphics, Image image, int offsetX, int offsetY)
    {
       int clipX, clipY, clipWidth, clipHeight, width;
       int column;
       clipX = graphics.getClipX();
       clipY = graphics.getClipY();
       clipWidth = graphics.getClipWidth();
       clipHeight = graphics.getClipHeight();
       width = image.getWidth();
       column = width - 1;
       // For column c, the image is placed so that screen column offsetX+c shows image column
       // width-c; with width 16, column 15 shows image column 1. Each pass keeps the caller's clip
       // rows but not its columns.
       while (column > 0) {
           graphics.setClip(offsetX + column, clipY, 1, clipHeight);
           graphics.drawImage(image, offsetX + column + column - width, offsetY, 16 | 4);
           --column;
       }
       graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Greedy word wrap that returns null for null text and an empty array for an empty string.
     */
    static String[] wrapText(String text, Font font, int maxWidth)
    {
       if (text == null) return null;
       Vector lineList = new Vector();
       int lineStart = 0;

       while (lineStart < text.length()) {
           int width = 0;
           int nextStart = 0;
           int pos = lineStart;
           int lineEnd = 0;
           // lineEnd marks where the last word ended before a space, and nextStart marks the
           // position just after that space; 0 means none was seen yet.
           int lastNonSpace = lineStart - 1;

           while (pos < text.length()) {
               char ch = text.charAt(pos);
               width += font.charWidth(ch);
               // A newline always ends the line; if spaces came just before it, lineEnd stays at
               // the end of the previous word, trimming them.
               if (ch == '\n') {
                   if (lastNonSpace == pos - 1) {
                       lineEnd = pos;
                   }
                   nextStart = pos + 1;
                   break;
               }
               // Only a non-space can overflow, so spaces at a break hang past maxWidth. E.g. 6 px
               // glyphs and maxWidth 40 on "Hello world": the 'w' reaches 42, so the line is
               // "Hello" and the next starts at "world".
               if (width > maxWidth && ch != ' ') {
                   if (lineEnd == 0) {
                       lineEnd = pos;
                   }
                   // With no earlier space, the word is cut at pos and the next line starts on
                   // that character.
                   if (nextStart != 0) break;
                   nextStart = pos;
                   break;
               }
               if (ch != ' ') {
                   lastNonSpace = pos;
               } else {
                   if (lastNonSpace == pos - 1) {
                       lineEnd = pos;
                   }
                   nextStart = pos + 1;
               }
               ++pos;
           }
           // Reaching the end takes the whole rest of the text as the last line.
           if (pos == text.length()) {
               nextStart = pos;
               lineEnd = pos;
           }
           lineList.addElement(text.substring(lineStart, lineEnd));
           lineStart = nextStart;
       }
       String[] result = new String[lineList.size()];
       int i = 0;
       while (i < lineList.size()) {
           result[i] = (String)lineList.elementAt(i);
           ++i;
       }
       return result;
    }

    static void drawLines(Graphics graphics, String[] textLines, int x, int y, int scrollY, int lineHeight, int height, int anchor, boolean center)
    {
       int first = scrollY >= 0 ? 0 : -scrollY / lineHeight;
       int last = (height - scrollY) / lineHeight + 1 >= textLines.length ? textLines.length : (height - scrollY) / lineHeight + 1;
       // Centring applies only when every line fits, e.g. two 10 px lines in a 30 px area move
       // down by 5.
       if (center && height >= textLines.length * lineHeight) {
           y += (height - textLines.length * lineHeight) / 2;
       }
       for (int i = first; i < last; i++) {
           graphics.drawString(textLines[i], x, y + scrollY + i * lineHeight, anchor);
       }
    }

    static void drawShadowText(Graphics graphics, String text, int x, int y, int anchor, int textColor, int shadowColor)
    {
       // The shadow is drawn first so the text covers it.
       graphics.setColor(shadowColor);
       graphics.drawString(text, x + 1, y + 1, anchor);
       graphics.setColor(textColor);
       graphics.drawString(text, x, y, anchor);
    }

    int random(int n)
    {
	// A linear congruential step with the current time added to the seed, so results also vary
	// with timing; the result lies in 0 to n-1 and n must be positive.
	GameScreen.randomSeed = (GameScreen.randomSeed + System.currentTimeMillis()) * 214013 + 2531011;
	return (int)(((GameScreen.randomSeed >> 16 & Integer.MAX_VALUE) % n));
    }

    int min(int n, int n2)
    {
	return n2 < n ? n2 : n;
    }

    int max(int n, int n2)
    {
	return n2 > n ? n2 : n;
    }

    /**
     * Returns sine scaled so that 90 degrees gives 255; sinTable has 91 entries, so angles must
     * lie between -90 and 90.
     */
    static int lookupSin(int angle)
    {
       if (angle < 0) {
           return -GameScreen.sinTable[-angle];
       }
       return GameScreen.sinTable[angle];
    }

    /**
     * Works for angles from -180 to 180, e.g. lookupCos(30) = -lookupSin(-60) = sinTable[60] =
     * 220, close to 255 times cos 30.
     */
    static int lookupCos(int angle)
    {
       if (angle < 0) {
           return GameScreen.lookupSin(90 + angle);
       }
       return -GameScreen.lookupSin(angle - 90);
    }

    void drawTriangleH(Graphics graphics, int offsetX, int offsetY, int width, int step)
    {
	int lineY = 0;
	int i = 0;
	// Each line is one pixel shorter at both ends and moves by step, e.g. width 6 and step 1 draws
	// four lines from 0-6 down to 3-3, a downward triangle; a negative step points it up.
	while (i < width / 2 + 1) {
	    graphics.drawLine(offsetX + i, offsetY + lineY,
			      offsetX + width - i, offsetY + lineY);
	    lineY += step;
	    ++i;
	}
    }

    void drawTriangleV(Graphics graphics, int offsetX, int offsetY, int height, int step)
    {
	int lineX = 0;
	int i = 0;
	// Same as drawTriangleH with vertical lines, moving by step along x.
	while (i < height / 2 + 1) {
	    graphics.drawLine(offsetX + lineX, offsetY + i,
			      offsetX + lineX, offsetY + height - i);
	    lineX += step;
	    ++i;
	}
    }

    void setText(String text)
    {
	this.charIndex = 0;
	this.lineIndex = 0;
	// portraitId 0 means no portrait; e.g. id 2 reads portraitTable[8] = 18, leaving 122 - 18 - 3
	// = 101 px for text.
	this.portraitWidth = this.portraitId == 0 ? 0 :
	    portraitTable[6 * (this.portraitId - 1) + 2];
	this.lines = wrapText(text, smallFont, 122 - this.portraitWidth - 3);
	// "00" in the text is replaced by the number
	if (number != 0) {
	   String numberText = Integer.toString(this.number);
	      for (int i = 0; i < this.lines.length; ++i) {
		  // Only the first "00" in each wrapped line is replaced.
		  int index = this.lines[i].indexOf("00");
		  if (index != -1) {
		      this.lines[i] = new StringBuffer().append(this.lines[i].substring(0, index)).append(numberText).append(this.lines[i].substring(index + 2)).toString();
          }
      }
	}
    }

    void showText(String text)
    {
	// Null text leaves the current dialogue as it was.
	if (text != null) {
	    this.scriptIndex = 0;
	    this.setText(text);
	    this.setLabels(strings[0], strings[5]);
	}
    }

    // The script holds pairs of portrait id and string index.
    void playScript(short[] script, int number)
    {
	this.script = script;
	// Set before showText because setText reads number while wrapping.
	this.number = number;
	this.portraitId = script[0];
	this.showText(strings[script[1]]);
    }

    /**
     * Each call does one of these in order: show the next line, finish revealing the current one,
     * start the next script entry, or close the box by clearing lines, which stops paint drawing
     * it.
     */
    void advance()
    {
	if (this.lineIndex < this.lines.length - 1) {
	    this.charIndex = 0;
	    ++this.lineIndex;
	} else if (this.charIndex < this.lines[this.lineIndex].length() - 1) {
	    this.charIndex = this.lines[this.lineIndex].length() - 1;
	} else if (this.script != null && ++this.scriptIndex < this.script.length / 2) {
	    this.portraitId = this.script[2 * this.scriptIndex];
	    this.setText(strings[this.script[2 * this.scriptIndex + 1]]);
	} else
	    this.lines = null;
    }

    /**
     * Reveals one more character per call and moves on to the next line at a line's end; it stops
     * on the last character of the last line so advance can take over.
     */
    void advanceChar()
    {
	if (this.charIndex < this.lines[this.lineIndex].length() - 1) {
	    ++this.charIndex;
	} else if (this.lineIndex < this.lines.length - 1) {
	    this.charIndex = 0;
	    ++this.lineIndex;
	}
    }

    void drawTextBox(Graphics graphics)
    {
       int textX = 3;
       int textY = 46;
       graphics.setFont(smallFont);
       this.drawPanel(graphics, 0, 40, 128, 32);
       // The portrait is centred in its reserved width and the text starts three pixels beyond it.
       if (this.portraitId > 0) {
	   GameScreen.drawSprite(graphics, GameCanvas.images[2],
				 portraitTable,
				 this.portraitId - 1,
				 textX + this.portraitWidth / 2 + 1, 56);
	   textX += this.portraitWidth + 3;
       }
       graphics.setColor(12437219);
       // The previous line stays above the current one, which is drawn 12 px lower.
       if (this.lineIndex > 0) {
           graphics.drawString(this.lines[this.lineIndex - 1], textX, textY, 4 | 0x10);
           textY += 12;
       }
       // charIndex is inclusive, so charIndex 0 already shows one character.
       graphics.drawString(this.lines[this.lineIndex].substring(0, this.charIndex + 1), textX, textY, 4 | 0x10);
    }

    void drawMissBar(Graphics graphics)
    {
	graphics.drawRect(120, 66, 6, 44);
	graphics.setColor(0xff0000);
	// Fills segments from misses to the seventh, each 6 px tall. The frame is drawn in the
	// caller's colour.
	int n = this.misses;
	// E.g. misses 3 fills four segments, from y 86 to y 104.
	while (n < 7) {
	    graphics.fillRect(122, 68 + n * 6, 3, 6 - 1);
	    ++n;
	}
    }
    
    static final short[] sinTable = new short[]{
	0,4,8,13,17,22,26,31,35,39,44,48,53,57,61,65,70,74,78,83,87,91,95,99,103,107,111,115,119,123,127,131,
	135,138,142,146,149,153,156,160,163,167,170,173,177,180,183,186,189,192,195,198,200,203,206,208,211,
	213,216,218,220,223,225,227,229,231,232,234,236,238,239,241,242,243,245,246,247,248,249,250,251,251,
	252,253,253,254,254,254,254,254,255
    };
    
    short[] script;
    int scriptIndex;
    int state;
    String[] lines;
    int lineIndex;
    int charIndex;
    int number;
    int portraitId;
    int portraitWidth;
    /**
     * Read by drawMissBar; a value of 7 or more draws an empty bar.
     */
    int misses;
    
    static byte[] hintCounts = new byte[8];
    static long randomSeed;
}
