import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Shows the loveScan display for name matches */
public final class ScanCanvas extends Canvas implements Runnable
{
	/** Match messages */
	private String[] messages = { 
		"Listen to your heart, and go and give them a kiss!",
		"You're totally opposite, nows the time to find out if opposites really attract!",
		"You lucky devil, sparks will fly tonight!",
		"low compatibility, this doesn't mean a relationship won't work: you just have to work harder",
		"If you never ask, you'll never know. If you never know, you'll always wonder- 'what if?'",
		"The signs are there...give it a shot",
		"Don't be scared to lay your heart on the line",
		"If you really want to know if this person could be your match, you're just going to have to ask them.",
		"I'm sure you've heard the phrase 'no guts, no glory.'",
		"If you want this relationship, then just go for it.",
		"They could be the one...now's the chance to find out",
		"Go for it...and have fun!",
		"I wouldn't put too much hope into this being a lasting relationship...but fun is on the cards",
		"Just enjoy each moment as it happens, there's a lot in store for you!",
		"To hang your hope on a dream that most likely won't come true is wasting valuable time and energy",
		"You enjoy the feeling of butterflies in your stomach and dreams of you two together - it won't last anyway, so enjoy!"
	};

	/** Reference to matchmaker for showing the result */
	private Matchmaker matchmaker;

	/** Position in effect */
	private int position = 0;

	/** Phase to execute */
	private int phase = 0;

	/** Dimensions */
	private int width;
	private int height;

	/** Images for effects */
	private Image pass1Image;
	private Image pass2Image;
	private Image pass3Image;

	/** Used to cancel thread */
	private boolean cancelled = false;

	/** The thread of the latest scan; an older one stops at its next frame */
	private Thread scanThread;

	/**
	 * Font used for the status lines at the bottom of the screen.
	 */
	private BitmapFont textRenderer;

	/** Random number generator for displaying the message */
	private Random random = new Random();

	/**
	 * Constructor to set everything up
	 */
	public ScanCanvas(BitmapFont iTextRenderer, Matchmaker matchmaker)
	{
		this.matchmaker = matchmaker;
		this.width = getWidth();
		this.height = getHeight();
		textRenderer = iTextRenderer;
		try
		{
			pass1Image = Image.createImage("/pass1.png");
			pass2Image = Image.createImage("/pass2.png");
			pass3Image = Image.createImage("/pass3.png");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Start loop */
	public final void showNotify()
	{
		// Start the loop
		startScan();
	}

	/**
	 * Tells the thread to start scanning
	 */
	private void startScan()
	{
		// Each showNotify starts a new scan thread, which ends the one before it; cancel only sets a
		// flag checked once per frame.
		cancelled = false;
		scanThread = new Thread(this);
		scanThread.start();
	}

	/** Execute animations */
	public final void run()
	{
		try
		{
			phase = 0;

			// Holds the canvas monitor so wait can be used as a 30 millisecond frame delay.
			synchronized (this)
			{
				while (phase < 3)
				{
					// Reset position
					position = 0;

					// Determine direction
					if (phase == 0 || phase == 2)
					{
						// Phases 0 and 2 sweep a line down the screen, phase 1 sweeps it across.
						while (position <= height)
						{
							if (cancelled || scanThread != Thread.currentThread())
							{
								return;
							}
							try
							{
								// Paint canvas
								this.repaint();
								this.serviceRepaints();

								// Move position four pixels
								this.wait( 30 );
								// Four pixels every 30 milliseconds; a 208-pixel-high screen takes
								// about 1.6 seconds per sweep.
								position += 4;
							}
							catch (InterruptedException ie)
							{
							}
						}
					}
					else if (phase == 1)
					{
						while (position <= width)
						{
							if (cancelled || scanThread != Thread.currentThread())
							{
								return;
							}
							try
							{
								// Paint canvas
								this.repaint();
								this.serviceRepaints();

								// Move position four pixels
								this.wait( 30 );
								position += 4;
							}
							catch (InterruptedException ie)
							{
							}
						}
					}

					// Move to next phase
					phase++;
				}
			}
			// The message is picked at random and does not depend on the names; abs keeps the
			// index from going negative.
			matchmaker.showScanResult( messages[ Math.abs(random.nextInt() % messages.length) ] );
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Tell the thread to finish
	 */
	public final void cancel()
	{
		// The thread returns at its next frame and never shows a result.
		cancelled = true;
	}

	/** Paint the graphics to represent the matches */
	public final void paint(Graphics g)
	{
		// Background for the current phase
		if (phase == 0)
		{
			// Default background
			g.setColor( 0xFFFFFF );
			g.fillRect( 0, 0, width, height );
		}
		else if (phase == 1)
		{
			// Draw background image
			g.drawImage( pass1Image, 0, 0, Graphics.TOP | Graphics.LEFT );
		}
		else if (phase == 2)
		{
			// Draw background image
			g.drawImage( pass2Image, 0, 0, Graphics.TOP | Graphics.LEFT );
		}
		
		// Set colour
		g.setColor( 0x00F000 );


		// Draw messages
		int hh = textRenderer.glyphHeight + 5;
		// Status lines are stacked upward from the bottom, one more line per phase.
		int yy = height - hh;
		if (phase == 0)
		{
			g.drawLine( 0, position + 1, width, position + 1 );
			// Clips to the area above the sweep line so the next image appears behind it.
			g.setClip( 0, 0, width, position );
			g.drawImage( pass1Image, 0, 0, Graphics.TOP | Graphics.LEFT );
			// The clip is reset so the status text is drawn in full.
			g.setClip( 0, 0, width, height );
			textRenderer.drawString( g, "loveScan v1.33.4", 10, yy - hh );
			// Progress is the sweep position as a percentage of the screen height.
			textRenderer.drawString( g, "/analysing emotion : " + ((position * 100) / height) + "%", 10, yy );
		}
		else if (phase == 1)
		{
			g.drawLine( position + 1, 0, position + 1, height );
			g.setClip( 0, 0, position, height );
			g.drawImage( pass2Image, 0, 0, Graphics.TOP | Graphics.LEFT );
			g.setClip( 0, 0, width, height );
			textRenderer.drawString( g, "loveScan v1.33.4", 10, yy - hh - hh );
			textRenderer.drawString( g, "analysing emotion : done", 10, yy - hh );
			// Phase 1 sweeps horizontally, so progress is measured against width.
			textRenderer.drawString( g, "scanning physical : " + ((position * 100) / width) + "%", 10, yy );
		}
		else
		{
			g.drawLine( 0, position + 1, width, position + 1 );
			// The clip is left in place here, so the status text only shows above the sweep line.
			g.setClip( 0, 0, width, position );
			g.drawImage( pass3Image, 0, 0, Graphics.TOP | Graphics.LEFT );
			textRenderer.drawString( g, "loveScan v1.33.4", 10, yy - hh - hh - hh );
			textRenderer.drawString( g, "analysing emotion : done", 10, yy - hh - hh );
			textRenderer.drawString( g, "scanning physical : done", 10, yy - hh );
			textRenderer.drawString( g, "reading intellectual : " + ((position * 100) / height) + "%", 10, yy );
		}
	}
}
