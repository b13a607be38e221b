/*
 * Runs the game's screen loop on its own thread and acts as the single canvas that paints the
 * current screen and passes key events to it. run loads saved settings and the text table, then
 * runs each screen's loop in turn, taking the screen's nextScreen when it finishes, until no
 * screen follows or exiting is set. paint and the key handlers read the screen field once, because
 * the game thread clears it while switching screens. Settings travel as one record in the "Prefs"
 * record store, so saveSettings and loadSettings must keep the same field order. Static helpers
 * load MIDI resources into byte arrays and drive one shared Player.
 */
import com.telrivia.fullscreen.FullCn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

class MainCanvas extends FullCn implements Runnable {

	static final String[] imageNames = { "title", "obj", "heads" };

	/**
	 * Set by the constructor; loadMidi, playMusic and setMusicPaused reach the canvas through it,
	 * so the canvas must exist before they are called.
	 */
	static MainCanvas instance;

	static Image[] images = new Image[imageNames.length];

	/**
	 * Set when a MIDI resource cannot be read; it ends the run loop, stops painting and makes
	 * visibility changes call the exit hook.
	 */
	static boolean exiting;

	/**
	 * Screen whose loop is running; it is null for the short gap while run switches screens, which
	 * every reader must allow for.
	 */
	BaseScreen screen;

	BaseScreen nextScreen;

	/**
	 * Holds -1 when play follows the saved progression, or the row picked in the level menu.
	 */
	int selectedIndex;

	int level;

	static final Font font = Font.getFont(Font.FACE_SYSTEM,
      Font.STYLE_BOLD, Font.SIZE_LARGE);
	
	// misc settings
	
	boolean musicOn = true;		

	/**
	 * Level the play menu resumes at; while it is 0 the play menu hides its first entry.
	 */
	int unlockedLevel = 0;

	int progress;

	int world;

	int bestLevel = 0;

	int bestWorld;

	int worldProgress;	
	
	static Player midiPlayer;

	/**
	 * Wires the static back-references in BaseScreen before any screen is built, then shows the
	 * canvas full screen; run has to be started separately on a thread.
	 */
	MainCanvas(final Display display) {
		instance = this;
		BaseScreen.canvas = this;
		BaseScreen.display = display;
		setFullScreenMode(true);
		display.setCurrent(this);
	}

	public void run() {
		loadSettings();
		// Settings are read before the text table and first screen, so saved intro counts and music
		// state apply from the start.
		BaseScreen.texts = LoadingScreen.readStringTable("texts.utf");
		screen = MessageScreen.createOpeningText();
		for (;;) {
			screen.runLoop();
			// The finished screen's nextScreen is taken and cleared, so the old screen keeps no
			// reference to its successor.
			nextScreen = screen.nextScreen;
			screen.nextScreen = null;
			screen = null;
			// The old screen is dropped before the collection and the 200 ms pause, so its images
			// can be reclaimed before the next screen loads.
			System.gc();
			BaseScreen.sleep(200L);
			screen = nextScreen;
			nextScreen = null;
			if (screen == null || exiting) {
				break;
			}
		}
	}

	protected void paint(final Graphics g) {
		// Read once: the game thread sets screen to null while it switches screens.
		final BaseScreen screen = this.screen;
		if (screen == null || exiting || screen.done) {
			return;
		}
		// The game area is 176 by 188 pixels; the 32 rows below it belong to drawBottomBar.
		g.setClip(0, 0, 176, 188);
		screen.paint(g);
		drawBottomBar(g);
	}

	public void KEYPRESSED(final int keyCode) {
		final BaseScreen screen = this.screen;
		if (screen != null) {
			screen.handleKey(keyCode);
		}
	}

	public void KEYRELEASED(final int keyCode) {
		final BaseScreen screen = this.screen;
		if (screen != null) {
			screen.onKeyReleased(keyCode);
		}
	}

	/**
	 * While exiting, any visibility change completes the exit; otherwise showing resumes and
	 * hiding pauses.
	 */
	protected void showNotify() {
		if (exiting) {
			Banjo_Kazooie.exit();
		} else {
			Banjo_Kazooie.pause(false);
		}
	}

	protected void hideNotify() {
		if (exiting) {
			Banjo_Kazooie.exit();
		} else {
			Banjo_Kazooie.pause(true);
		}
	}

