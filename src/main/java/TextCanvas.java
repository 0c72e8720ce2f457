import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * View of a large string of text.
 */
public final class TextCanvas extends Canvas
{
	/**
	 * Padding space around the text.
	 */
	private static int padding = 15;
	
	/**
	 * Lines of text.
	 */
	private Vector lines;
	
	/**
	 * Alignment setting.
	 */
	private int alignment = 0;
	
	/**
	 * Vertical offset.
	 */
	private int yOffset = 0;
	
	/**
	 * Outline font.
	 */
	private BitmapFont renderer;
	
	/**
	 * Canvas width.
	 */
	private int canvasWidth;
	
	/**
	 * Canvas height.
	 */
	private int canvasHeight;
	
	/**
	 * Icon.
	 */
	private Image icon = null;
	
	/**
	 * Icon alignment.
	 */
	private int iconAlignment = 0;
	
	/**
	 * Background color.
	 */
	private int backgroundColor = 0xffffff;
	
	/**
	 * Constructor. Takes the font used to draw the text.
	 */
	public TextCanvas(BitmapFont baseFont)
	{
		renderer = baseFont;
		canvasWidth = getWidth();
		canvasHeight = getHeight();
	}
	
	/**
	 * Sets the text of the canvas.
	 */
	public final void setText(String str, int align)
	{
		// Break the string down into multiple lines.
		//
		lines = BitmapFont.split(
				"\n", 
				renderer.wrapText(
						str.trim(),
						canvasWidth - (padding * 2)
				)
		);
		
		alignment = align;
	}
	
	/**
	 * Sets the icon and icon alignment to be used.
	 */
	public final void setIcon(Image iconFile, int align)
	{
		iconAlignment = align;
		icon = iconFile;
	}
	
	/**
	 * Repaints the canvas.
	 */
	public final void paint(Graphics g)
	{
		// Background
		g.setColor(backgroundColor);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		
		// Icon position.
		int x = 0;
		int y = 0;
		int curX;
		// The line count is used to size the text block for vertical alignment.
		int i = lines.size();
		
		if (icon != null) {
			
			// Horizontal alignment
			//
			if ((iconAlignment & Graphics.RIGHT) > 0) {
				// Align to the right
				x = canvasWidth - icon.getWidth();
			} else if ((iconAlignment & Graphics.HCENTER) > 0) {
				// Center it horizontally
				x = (canvasWidth - icon.getWidth()) >> 1;
			}
			
			// Vertical alignment
			//
			if ((iconAlignment & Graphics.BOTTOM) > 0) {
				// Align it at the bottom
				y = canvasHeight - icon.getHeight();
			} else if ((iconAlignment & Graphics.VCENTER) > 0) {
				// Align it vertically
				y = ((canvasHeight - icon.getHeight()) >> 1);
			}
			
			g.drawImage(
					icon,
					x,
					y,
					Graphics.TOP | Graphics.LEFT
			);
		}
		
		// Initial vertical position
		//
		y = TextCanvas.padding;
		// Each line takes glyphHeight + 2 pixels. Centering uses the whole canvas height, ignoring
		// padding, and top or bottom alignment keeps the padding margin.
		if ((alignment & Graphics.VCENTER) > 0) {
			// Vertically center it
			y = (canvasHeight - (i * (renderer.glyphHeight + 2))) >> 1;
		} else if ((alignment & Graphics.BOTTOM) > 0) {
			// Align it to the bottom
			y = (canvasHeight - (i * (renderer.glyphHeight + 2))) - TextCanvas.padding;
		}
		// yOffset is applied after alignment, so it shifts the whole block from its aligned
		// position.
		y += yOffset;
		
		// Draw it!
		//
		for (i = 0; i < lines.size(); i++) {
			String str = (String) lines.elementAt(i);
			curX = TextCanvas.padding;
			
			// Horizontal alignment
			//
			if ((alignment & Graphics.RIGHT) > 0) {
				// Align to the right
				curX = (canvasWidth - renderer.stringWidth(str)) - TextCanvas.padding;
			} else if ((alignment & Graphics.HCENTER) > 0) {
				// Center it horizontally
				curX = (canvasWidth - renderer.stringWidth(str)) >> 1;
			}
			
			// Draw the string
			renderer.drawString(g, str, curX, y);
			y += renderer.glyphHeight + 2;
		}
	}
}
