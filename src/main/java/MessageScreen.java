/*
 * Shows a word-wrapped, scrollable message, either under a 23-pixel title strip or filling the
 * whole screen, and picks the screen that follows. The constructor wraps the body through setText
 * and setLines, which fix the scroll range. update then drives auto-close timing, held-key and
 * automatic scrolling, and the immediate hand-over of the level intro. Keys scroll, return to the
 * parent screen, exit, or call proceed, which chooses the next screen from the background colour.
 * The static factories set the colours and flags for each kind of message.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Screen that shows a message with scrolling, a title strip and soft keys.
class MessageScreen extends BaseScreen
{
    String title;
    Image titleImage;
    /**
     * scrollOffset runs from 0 to maxScroll in pixels. idleTicks counts update calls on
     * auto-closing screens. scrollStep is -1, 0 or 1 while a scroll key is held.
     */
    int textHeight, textAnchor, scrollOffset, maxScroll, idleTicks, scrollStep;
    String[] lines;
    boolean centered, autoScroll, autoClose;
    int background, textColor;
    Font font;

    MessageScreen(String title, String body, boolean hCentered, boolean centered,
        boolean autoScroll, boolean autoClose, String leftKey, String rightKey,
        int background, int textColor)
    {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.autoScroll = autoScroll;
        this.autoClose = autoClose;
        setSoftKeys(leftKey, rightKey);
        this.title = title;
        this.background = background;
        this.textColor = textColor;
        // Runs after title is assigned, because the wrap width and the text height depend on
        // whether there is a title.
        setText(body, hCentered, centered);
        // Ticks every 100 ms, so the 20-tick idle limit in update is about two seconds.
        frameDelay = 100;
        if (title != null) {
            createTitleImage();
        }
    }

    // Draw the gradient title strip with the centred title.
    void paintTitle(Graphics g)
    {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        for (int x = 0; x < 88; x++) {
            // Each column steps down by 257 from 28055 and is mirrored from both edges, so columns
            // 0 and 175 share 28055, and the halves meet at columns 87 and 88 with 5696.
            int color = 28055 - 257 * x;
            if (color < 257) {
                color = 257;
            }
            g.setColor(color);
            g.drawLine(x, 0, x, 23);
            g.drawLine(175 - x, 0, 175 - x, 23);
        }
        drawShadowText(g, title, 88, 2, Graphics.HCENTER |Graphics.TOP, 15900517, 0);
        g.setColor(0);
        g.drawRect(1, 1, 174, 21);
        g.setColor(15900517);
        g.drawRect(0, 0, 174, 21);
    }

    void createTitleImage()
    {
        // Rendered once into an off-screen 176 by 23 image, so paint only has to copy it.
        titleImage = Image.createImage(176, 23);
        paintTitle(titleImage.getGraphics());
    }

    void update()
    {
        if (autoClose) {
            // Once idleTicks passes 20, proceed runs on every tick until it sets a next screen.
            if (++idleTicks > 20) {
                proceed();
            }
        }
        else {
            // Every factory here that passes autoClose false also passes a title. A screen titled
            // texts[14], as createLevelIntro makes, is left on its first update. With no selected
            // index the settings are saved and the play menu follows; otherwise the level play
            // menu opens for the selected index.
            if (title.equals(texts[14])) {
                if (canvas.selectedIndex == -1) {
                    canvas.saveSettings();
                    nextScreen = canvas.createScreen(MenuScreen.getPlayMenu(), -1);
                }
                else {
                    nextScreen = canvas.createScreen(MenuScreen.levelPlayMenu, canvas.selectedIndex);
                }
                done = true;
                return;
            }
        }
        // A held scroll key moves the text 10 pixels per tick. Only when no key is held does
        // auto-scroll move it 1 pixel per tick, stopping at maxScroll.
        if (scrollStep != 0) {
            scrollBy(scrollStep * 10);
        }
        else {
            if (autoScroll) {
                ++scrollOffset;
                if (scrollOffset > maxScroll) {
                    scrollOffset = maxScroll;
                }
            }
        }
    }

    protected void paint(Graphics g)
    {
        if (title != null) {
            g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(background);
            g.fillRect(0, 23, 176, 165);
            g.setColor(0);
            g.drawRect(1, 27, 174, 160);
            g.setColor(15900517);
            g.drawRect(0, 26, 174, 160);
            // The arrows in the title strip show whether more text lies above or below the visible
            // part.
            if (scrollOffset > 0) {
                g.setColor(0);
                drawArrowV(g, 166, 9, 5, -1);
                g.setColor(15900517);
                drawArrowV(g, 165, 8, 5, -1);
            }
            if (scrollOffset < maxScroll) {
                g.setColor(0);
                drawArrowV(g, 166, 13, 5, 1);
                g.setColor(15900517);
                drawArrowV(g, 165, 12, 5, 1);
            }
            if (lines != null) {
                g.setColor(textColor);
                g.setFont(font);
                // The clip keeps the text inside the frame. Lines are 14 pixels apart and start at
                // y 28, shifted up by scrollOffset.
                g.setClip(3, 28, 170, textHeight);
                drawLines(g, lines, 89, 28, -scrollOffset, 14, textHeight, textAnchor, centered);
            }
        }
        else {
            g.setColor(background);
            g.fillRect(0, 0, 176, 188);
            g.setColor(textColor);
            g.setFont(font);
            drawLines(g, lines, 90, 1, -scrollOffset, 14, textHeight, textAnchor, centered);
        }
        super.paint(g);
    }

    protected void handleKey(int key)
    {
        key = super.translateKey(key);
        // Translated up and down codes scroll once at once, then keep scrolling in update until the
        // key is released.
        if (key == 1442835971) {
            scrollBy(-10);
            scrollStep = -1;
        }
        else if (key == 1442835972) {
            scrollBy(10);
            scrollStep = 1;
        }
        else if (key == -7) {
            // Going back clears parent, so this screen no longer refers to it. With no parent,
            // only auto-closing screens and a screen titled "Error" exit the application on this
            // key.
            if (parent != null) {
                nextScreen = parent;
                parent = null;
                done = true;
            }
            else if (autoClose || title.equals("Error")) {
                Banjo_Kazooie.exit();
            }
        }
        else if (key == -6 && !autoClose || key == 1442835973) {
            proceed();
        }
    }

    void proceed()
    {
        // The background colour picks the next screen: white goes to the logo, black to
        // loading. With any other colour and no nextScreen set, the screen stays.
        if (background == 16777215) {
            nextScreen = MenuScreens.createLogo();
        }
        else {
            if (background == 0) {
                nextScreen = new LoadingScreen();
            }
        }
        // Moving forward drops parent, whereas the back key returns to it.
        if (nextScreen != null) {
            parent = null;
            done = true;
        }
    }

    protected void onKeyReleased(int key)
    {
        // Releasing any key stops held scrolling. Hiding the screen does the same in onHide.
        scrollStep = 0;
    }

    void onHide()
    {
        scrollStep = 0;
    }

    void scrollBy(int delta)
    {
        scrollOffset += delta;
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
        // Manual scrolling restarts the auto-close count only when the text can scroll, so long
        // text stays up while it is being read. While a key is held this runs every tick, even at
        // the scroll limit.
        if (autoClose) {
            if (maxScroll > 0) {
                idleTicks = 0;
            }
        }
    }

    void setLines(String[] lines)
    {
        if (lines != null) {
            scrollOffset = 0;
            this.lines = lines;
            textHeight = title == null ? 186 : 157;
            // Example: 15 lines under a title give 210 - 157 + 2 = 55 pixels of scroll. 10 lines
            // give a negative result, which is clamped to 0.
            maxScroll = lines.length * 14 - textHeight + 2;
            if (maxScroll < 0) {
                maxScroll = 0;
            }
        }
    }

    void setText(String text, boolean hCentered, boolean centered)
    {
        if (text != null) {
            // The wrap width is 170 with a title and 174 without. A null text leaves the lines,
            // the anchor and centred unchanged.
            setLines(wrapText(text, font, title == null ? 174 : 170));
            textAnchor = hCentered ? Graphics.HCENTER | Graphics.TOP : Graphics.LEFT | Graphics.TOP;
            this.centered = centered;
        }
    }

    static MessageScreen createNotice(BaseScreen parent)
    {
        MessageScreen screen = new MessageScreen(texts[41], texts[42], true, true, false, false, null,
            texts[1], 28055, 12437219);
        screen.parent = parent;
        return screen;
    }

    static MessageScreen createVersion(BaseScreen parent)
    {
        // The version number is the MIDlet-Version property, read from the application descriptor
        // with getAppProperty.
        MessageScreen screen = new MessageScreen(texts[43], "\n" + texts[44] +
            Banjo_Kazooie.midlet.getAppProperty("MIDlet-Version") + texts[45], true,
            true, false, false, null, texts[1], 28055, 12437219);
        screen.parent = parent;
        return screen;
    }

    static MessageScreen createHelp(BaseScreen parent)
    {
        // The leading blank lines push the help text down, and autoScroll lets it move up without
        // input.
        MessageScreen screen = new MessageScreen(texts[46], "\n\n\n" + texts[47], true, false, true,
            false, null, texts[1], 28055, 12437219);
        screen.parent = parent;
        return screen;
    }

    static MessageScreen createLevelIntro()
    {
        return new MessageScreen(texts[14], texts[MenuScreen.levelMenuItems[canvas.selectedIndex == -1 ?
            canvas.level : canvas.selectedIndex]], true, true, false, false, null, null, 28055,
            12437219);
    }

    static MessageScreen createOpeningText()
    {
        // Background 16777215 makes proceed open the logo screen.
        return new MessageScreen(null, texts[134], true, true, false, true, null, texts[3], 16777215, 0);
    }

    static MessageScreen createClosingText()
    {
        // Background 0 makes proceed open a new LoadingScreen.
        return new MessageScreen(null, texts[135], true, true, false, true, null, texts[3], 0, 16777215);
    }
}
