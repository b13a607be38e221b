/*
 * Abstract base for the game's full-screen canvases. It provides a blocking frame loop, pound-key
 * music toggling with a one-second flash, mapping of raw keys to ACTION_ codes, soft-key
 * management and a dialog-text system. The text path runs from startScript or showText to setText,
 * which wraps a string into lines. advance and revealNext then step through those lines under
 * lock, and paint draws them through drawText while lines is non-null. Static fields such as
 * display, engine, strings, the flash state and the random seed are shared by every screen.
 * Subclasses override update, paint (calling super last) and keyPressed, which goes through
 * processKey.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class BaseCanvas extends Canvas implements CommandListener {

    /**
     * Used both to measure text in setText and to draw it in drawText, so wrapping and drawing
     * always agree.
     */
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static String[] strings;
    /**
     * Shared by all screens; engine and display are dereferenced in runLoop and handleKey, so they
     * must be assigned before either runs.
     */
    static GameMain engine;
    static Display display;
    Command okCommand;
    Command backCommand;
    /**
     * Subclasses set nextScreen before setting done, as SplashScreen.advanceScreen does, so the
     * caller of runLoop can tell which screen to show next.
     */
    BaseCanvas nextScreen;
    BaseCanvas prevScreen;
    /**
     * Ends runLoop, and also suppresses refresh and soft-key commands once set.
     */
    boolean done;
    /**
     * Target frame period in milliseconds used by runLoop.
     */
    long frameDelay = 100;
    /**
     * Static so a flash started on one screen keeps showing on the next until drawFlash clears it
     * one second after flashStart.
     */
    static boolean showingFlash;
    static long flashStart;
    static long seed;
    int lastKey;

    BaseCanvas() {
        // Registering itself means soft-key presses come back through commandAction and are turned
        // into keyPressed calls.
        setCommandListener(this);
    }

    /**
     * Blocks the calling thread until done is set or music loading fails. A frame that took 30 ms
     * with frameDelay 100 sleeps 70 ms; one that took 95 ms skips the sleep because 95 + 10 is not
     * below 100.
     */
    void runLoop() {//constantly updates and refreshes the screen
        // Keeps the options menu's first choice in step with the music state: 0 when on, 1 when
        // off.
        if(this == MenuScreen.optionsMenu)MenuScreen.optionsMenu.subIndices[0] = (engine.musicOn) ? 0 : 1;
        if(display.getCurrent() != this)display.setCurrent(this);
        done = false;
        while((!done)&&(!GameMain.musicLoadFailed)) {
            Banjo_Kazooie.pauseIfNeed();
            long startTime = System.currentTimeMillis();
            refresh();
            // done or the failure flag can change while the frame is painted, so update is skipped
            // as soon as either is set.
            if((GameMain.musicLoadFailed)||(done))break;
            update();
            long endTime = System.currentTimeMillis();
            if(endTime - startTime + 10 < frameDelay)sleep(startTime + frameDelay - endTime);
        }
    }

    /**
     * serviceRepaints waits for paint to finish, so update in runLoop always runs after the frame
     * has been drawn.
     */
    void refresh() {
        if((!GameMain.musicLoadFailed)&&(!done)) {
            repaint();
            serviceRepaints();
        }
    }

    void update() {//update the screen
    }

    /**
     * Draws only the overlays; subclasses draw their own content first and call this last so the
     * dialog box and flash sit on top.
     */
    protected void paint(Graphics g) {
        if(lines != null)drawText(g);//if text is currently displayed, draw it
        if(showingFlash)drawFlash(g);//show music state flash if necessary
    }

    /**
     * Returns false when the key was used here (pound toggles music), true when the caller should
     * go on to map it. Pound is ignored while a flash is showing, so presses within a second of
     * each other toggle only once.
     */
    boolean handleKey(int keyCode) {
        lastKey = keyCode;
        if((!showingFlash)&&(keyCode == KEY_POUND)) {//music button
            engine.musicOn = !engine.musicOn;
            GameMain.setMusicPaused(!engine.musicOn);
            if(this == MenuScreen.optionsMenu)MenuScreen.optionsMenu.subIndices[0] = (engine.musicOn) ? 0 : 1;
            flashStart = System.currentTimeMillis();
            showingFlash = true;
            // Paints the flash at once instead of waiting for the next frame.
            refresh();
            return false;//don't process
        }
        return true;
    }

    void onShow() {
    }

    void onHide() {
    }

    /**
     * The soft-key codes are passed through unchanged because they are not real key codes.
     * getGameAction can throw for invalid codes, which leaves action at 0. Number keys 2, 4, 6, 8
     * and 5 work alongside the matching game actions, and any other key maps to 0.
     */
    int mapKey(int keyCode) {
        if((keyCode == EX_KEY_OK)||(keyCode == EX_KEY_BACK))return keyCode;
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch(Exception e) {}
        if((keyCode == KEY_NUM4)||(action == Canvas.LEFT))return ACTION_LEFT;
        if((keyCode == KEY_NUM6)||(action == Canvas.RIGHT))return ACTION_RIGHT;
        if((keyCode == KEY_NUM2)||(action == Canvas.UP))return ACTION_UP;
        if((keyCode == KEY_NUM8)||(action == Canvas.DOWN))return ACTION_DOWN;
        if((action == Canvas.FIRE)||(keyCode == KEY_NUM5))return ACTION_FIRE;
        return 0;
    }

    protected int processKey(int keyCode)//handle music and menu keys
    {
        // Returns 0 both for a consumed pound key and for an unmapped key, so callers can ignore
        // 0.
        if(handleKey(keyCode))return mapKey(keyCode);
        return 0;
    }

    public void commandAction(Command c, Displayable d) {//handle OK and back virtual keys
        if(!GameMain.musicLoadFailed) {
            // A label of a single space is the blank placeholder from setSoftLabels, so a blank
            // soft key does nothing.
            if((!done)&&(c == okCommand)&&(!okCommand.getLabel().equals(" ")))
                keyPressed(EX_KEY_OK);
            if((!done)&&(c == backCommand)&&(!backCommand.getLabel().equals(" ")))
                keyPressed(EX_KEY_BACK);
        }
    }

    /**
     * Each command is replaced only when its label changes or becomes null, so an unchanged label
     * keeps the same Command. A null label installs a blank placeholder, so both commands are
     * non-null afterwards; setSoftLabels(null, x) gives a blank OK and a labelled back.
     */
    public void setSoftLabels(String ok, String bk) {//change the virtual keys
        if((backCommand != null)&&((bk == null)||(!backCommand.getLabel().equals(bk)))) {
            removeCommand(backCommand);
            backCommand = null;
        }
        if((okCommand != null)&&((ok == null)||(!okCommand.getLabel().equals(ok)))) {
            removeCommand(okCommand);
            okCommand = null;
        }
        if(okCommand == null) {
            if(ok != null) {
                okCommand = new Command(ok, Command.OK, 1);
                addCommand(okCommand);
            } else {
                okCommand = new Command(" ", Command.OK, 1);
                addCommand(okCommand);
            }
        }
        if(backCommand == null) {
            if(bk != null) {
                backCommand = new Command(bk, Command.BACK, 1);
                addCommand(backCommand);
            } else {
                backCommand = new Command(" ", Command.BACK, 1);
                addCommand(backCommand);
            }
        }
    }

    /**
     * Replaces the clip with the frame rectangle and leaves it set, so later drawing such as the
     * button text stays inside the frame. The fill is inset 2 pixels, with a dark outline at +1
     * and a light one at the origin.
     */
    void drawFrame(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
        g.setColor(0x6D97);
        g.fillRect(x + 2, y + 2, width - 4, height - 4);
        g.setColor(0);
        g.drawRect(x + 1, y + 1, width - 1 - 1, height - 1 - 1);
        g.setColor(0xF29F65);
        g.drawRect(x, y, width - 1 - 1, height - 1 - 1);
    }

    void drawButton(Graphics g, int index, int x, int y, int width, int height) {
        drawFrame(g, x, y, width, height);
        g.setFont(MenuScreen.menuFont);
        g.setColor(0);
        // The dark copy is drawn one pixel down-right first as a shadow. Vertical centring uses
        // (height - font height) / 2; for example, height 42 with a 16-pixel font puts the text
        // top at y + 13.
        g.drawString(strings[index],x + width / 2 + 1, y + (height - MenuScreen.menuFont.getHeight()) / 2 + 1 + 0, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xF29F65);
        g.drawString(strings[index],x + width / 2, y + (height - MenuScreen.menuFont.getHeight()) / 2 + 0, Graphics.HCENTER | Graphics.TOP);
    }

    void drawFlash(Graphics g) {
        // The flag is cleared only on the first paint after the second has passed, so the box
        // stays on screen until something repaints.
        if(System.currentTimeMillis() - flashStart < 1000)
            drawButton(g, (engine.musicOn)?STR_MUSIC_ON:STR_MUSIC_OFF, 45, 112, 150, 42);
        else
            showingFlash = false;
    }

    void drawTitle(Graphics g) {
        drawButton(g, STR_BANJO_KAZOOIE, 35, 109, 170, 48);
    }

    void restartMusic() {
    }

    /**
     * An interruption just ends the sleep early.
     */
    static void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch(InterruptedException ie) {}
    }

    /**
     * Draws the width by height region of image starting at (srcX, srcY) at (x, y) by
     * clipping and shifting the whole image. The clip is intersected rather than replaced, and
     * restored afterwards.
     */
    static void drawImageClipped(Graphics g, Image image, int x, int y, int width, int height, int srcX, int srcY) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, width, height);
        // Shifting by srcX and srcY puts source pixel (srcX, srcY) at (x, y), and the clip cuts
        // away the rest of the image.
        g.drawImage(image, x - srcX, y - srcY, Graphics.LEFT | Graphics.TOP);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * data holds 6 shorts per sprite: source x, source y, width, height, then the offsets
     * subtracted from x and y so that point of the sprite lands on (x, y). For example, index 1
     * reads entries 6 to 11.
     */
    static void drawSprite(Graphics g, Image image, short[] data, int index, int x, int y) {
        index *= 6;
        drawImageClipped(g, image, x - data[index + 4], y - data[index + 5], data[index + 2], data[index + 3], data[index + 0], data[index + 1]);
    }

    /**
     * Flips the image horizontally one column at a time: screen column x + i shows source column
     * width - i. With width 10 and i 3, the image is drawn at x - 4, so x + 3 shows source column
     * 7. Each column uses the full height of the existing clip, which is restored at the end.
     */
    static void drawMirrored(Graphics g, Image image, int x, int y) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int width = image.getWidth();
        for(int i = width - 1; i > 0; i--) {
            g.setClip(x + i, clipY, 1, clipHeight);
            g.drawImage(image, x + i + i - width, y, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Greedy word wrap by pixel width. Null text gives null, and empty text gives an empty array.
     * Spaces are accepted even past the width. renderPos marks the end of the last word (the first
     * space after a non-space), so trailing spaces are dropped, and next marks the start after
     * that space. For example, "hello world" with room for "hello wor" breaks on 'l': the line is
     * "hello" and the next one starts at 'w'.
     */
    static String[] wrapText(String text, Font font, int width) {
        if(text == null)return null;
        Vector vector = new Vector();
        int next;
        for(int start = 0; start < text.length(); start = next) {
            int length = 0;
            next = 0;
            int pos = start;
            int renderPos = 0;
            int lastNonSpace = start - 1;
            while(pos < text.length()) {
                char chr = text.charAt(pos);
                length += font.charWidth(chr);
                if(chr == '\n') {
                    // A newline ends the line, and the newline itself is never included in it.
                    if(lastNonSpace == pos - 1)renderPos = pos;
                    next = pos + 1;
                    break;
                }
                if((length <= width)||(chr == ' ')) {
                    if(chr != ' ') {
                        lastNonSpace = pos;
                    } else {
                        if(lastNonSpace == pos - 1)renderPos = pos;
                        next = pos + 1;
                    }
                    pos++;
                    continue;
                }
                //line is full: cut at the last word end, or here if none
                if(renderPos == 0)renderPos = pos;
                if(next == 0)next = pos;
                break;
            }
            // Reaching the end of the text takes all of the rest as the last line.
            if(pos == text.length()) {
                next = pos;
                renderPos = pos;
            }
            vector.addElement(text.substring(start, renderPos));
        }
        String[] lines = new String[vector.size()];
        for(int i = 0; i < vector.size(); i++)lines[i] = (String)vector.elementAt(i);
        return lines;
    }

    static void drawLines(Graphics g, String[] lines, int x, int y, int scrollOffset, int rowHeight, int clipHeight, int anchor, boolean centered)
    {
        // Draws only the rows that can be seen. With offset -45 and rowHeight 15, drawing starts
        // at row 3, and clipHeight 60 gives (60 + 45) / 15 + 1 = 8 as the end, capped at the
        // number of lines.
        int scrollRow = (scrollOffset >= 0) ? 0 : (-scrollOffset / rowHeight);
        int lastRow = (((clipHeight - scrollOffset) / rowHeight + 1 >= lines.length) ? lines.length : ((clipHeight - scrollOffset) / rowHeight + 1));
        // Centring applies only when every line fits; 3 rows of 15 in 60 pixels move y down by 7.
        if((centered)&&(clipHeight >= lines.length * rowHeight))y += (clipHeight - (lines.length * rowHeight)) / 2;
        for(int i = scrollRow; i < lastRow; i++)
            g.drawString(lines[i], x, y + scrollOffset + i * rowHeight, anchor);
    }

    static void drawShadowText(Graphics g, String text, int x, int y, int anchor, int colorMain, int colorShadow) {
        // The shadow is drawn first so the main colour overlaps it.
        g.setColor(colorShadow);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(colorMain);
        g.drawString(text, x, y, anchor);
    }

    /**
     * A linear congruential step that also adds the current time on every call, so the sequence
     * cannot be repeated. Bits from 16 up are masked non-negative before the modulo, giving 0 to
     * range - 1; a range of 0 throws ArithmeticException.
     */
    static int nextRandom(int range) {
        seed += System.currentTimeMillis();
        seed = seed * 214013 + 2531011;
        return (int)(((seed >> 16) & 0x7FFFFFFFL) % range);
    }

    static int min(int a, int b) {
        return (b < a) ? b : a;
    }

    static int max(int a, int b) {
        return (b > a) ? b : a;
    }

    static int sin(int angle) {
        // The angle indexes the table directly, so it must lie within -90 to 90; negative angles
        // use odd symmetry.
        if(angle < 0)return -sineTable[-angle];
        return sineTable[angle];
    }

    static int cos(int angle) {
        // Valid for -180 to 180. For example, cos(30) is -sin(-60), which is sineTable[60], and
        // cos(-30) is sin(60).
        if(angle < 0)return sin(90 + angle);
        return -sin(angle - 90);
    }

    /**
     * Draws width / 2 + 1 lines, each one pixel shorter at both ends and moved by slope. Width 4
     * gives spans x..x+4, x+1..x+3 and x+2..x+2.
     */
    static void drawHatchH(Graphics g, int x, int y, int width, int slope) {
        int offset = 0;
        int lines = width / 2 + 1;
        for(int i = 0; i < lines; i++) {
            g.drawLine(x + i, y + offset, x + width - i, y + offset);
            offset += slope;
        }
    }

    /**
     * The vertical counterpart of drawHatchH: lines shrink from both ends of the height and move
     * along x by slope.
     */
    static void drawHatchV(Graphics g, int x, int y, int height, int slope) {
        int offset = 0;
        int lines = height / 2 + 1;
        for(int i = 0; i < lines; i++) {
            g.drawLine(x + offset, y + i, x + offset, y + height - i);
            offset += slope;
        }
    }

    /**
     * Guards lines, lineIndex and charIndex, so drawText never sees them half-changed by advance,
     * revealNext or clearText.
     */
    static Object lock = new Object();
    static byte[] hintCounts = new byte[10];
    final static short[] sineTable = {
        0, 4, 8, 13, 17, 22, 26, 31,
        35, 39, 44, 48, 53, 57, 61, 65,
        70, 74, 78, 83, 87, 91, 95, 99,
        103, 107, 111, 115, 119, 123, 127, 131,
        135, 138, 142, 146, 149, 153, 156, 160,
        163, 167, 170, 173, 177, 180, 183, 186,
        189, 192, 195, 198, 200, 203, 206, 208,
        211, 213, 216, 218, 220, 223, 225, 227,
        229, 231, 232, 234, 236, 238, 239, 241,
        242, 243, 245, 246, 247, 248, 249, 250,
        251, 251, 252, 253, 253, 254, 254, 254,
        254, 254, 255
    };
//start text
    short[] script;
    int scriptIndex;
    /**
     * 0 (STYLE_INDENT) means no picture beside the text; n > 0 draws glyphRects record n - 1 and
     * indents the text by its width.
     */
    int styleIndex;
    int indentWidth;
    String[] lines;
    int lineIndex;
    int charIndex;
    /**
     * When non-zero, it replaces the first "00" on each wrapped line.
     */
    int number;
    static final int EX_KEY_BACK = -2092612572;
    static final int EX_KEY_OK = -2092612573;
    static final int ACTION_LEFT = 1442835969;
    static final int ACTION_RIGHT = 1442835970;
    static final int ACTION_UP = 1442835971;
    static final int ACTION_DOWN = 1442835972;
    static final int ACTION_FIRE = 1442835973;
    static final int STYLE_INDENT = 0;

    void setText(String text) {
        // Element 2 of a 6-short record is the sprite width. For example, style 1 reads
        // glyphRects[2], which is 0x10, giving a wrap width of 234 - 16 - 3 = 215.
        short indent = (styleIndex == STYLE_INDENT) ? 0 : glyphRects[(styleIndex - 1) * 6 + 2];
        lines = wrapText(text, font, 234 - indent - 3);
        indentWidth = indent;
        charIndex = 0;
        lineIndex = 0;
        if(number != 0) {
            String val = Integer.toString(number);
            for(int i = 0; i < lines.length; i++) {
                int index = lines[i].indexOf("00");
                // Substitution runs after wrapping, once per line; for example, number 25 turns
                // "Get 00" into "Get 25".
                if(index != -1)lines[i] = lines[i].substring(0, index) + val + lines[i].substring(index + 2);
            }
        }
    }

    void showText(String text) {
        // Null text leaves any current dialog unchanged. Otherwise the soft keys become OK and
        // skip.
        if(text != null) {
            scriptIndex = 0;
            setText(text);
            setSoftLabels(strings[STR_OK], strings[STR_SKIP]);
        }
    }

    /**
     * script[0] and script[1] are the first pair. For example, {1, 64, 1, 65} opens strings[64]
     * with style 1, and advance later moves on to strings[65].
     */
    void startScript(short[] script, int number) {
        this.script = script;
        this.number = number;
        styleIndex = script[0];
        showText(strings[script[1]]);
    }

    void clearText() {
        synchronized(lock) {
            lines = null;
        }
    }

    /**
     * Each call takes one step. If more lines are left, it goes to the start of the next one; if
     * the last line is only partly shown, it reveals all of it; otherwise it loads the next script
     * pair, or hides the dialog once scriptIndex reaches script.length / 2.
     */
    void advance() {
        synchronized(lock) {
            if(lines != null) {
                if(lineIndex < lines.length - 1) {
                    charIndex = 0;
                    lineIndex++;
                } else {
                    if(charIndex < lines[lineIndex].length() - 1) {
                        charIndex = lines[lineIndex].length() - 1;
                    } else {
                        if((script != null)&&(++scriptIndex < script.length / 2)) {
                            styleIndex = script[scriptIndex * 2];
                            setText(strings[script[scriptIndex * 2 + 1]]);
                        } else {
                            lines = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Typewriter step: reveals one more character, then moves to the next line when the current
     * one is done. It stops at the last character of the last line and never moves on to the next
     * script pair.
     */
    void revealNext() {
        synchronized(lock) {
            if(lines != null) {
                if(charIndex < lines[lineIndex].length() - 1) {
                    charIndex++;
                } else {
                    if(lineIndex < lines.length - 1) {
                        charIndex = 0;
                        lineIndex++;
                    }
                }
            }
        }
    }

    /**
     * Shows at most two lines in the box: the previous line in full at y 114 and the current line
     * up to charIndex at y 133. The style picture is drawn centred in the indent column.
     */
    void drawText(Graphics g) {
        synchronized(lock) {
            if(lines != null) {
                int x = 3;
                int y = 114;
                g.setFont(font);
                drawFrame(g, 0, 108, 240, 50);
                if(styleIndex > 0) {
                    drawSprite(g, GameMain.images[IMG_CHARS], glyphRects, styleIndex - 1, 3 + indentWidth / 2 + 1, 133);
                    x += indentWidth + 3;
                }
                g.setColor(0xBDC6E3);
                if(lineIndex > 0) {
                    g.drawString(lines[lineIndex - 1], x, y, Graphics.LEFT | Graphics.TOP);
                    y += 19;
                }
                g.drawString(lines[lineIndex].substring(0, charIndex + 1), x, y, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

// end text

// start scrollbar
    int misses;
    int counter;

    /**
     * Seven segments 6 pixels apart, filled from misses on, so misses 0 fills all of them
     * and 7 fills none.
     */
    void drawMissBar(Graphics g) {
        g.drawRect(232, 220, 6, 44);
        g.setColor(0xFF0000);
        for(int i = misses; i < 7; i++)g.fillRect(234, 222 + i * 6, 3, 5);
    }

// end scrollbar

    static final int STR_OK = 0;
    static final int STR_SKIP = 5;
    static final int STR_MUSIC_ON = 10;
    static final int STR_MUSIC_OFF = 11;

    /**
     * Sprite records in the 6-short layout that drawSprite reads.
     */
    static final short[] spriteRects = {
        0x43, 0x24D, 0x18, 0x1A, 0xD, 0xE,
        0x5B, 0x24D, 0x18, 0x1A, 0xD, 0xE,
        0xCC, 0x25F, 0x18, 0x1A, 0xD, 0xE,
        0xE4, 0x25E, 0x18, 0x1A, 0xD, 0xE,
        0xA2, 0x25C, 0x18, 0x1A, 0xD, 0xE,
        0xBA, 0x25F, 0x12, 0x1A, 0x9, 0xE,
        0x81, 0x25A, 0x17, 0x19, 0xC, 0xD,
        0x0, 0x268, 0x19, 0x15, 0xD, 0xB};

    /**
     * Eight records, so styleIndex may be 1 to 8; setText reads their widths and drawText draws
     * them.
     */
    static final short[] glyphRects = {
        0x20, 0x2D, 0x10, 0x1C, 0x9, 0x10,
        0x30, 0x3F, 0x1B, 0x17, 0xC, 0xC,
        0x15, 0x49, 0x19, 0x14, 0xC, 0xB,
        0x31, 0x0, 0x1B, 0x20, 0xF, 0xF,
        0x31, 0x20, 0x19, 0x1F, 0xD, 0x10,
        0x0, 0x2D, 0x20, 0x15, 0x12, 0xC,
        0x0, 0x0, 0x31, 0x2D, 0x19, 0x17,
        0x0, 0x42, 0x15, 0x17, 0x9, 0xB};

    static final short[] rects = {
        0xD6, 0x210, 0x26, 0x2B, 0x14, 0x16,
        0x2F, 0x267, 0x17, 0x16, 0xC, 0xC};

    static final int IMG_CHARS = 2;

    static final int STR_BANJO_KAZOOIE = 18;
    /**
     * Rows of (styleIndex, string id) pairs in the form startScript expects; the fail and win
     * tables use the same layout with ten rows each.
     */
    static final short[][] startScripts = {
        {5, 59, 3, 60, 5, 61},
        {1, 64, 1, 65, 1, 66, 1, 67},
        {2, 70, 3, 71, 2, 72},
        {4, 75, 3, 76, 4, 77},
        {8, 122, 3, 123, 8, 124},
        {6, 80, 6, 81},
        {6, 84, 6, 85, 6, 86},
        {5, 89, 5, 90},
        {4, 93, 4, 94},
        {7, 127, 3, 128, 7, 129}
    };
    static final short[][] failScripts = {
        {5, 62},
        {3, 68},
        {2, 73},
        {3, 78},
        {8, 125},
        {6, 82},
        {6, 87},
        {5, 91},
        {4, 95},
        {7, 130}
    };
    static final short[][] winScripts = {
        {5, 63},
        {1, 69},
        {2, 74},
        {4, 79},
        {8, 126},
        {6, 83},
        {6, 88},
        {5, 92},
        {4, 96},
        {7, 131}
    };
    /**
     * Uses STYLE_INDENT, so these texts are shown without a picture.
     */
    static final short[][] textIds = {
        {STYLE_INDENT, 56},
        {STYLE_INDENT, 57, STYLE_INDENT, 58}
    };

    static final short[] sequence = {
        97, 98, 99, 100, 132, 101, 102, 103, 102, 133};
}
