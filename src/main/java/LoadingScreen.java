/*
 * Loads the game's images into MainCanvas.images one entry at a time while drawing a progress bar
 * over the splash image, then hands over to the intro screen. runLoop fills each missing named
 * entry, recomputes progress and repaints. It stops early once MainCanvas.exiting is set, which
 * both image loaders do when loading fails. The static helpers read string tables and PNG images
 * from the JAR root, and loadPalettedImage patches palette bytes into a PNG before decoding it.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Loading screen that progressively loads game assets.
class LoadingScreen extends BaseScreen
{
    /**
     * Width in pixels of the filled part of the bar, from 0 up to 170.
     */
    int progress;
    Font font;

    LoadingScreen()
    {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // The constructor also runs MenuScreens.createSplashImage, so the menu background is ready
        // before paint draws it.
        setSoftKeys(null, texts[3]);
        MenuScreens.createSplashImage();
    }

    // Read a UTF string table from the JAR.
    static String[] readStringTable(String resource)
    {
        String[] result = null;
        try {
            InputStream stream = canvas.getClass().getResourceAsStream("/" + resource);
            DataInputStream in = new DataInputStream(stream);
            // The entry count is a leading short. If reading fails after this allocation, the
            // partly filled array is still returned, with null in the entries not reached. A
            // failure before it returns null.
            result = new String[in.readShort()];
            for (int i = 0; i < result.length; i++) {
                Banjo_Kazooie.pauseIfNeed();
                result[i] = in.readUTF();
            }
            stream.close();
            stream = null;
            in = null;
            System.gc();
        }
        catch (Exception ignored) {
        }
        return result;
    }

    // Load a PNG image from the JAR.
    static Image loadImage(String name)
    {
        Banjo_Kazooie.pauseIfNeed();
        try {
            return Image.createImage("/" + name + ".png");
        }
        catch (Throwable t) {
            // Failure sets the global exiting flag, which stops runLoop.
            MainCanvas.exiting = true;
            return null;
        }
    }

    // Load a PNG image and replace its palette with a .pal file.
    static Image loadPalettedImage(String name, String paletteName)
    {
        Banjo_Kazooie.pauseIfNeed();
        try {
            InputStream in = canvas.getClass().getResourceAsStream("/" + name + ".png");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            in.close();
            out.close();
            byte[] bytes = out.toByteArray();

            if (paletteName != null) {
                in = canvas.getClass().getResourceAsStream("/" + paletteName + ".pal");
                out = new ByteArrayOutputStream();

                int position = 41; // location of palette in PNG file
                // Each byte of the .pal file overwrites the PNG bytes from offset 41 on, so the
                // palette file's length sets how much of the image data is replaced.
                while ((b = in.read()) != -1) {
                    bytes[position++] = (byte) b;
                }
                in.close();
                out.close();
            }
            return Image.createImage(bytes, 0, bytes.length);
        }
        catch (Throwable t) {
            MainCanvas.exiting = true;
            return null;
        }
    }

    // Load all needed images, then move on to the start screen.
    void runLoop()
    {
        int i = 0;
        repaintScreen();
        while (i < MainCanvas.imageNames.length && ! MainCanvas.exiting) {
            // Entries with no name are skipped and entries already loaded are kept, so only
            // missing images are loaded.
            if (MainCanvas.imageNames[i] != null && MainCanvas.images[i] == null) {
                MainCanvas.images[i] = loadImage(MainCanvas.imageNames[i]);
                System.gc();
            }

            // Example: with 11 names, progress is 17 after the first entry. The last step gives
            // 187, which the clamp holds at 170, the widest the bar is drawn.
            progress = 170 * ++i / (MainCanvas.imageNames.length - 1);
            if (progress > 170) {
                progress = 170;
            }
            repaintScreen();
        }
        if (! MainCanvas.exiting) {
            nextScreen = MenuScreens.createIntro();
        }
    }

    protected void paint(Graphics g)
    {
        g.drawImage(MenuScreens.splashImage, 0, 0, Graphics.TOP |Graphics.LEFT);
        g.setColor(15963676);
        g.fillRect(1, 171, progress, 16);
        g.setColor(16777215);
        g.drawRect(1, 171, 173, 15);
        g.setFont(font);
        // The label is drawn twice under complementary clips: in colour 16777215 right of the
        // fill, then in colour 0 over the filled part, so the text changes colour where the bar
        // passes under it.
        g.setClip(1 + progress, 171, 174, 16);
        g.drawString(texts[13], 11, 170, Graphics.TOP | Graphics.LEFT);
        g.setClip(1, 171, progress, 16);
        g.setColor(0);
        g.drawString(texts[13], 11, 170, Graphics.TOP | Graphics.LEFT);
        super.paint(g);
    }

    protected void handleKey(int key)
    {
        if (super.translateKey(key) == -7) {
            Banjo_Kazooie.exit();
        }
    }
}
