import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash screen that calls the matchmaker's exitWithAd after a timeout or on any key press.
 */
public final class SplashCanvas extends Canvas implements Runnable
{
	/** Reference to matchmaker for exiting */
	private Matchmaker matchmaker = null;

	/** Timeout for splash */
	private long timeoutMillis = -1;

	/** Start time */
	private long startTime = 0;

	/** Variable for thread */
	private Thread thread = null;

	/** Images */
	private Image logoImage;
	private Image messageImage;

	/** Width/height */
	private int w, h;

	/**
	 * Constructor 
	 */
	public SplashCanvas( Matchmaker matchmaker, int timeoutMillis, int width, int height )
	{
		super();

		// Set to full screen
		setFullScreenMode( true );

		// Set reference to matchmaker for exiting
		this.matchmaker = matchmaker;

		// Set the timeout (zero or less for no timeout)
		this.timeoutMillis = timeoutMillis;
		w = width;
		h = height;
	}

	/** Load the splash images */
	public final void loadImages()
	{
		try
		{
			logoImage = Image.createImage( "/handyx.png" );
			messageImage = Image.createImage( "/handyx_msg.png" );
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Paint the logo
	 */
	public final void paint(Graphics g)
	{
		// Fill screen
		g.setColor( 0x000000 );
		g.fillRect( 0, 0, w, h );

		// Calculate splash to be centered
		int space = 20;
		// Centres the logo and message as one block with a 20-pixel gap between them; images must
		// have loaded or this throws.
		int pos = (h - (logoImage.getHeight() + messageImage.getHeight() + space)) / 2;

		// Draw logo
		g.drawImage( logoImage, (w - logoImage.getWidth()) / 2, pos, Graphics.TOP | Graphics.LEFT );

		// Draw message
		g.drawImage( messageImage, (w - messageImage.getWidth()) / 2, pos + logoImage.getHeight() + space, Graphics.TOP | Graphics.LEFT );
	}

	/**
	 * Start the thread
	 */
	private void startThread()
	{
		// Only one repaint thread runs; showNotify again while one runs does nothing.
		if (thread == null)
		{
			startTime = System.currentTimeMillis();
			thread = new Thread( this );
			thread.start();
		}
	}

	/**
	 * Repaint loop
	 */
	public final void run()
	{
		try
		{
			Thread thisThread = Thread.currentThread();

			// Paint the canvas
			while (thread == thisThread)
			{
				// Draw
				repaint();

				// Check for timeout
				if (timeoutMillis > 0 && System.currentTimeMillis() - startTime > timeoutMillis)
				{
					// Hide the splash
					if (matchmaker != null)
					{
						matchmaker.exitWithAd();
					}
					// Exit
					thread = null;
					break;
				}

				// Sleep for a bit
				try
				{
					Thread.sleep( 100 );
				}
				catch (Exception e)
				{
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Begin animation
	 */
	public final void showNotify()
	{
		startThread();
	}

	/**
	 * End loop
	 */
	public final void hideNotify()
	{
		// Clearing the field lets the running thread end after its current sleep.
		thread = null;
	}

	public final void keyPressed(int keyCode)
	{
		if (matchmaker != null)
		{
			matchmaker.exitWithAd();
		}
	}
}
