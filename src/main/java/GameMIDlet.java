import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import app.web.link.HomePage;

/**
 * Owns the single game canvas and a background thread that drives repaints; the static instance
 * lets exitApp be called from anywhere.
 */
public class GameMIDlet extends MIDlet implements Runnable
{
	private Player2 canvas;

	private static short pauseInterval = 80;

	Thread repaintThread;

	/**
	 * The repaint thread starts in the constructor, before startApp shows the canvas, so early
	 * repaints may target a canvas that is not yet current.
	 */
	public GameMIDlet(){
		instance = this;
		canvas = new Player2();
		repaintThread = new Thread( this );
		repaintThread.start();
	}

	public final void openHomePage()
	{
		try
		{
			platformRequest(HomePage.getUrl());
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	public final void openUrlAt(int i)
	{
		try
		{
			// Reads an application property named Tj<n>Url with n one higher than i, so i = 0
			// reads Tj1Url.
			platformRequest(getAppProperty(new StringBuffer().append("Tj").append(i+1).append("Url").toString()));
		}
		catch(Exception e){e.printStackTrace();}
	}

	static GameMIDlet instance;

	static int frameCount;

	/**
	 * Called when the application is started. When the application is paused, the application can be resumed later by calling startApp() again.
	 */
	public void startApp()
	{
		Display.getDisplay( this ).setCurrent( canvas );
	}

	/**
	 * Called when the application is paused. The application can be resumed at a later time by calling startApp().
	 */
	public void pauseApp()
	{
		canvas.hideNotify();
	}

	/**
	 * Called when the application is forced to quit.
	 */
	public void destroyApp( boolean unconditional )
	{

	}

	/**
	 * Clears the static instance after notifying, so a second call throws a NullPointerException.
	 */
	public static void exitApp()
	{
		instance.destroyApp( true );
		instance.notifyDestroyed();
		instance = null;
	}

	/**
	 * Runs forever at one frame per pauseInterval (80 ms, about 12 frames per second); exceptions
	 * are swallowed so one bad frame never stops the loop.
	 */
	public void run()
	{
		while( true )
		{
			try
			{
				frameCount++;
				Thread.sleep(pauseInterval);
				canvas.repaint();
			}
			catch( Exception ex ){}
		}
	}
}