	/**
	 * Grey bar from y 188 to 220; the left label box spans x 1 to 81 and is centred at 41, the
	 * right one spans 94 to 174 and is centred at 134, both with text bottoms at 214.
	 */
	public void drawBottomBar(final Graphics g) {
		final BaseScreen screen = this.screen;
		g.setClip(0, 188, 176, 32);
		g.setColor(0xDDDDDD);
		g.fillRect(0, 188, 176, 32);
		if (screen == null) {
			return;
		}
		if (screen.leftLabel != null || screen.rightLabel != null) {
			g.setFont(font);
		}
		if (screen.leftLabel != null) {
			g.setColor(0x808080);
			g.fillRoundRect(1, 189, 80, 30, 4, 4);
			g.setColor(0x000000);
			g.drawString(screen.leftLabel, 41, 214,
          Graphics.BOTTOM | Graphics.HCENTER);
		}
		if (screen.rightLabel != null) {
			g.setColor(0x808080);
			g.fillRoundRect(94, 189, 80, 30, 4, 4);
			g.setColor(0x000000);
			g.drawString(screen.rightLabel, 134, 214,
          Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	/**
	 * Serialises the settings to bytes, then writes them to record 1 or adds the record if the
	 * store is empty. Any failure is swallowed, so the previously saved record stays as it was.
	 */
	void saveSettings() {
		RecordStore rs = null;
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeBoolean(musicOn);		
			dos.writeInt(unlockedLevel);
			dos.writeInt(progress);
			dos.writeInt(world);
			dos.writeInt(bestLevel);
			dos.writeInt(bestWorld);
			// The record layout is fixed: a flag, five ints, 55 star and score pairs, 9 tile ints
			// and 10 intro-count bytes. loadSettings must read in the same order.
			for (int i = 0; i < 55; ++i) {
				dos.writeInt(HighScoreScreen.scores[i]);
				dos.writeInt(HighScoreScreen.scoreValues[i]);
			}
			for (int i = 0; i < 9; ++i) {
				dos.writeInt(PuzzleScreen.savedTiles[i]);
			}
			for (int i = 0; i < 10; ++i) {
				dos.writeByte(BaseScreen.attempts[i]);
			}
			dos.flush();
			baos.flush();
			final byte[] data = baos.toByteArray();
			rs = RecordStore.openRecordStore("Prefs", true);
			// Record stores number their first record 1, so an existing record is overwritten in
			// place.
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
		} catch (Exception ex) {
			// ignore
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				if (baos != null) {
					baos.close();
				}
				if (rs != null) {
					rs.closeRecordStore();
					rs = null;
				}
			} catch (Exception ex1) {
				// ignore
			}
		}
	}

	/**
	 * With no "Prefs" store, opening without create throws and every field keeps its default. A
	 * record that ends early keeps the values read before the end and defaults after it. Saved
	 * tiles go into both the live and the saved tile arrays.
	 */
	void loadSettings() {
		RecordStore rs = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			rs = RecordStore.openRecordStore("Prefs", false);
			bais = new ByteArrayInputStream(rs.getRecord(1));
			dis = new DataInputStream(bais);
			musicOn = dis.readBoolean();
			unlockedLevel = dis.readInt();
			progress = dis.readInt();
			world = dis.readInt();
			bestLevel = dis.readInt();
			bestWorld = dis.readInt();
			for (int i = 0; i < 55; ++i) {
				HighScoreScreen.scores[i] = dis.readInt();
				HighScoreScreen.scoreValues[i] = dis.readInt();
			}
			for (int i = 0; i < 9; ++i) {
				PuzzleScreen.tiles[i] = PuzzleScreen.savedTiles[i] = dis
            .readInt();
			}
			for (int i = 0; i < 10; ++i) {
				BaseScreen.attempts[i] = dis.readByte();
			}
		} catch (Exception ex) {
			// ignore
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
				if (bais != null) {
					bais.close();
				}
				if (rs != null) {
					rs.closeRecordStore();
					rs = null;
				}
			} catch (Exception ex1) {
				// ignore
			}
		}
	}

	/**
	 * Raises both the resume level and the best level but does not write them; saveSettings has to
	 * be called to keep them.
	 */
	void advanceLevel() {
		++level;
		unlockedLevel = level;
		if (bestLevel < level) {
			bestLevel = level;
		}
	}

	/**
	 * Builds the mini-game for a level index from 0 to 9; any other index, such as 10 after the
	 * last level, returns the main menu. Example: index -1 at level 8 gives time limit 140 and
	 * slide limit 80, and runs case 8.
	 */
	BaseScreen createScreen(final BaseScreen parent, int index) {
		// Goals grow with the world: world 2 gives 20 + 20 = 40 and 30 + 30 = 60.
		final int goal = 20 + (world * 10);
		final int slideGoal = 30 + (world * 15);
		int timeLimit = -1;
		int slideTimeLimit = -1;
		// A negative index means the current level, with level-based time limits; an explicit
		// index leaves both time limits at -1.
		if (index < 0) {
			timeLimit = (level == 8) ? 140 : 120;
			slideTimeLimit = (level < 5) ? 70 : 80;
			index = level;
		}
		switch (index) {
			case 0 :
				return new SlideGame(parent, index, slideTimeLimit, 6, 3, false, slideGoal);
			case 1 :
				return new FishingScreen(parent, index, timeLimit, 1, "ground",
            true, false, false, goal);
			case 2 :
				return new SlideGame(parent, index, slideTimeLimit, 2, 4, false, slideGoal);
			case 3 :
				return new FishingScreen(parent, index, timeLimit, 1, null, false,
            false, false, goal);
			case 4 :
				return new ShootingScreen(parent, index, timeLimit, true);
			case 5 :
				return new SlideGame(parent, index, slideTimeLimit, 1, 3, true, slideGoal);
			case 6 :
				return new FishingScreen(parent, index, timeLimit, 2, "green", false,
            true, false, goal);
			case 7 :
				return new SlideGame(parent, index, slideTimeLimit, 7, 0, true, slideGoal);
			case 8 :
				return new FishingScreen(parent, index, timeLimit, 3, null, false,
            true, true, goal);
			case 9 :
				return new ShootingScreen(parent, index, timeLimit, false);
		}
		return MenuScreen.getMainMenu();
	}	

	/**
	 * Reads the resource byte by byte into memory so that a Player can be built from it later. If
	 * the read fails, exiting is set and null returned, and playMusic skips a null array.
	 */
	static byte[] loadMidi(final String name) {
		Banjo_Kazooie.pauseIfNeed();
		try {
			final InputStream is = instance.getClass().getResourceAsStream(
          "/" + name + ".mid");
			int ch;
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((ch = is.read()) != -1) {
				baos.write(ch);
			}
			is.close();
			baos.close();
			return baos.toByteArray();
		} catch (final Exception ex) {
			exiting = true;
			return null;
		}
	}

	static void stopMusic() {
		if (midiPlayer != null) {
			try {
				midiPlayer.stop();
				midiPlayer.close();
				midiPlayer = null;
				System.gc();
			} catch (final Exception ex) {
			}
		}
	}

	/**
	 * Always stops the previous player first, so at most one exists. A loop count of -1 repeats
	 * without end.
	 */
	static void playMusic(final byte[] data, final boolean loop) {
		Banjo_Kazooie.pauseIfNeed();
		try {
			stopMusic();
			if (instance.musicOn && data != null) {
				midiPlayer = Manager.createPlayer(new ByteArrayInputStream(data),
            "audio/midi");
				midiPlayer.setLoopCount(loop ? -1 : 1);
				midiPlayer.prefetch();
				midiPlayer.start();
			}
		} catch (final Exception ex) {
		}
	}

	/**
	 * Unpausing with music on restarts the player. Otherwise a running player is stopped, and one
	 * that is not running is closed. With no player at all and music on, the current screen starts
	 * its own music.
	 */
	static void setMusicPaused(final boolean paused) {
		if (midiPlayer != null) {
			try {
				if (!paused && instance.musicOn) {
					midiPlayer.start();
				} else if (midiPlayer.getState() == Player.STARTED) {
					midiPlayer.stop();
				} else {
					stopMusic();
				}
			} catch (final Exception ex) {
			}
		} else if (instance.screen != null && instance.musicOn) {
			instance.screen.startMusic();
		}
	}

}
