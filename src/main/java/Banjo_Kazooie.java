/*
 * MIDlet entry point: the first startApp builds MainCanvas and runs it on its own thread, and
 * later lifecycle calls only pause, resume or shut it down. Pausing sets the static pauseFlag
 * under the pauseLock monitor. The screen loops call pauseIfNeed, which blocks on pauseLock until
 * pause(false) wakes them. MainCanvas.exiting marks shutdown, so cleanup runs only once, whether it
 * is reached through exit or destroyApp.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Banjo_Kazooie extends MIDlet
{

    static boolean pauseFlag = false;

    public Banjo_Kazooie()
    {
        midlet = this;
    }

    protected void startApp() throws MIDletStateChangeException
    {
        if(engine == null)
        {
            engine = new MainCanvas(Display.getDisplay(this));
            new Thread(engine).start();
        } else
        {
            pause(false);
        }
    }

    protected void pauseApp()
    {
        pause(true);
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        if(engine != null && !MainCanvas.exiting)
            cleanup();
    }

    static void cleanup()
    {
        MainCanvas.exiting = true;
        // Resuming wakes any loop blocked in pauseIfNeed so that it can see exiting and stop.
        pause(false);
        engine.saveSettings();
    }

    static void exit()
    {
        if(engine != null && !MainCanvas.exiting)
        {
            cleanup();
            midlet.notifyDestroyed();
        }
    }

    static void pause(boolean paused)
    {
        synchronized(pauseLock)
        {
            // pauseFlag makes repeated pause or resume calls do nothing, so onHide and onShow run
            // once per change of state.
            if(paused)
            {
                if(!pauseFlag)
                {
                    if(engine.screen != null)
                        engine.screen.onHide();
                    pauseFlag = true;
                    MainCanvas.stopMusic();
                }
            } else
            if(pauseFlag)
            {
                if(engine.screen != null)
                    engine.screen.onShow();
                pauseFlag = false;
                pauseLock.notifyAll();
            }
        }
    }

    static boolean pauseIfNeed()
    {
    	// The flag is read before locking and that value is returned, so true means a pause was in
    	// effect when the call began.
    	boolean wasPaused = pauseFlag;
        synchronized(pauseLock)
        {
            if(pauseFlag)
                try
                {
                    pauseLock.wait();
                }
                catch(InterruptedException _ex) { }
            return wasPaused;
        }
    }

    static Banjo_Kazooie midlet;
    static MainCanvas engine;
    static Object pauseLock = new Object();

}
