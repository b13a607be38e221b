/*
 * Hosts the game on a full-screen canvas and drives a chain of GameScreen objects. run loads the
 * saved settings and the text table, then runs the current screen's loop and takes its nextScreen
 * as the new current screen, stopping when none is set or a resource load has failed. Painting and
 * key events go to whichever screen is current, with a 16-pixel label bar drawn under the
 * 112-pixel play area. Settings, art row data, saved puzzle tiles and hint counts are kept as one
 * record in the "Prefs" record store, so saveSettings and loadSettings must keep the same field
 * order. Static helpers load resource bytes and play, stop or pause one shared Sound.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class GameCanvas
extends FullCanvas
implements Runnable
{
    /**
     * The static block sizes images to hold one slot per name here.
     */
    static final String[] resourceNames = { "title", "obj", "heads" };
    /**
     * Set by the constructor so the static helpers can reach the settings and the current screen.
     */
    static GameCanvas instance;
    static Image[] images;
    /**
     * Set when a resource cannot be read; it ends run's loop, stops painting, and makes showNotify
     * and hideNotify exit.
     */
    static boolean loadFailed;
    GameScreen current;
    GameScreen next;
    /**
     * -1 means campaign play at levelIndex; any other value names a single level to play, as
     * ListScreen.update uses it.
     */
    int chosenLevel;
    int levelIndex;
    static final Font font;
    boolean soundOn;
    int selected;
    int progress;
    int spare;
    int difficulty;
    int bestLevel;
    int bestTime;
    static Sound music;
    
    static {
        GameCanvas.images = new Image[GameCanvas.resourceNames.length];
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }
    
    /**
     * Publishes itself through instance and GameScreen.canvas before it becomes the displayed
     * screen, so screens built later can reach it.
     */
    GameCanvas(final Display display) {
        this.soundOn = true;
        this.selected = 0;
        this.bestLevel = 0;
        GameCanvas.instance = this;
        GameScreen.canvas = this;
        (GameScreen.display = display).setCurrent(this);
    }
    
    public void run() {
        // Settings and strings must be loaded before the splash is built, because its text comes
        // from GameScreen.strings.
        this.loadSettings();
        GameScreen.strings = LoadingScreen.readStringArray("texts.utf");
        this.current = ListScreen.createSplash();
        while (true) {
            this.current.runLoop();
            this.next = this.current.nextScreen;
            // Both references are cleared before gc runs, so the finished screen is no longer held
            // while the next one starts.
            this.current.nextScreen = null;
            this.current = null;
            System.gc();
            GameScreen.sleep(200L);
            this.current = this.next;
            this.next = null;
            System.gc();
            GameScreen.sleep(100L);
            // A screen that leaves nextScreen null ends the loop, and so does a failed resource
            // load.
            if (this.current == null || GameCanvas.loadFailed) {
                break;
            }
        }
    }
    
    protected void paint(final Graphics graphics) {
        if (this.current != null && !GameCanvas.loadFailed && !this.current.exitRequested) {
            // The screen draws only in the top 128x112 area; drawStatusBar fills the strip below.
            graphics.setClip(0, 0, 128, 112);
            this.current.paint(graphics);
            this.drawStatusBar(graphics);
        }
    }
    
    protected void keyPressed(final int n) {
        if (this.current != null) {
            this.current.keyPressed(n);
        }
    }
    
    protected void keyReleased(final int n) {
        if (this.current != null) {
            this.current.keyReleased(n);
        }
    }
    
    protected void showNotify() {
        if (GameCanvas.loadFailed) {
            Banjo_Kazooie.exit();
        }
        else {
            Banjo_Kazooie.pause(false);
        }
    }
    
    protected void hideNotify() {
        if (GameCanvas.loadFailed) {
            Banjo_Kazooie.exit();
        }
        else {
            Banjo_Kazooie.pause(true);
        }
    }
    
    /**
     * Fills the 16-pixel strip under the play area and draws each label the current screen has in
     * a 55-wide rounded box. The boxes start at x 1 and 71, so their text is centred at 1+27 = 28
     * and 71+27 = 98.
     */
    public void drawStatusBar(final Graphics graphics) {
        graphics.setClip(0, 112, 128, 16);
        graphics.setColor(14540253);
        graphics.fillRect(0, 112, 128, 16);
        if (this.current.leftLabel != null || this.current.rightLabel != null) {
            graphics.setFont(GameCanvas.font);
        }
        if (this.current.leftLabel != null) {
            graphics.setColor(8421504);
            graphics.fillRoundRect(1, 113, 55, 14, 4, 4);
            graphics.setColor(0);
            graphics.drawString(this.current.leftLabel, 28, 124, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if (this.current.rightLabel != null) {
            graphics.setColor(8421504);
            graphics.fillRoundRect(71, 113, 55, 14, 4, 4);
            graphics.setColor(0);
            graphics.drawString(this.current.rightLabel, 98, 124, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }
    
    /**
     * Writes a boolean, five ints, 45 pairs of ints, 9 ints and 8 bytes, which is 1+20+360+36+8 =
     * 425 bytes. loadSettings reads them back in the same order.
     */
    void saveSettings() {
        try {
            RecordStore openRecordStore = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            DataOutputStream dataOutputStream = null;
            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeBoolean(this.soundOn);
                dataOutputStream.writeInt(this.selected);
                dataOutputStream.writeInt(this.progress);
                dataOutputStream.writeInt(this.difficulty);
                dataOutputStream.writeInt(this.bestLevel);
                dataOutputStream.writeInt(this.bestTime);
                for (int i = 0; i < 45; ++i) {
                    dataOutputStream.writeInt(ArtScreen.rowCounts[i]);
                    dataOutputStream.writeInt(ArtScreen.rowScores[i]);
                }
                for (int j = 0; j < 9; ++j) {
                    dataOutputStream.writeInt(PuzzleScreen.savedTiles[j]);
                }
                for (int k = 0; k < 8; ++k) {
                    dataOutputStream.writeByte(GameScreen.hintCounts[k]);
                }
                dataOutputStream.flush();
                byteArrayOutputStream.flush();
                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                // Record 1 is overwritten when the store already holds a record; otherwise
                // addRecord creates the first one, which gets ID 1.
                if ((openRecordStore = RecordStore.openRecordStore("Prefs", true)).getNumRecords() > 0) {
                    openRecordStore.setRecord(1, byteArray, 0, byteArray.length);
                }
                else {
                    openRecordStore.addRecord(byteArray, 0, byteArray.length);
                }
            }
            finally {
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (openRecordStore != null) {
                    openRecordStore.closeRecordStore();
                    openRecordStore = null;
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Reads the record in saveSettings' order. Opening without create throws when no store exists
     * yet, so the constructor's defaults stay; if the record ends early, only the fields read
     * before the failure change.
     */
    void loadSettings() {
        try {
            RecordStore openRecordStore = null;
            ByteArrayInputStream byteArrayInputStream = null;
            DataInputStream dataInputStream = null;
            try {
                openRecordStore = RecordStore.openRecordStore("Prefs", false);
                byteArrayInputStream = new ByteArrayInputStream(openRecordStore.getRecord(1));
                dataInputStream = new DataInputStream(byteArrayInputStream);
                this.soundOn = dataInputStream.readBoolean();
                this.selected = dataInputStream.readInt();
                this.progress = dataInputStream.readInt();
                this.difficulty = dataInputStream.readInt();
                this.bestLevel = dataInputStream.readInt();
                this.bestTime = dataInputStream.readInt();
                for (int i = 0; i < 45; ++i) {
                    ArtScreen.rowCounts[i] = dataInputStream.readInt();
                    ArtScreen.rowScores[i] = dataInputStream.readInt();
                }
                for (int j = 0; j < 9; ++j) {
                    // Each tile goes into both arrays.
                    PuzzleScreen.s_tiles[j] = (PuzzleScreen.savedTiles[j] = dataInputStream.readInt());
                }
                for (int k = 0; k < 8; ++k) {
                    GameScreen.hintCounts[k] = dataInputStream.readByte();
                }
            }
            finally {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
                if (openRecordStore != null) {
                    openRecordStore.closeRecordStore();
                    openRecordStore = null;
                }
            }
        }
        catch (Exception ex) {
            System.out.println(ex);
        }
    }
    
    /**
     * Moves to the next campaign level, selects it and raises bestLevel when passed; for example,
     * levelIndex 3 and bestLevel 3 both become 4.
     */
    void advanceLevel() {
        this.selected = ++this.levelIndex;
        if (this.bestLevel < this.levelIndex) {
            this.bestLevel = this.levelIndex;
        }
    }
    
    /**
     * n < 0 plays campaign level levelIndex and sets n4 and n5; n >= 0 plays level n with both
     * left at -1. With difficulty 1, n2 is 30 and n3 is 45; in campaign play level 7 gets n4 140
     * and levels below 4 get n5 70. Levels 0, 2, 4 and 6 build a SlidingMinigame, 1, 3, 5 and 7 a
     * FishingGame, and any other index gives the main menu.
     */
    GameScreen createScreen(final GameScreen gameScreen, final int n) {
        final int n2 = 20 + this.difficulty * 10;
        final int n3 = 30 + this.difficulty * 15;
        int n4 = -1;
        int n5 = -1;
        int levelIndex = n;
        if (n < 0) {
            n4 = ((this.levelIndex == 7) ? 140 : 120);
            n5 = ((this.levelIndex < 4) ? 70 : 80);
            levelIndex = this.levelIndex;
        }
        GameScreen gameScreen2 = null;
        switch (levelIndex) {
            case 0: {
                gameScreen2 = new SlidingMinigame(gameScreen, levelIndex, n5, 6, 3, false, n3);
                break;
            }
            case 3: {
                gameScreen2 = new FishingGame(gameScreen, levelIndex, n4, 1, null, false, false, false, n2);
                break;
            }
            case 5: {
                gameScreen2 = new FishingGame(gameScreen, levelIndex, n4, 2, "green", false, true, false, n2);
                break;
            }
            case 1: {
                gameScreen2 = new FishingGame(gameScreen, levelIndex, n4, 1, "ground", true, false, false, n2);
                break;
            }
            case 7: {
                gameScreen2 = new FishingGame(gameScreen, levelIndex, n4, 3, null, false, true, true, n2);
                break;
            }
            case 2: {
                gameScreen2 = new SlidingMinigame(gameScreen, levelIndex, n5, 2, 4, false, n3);
                break;
            }
            case 4: {
                gameScreen2 = new SlidingMinigame(gameScreen, levelIndex, n5, 1, 3, true, n3);
                break;
            }
            case 6: {
                gameScreen2 = new SlidingMinigame(gameScreen, levelIndex, n5, 7, 0, true, n3);
                break;
            }
            default: {
                gameScreen2 = MenuScreen.getMainMenu();
                break;
            }
        }
        return gameScreen2;
    }
    
    /**
     * Reads "/<name>.ott" from the jar one byte at a time into memory. On IOException it sets
     * loadFailed and returns null, and run's loop ends after the current screen finishes.
     */
    static byte[] loadResourceBytes(final String str) {
        Banjo_Kazooie.pauseIfNeed();
        try {
            final InputStream resourceAsStream = GameCanvas.instance.getClass().getResourceAsStream("/" + str + ".ott");
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int read;
            while ((read = resourceAsStream.read()) != -1) {
                byteArrayOutputStream.write(read);
            }
            resourceAsStream.close();
            byteArrayOutputStream.close();
            return byteArrayOutputStream.toByteArray();
        }
        catch (IOException ex) {
            GameCanvas.loadFailed = true;
            return null;
        }
    }
    
    /**
     * Dropping the reference and running gc lets the tune's memory be reclaimed before another is
     * loaded.
     */
    static void stopMusic() {
        if (GameCanvas.music != null) {
            GameCanvas.music.stop();
            GameCanvas.music = null;
            System.gc();
        }
    }
    
    /**
     * Replaces any tune that is playing; nothing plays when sound is off or the data is null. In
     * the Nokia Sound API a loop count of 0 repeats forever, so b true loops the tune and false
     * plays it once.
     */
    static void playMusic(final byte[] array, final boolean b) {
        stopMusic();
        if (GameCanvas.instance.soundOn && array != null) {
            try {
                GameCanvas.music = new Sound(array, 1);
                GameCanvas.music.play(b ? 0 : 1);
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * With a tune loaded, b true or sound off stops it and otherwise it resumes. With no tune and
     * sound on, the current screen's release is called instead.
     */
    static void setMusicPaused(final boolean b) {
        if (GameCanvas.music != null) {
            if (b || !GameCanvas.instance.soundOn) {
                GameCanvas.music.stop();
            }
            else {
                GameCanvas.music.resume();
            }
        }
        else if (GameCanvas.instance.current != null && GameCanvas.instance.soundOn) {
            GameCanvas.instance.current.release();
        }
    }
}
