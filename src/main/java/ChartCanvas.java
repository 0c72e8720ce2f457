/*
 * Draws a scrolling chart of sine curves with 23-, 28- and 33-day periods on a MIDP canvas, under
 * a banner image and a date heading. paint clears the screen, draws the header, then one of four
 * curve views chosen by viewType. Each view first draws the grid, which draws day or month labels
 * depending on mode. Curves are phased by daysAlive and compareDayOffset, while labels walk real
 * dates from startDate. Left and right keys move both by the same number of days so they stay in
 * step, and up and down change the visible span.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChartCanvas extends Canvas {
    /**
     * Screen size is read once, in the constructor; plotHeight is the area below the topMargin
     * header band, less one pixel.
     */
    private int canvasWidth;
    private int plotHeight;
    /**
     * Supplies outlineFont, which draws every label and the header date.
     */
    public Matchmaker matchmaker;
    /**
     * When true, each single-cycle view also draws a comparison curve phased by compareDayOffset;
     * when false that curve is not drawn at all.
     */
    public boolean dashedLines = false;
    /**
     * Number of days spread across canvasWidth - 2 columns; applyMode sets it to 8, 32 or 62, and
     * it stays 36 from the constructor until the first mode change.
     */
    private int zoomSpan;
    /**
     * Days subtracted from both the curve phase and the label dates; applyMode, and paint for the
     * three mode spans, reset it to 0.
     */
    private int dayShift;
    /**
     * Date of the leftmost column for labels; panning mutates this object in place.
     */
    private Date startDate;
    /**
     * Null means no selected-day marker; the three ints below cache its calendar day so columns
     * can be matched by whole day rather than by milliseconds.
     */
    private Date highlightDate = null;
    private int highlightDay;
    private int highlightMonth;
    private int highlightYear;
    public static final String[] monthNames = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    public static final String[] dayNames = {"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};
    /**
     * 0 selects day labels and an 8-day span, 1 month labels and 32 days, 2 month labels and 62
     * days; the default 1 does not change zoomSpan until setMode or a key calls applyMode.
     */
    public int mode = 1;
    /**
     * 0 is the 33-day view, 1 the 23-day view, 2 the 28-day view and 3 all three together.
     */
    public int viewType;
    public boolean animating;
    public int topMargin = 15;
    private Image bannerI;
    private Image bannerP;
    private Image bannerE;
    private Image bannerC;
    /**
     * Whole-day phase of the main curve; each view multiplies it by 1000 to match the sine period
     * units.
     */
    public long daysAlive = 0;
    /**
     * Whole-day phase of the dashed comparison curve, handled exactly like daysAlive.
     */
    public long compareDayOffset;

    private ChartCanvas(Display display) {
        canvasWidth = getWidth();
        plotHeight = getHeight() - topMargin - 1;
        zoomSpan = 36;
        dayShift = 1;
        viewType = 2;
        setStartTime(new Date().getTime());
        // If any banner fails to load, the error is only logged and that banner and any after it
        // stay null.
        try {
            bannerI = Image.createImage("/banner_i.png");
            bannerP = Image.createImage("/banner_p.png");
            bannerE = Image.createImage("/banner_e.png");
            bannerC = Image.createImage("/banner_c.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ChartCanvas(Display display, Matchmaker matchmaker) {
        this(display);
        this.matchmaker = matchmaker;
    }

    /**
     * Goes through applyMode, so out-of-range values wrap, for example 3 becomes 0.
     */
    public final void setMode(int mode) {
        this.mode = mode;
        applyMode();
    }

    public final void setStartTime(long time) {
        startDate = new Date(time);
    }

    /**
     * Day, month and year are taken in the default time zone, the same Calendar setup the label
     * loops use for their column dates.
     */
    public final void setSelectedTime(long time) {
        highlightDate = new Date(time);
        Calendar cal = Calendar.getInstance();
        cal.setTime(highlightDate);
        highlightDay = cal.get(Calendar.DAY_OF_MONTH);
        highlightMonth = cal.get(Calendar.MONTH);
        highlightYear = cal.get(Calendar.YEAR);
    }

    public final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0,0,canvasWidth,plotHeight + topMargin);
        // Each of the three mode spans resets dayShift to 0; any other span keeps its current
        // value.
        switch (zoomSpan) {
            case 8:
                dayShift = 0;
                break;
            case 32:
                dayShift = 0;
                break;
            case 62:
                dayShift = 0;
                break;
        }
        // The header comes first; each view then draws the grid and labels before its curves, so
        // curves sit on top of the axes.
        drawHeader(g);
        switch (viewType) {
            case 0:
                drawIntellectual(g);
                break;
            case 1:
                drawPhysical(g);
                break;
            case 2:
                drawEmotional(g);
                break;
            case 3:
                drawAllCycles(g);
                break;
        }
    }

    /**
     * Converts a per-day amount to a per-column amount, for example 1000 with zoomSpan 32 on a
     * 242-pixel screen gives 32000 / 240 = 133.
     */
    private int scaleToWidth(int val) {
        return val * zoomSpan / (canvasWidth - 2);
    }

    private void drawAllCycles(Graphics g) {
        System.out.println("DaysAlive:" + daysAlive);
        // Thousandths of a day that each pixel column advances the phase.
        int cycleScale = scaleToWidth(1000);
        int lastX1 = -1;
        int lastY1 = -1;
        int lastX2 = -1;
        int lastY2 = -1;
        int lastX3 = -1;
        int lastY3 = -1;
        drawGrid(g);
        g.setStrokeStyle(Graphics.SOLID);
        // Phase in thousandths of a day: (daysAlive - dayShift) * 1000, the same units as the
        // 23000, 28000 and 33000 periods.
        long plotTime = daysAlive;
        plotTime -= dayShift;
        plotTime *= 1000;
        int cycleLength = 1 * 1000 * 33;
        int p;
        for (int x = 2; x < canvasWidth; x++) {
            // Larger sine values give smaller y, so peaks are drawn higher; the curve's baseline
            // sits one pixel above the axis at topMargin + plotHeight - 14.
            p = topMargin + plotHeight - 15 - scaleToHeight(Trig.sin(28000,plotTime));
            int i = topMargin + plotHeight - 15 - scaleToHeight(Trig.sin(cycleLength,plotTime));
            int s = topMargin + plotHeight - 15 - scaleToHeight(Trig.sin(23000,plotTime));
            // On the first column there is no previous point, so the segment starts and ends at
            // the current point.
            if(lastX1 < 0) {
                lastX1 = lastX2 = lastX3 = x;
                lastY1 = p;
                lastY2 = i;
                lastY3 = s;
            }
            // Colours match the single views: 0xe267ab for the 28-day curve, 0xfeb15b for 33 days
            // and 0x019067 for 23 days; each curve is drawn as two or three offset lines to
            // thicken it.
            g.setColor(0xe267ab);
            g.drawLine(lastX1,lastY1,x,p);
            g.drawLine(lastX1,lastY1-1,x,p-1);
            g.drawLine(lastX1+1,lastY1,x+1,p);
            g.setColor(0xfeb15b);
            g.drawLine(lastX2,lastY2,x,i);
            g.drawLine(lastX2,lastY2-1,x,i-1);
            g.drawLine(lastX2+1,lastY2,x+1,i);
            g.setColor(0x019067);
            g.drawLine(lastX3,lastY3,x,s);
            g.drawLine(lastX3,lastY3-1,x,s-1);
            g.drawLine(lastX3+1,lastY3+1,x,s);
            lastX1 = x;
            lastY1 = p;
            lastX2 = x;
            lastY2 = i;
            lastX3 = x;
            lastY3 = s;
            // One column step; after the loop, plotTime has moved by about zoomSpan * 1000.
            plotTime += cycleScale;
        }
    }

    private void drawPhysical(Graphics g) {
        boolean visible = false;
        int cycleScale = scaleToWidth(1000);
        int lastX = -1;
        int lastY1 = -1;
        int lastY2 = -1;
        drawGrid(g);
        g.setStrokeStyle(Graphics.SOLID);
        long plotTime = daysAlive;
        plotTime -= dayShift;
        plotTime *= 1000;
        // The comparison phase is derived the same way from compareDayOffset and advances by the
        // same step, so both curves share one time axis.
        long cTime = compareDayOffset;
        cTime -= dayShift;
        cTime *= 1000;
        int cycleLength = 1 * 1000 * 23;
        int p;
        for (int x = 2; x < canvasWidth; x++) {
	    // Main 23-day curve is at the phase in plotTime; the comparison curve i is at the phase in
	    // cTime.
	    p = topMargin + plotHeight - 15 - scaleToHeight(Trig.sin(cycleLength,plotTime));
	    int i = topMargin + plotHeight - 15 - scaleToHeight(Trig.sin(cycleLength,cTime));
	    if(lastX < 0) {
		lastX = x;
		lastY1 = p;
		lastY2 = i;
	    }
	    g.setColor(0x019067);
	    g.drawLine(lastX,lastY1,x,p);
	    g.drawLine(lastX,lastY1-1,x,p-1);
	    g.drawLine(lastX+1,lastY1+1,x,p);
	    if(dashedLines) {
		// alternate colours per pixel so the comparison curve appears dashed
		if(visible) {
		    g.setColor(0x019067);
		    visible = false;
		} else {
		    g.setColor(0xffffff);
		    visible = true;
		}
		// Only one line is drawn for the comparison curve, so it stays thinner than the main
		// curve.
		g.drawLine(lastX,lastY2,x,i);
	    }
	    lastX = x;
	    lastY1 = p;
	    lastY2 = i;
            plotTime += cycleScale;
            cTime += cycleScale;
        }
    }

    /**
     * Same steps as drawPhysical, with a 33-day period and the 0xfeb15b colour.
     */
    private void drawIntellectual(Graphics g) {
        boolean visible = false;
        int cycleScale = scaleToWidth(1000);
        int lastX = -1;
        int lastY1 = -1;
        int lastY2 = -1;
        drawGrid(g);
        g.setStrokeStyle(Graphics.SOLID);
        long plotTime = daysAlive;
        plotTime -= dayShift;
        plotTime *= 1000;
        long cTime = compareDayOffset;
        cTime -= dayShift;
        cTime *= 1000;
        int cycleLength = 1 * 1000 * 33;
        for (int x = 2; x < canvasWidth; x++) {
            int p = topMargin + plotHeight - 15 - scaleToHeight(Trig.sin(cycleLength,plotTime));
            int i = topMargin + plotHeight - 15 - scaleToHeight(Trig.sin(cycleLength,cTime));
            if(lastX < 0) {
                lastX = x;
                lastY1 = p;
                lastY2 = i;
            }
            g.setColor(0xfeb15b);
            g.drawLine(lastX,lastY1,x,p);
            g.drawLine(lastX,lastY1-1,x,p-1);
            g.drawLine(lastX+1,lastY1,x+1,p);
            if(dashedLines) {
                if(visible) {
                    g.setColor(0xfeb15b);
                    visible = false;
                } else {
                    g.setColor(0xffffff);
                    visible = true;
                }
                g.drawLine(lastX,lastY2,x,i);
            }
            lastX = x;
            lastY1 = p;
            lastY2 = i;
            plotTime += cycleScale;
            cTime += cycleScale;
        }
    }

    /**
     * Same steps as drawPhysical, with a 28-day period and the 0xe267ab colour.
     */
    private void drawEmotional(Graphics g) {
        boolean visible = false;
        int cycleScale = scaleToWidth(1000);
        int lastX = -1;
        int lastY1 = -1;
        int lastY2 = -1;
        drawGrid(g);
        g.setStrokeStyle(Graphics.SOLID);
        long plotTime = daysAlive;
        plotTime -= dayShift;
        plotTime *= 1000;
        long cTime = compareDayOffset;
        cTime -= dayShift;
        cTime *= 1000;
        int cycleLength = 1 * 1000 * 28;
        for (int x = 2; x < canvasWidth; x++) {
            int p = topMargin + plotHeight - 15 - scaleToHeight(Trig.sin(cycleLength,plotTime));
            int i = topMargin + plotHeight - 15 - scaleToHeight(Trig.sin(cycleLength,cTime));
            if(lastX < 0) {
                lastX = x;
                lastY1 = p;
                lastY2 = i;
            }
            g.setColor(0xe267ab);
            g.drawLine(lastX,lastY1,x,p);
            g.drawLine(lastX,lastY1-1,x,p-1);
            g.drawLine(lastX+1,lastY1,x+1,p);
            if(dashedLines) {
                if(visible) {
                    g.setColor(0xe267ab);
                    visible = false;
                } else {
                    visible = true;
                    g.setColor(0xffffff);
                }
                g.drawLine(lastX,lastY2,x,i);
            }
            lastX = x;
            lastY1 = p;
            lastY2 = i;
            plotTime += cycleScale;
            cTime += cycleScale;
        }
    }

    private int scaleToHeight(int val) {
        // Maps -100..100 onto 0..plotHeight - 17; with plotHeight 300, 0 gives 100 * 283 / 200 =
        // 141 and 100 gives 283.
        return (100 + val) * (plotHeight - 17) / 200;
    }

    /**
     * Draws the blue x axis and left edge, then a green midline.
     */
    private void drawGrid(Graphics g) {
        g.setColor(0xff);
        g.drawLine(1,topMargin + plotHeight - 14,canvasWidth - 1,topMargin + plotHeight - 14);
        g.drawLine(1,topMargin + 1,1,topMargin + plotHeight - 14);
        g.setColor(0xff00);
        // The midline is halfway between topMargin and the axis, for example plotHeight 300 gives
        // topMargin + 143.
        g.drawLine(2,topMargin + (1 + plotHeight - 14) / 2,canvasWidth - 1,topMargin + (1 + plotHeight - 14) / 2);
        drawAxis(g);
    }

    /**
     * Walks one date per pixel column from startDate and, where the day of month changes, draws a
     * tick, optional markers and the day number.
     */
    private void drawDayLabels(Graphics g) {
        Date d = new Date();
        int lastDay = 0;
        Calendar currentCal = Calendar.getInstance();
        int todayDay = currentCal.get(Calendar.DAY_OF_MONTH);
        int todayMonth = currentCal.get(Calendar.MONTH);
        int todayYear = currentCal.get(Calendar.YEAR);
        long columnTime = startDate.getTime();
        // The leftmost column is moved back by dayShift whole days.
        columnTime -= (24 * 60 * 60 * 1000L) * dayShift;
        d.setTime(columnTime);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // Seeding from the first column means that column never counts as a day change and gets no
        // label.
        lastDay = cal.get(Calendar.DAY_OF_MONTH);
        // Milliseconds per column; zoomSpan 8 on a 242-pixel screen gives 86400000 * 8 / 240 =
        // 2880000, 48 minutes, so about 30 columns per day.
        long timeInterval = 100L * 1000 * 60 * 60 * 24 * zoomSpan / (canvasWidth - 2);
        timeInterval /= 100;
        for(int x = 2; x < canvasWidth; x++) {
            d.setTime(columnTime);
            cal.setTime(d);
            if(cal.get(Calendar.DAY_OF_MONTH) != lastDay) {
                String t = (lastDay = cal.get(Calendar.DAY_OF_MONTH)) + "";
                g.drawLine(x,topMargin + plotHeight - 14 + 1,x,topMargin + plotHeight - 14 + 2);
                // Because this runs only at day-change columns, each marker is drawn once per
                // matching day.
                if(highlightDate != null && cal.get(Calendar.DAY_OF_MONTH) == highlightDay &&
                        cal.get(Calendar.MONTH) == highlightMonth &&
                        cal.get(Calendar.YEAR) == highlightYear) {
                    drawHighlight(g,x,topMargin + plotHeight - 14 + 1,0xff9999);
                }
                if(cal.get(Calendar.DAY_OF_MONTH) == todayDay &&
                    cal.get(Calendar.MONTH) == todayMonth &&
                    cal.get(Calendar.YEAR) == todayYear) {
                    drawHighlightBlock(g,x,topMargin + plotHeight - 14 + 1,0xff9999);
                }
                // Centres the number on x by subtracting half the string width.
                matchmaker.outlineFont.drawString(g, t, x - (matchmaker.outlineFont.stringWidth(t) >> 1), topMargin + plotHeight - matchmaker.outlineFont.glyphHeight - 1);
            }
            columnTime += timeInterval;
        }
    }

    /**
     * Walks the same per-column dates as drawDayLabels and draws month boundaries, month names and
     * the selected-day and today markers.
     */
    private void drawMonthLabels(Graphics g) {
        Date d = new Date();
        int lastMonth = 0;
        boolean drewToday = false;
        boolean drewHighlight = false;
        Calendar currentCal = Calendar.getInstance();
        int todayDay = currentCal.get(Calendar.DAY_OF_MONTH);
        int todayMonth = currentCal.get(Calendar.MONTH);
        int todayYear = currentCal.get(Calendar.YEAR);
        long columnTime = startDate.getTime();
        columnTime -= (24 * 60 * 60 * 1000L) * dayShift;
        d.setTime(columnTime);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        lastMonth = cal.get(Calendar.MONTH);
        long timeInterval = 100L * 1000 * 60 * 60 * 24 * zoomSpan / (canvasWidth - 2);
        timeInterval /= 100;
        for(int x = 2; x < canvasWidth; x++) {
            d.setTime(columnTime);
            cal.setTime(d);
            // Many columns share one day at these spans, so the flag limits the marker to the
            // first matching column.
            if(!drewHighlight && highlightDate != null && cal.get(Calendar.DAY_OF_MONTH) == highlightDay &&
                        cal.get(Calendar.MONTH) == highlightMonth &&
                        cal.get(Calendar.YEAR) == highlightYear) {
                drewHighlight = true;
                System.out.println("Drawing highlight @ " + x);
                drawHighlight(g,x,topMargin + plotHeight - 14 + 1,0xff9999);
            }
            // If today's marker falls on a month-change column, it replaces the light blue month
            // line there; the month name is still drawn below.
            if(!drewToday && cal.get(Calendar.DAY_OF_MONTH) == todayDay &&
                              cal.get(Calendar.MONTH) == todayMonth &&
                              cal.get(Calendar.YEAR) == todayYear) {
                drewToday = true;
                drawHighlightBlock(g,x,topMargin + plotHeight - 14 + 1,0xff9999);
            } else if(cal.get(Calendar.MONTH) != lastMonth) {
                g.setColor(0x99bfff);
                g.setStrokeStyle(Graphics.SOLID);
                g.drawLine(x,topMargin + plotHeight - 14 + 1,x,topMargin);
            }
            if(cal.get(Calendar.MONTH) != lastMonth) {
                // Assigning lastMonth inside the index keeps one name per month change.
                String t = monthNames[lastMonth = cal.get(Calendar.MONTH)];
                matchmaker.outlineFont.drawString(g, t, x - (matchmaker.outlineFont.stringWidth(t) >> 1), topMargin + plotHeight - matchmaker.outlineFont.glyphHeight);
            }
            columnTime += timeInterval;
        }
    }

    // solid vertical marker with a small red arrow at the base
    private void drawHighlightBlock(Graphics g, int x, int y, int color) {
        g.setColor(color);
        g.setStrokeStyle(Graphics.SOLID);
        g.drawLine(x,y,x,topMargin);
        g.setColor(0xff0000);
        g.drawLine(x,y,x,y);
        g.drawLine(x-1,y+1,x+1,y+1);
        g.drawLine(x-2,y+2,x+2,y+2);
        // Restores 0xff, the blue that drawAxis set, so later ticks are drawn in blue.
        g.setColor(0xff);
    }

    // dotted vertical marker with a small red arrow at the base
    private void drawHighlight(Graphics g, int x, int y, int color) {
        g.setColor(color);
        g.setStrokeStyle(Graphics.DOTTED);
        g.drawLine(x,y,x,topMargin);
        g.setColor(0xff0000);
        g.drawLine(x,y,x,y);
        g.drawLine(x-1,y+1,x+1,y+1);
        g.drawLine(x-2,y+2,x+2,y+2);
        // Restores the axis blue for later ticks, as drawHighlightBlock does.
        g.setColor(0xff);
    }

    /**
     * Any positive mode uses month labels; mode 0, the 8-day span, uses day labels.
     */
    private void drawTicks(Graphics g) {
        if(mode > 0) {
            drawMonthLabels(g);
        } else {
            drawDayLabels(g);
        }
    }

    private void drawAxis(Graphics g) {
        g.setColor(0x0000ff);
        drawTicks(g);
    }

    private void drawHeader(Graphics g) {
        Calendar cal = Calendar.getInstance();
        Date d = new Date();
        // (86400000 / 100) * 300 = 259200000 ms, so the heading shows the date three days after
        // startDate; the product fits in an int.
        d.setTime(startDate.getTime() + (((24 * 60 * 60 * 1000) / 100) * 300));
        cal.setTime(d);
        String t = null;
        switch (viewType) {
            case 0:
                g.drawImage(bannerI, 0,0, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                g.drawImage(bannerP, 0,0, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                g.drawImage(bannerE, 0,0, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                g.drawImage(bannerC, 0,0, Graphics.TOP | Graphics.LEFT);
                break;
        }
        // Two-digit year with leading zero, for example 2005 gives "05".
        String shortYear = (cal.get(Calendar.YEAR) % 100 < 10) ? "0" + cal.get(Calendar.YEAR) % 100 : cal.get(Calendar.YEAR) % 100 + "";
        // Only the combined view uses the short year; the others show all four digits.
        if(viewType == 3) {
            t = cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + shortYear;
        } else {
            t = cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR);
        }
        // Right-aligned with a 6-pixel margin, 3 pixels from the top.
        matchmaker.outlineFont.drawString(g, t, canvasWidth - matchmaker.outlineFont.stringWidth(t) - 6, 3);
    }

    private void applyMode() {
        // Adding 3 before the remainder wraps -1 to 2 and 3 to 0, so up and down cycle through the
        // three spans.
        mode += 3;
        mode %= 3;
        if(mode == 0) {
            zoomSpan = 8;
            dayShift = 0;
        } else if(mode == 1) {
            zoomSpan = 32;
            dayShift = 0;
        } else {
            zoomSpan = 62;
            dayShift = 0;
        }
    }

    public final void keyPressed(int keyCode) {
        handleKey(keyCode);
    }

    public final void keyRepeated(int keyCode) {
        handleKey(keyCode);
    }

    /**
     * Days to pan per key: 1 at span 8, 7 at span 32, 22 at span 62; at any other span, such as
     * the initial 36, it stays 0 and left or right only repaint.
     */
    private void handleKey(int keyCode) {
        int panSpeed = 0;
        switch (zoomSpan) {
            case 8:
                panSpeed = zoomSpan - 7;
                break;
            case 32:
                panSpeed = zoomSpan - 25;
                break;
            case 62:
                panSpeed = zoomSpan - 40;
                break;
        }
        if (getGameAction(keyCode) == UP) {
            mode++;
            applyMode();
        } else if (getGameAction(keyCode) == DOWN) {
            mode--;
            applyMode();
        } else if (getGameAction(keyCode) == LEFT) {
            // Curve phases and label start date all move by the same whole number of days, keeping
            // curves and dates aligned.
            daysAlive -= panSpeed;
            compareDayOffset -= panSpeed;
            startDate.setTime(startDate.getTime() - panSpeed * 24 * 60 * 60 * 1000L);
        } else if (getGameAction(keyCode) == RIGHT) {
            daysAlive += panSpeed;
            compareDayOffset += panSpeed;
            startDate.setTime(startDate.getTime() + panSpeed * 24 * 60 * 60 * 1000L);
        }
        // Repaints after every key, including keys that change nothing.
        repaint();
    }
}
