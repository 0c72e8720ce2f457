import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas showing the animated match bars.
 */
public final class MatchCanvas extends Canvas implements Runnable
{
	/**
	 * Reference to the main class.
	 */
	public Matchmaker matchmaker;
	
	/**
	 * Canvas width.
	 */
	public int canvasWidth;
	
	/**
	 * Canvas height.
	 */
	public int canvasHeight;
	
	/**
	 * Number of days that the birthdays of the two
	 * people are apart.
	 */
	public int dayOffset;
	
	/**
	 * The blank graph bar background.
	 */
	private Image emptyBar;
	
	/**
	 * The physical lovin' bar.
	 */
	private Image physicalBar;
	
	/**
	 * The intellectual lovin' bar.
	 */
	private Image intellectBar;
	
	/**
	 * The emotional lovin' bar.
	 */
	private Image emotionalBar;
	
	/**
	 * The overall lovin' bar.
	 */
	private Image overallBar;
	
	/**
	 * Percentage of the bar to draw.
	 */
	private int animProgress = 100;
	
	/**
	 * Emotional score.
	 */
	private int emotionalScore;
	
	/**
	 * Physical score.
	 */
	private int physicalScore;
	
	/**
	 * Intellectual score.
	 */
	private int intellectualScore;
	
	/**
	 * Overall score.
	 */
	private int overallScore;
	
	/**
	 * Message to be drawn.
	 */
	private String message = "";
	
	/**
	 * Whether it has been painted already. Helps avoid
	 * repainting the whole screen on every animation frame.
	 */
	private boolean painted = false;
	
	/**
	 * Background image (if any).
	 */
	public Image backgroundImage = null;
	
