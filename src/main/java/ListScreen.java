/*
 * Scrolling text screen built by the factories below for the splash, help, about, credits and
 * level pages. The constructor wraps the text to fit, and update, paint and the key handlers
 * scroll it between 0 and maxScroll pixels. With a title it draws a prebuilt title bar, a bordered
 * text box and scroll arrows; without one the text fills the 128x112 area. Leaving sets nextScreen
 * and exitRequested, which GameCanvas.run picks up.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ListScreen
extends GameScreen
{
    Font font;
    Image background;
    /**
     * Counts updates toward a timed exit; scrolling resets it when the text can scroll.
     */
    int idleTicks;
    int scrollOffset;
    String title;
    String[] lines2;
    int maxScroll;
    int textAnchor;
    /**
     * -1, 0 or 1 while a scroll key is held, so update keeps scrolling until keyReleased.
     */
    int scrollDir;
    boolean autoScroll;
    boolean timedExit;
    /**
     * Visible text height: 85 with a title, 110 without.
     */
    int viewHeight;
    boolean centered;
    int bgColor;
    int textColor;
    
    /**
     * title is stored before setText because the wrap width and view height depend on it; the
     * background image is built only for titled screens.
     */
    ListScreen(final String title, final String s, final boolean b, final boolean centered, final boolean autoScroll, final boolean timedExit, final String s2, final String s3, final int bgColor, final int textColor) {
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.autoScroll = autoScroll;
        this.timedExit = timedExit;
        this.setLabels(s2, s3);
        this.title = title;
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.setText(s, b, centered);
        this.frameDelay = 100L;
        if (title != null) {
            this.buildBackground();
        }
    }
    
    /**
     * Draws 64 pairs of vertical lines from both edges toward the middle, each colour value 257
     * less than the last, so the bar shades the same on both sides; i 0 uses 28055 and i 63 uses
     * 28055-16191 = 11864.
     */
    void drawTitleBar(final Graphics graphics) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        for (int i = 0; i < 64; ++i) {
            graphics.setColor(28055 - 257 * i);
            graphics.drawLine(i, 0, i, 19);
            graphics.drawLine(127 - i, 0, 127 - i, 19);
        }
        GameScreen.drawShadowText(graphics, this.title, 64, 1, Graphics.HCENTER | Graphics.TOP, 15900517, 0);
        graphics.setColor(0);
        graphics.drawRect(1, 1, 126, 17);
        graphics.setColor(15900517);
        graphics.drawRect(0, 0, 126, 17);
    }
    
    /**
     * Drawn once into a 128x19 image so paint copies it instead of drawing 128 lines each frame.
     */
    void buildBackground() {
        this.background = Image.createImage(128, 19);
        this.drawTitleBar(this.background.getGraphics());
    }
    
    void update() {
        if (this.timedExit) {
            // Leaves after 21 updates without scrolling.
            if (++this.idleTicks > 20) {
                this.proceed();
            }
        }
        else if (this.title.compareTo(GameScreen.strings[14]) == 0) {
            if (GameScreen.canvas.chosenLevel == -1) {
                GameScreen.canvas.saveSettings();
                this.nextScreen = GameScreen.canvas.createScreen(MenuScreen.getGameMenu(), -1);
            }
            else {
                this.nextScreen = GameScreen.canvas.createScreen(MenuScreen.levelPlayMenu, GameScreen.canvas.chosenLevel);
            }
            this.exitRequested = true;
            return;
        }
        // A held key scrolls 10 pixels per update; otherwise autoScroll moves 1 pixel per update
        // and stops at maxScroll.
        if (this.scrollDir != 0) {
            this.scrollBy(this.scrollDir * 10);
        }
        else if (this.autoScroll && ++this.scrollOffset > this.maxScroll) {
            this.scrollOffset = this.maxScroll;
        }
    }
    
    protected void paint(final Graphics graphics) {
        if (this.title != null) {
            graphics.drawImage(this.background, 0, 0, Graphics.LEFT | Graphics.TOP);
            graphics.setColor(this.bgColor);
            graphics.fillRect(0, 19, 128, 93);
            graphics.setColor(0);
            graphics.drawRect(1, 23, 126, 88);
            graphics.setColor(15900517);
            graphics.drawRect(0, 22, 126, 88);
            // The up arrow shows only once scrolled and the down arrow only while more text
            // remains; each is drawn twice, one pixel apart.
            if (this.scrollOffset > 0) {
                graphics.setColor(0);
                drawTriangleH(graphics, 118, 7, 5, -1);
                graphics.setColor(15900517);
                drawTriangleH(graphics, 117, 6, 5, -1);
            }
            if (this.scrollOffset < this.maxScroll) {
                graphics.setColor(0);
                drawTriangleH(graphics, 118, 11, 5, 1);
                graphics.setColor(15900517);
                drawTriangleH(graphics, 117, 10, 5, 1);
            }
            if (this.lines2 != null) {
                graphics.setColor(this.textColor);
                graphics.setFont(this.font);
                // Clips to the text box so lines scrolled past its edges are cut off.
                graphics.setClip(3, 24, 122, this.viewHeight);
                GameScreen.drawLines(graphics, this.lines2, 65, 24, -this.scrollOffset, 12, this.viewHeight, this.textAnchor, this.centered);
            }
        }
        else {
            graphics.setColor(this.bgColor);
            graphics.fillRect(0, 0, 128, 112);
            graphics.setColor(this.textColor);
            graphics.setFont(this.font);
            GameScreen.drawLines(graphics, this.lines2, 65, 1, -this.scrollOffset, 12, this.viewHeight, this.textAnchor, this.centered);
        }
        super.paint(graphics);
    }
    
    protected void keyPressed(final int n) {
        // A scroll key moves 10 pixels at once and also sets scrollDir for repeated scrolling in
        // update.
        final int translateKey = super.translateKey(n);
        if (translateKey == 1442835971) {
            this.scrollBy(-10);
            this.scrollDir = -1;
            return;
        }
        if (translateKey == 1442835972) {
            this.scrollBy(10);
            this.scrollDir = 1;
            return;
        }
        // Key -7 goes back to prevScreen when one is set; a timed-exit screen without one quits
        // the MIDlet.
        if (translateKey == -7) {
            if (this.prevScreen != null) {
                this.nextScreen = this.prevScreen;
                this.prevScreen = null;
                this.exitRequested = true;
                return;
            }
            if (this.timedExit) {
                Banjo_Kazooie.exit();
            }
            return;
        }
        else if ((translateKey != -6 || this.timedExit) && translateKey != 1442835973) {
            return;
        }
        this.proceed();
    }
    
    /**
     * A preset nextScreen wins; otherwise the background value picks a logo screen or a
     * LoadingScreen, and any other value leaves the screen open.
     */
    void proceed() {
        if (this.nextScreen != null) {
            this.prevScreen = null;
            this.exitRequested = true;
        }
        else if (this.bgColor == 16777215) {
            this.nextScreen = LogoScreen.createLogo();
            this.exitRequested = true;
        }
        else if (this.bgColor == 0) {
            this.nextScreen = new LoadingScreen();
            this.exitRequested = true;
        }
    }
    
    protected void keyReleased(final int n) {
        this.scrollDir = 0;
    }
    
    void onPause() {
        this.scrollDir = 0;
    }
    
    /**
     * Clamps to 0..maxScroll; with maxScroll 37 and offset 30, scrolling by 10 gives 37.
     */
    void scrollBy(final int n) {
        this.scrollOffset += n;
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }
        if (this.scrollOffset > this.maxScroll) {
            this.scrollOffset = this.maxScroll;
        }
        if (this.timedExit && this.maxScroll > 0) {
            this.idleTicks = 0;
        }
    }
    
    /**
     * maxScroll leaves 2 pixels past the last 12-pixel line: 10 lines under a title give 120-85+2
     * = 37, while 5 lines without a title give a negative value, clamped to 0. A null array
     * changes nothing.
     */
    void setLines(final String[] lines2) {
        if (lines2 != null) {
            this.scrollOffset = 0;
            this.lines2 = lines2;
            this.viewHeight = ((this.title == null) ? 110 : 85);
            this.maxScroll = this.lines2.length * 12 - this.viewHeight + 2;
            if (this.maxScroll < 0) {
                this.maxScroll = 0;
            }
        }
    }
    
    void setText(final String s, final boolean b, final boolean b2) {
        if (s != null) {
            // Wraps to 122 pixels inside the title box's border, or 126 when there is no title.
            this.setLines(GameScreen.wrapText(s, this.font, (this.title == null) ? 126 : 122));
            // true centres each line, false aligns it left.
            this.textAnchor = (b ? Graphics.HCENTER | Graphics.TOP : Graphics.LEFT | Graphics.TOP);
            this.centered = b2;
        }
    }
    
    /**
     * Background 28055 matches neither proceed case, so only key -7 leaves, back to prevScreen.
     */
    static ListScreen createHelp(final GameScreen prevScreen) {
        final ListScreen list = new ListScreen(GameScreen.strings[41], GameScreen.strings[42], true, false, false, false, null, GameScreen.strings[1], 28055, 12437219);
        list.prevScreen = prevScreen;
        return list;
    }
    
    static ListScreen createAbout(final GameScreen prevScreen) {
        final ListScreen list = new ListScreen(GameScreen.strings[43], "\n" + GameScreen.strings[44] + Banjo_Kazooie.midlet.getAppProperty("MIDlet-Version") + GameScreen.strings[45], true, false, false, false, null, GameScreen.strings[1], 28055, 12437219);
        list.prevScreen = prevScreen;
        return list;
    }
    
    static ListScreen createCredits(final GameScreen prevScreen) {
        // autoScroll is on and three leading blank lines push the text down before it starts to
        // scroll.
        final ListScreen list = new ListScreen(GameScreen.strings[46], "\n\n\n" + GameScreen.strings[47], true, false, true, false, null, GameScreen.strings[1], 28055, 12437219);
        list.prevScreen = prevScreen;
        return list;
    }
    
    static ListScreen createLevelSelect() {
        final String title = GameScreen.strings[14];
        final int[] optionIdsSlots = MenuScreen.optionIdsSlots;
        int n;
        // A chosenLevel of -1 means the campaign, so the current level's entry is shown. Otherwise the
        // chosen slot's entry is shown.
        if (GameScreen.canvas.chosenLevel == -1) {
            n = GameScreen.canvas.levelIndex;
        }
        else {
            n = GameScreen.canvas.chosenLevel;
        }
        // optionIdsSlots maps a level number to the index of its text in strings.
        return new ListScreen(title, GameScreen.strings[optionIdsSlots[n]], true, true, false, false, null, null, 28055, 12437219);
    }
    
    static ListScreen createSplash() {
        // A timed splash whose background value 16777215 makes proceed open the logo screen.
        return new ListScreen(null, GameScreen.strings[120], true, true, false, true, null, GameScreen.strings[3], 16777215, 0);
    }
    
    static ListScreen createBlackSplash() {
        // Background value 0 makes proceed open a LoadingScreen.
        return new ListScreen(null, GameScreen.strings[121], true, true, false, true, null, GameScreen.strings[3], 0, 16777215);
    }
}
