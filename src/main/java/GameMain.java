/*
 * Runs the game as a chain of screens: after restoring saved preferences and loading the text
 * strings, it runs each screen's loop and then switches to the screen that loop left in its
 * nextScreen field, until none is left or MIDI loading has failed. Settings, progress, high
 * scores, puzzle tiles and hint counts are kept together in one record of the "Prefs" record
 * store, written and read in the same fixed field order. Level screens are built from a level
 * index, the current progress and the difficulty. One shared MIDI player serves all screens, and
 * the static music methods reach the game's state through the single instance.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

class GameMain implements Runnable {
   /**
    * The images array is sized from this list in the static initializer, one slot per name.
    */
   static final String[] resourceNames = new String[]{"title", "obj", "heads"};
   /**
    * Set by the constructor; the static music methods read musicOn and screen through it, so they
    * need a constructed GameMain.
    */
   static GameMain instance;
   static Image[] images;
   /**
    * Set by loadMidi on any failure; the run loop ends once this is true.
    */
   static boolean musicLoadFailed;
   BaseCanvas screen;
   BaseCanvas nextScreen;
   int selectedLevel;
   /**
    * Current level index; advanceProgress copies it into savedProgress, which is the value
    * persisted.
    */
   int progress;
   boolean musicOn;
   int savedProgress;
   int score;
   int lastState;
   int difficulty;
   int maxProgress;
   int maxLevel;
   static Player music;

   GameMain(Display display) {
      this.musicOn = true;
      this.savedProgress = 0;
      this.maxProgress = 0;
      instance = this;
      BaseCanvas.engine = this;
      BaseCanvas.display = display;
   }

   /**
    * Preferences are loaded first so that musicOn, difficulty and progress are in place before any
    * screen runs.
    */
   public void run() {
      this.loadPrefs();
      BaseCanvas.strings = LoadingScreen.loadStrings("texts.utf");
      this.screen = MessageScreen.createForwardScreen();

      do {
         this.screen.runLoop();
         this.nextScreen = this.screen.nextScreen;
         // The old screen and its link to the next one are dropped before the pause and
         // collection, so the finished screen can be reclaimed while the next one waits.
         this.screen.nextScreen = null;
         this.screen = null;
         System.gc();
         BaseCanvas.sleep(200L);
         this.screen = this.nextScreen;
         this.nextScreen = null;
      } while(this.screen != null && !musicLoadFailed);

   }

   /**
    * The record holds 1 boolean byte, 5 ints, 55 score/time int pairs, 9 ints and 10 bytes: 1 + 20
    * + 440 + 36 + 10 = 507 bytes. Any failure is swallowed, so nothing is saved on error.
    */
   void savePrefs() {
      try {
         RecordStore store = null;
         ByteArrayOutputStream bytesOut = null;
         DataOutputStream out = null;

         try {
            bytesOut = new ByteArrayOutputStream();
            out = new DataOutputStream(bytesOut);
            out.writeBoolean(this.musicOn);
            out.writeInt(this.savedProgress);
            out.writeInt(this.score);
            out.writeInt(this.difficulty);
            out.writeInt(this.maxProgress);
            out.writeInt(this.maxLevel);

            int i;
            for(i = 0; i < 55; ++i) {
               out.writeInt(HighScoreScreen.scores[i]);
               out.writeInt(HighScoreScreen.times[i]);
            }

            for(i = 0; i < 9; ++i) {
               out.writeInt(PuzzleScreen.savedTiles[i]);
            }

            for(i = 0; i < 10; ++i) {
               out.writeByte(BaseCanvas.hintCounts[i]);
            }

            out.flush();
            bytesOut.flush();
            byte[] data = bytesOut.toByteArray();
            store = RecordStore.openRecordStore("Prefs", true);
            // The first record added to a new store gets ID 1, so later saves overwrite that
            // record.
            if (store.getNumRecords() > 0) {
               store.setRecord(1, data, 0, data.length);
            } else {
               store.addRecord(data, 0, data.length);
            }
         } finally {
            if (out != null) {
               out.close();
            }

            if (bytesOut != null) {
               bytesOut.close();
            }

            if (store != null) {
               store.closeRecordStore();
               store = null;
            }

         }

      } catch (Exception e) {
      }
   }

   /**
    * Opening with create set to false throws when no store exists yet, and the catch then leaves
    * the constructor defaults. Fields read before a failure keep their new values.
    */
   void loadPrefs() {
      try {
         RecordStore store = null;
         ByteArrayInputStream bytesIn = null;
         DataInputStream in = null;
         try {
            store = RecordStore.openRecordStore("Prefs", false);
            bytesIn = new ByteArrayInputStream(store.getRecord(1));
            in = new DataInputStream(bytesIn);
            this.musicOn = in.readBoolean();
            this.savedProgress = in.readInt();
            this.score = in.readInt();
            this.difficulty = in.readInt();
            this.maxProgress = in.readInt();
            this.maxLevel = in.readInt();

            int i;
            for(i = 0; i < 55; ++i) {
               HighScoreScreen.scores[i] = in.readInt();
               HighScoreScreen.times[i] = in.readInt();
            }

            for(i = 0; i < 9; ++i) {
               PuzzleScreen.savedTiles[i] = in.readInt();
               // The live puzzle tiles start out as the saved layout.
               PuzzleScreen.tiles[i] = PuzzleScreen.savedTiles[i];
            }

            for(i = 0; i < 10; ++i) {
               BaseCanvas.hintCounts[i] = in.readByte();
            }
         } finally {
            if (in != null) {
               in.close();
            }

            if (bytesIn != null) {
               bytesIn.close();
            }

            if (store != null) {
               store.closeRecordStore();
               store = null;
            }

         }

      } catch (Exception e) {
      }
   }

   /**
    * maxProgress keeps the highest level ever reached, even if progress is later lowered.
    */
   void advanceProgress() {
      ++this.progress;
      this.savedProgress = this.progress;
      if (this.maxProgress < this.progress) {
         this.maxProgress = this.progress;
      }

   }

   // A negative level selects the current progress level with its own limits.
   BaseCanvas createScreen(BaseCanvas parent, int level) {
      // With difficulty 2 this gives fishingScale 40 and coinScale 60.
      int fishingScale = 20 + this.difficulty * 10;
      int coinScale = 30 + this.difficulty * 15;
      // An explicit level keeps a time of -1 for both screen kinds.
      int fishingTime = -1;
      int coinTime = -1;
      if (level < 0) {
         // Progress 8 gets 140 fishing time and other levels 120; progress below 5 gets 70 coin
         // time, otherwise 80. For example, progress 3 gives 120 and 70.
         fishingTime = this.progress == 8 ? 140 : 120;
         coinTime = this.progress < 5 ? 70 : 80;
         level = this.progress;
      }

      switch(level) {
      case 0:
         return new CoinRunScreen(parent, level, coinTime, 6, 3, false, coinScale);
      case 1:
         return new FishingScreen(parent, level, fishingTime, 1, "ground", true, false, false, fishingScale);
      case 2:
         return new CoinRunScreen(parent, level, coinTime, 2, 4, false, coinScale);
      case 3:
         return new FishingScreen(parent, level, fishingTime, 1, (String)null, false, false, false, fishingScale);
      case 4:
         return new BonusScreen(parent, level, fishingTime, true);
      case 5:
         return new CoinRunScreen(parent, level, coinTime, 1, 3, true, coinScale);
      case 6:
         return new FishingScreen(parent, level, fishingTime, 2, "green", false, true, false, fishingScale);
      case 7:
         return new CoinRunScreen(parent, level, coinTime, 7, 0, true, coinScale);
      case 8:
         return new FishingScreen(parent, level, fishingTime, 3, (String)null, false, true, true, fishingScale);
      case 9:
         return new BonusScreen(parent, level, fishingTime, false);
      default:
         // Any level above 9, such as progress 10 after the last stage, leads back to the main
         // menu.
         return MenuScreen.getMainMenu();
      }
   }

   /**
    * Copies "/name.mid" one byte at a time. A missing resource yields a null stream, and the
    * resulting exception sets musicLoadFailed and returns null.
    */
   static byte[] loadMidi(String name) {
      Banjo_Kazooie.pauseIfNeed();

      try {
         InputStream in = instance.getClass().getResourceAsStream("/" + name + ".mid");
         ByteArrayOutputStream out = new ByteArrayOutputStream();

         while(true) {
            int read;
            if ((read = in.read()) != -1) {
               out.write(read);
               continue;
            }

            in.close();
            out.close();
            return out.toByteArray();
         }
      } catch (Exception e) {
         musicLoadFailed = true;
         return null;
      }
   }

   static void stopMusic() {
      if (music != null) {
         try {
            music.stop();
            music.deallocate();
            music.close();
            music = null;
            System.gc();
         } catch (Exception e) {
         }
      }

   }

   /**
    * Any current player is released first. A loop count of -1 repeats forever and 1 plays once;
    * nothing starts when music is off or data is null.
    */
   static void playMusic(byte[] data, boolean loop) {
      Banjo_Kazooie.pauseIfNeed();

      try {
         stopMusic();
         if (instance.musicOn && data != null) {
            music = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
            music.setLoopCount(loop ? -1 : 1);
            music.prefetch();
            music.start();
         }
      } catch (Exception e) {
      }

   }

   /**
    * Unpausing with music on resumes the player. Otherwise a started player is stopped and kept
    * for resuming, while one not started is released. With no player, the current screen restarts
    * its own music when music is on.
    */
   static void setMusicPaused(boolean pause) {
      if (music != null) {
         try {
            if (!pause && instance.musicOn) {
               music.start();
            } else if (music.getState() == Player.STARTED) {
               music.stop();
            } else {
               stopMusic();
            }
         } catch (Exception e) {
         }
      } else if (instance.screen != null && instance.musicOn) {
         instance.screen.restartMusic();
      }

   }

   static {
      images = new Image[resourceNames.length];
   }
}
