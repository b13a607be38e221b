/*
 * Shows a timed splash sequence. The logo image runs as id 11 and then as id 10 with a caption,
 * followed by the "ms+rare" image as id 20, which hands off to the black splash screen. The intro
 * (id 40) plays music and draws stacked circles and a shadowed title before opening the main menu.
 * runLoop counts ticks against screenId until goNext chooses the following screen, and one key
 * press can skip to it early.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class LogoScreen extends GameScreen {
  int screenId;
  int timer;
  Image image;
  
  LogoScreen(String resourceName, int id) {
    setLabels(null, texts[3]);
    screenId = id;
    // The intro never draws an image, so it loads none; paint's id-40 branch never touches image.
    if (screenId != 40)
      image = FileLoader.loadImage(resourceName);
  }
  
  @Override
  void runLoop() {
    if (screenId == 40) {
      GameCanvas.playMusic(GameCanvas.loadResourceBytes("intro"), false);
    }
    repaintCanvas();
    while (!exitRequested && !GameCanvas.loadFailed) {
      Banjo_Kazooie.pauseIfNeed();
      // the id also serves as the display time in ticks
      if (++timer > screenId) {
        // For the logo, id 11 lasts 12 ticks. It then becomes id 10 with the timer cleared and the
        // same image, adding the caption for 11 more ticks before goNext.
        if (screenId == 11) {
          timer = 0;
          screenId = 10;
          repaintCanvas();
        } else {
          goNext();
        }
      }
      sleep(100L);
    }
  }
  
  @Override
  protected void paint(Graphics g) {
    int y = 56;
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    if (screenId != 40) {
      // The image is anchored at its bottom centre, so adding half its height centres it on y 56.
      // The id-10 caption then sits 4 pixels below it.
      y += image.getHeight() / 2;
      if (screenId == 20) {
        y += 10;
      }
      g.setColor(screenId == 20 ? 0 : 0xffffff);
      g.fillRect(0, 0, 128, 112);
      g.drawImage(image, 64, y, 1 | 0x20);
    } else {
      g.setColor(0);
      g.fillRect(0, 0, 128, 112);
      g.setColor(0x8f5700);
      g.fillArc(18, 14, 92, 92, 0, 360);
      g.setColor(0xffaa1a);
      g.fillArc(19, 15, 90, 90, 0, 360);
      g.setColor(0xffc54f);
      g.fillArc(34, 30, 60, 60, 0, 360);
      g.drawImage(GameCanvas.images[0], 64, 56, 1 | 2);
    }
    if (screenId == 10) {
      g.setColor(0);
      g.drawString(texts[15], 64, y + 4, 1 | 0x10);
    } else if (screenId == 40) {
      // A dark grey copy one pixel right and down gives the yellow title a shadow.
      g.setColor(0x404040);
      g.drawString(texts[16], 65, 99, 1 | 0x10);
      g.setColor(0xffff00);
      g.drawString(texts[16], 64, 98, 1 | 0x10);
    }
    super.paint(g);
  }
  
  @Override
  protected void keyPressed(int keyCode) {
    int key = super.translateKey(keyCode);
    if (key == 1442835973) {
      goNext();
    } else if (key == -7) {
      Banjo_Kazooie.exit();
    }
  }
  
  /**
   * Ids 11 and 10 both lead to "ms+rare", 20 leads to the black splash, and 40 leads to the main
   * menu.
   */
  void goNext() {
    if (screenId == 40) {
      nextScreen = MenuScreen.getMainMenu();
    } else if (screenId == 20) {
      nextScreen = ListScreen.createBlackSplash();
    } else {
      nextScreen = createMsRare();
    }
    exitRequested = true;
  }
  
  static LogoScreen createLogo() {
    return new LogoScreen("logo", 11);
  }
  
  static LogoScreen createMsRare() {
    return new LogoScreen("ms+rare", 20);
  }
  
  static LogoScreen createIntro() {
    return new LogoScreen(null, 40);
  }
}
