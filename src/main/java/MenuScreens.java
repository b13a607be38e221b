/*
 * Timed splash screens: each instance shows one picture and counts 100 ms ticks until its time is
 * up or fire is pressed. It then sets nextScreen and done, which ends runLoop. The logo leads to
 * the ms+rare picture and then to the end screen, while the intro leads to the main menu.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuScreens extends BaseScreen
{
	/**
	 * mode is both the screen kind and its length in ticks: 11 and then 10 for the logo, 20 for
	 * ms+rare, 40 for the intro.
	 */
	int mode;
	int timer;
	Image image;
	static Image splashImage;

	/**
	 * The intro reuses splashImage, so createSplashImage must run before createIntro.
	 */
	MenuScreens(String imgName, int actionTime)
	{
		setSoftKeys(null, texts[3]);
		mode = actionTime;
		if(mode != 40)
			image = LoadingScreen.loadImage(imgName);
		else
			image = splashImage;
	}

	static void createSplashImage()
	{
		Image introImage = LoadingScreen.loadImage("intro");
		Image titleImage = LoadingScreen.loadImage("title");
		splashImage = Image.createImage(176, 188);
		Graphics graphics = splashImage.getGraphics();
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 188);
		graphics.setColor(0x8F5700);
		graphics.fillArc(12, 34, 152, 152, 0, 360);
		graphics.setColor(0xFFAA1A);
		graphics.fillArc(13, 35, 150, 150, 0, 360);
		graphics.setColor(0xFFC54F);
		graphics.fillArc(38, 60, 100, 100, 0, 360);
		graphics.drawImage(introImage, 88, 119, Graphics.HCENTER | Graphics.VCENTER);
		graphics.drawImage(titleImage, 88, 0, Graphics.HCENTER | Graphics.TOP);
	}

	void runLoop()
	{
		if(mode == 40)
			MainCanvas.playMusic(MainCanvas.loadMidi("intro"), false);
		repaintScreen();
		while(!done && !MainCanvas.exiting) 
		{
			Banjo_Kazooie.pauseIfNeed();
			// The nth tick passes when timer exceeds mode, so mode 11 lasts about 1.2 s. The logo
			// then switches to mode 10, and the timer restarts so paint can add texts[15] under
			// the logo.
			if(++timer > mode)//time for this screen is up
				if(mode == 11)
				{
					timer = 0;
					mode = 10;
					repaintScreen();
				} else
				{
					goNext();
				}
			sleep(100L);
		}
		// Images are dropped when the screen ends, and the shared splash only after the intro.
		image = null;
		if(mode == 40)
			splashImage = null;
	}

	protected void paint(Graphics graphics)
	{
		int imageBottom = 94;
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		if(mode != 40)
		{
			// Anchoring the bottom edge at 94 plus half the image height centres the image at y
			// 94. The ms+rare picture sits 10 pixels lower, on black.
			imageBottom += image.getHeight() / 2;//logo, ms, rare picture position
			if(mode == 20)
				imageBottom += 10;
			graphics.setColor(mode != 20 ? 0xFFFFFF : 0);
			graphics.fillRect(0, 0, 176, 188);
			graphics.drawImage(image, 88, imageBottom, Graphics.HCENTER | Graphics.BOTTOM);
		} else
		{
			graphics.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
		}
		if(mode == 10)
		{
			graphics.setColor(0);
			graphics.drawString(texts[15], 88, imageBottom + 4, Graphics.HCENTER | Graphics.TOP);//text under the logo
		} else
		if(mode == 40)
		{
			graphics.setColor(0x404040);
			graphics.drawString(texts[16], 89, 169, Graphics.HCENTER | Graphics.TOP);//title screen text with shadow
			graphics.setColor(0xFFFF00);
			graphics.drawString(texts[16], 88, 168, Graphics.HCENTER | Graphics.TOP);
        }
		super.paint(graphics);
	}

	protected void handleKey(int key)
	{
		// The fire action skips ahead, and -7 exits.
		int action = super.translateKey(key);
		if(action == 1442835973)
			goNext();
		else
		if(action == -7)
			Banjo_Kazooie.exit();
	}

	void goNext()
	{
		if(mode == 40)
			nextScreen = MenuScreen.getMainMenu();
		else
		if(mode == 20)
			nextScreen = MessageScreen.createClosingText();
		else
			nextScreen = MenuScreens.createMsRare();
		done = true;
	}

	static MenuScreens createLogo()
	{
		return new MenuScreens("logo", 11);
	}

	static MenuScreens createMsRare()
	{
		return new MenuScreens("ms+rare", 20);
	}

	static MenuScreens createIntro()
	{
		return new MenuScreens(null, 40);
	}
}
