import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 * A 12-key-friendly way of selecting a date with a date picker.
 * To alter focus between the year, the month and the calendar, press
 * up or down. The year and month can be changed by pressing left and right.
 * To select a day, move focus into the calendar format and use left, right,
 * up and down to select the date, then press fire.
 * When focus is on the calendar, pressing up on the top row
 * will move the focus back to the month.
 */
public final class DatePickerCanvas extends Canvas
{
	/** The month names */
	private String[] monthNames = {
		"January",
		"February",
		"March",
		"April",
		"May",
		"June",
		"July",
		"August",
		"September",
		"October",
		"November",
		"December"
	};

	/** Number of days in each month */
	private int[] daysInMonth = {
		31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
	};

	/** Current selected year */
	private int year = 2000;
	/** Current selected month (0-11) */
	private int month = 0;
	/** Current selected day */
	private int day = 1;

	/** The width of the canvas */
	private int width;

	/** The height of the canvas */
	private int height;

	/** Used to draw text */
	private BitmapFont textRenderer = null;

	/** Number of pixels each year option takes up */
	private int yearWidth;

	/** Number of pixels each month option takes up */
	private int monthWidth;

	/** The width of every day cell */
	private int cellWidth;

	/** The height of every day cell */
	private int cellHeight;

	/** The selected left arrow */
	private Image leftArrowSelected;

	/** The selected right arrow */
	private Image rightArrowSelected;

	/** The unselected left arrow */
	private Image leftArrowUnselected;

	/** The unselected right arrow */
	private Image rightArrowUnselected;

	/** The currently focused field (0: year, 1: month, 2: calendar) */
	private int focusField = 0;

	/** The day currently selected if the calendar is focused,
	 * and will be stored in day if this box is made definite. */
	private int cursorDay = 1;

	/** The month currently selected if the calendar is focused,
	 * and will be stored in month if this box is made definite. */
	private int cursorMonth = 0;

	/** The year currently selected if the calendar is focused,
	 * and will be stored in year if this box is made definite. */
	private int cursorYear = 2000;

	/** Message to display above the calendar */
	public String message = "";

	/**
	 * Constructor
	 */
	public DatePickerCanvas(BitmapFont iTextRenderer)
	{
		// Get width and height
		this.width = this.getWidth();
		this.height = this.getHeight();

		// Year and month widths
		textRenderer = iTextRenderer;
		// Leaves 4 pixels either side of the widest four-digit year so the arrows sit clear of the
		// text.
		yearWidth = textRenderer.stringWidth( "0000" ) + 8;
		// Sized to the longest month name, so the month arrows stay put as the name changes.
		monthWidth = textRenderer.stringWidth( "September" ) + 8;

		// Seven day columns share the width left after a 10-pixel margin each side; a 176-pixel
		// screen gives 22-pixel cells.
		cellWidth = (width - 20) / 7;
		// Five rows fill half the screen height, but never shorter than one glyph plus a pixel, so
		// numbers always fit.
		cellHeight = (height / 2) / 5;
		if (cellHeight < textRenderer.glyphHeight + 1)
		{
			cellHeight = textRenderer.glyphHeight + 1;
		}
		try
		{
			leftArrowSelected = Image.createImage("/calendar/leftarrow_selected.png");
			rightArrowSelected = Image.createImage("/calendar/rightarrow_selected.png");
			leftArrowUnselected = Image.createImage("/calendar/leftarrow_unselected.png");
			rightArrowUnselected = Image.createImage("/calendar/rightarrow_unselected.png");
		}
		catch (Exception e)
		{
			// If an arrow fails to load, its field stays null and the first paint will throw when
			// drawing it.
			e.printStackTrace();
		}
	}