	/**
	 * Constructor. Takes a reference to the
	 * main class and loads the bar images.
	 */
	public MatchCanvas(Matchmaker main)
	{
		matchmaker = main;
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		painted = false;
		
		try {
			emptyBar = Image.createImage("/bar_empty.png");
			physicalBar = Image.createImage("/bar_p.png");
			intellectBar = Image.createImage("/bar_i.png");
			emotionalBar = Image.createImage("/bar_e.png");
			overallBar = Image.createImage("/bar_o.png");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * Starts the bar animation.
	 */	
	public final void startAnimation()
	{
		new Thread(this).start();
	}
			
	/**
	 * Does the actual animation.
	 */
	public final void run()
	{
		try {
			// Resetting progress to 0 restarts the bars from empty. The initial value of 100 makes
			// a paint before any animation show full scores.
			animProgress = 0;
			
			// wait() must hold this object's monitor, so the frame loop runs inside
			// synchronized(this).
			synchronized (this) {
				// Steps 0, 2, ..., 100 make 51 frames about 20 ms apart. Each frame forces a
				// synchronous repaint, so bars grow to min(score, progress).
				while (animProgress <= 100) {
					try {
						repaint();
						serviceRepaints();
						this.wait(20);
						animProgress += 2;
					} catch (InterruptedException e) {
					}
				}
			}
		} catch (Exception ex) {
			// Don't show anything.
		}
	}	
	
	/**
	 * Computes the date offset and the four scores.
	 */
	public final void computeScores(Date theirDate)
	{
		// All three scores depend on this offset, so it must be set before computePercent is
		// called.
		dayOffset = (int) Matchmaker.daysBetween(theirDate, matchmaker.birthDate);
		
		emotionalScore = computePercent(28);
		physicalScore = computePercent(23);
		intellectualScore = computePercent(33);
		// Integer average, so 70, 60 and 65 give 65.
		overallScore = (emotionalScore + physicalScore + intellectualScore) / 3;
		
		// Forces the next paint to redraw the background and labels.
		painted = false;
	}
	
	/**
	 * Sets the match message.
	 */
	public final void setMessage(String newMessage)
	{
		message = newMessage;
		painted = false;
	}
	
	/**
	 * Paints the graph bars and animates them.
	 */
	public final void paint(Graphics g)
	{
		int y;
		int percent;
		int barX;
		g.setColor(0xffffff);
		
		// If it isn't already painted...
		if (painted == false) {
			// Background color
			g.fillRect(0, 0, canvasWidth, canvasHeight);
			
			// Background image (if any).
			if (backgroundImage != null) {
				g.drawImage(backgroundImage, 
						canvasWidth - backgroundImage.getWidth(),
						0,
						Graphics.TOP | Graphics.LEFT
				);
			}
		}
		
		// Bar left position
		// (Center in the screen)
		//
		barX = (canvasWidth - emptyBar.getWidth()) >> 1;
		
		y = 68;
		if (message.length() > 0) {
			if (painted == false) {
				matchmaker.outlineFont.drawString(
						g, 
						message, 
						(canvasWidth - matchmaker.outlineFont.stringWidth(message)) >> 1,
						y
				);
			}
			y += matchmaker.outlineFont.glyphHeight + 3;
			
			g.setColor(0x000000);
			g.drawLine(0, y, canvasWidth, y);
			y += 7;
		}
		
		// Intellectual match
		if (painted == false) {
			matchmaker.outlineFont.drawString(g, "Intellectual Match", barX, y);
		}
		y += matchmaker.outlineFont.glyphHeight + 2;
		
		percent = intellectualScore;
		// Caps the bar at the animation progress so it grows until it reaches the score.
		if (animProgress < percent) {
			percent = animProgress;
		}
		
		g.drawImage(emptyBar, barX, y, Graphics.TOP | Graphics.LEFT);
		// The clip reveals only the filled fraction of the colored bar, offset 1 px inside the
		// empty frame.
		g.setClip(barX + 1, y + 1, barWidth(percent), intellectBar.getHeight());
		g.drawImage(intellectBar, barX + 1, y + 1, Graphics.TOP | Graphics.LEFT);
		// Restores the full clip so later drawing is not cut to the bar area.
		g.setClip(0, 0, canvasWidth, canvasHeight);
		
		// The percentage is redrawn every frame, centered on the bar.
		matchmaker.outlineFont.drawString(
				g, 
				Integer.toString(percent) + "%",
				barX + (intellectBar.getWidth() / 2) - matchmaker.outlineFont.stringWidth(Integer.toString(percent) + "%") / 2,
				y + 3
		);
		y += emptyBar.getHeight() + 6;
		
		
		// Physical match
		if (painted == false) {
			matchmaker.outlineFont.drawString(g, "Physical Match", barX, y);
		}
		y += matchmaker.outlineFont.glyphHeight + 2;
		
		percent = physicalScore;
		if (animProgress < percent) {
			percent = animProgress;
		}
		
		g.drawImage(emptyBar, barX, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(barX + 1, y + 1, barWidth(percent), physicalBar.getHeight());
		g.drawImage(physicalBar, barX + 1, y + 1, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, canvasWidth, canvasHeight);
		
		matchmaker.outlineFont.drawString(
				g, 
				Integer.toString(percent) + "%",
				barX + (intellectBar.getWidth() / 2) - matchmaker.outlineFont.stringWidth(Integer.toString(percent) + "%") / 2,
				y + 3
		);
		y += emptyBar.getHeight() + 6;
		
		
		// Emotional match
		if (painted == false) {
			matchmaker.outlineFont.drawString(g, "Emotional Match", barX, y);
		}
		y += matchmaker.outlineFont.glyphHeight + 2;
		
		percent = emotionalScore;
		if (animProgress < percent) {
			percent = animProgress;
		}
		
		g.drawImage(emptyBar, barX, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(barX + 1, y + 1, barWidth(percent), emotionalBar.getHeight());
		g.drawImage(emotionalBar, barX + 1, y + 1, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, canvasWidth, canvasHeight);
		
		matchmaker.outlineFont.drawString(
				g, 
				Integer.toString(percent) + "%",
				barX + (intellectBar.getWidth() / 2) - matchmaker.outlineFont.stringWidth(Integer.toString(percent) + "%") / 2,
				y + 3
		);
		y += emptyBar.getHeight() + 6;
		
		
		// Overall match
		if (painted == false) {
			matchmaker.outlineFont.drawString(g, "Overall Match", barX, y);
		}
		y += matchmaker.outlineFont.glyphHeight + 2;
		
		percent = overallScore;
		if (animProgress < percent) {
			percent = animProgress;
		}
		
		g.drawImage(emptyBar, barX, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(barX + 1, y + 1, barWidth(percent), overallBar.getHeight());
		g.drawImage(overallBar, barX + 1, y + 1, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, canvasWidth, canvasHeight);
		
		matchmaker.outlineFont.drawString(
				g, 
				Integer.toString(percent) + "%",
				barX + (overallBar.getWidth() / 2) - matchmaker.outlineFont.stringWidth(Integer.toString(percent) + "%") / 2,
				y + 3
		);
		
		// Later paints skip the static parts until computeScores, setMessage or showNotify clears
		// this flag.
		painted = true;
	}
	
	/**
	 * Forces a full repaint when the canvas is shown again.
	 */
	public final void showNotify()
	{
		painted = false;
	}
	
	/**
	 * Computes the percentage of a certain rhythm overlap.
	 */
	private int computePercent(int period)
	{
		int matches = 0;
		int a;
		int b;
		// Shifts the second cycle by the offset within one period. An offset of 0 or a multiple of
		// the period gives 100.
		int shift = dayOffset % period;
		
		for (int x = 0; x < period; x++) {
			a = Trig.sin(period, x);
			b = Trig.sin(period, x + shift);
				
			// Counts the days in one period where both sine values share a sign, zero counting as
			// either sign. The result is that count as a whole percent of the period.
			if ((a >= 0 && b >= 0) || (a <= 0 && b <= 0)) {
				matches++;
			}
		}
		return (matches * 100) / period;
	}
	
	/**
	 * Gets the dimensions of the bar under a certain percentage.
	 */
	private int barWidth(int percent)
	{
		// All bars are scaled against the physical bar's width, so 50 on a 100 px image gives 50
		// px.
		return (percent * physicalBar.getWidth()) / 100;
	}
}
