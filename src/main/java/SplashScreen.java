/*
 * Timed splash screen that shows one image and moves on after a number of 100 ms ticks equal to
 * its stage, which also sets what it shows and what follows. The logo (stage 11) switches to stage
 * 10 after 12 ticks and adds a caption, then hands over to the stage 20 screen. That screen leads
 * to the message screen, and the intro banner (stage 40) plays music and leads to the main menu.
 * Fire skips ahead, and back exits.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashScreen extends BaseCanvas {
  int stage;
  int frameCounter;
  Image image;
  static Image bannerImage;

  /**
   * Stage 40 reuses the banner built by buildBanner, so that must run first.
   */
  SplashScreen(String imageName, int stage) {
    setSoftLabels(null, strings[3]);
    this.stage = stage;
    if(this.stage != 40) {
      image = LoadingScreen.loadImage(imageName);
    } else {
      image = bannerImage;
    }
  }

  static void buildBanner() {
    Image intro = LoadingScreen.loadImage("intro");
    Image title = LoadingScreen.loadImage("title");
    // Composes concentric discs, the centred intro image and the title at the top into one
    // off-screen image.
    bannerImage = Image.createImage(240, 266);
    Graphics g = bannerImage.getGraphics();
    g.setColor(0);
    g.fillRect(0, 0, 240, 266);
    g.setColor(0x8F5700);
    g.fillArc(14, 44, 212, 212, 0, 360);
    g.setColor(0xFFAA1A);
    g.fillArc(15, 45, 210, 210, 0, 360);
    g.setColor(0xFFC54F);
    g.fillArc(50, 80, 140, 140, 0, 360);
    g.drawImage(intro, 120, 163, Graphics.HCENTER | Graphics.VCENTER);
    g.drawImage(title, 120, 0, Graphics.HCENTER | Graphics.TOP);
  }

  void runLoop() {
    display.setCurrent(this);
    if(stage == 40)GameMain.playMusic(GameMain.loadMidi("intro"), false);
    refresh();
    while((!done)&&(!GameMain.musicLoadFailed)) {
      Banjo_Kazooie.pauseIfNeed();
      // For example, stage 11 reaches 12 ticks, resets, then runs 11 more as stage 10 before
      // advancing.
      if((++frameCounter > stage)) {
        if(stage == 11) {
          frameCounter = 0;
          stage = 10;
          refresh();
        } else {
          advanceScreen();
        }
      }
      sleep(100);
    }
    image = null;
    // The banner is released after use, so showing the intro again needs buildBanner again.
    if(stage == 40)bannerImage = null;
  }

  protected void paint(Graphics g) {
    int y = 133;
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
    if(stage != 40) {
      // With the bottom anchored at 133 plus half the height, the image is centred on y 133; stage
      // 20 is shifted down 10 on black.
      y += image.getHeight() / 2;
      if(stage == 20)y += 10;
      g.setColor((stage == 20) ? 0 : 0xFFFFFF);
      g.fillRect(0, 0, 240, 266);
      g.drawImage(image, 120, y, Graphics.BOTTOM | Graphics.HCENTER);
    } else {
      g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
    }
    if(stage == 10) {
      g.setColor(0);
      g.drawString(strings[15], 120, y + 4, Graphics.TOP | Graphics.HCENTER);
    } else if(stage == 40) {
      g.setColor(0x404040);
      g.drawString(strings[16], 121, 247, Graphics.TOP | Graphics.HCENTER);
      g.setColor(0xFFFF00);
      g.drawString(strings[16], 120, 246, Graphics.TOP | Graphics.HCENTER);
    }
    super.paint(g);
  }

  protected void keyPressed(int keyCode) {
    // processKey handles the pound key first and returns 0 for it, so toggling music never skips
    // the splash.
    int key = super.processKey(keyCode);
    if(key == ACTION_FIRE) {
      advanceScreen();
    } else if(key == EX_KEY_BACK) {
      Banjo_Kazooie.exit();
    }
  }

  void advanceScreen() {
    if(stage == 40) {
      nextScreen = MenuScreen.getMainMenu();
    } else {
      if(stage == 20) {
        nextScreen = MessageScreen.createBackwardScreen();
      } else {
        nextScreen = createMsRare();
      }
    }
    done = true;
  }

  static SplashScreen createLogo() {
    return new SplashScreen("logo", 11);
  }

  static SplashScreen createMsRare() {
    return new SplashScreen("ms+rare", 20);
  }

  static SplashScreen createIntro() {
    return new SplashScreen(null, 40);
  }
}