	/**
	 * Draw the dialog box
	 * @param g Graphics
	 */
	public final void paint(Graphics g)
	{
		int pos = 4;

		// Fill background
		g.setColor( 0xFFFFFF );
		g.fillRect( 0, 0, width, height );

		// Set the correct number of days in February of the browsed year
		if (cursorYear % 4 == 0 && (cursorYear % 100 != 0 || cursorYear % 400 == 0))
		{
			// Gregorian leap years: 2000 gets 29 February days, 1900 and 2100 get 28.
			daysInMonth[1] = 29;
		}
		else
		{
			daysInMonth[1] = 28;
		}

		// Reset day if necessary
		if (focusField < 2 && day > daysInMonth[cursorMonth])
		{
			// Outside the calendar the browsed month is the committed one, so a 31 picked in
			// January becomes 28 or 29 on moving to February. Browsing the calendar changes nothing.
			day = daysInMonth[cursorMonth];
		}

		// Draw message
		if (message != null && message.length() > 0)
		{
			// Fill rectangle
			g.setColor( 0x5D9DE4 );
			// The message band is drawn from the top edge and is tall enough for one line of text.
			g.fillRect( 0, 0, width, 8 + textRenderer.glyphHeight - 2 );
			textRenderer.drawString( g, message, (width - textRenderer.stringWidth( message )) >> 1, pos );
			// Moves below the message band so the year row is not drawn over it.
			pos += 4 + textRenderer.glyphHeight + 3;
		}

		// Draw the cursor year
		textRenderer.drawString( g, Integer.toString(cursorYear), (width - textRenderer.stringWidth( Integer.toString(cursorYear) )) >> 1, pos );
		if (focusField == 0)
		{
			// Both arrow sets are positioned by the unselected left arrow's width, so the two sets
			// must be the same size.
			g.drawImage( leftArrowSelected, (((width - yearWidth) >> 1) - leftArrowUnselected.getWidth()), pos - 2, Graphics.TOP | Graphics.LEFT );
			g.drawImage( rightArrowSelected, (((width - yearWidth) >> 1) + yearWidth), pos - 2, Graphics.TOP | Graphics.LEFT );
		}
		else
		{
			g.drawImage( leftArrowUnselected, (((width - yearWidth) >> 1) - leftArrowUnselected.getWidth()), pos - 2, Graphics.TOP | Graphics.LEFT );
			g.drawImage( rightArrowUnselected, (((width - yearWidth) >> 1) + yearWidth), pos - 2, Graphics.TOP | Graphics.LEFT );
		}
		pos += 4 + textRenderer.glyphHeight;

		// Draw the cursor month
		textRenderer.drawString( g, monthNames[cursorMonth], (width - textRenderer.stringWidth( monthNames[cursorMonth] )) >> 1, pos );
		if (focusField == 1)
		{
			g.drawImage( leftArrowSelected, (((width - monthWidth) >> 1) - leftArrowUnselected.getWidth()), pos - 2, Graphics.TOP | Graphics.LEFT );
			g.drawImage( rightArrowSelected, (((width - monthWidth) >> 1) + monthWidth), pos - 2, Graphics.TOP | Graphics.LEFT );
		}
		else
		{
			g.drawImage( leftArrowUnselected, (((width - monthWidth) >> 1) - leftArrowUnselected.getWidth()), pos - 2, Graphics.TOP | Graphics.LEFT );
			g.drawImage( rightArrowUnselected, (((width - monthWidth) >> 1) + monthWidth), pos - 2, Graphics.TOP | Graphics.LEFT );
		}
		pos += 4 + textRenderer.glyphHeight;

		// If the calendar's got focus, show it and draw it in a box
		if (focusField == 2)
		{
			g.setColor( 0xCC0000 );
			// Frames the 7 by 5 grid with 2 pixels of padding, starting 2 pixels left of the cells
			// at x = 10.
			g.drawRect( 8, pos - 2, (7 * cellWidth) + 4, (5 * cellHeight) + 4 );
		}

		// Draw the 7 x 5 day calendar
		g.setColor( 0xCCCCCC );
		for (int y = 0; y < 5; y++)
		{
			for (int x = 0; x < 7; x++)
			{
				// Cells past the month's last day are left blank; 35 cells cover any month up to
				// 31 days.
				if ((y * 7) + x + 1 <= daysInMonth[cursorMonth])
				{
					// Only highlights the committed day when browsing its month and year.
					if (((y * 7) + x) + 1 == day && cursorMonth == month && cursorYear == year)
					{
						g.fillRect( 10 + (x * cellWidth), pos + (y * cellHeight), cellWidth, cellHeight );
					}
					g.drawRect( 10 + (x * cellWidth), pos + (y * cellHeight), cellWidth, cellHeight );
					textRenderer.drawString( g, Integer.toString((y * 7) + x + 1), 12 + (x * cellWidth), pos + 2 + (y * cellHeight) );
				}
			}
		}

		// Draw cursor
		if (focusField == 2)
		{
			g.setColor( 0xCC0000 );
			// Converts a 1-based day to its grid cell; day 9 gives row 1, column 1.
			int y = (cursorDay - 1) / 7;
			int x = (cursorDay - 1) % 7;
			g.drawRect( 10 + (x * cellWidth), pos + (y * cellHeight), cellWidth, cellHeight );
			// A second rectangle one pixel larger makes the cursor two pixels thick.
			g.drawRect( 10 + (x * cellWidth) - 1, pos + (y * cellHeight) - 1, cellWidth + 2, cellHeight + 2 );
		}
	}

	/**
	 * Handle key presses
	 */
	public final void keyPressed(int code)
	{
		handleKey( code );
	}

	/**
	 * Handle key repeat
	 */
	public final void keyRepeated(int code)
	{
		handleKey( code );
	}

	/**
	 * Handle key presses and repeats
	 * @param code The key code
	 */
	private void handleKey(int code)
	{
		// Handle scrolling down
		if (getGameAction( code ) == Canvas.DOWN)
		{
			// Scroll down to next field, or scroll down 7 days if looking
			// at the days
			if (focusField < 2)
			{
				focusField++;
				if (focusField == 2)
				{
					// Entering the calendar starts the cursor on the committed day and month.
					cursorDay = day;
					cursorMonth = month;
				}
			}
			else if (cursorDay + 7 <= daysInMonth[cursorMonth])
			{
				cursorDay += 7;
			}
		}
		else if (getGameAction( code ) == Canvas.UP)
		{
			// Scroll up..
			if (focusField > 0 && focusField < 2)
			{
				focusField--;
			}
			else if (focusField == 2)
			{
				// Scroll up to next row, or if on the top then exit the calendar
				if (cursorDay > 7)
				{
					cursorDay -= 7;
				}
				else
				{
					// Leaving the calendar from the top row discards cursor moves and restores the
					// committed date.
					cursorDay = day;
					cursorMonth = month;
					cursorYear = year;
					focusField--;
				}
			}
		}
		if (getGameAction( code ) == Canvas.RIGHT)
		{
			// In the year and month fields the committed value changes at once, not only on fire.
			if (focusField == 0)
			{
				year++;
				cursorYear = year;
			}
			else if (focusField == 1)
			{
				month++;
				// Month wraps from December to January without changing the year.
				if (month >= monthNames.length)
				{
					month = 0;
				}
				cursorMonth = month;
			}
			else if (focusField == 2)
			{
				if (cursorDay < daysInMonth[cursorMonth])
				{
					cursorDay++;
				}
				else
				{
					// Stepping past the last day moves the cursor into the next month's first day,
					// rolling the year after December.
					cursorMonth++;
					if (cursorMonth > 11)
					{
						cursorMonth = 0;
						cursorYear++;
					}
					cursorDay = 1;
				}
			}
		}
		else if (getGameAction( code ) == Canvas.LEFT)
		{
			if (focusField == 0)
			{
				year--;
				cursorYear = year;
			}
			else if (focusField == 1)
			{
				month--;
				if (month < 0)
				{
					month = monthNames.length - 1;
				}
				cursorMonth = month;
			}
			else if (focusField == 2)
			{
				if (cursorDay > 1)
				{
					cursorDay--;
				}
				else
				{
					cursorMonth--;
					if (cursorMonth < 0)
					{
						cursorMonth = 11;
						cursorYear--;
					}
					// Stepping before day 1 lands on the previous month's last day, using the
					// February length set by the last paint.
					cursorDay = daysInMonth[cursorMonth];
				}
			}
		}
		if (getGameAction( code ) == Canvas.FIRE)
		{
			if (focusField == 2)
			{
				// Fire commits the cursor date only while the calendar has focus.
				day = cursorDay;
				month = cursorMonth;
				year = cursorYear;
			}
		}

		repaint();
	}

	/**
	 * Get the currently selected date
	 * @return Date object give the date
	 */
	public final Date getSelectedDate()
	{
		// Create a calendar instance from the month, year and day
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.DAY_OF_MONTH, day);
		// HOUR_OF_DAY is the 24-hour field, so the date falls at midnight whatever the time.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * Set the date
	 */
	public final void setDate(Date date)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime( date );
		// Month comes back 0-based, matching the index into monthNames.
		month = cal.get( Calendar.MONTH );
		day = cal.get( Calendar.DAY_OF_MONTH );
		year = cal.get( Calendar.YEAR );
		cursorYear = year;
		cursorDay = day;
		cursorMonth = month;
	}

	public final void showNotify()
	{
	}

	public final void hideNotify()
	{
	}
}
