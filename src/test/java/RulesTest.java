/*
 * Checks the rules behind the jobs: numerology, the scaled sine, match scores, power days, the
 * date picker's keys and time zones, font splitting and wrapping, and record storage. The MIDlet
 * is started once and brought to the main menu with a birth date more than 300 days back, and the
 * tests call its live screens directly. The order the tests run in is not fixed, so each test that
 * changes the current screen puts the main menu back before it ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, checked on the running MIDlet's own screens.
 */
public class RulesTest
{
	/**
	 * Shared by every test; its birthDate and daysAlive feed the score and power-day checks.
	 */
	private static Matchmaker m;

	@BeforeClass
	public static void startMidlet() throws Exception
	{
		m = Host.start();
		Host.toMainMenu();
		Host.expect(m.mainMenu);
	}

	@Test
	public void numerologySumsWordsThenReducesTheTotal()
	{
		// Each name with letters reduces to one digit from 1 to 9, whatever its spacing or
		// punctuation; empty and all-blank text give 0 instead of a digit.
		assertEquals(1, Numerology.numerologyOf("ab cd"));
		assertEquals(7, Numerology.numerologyOf("Zz"));
		assertEquals(1, Numerology.numerologyOf("jr"));
		assertEquals(3, Numerology.numerologyOf("a  b!"));
		assertEquals(0, Numerology.numerologyOf(""));
		assertEquals(0, Numerology.numerologyOf("   "));
	}

	@Test
	public void sineInEachQuadrantAndForNegativeAngles()
	{
		int[] angles = { 0, 45, 90, 135, 180, 225, 315, -45, -135 };
		for (int i = 0; i < angles.length; i++)
		{
			// Trig.sin(period, angle) is the sine over the given period scaled to 100; with period
			// 360 the angles are degrees, so 45 expects round(70.71) = 71 and -135 expects -71,
			// each within 2, for both the int and long overloads.
			long sine = Math.round(100 * Math.sin(Math.toRadians(angles[i])));
			assertEquals("sin " + angles[i], sine, Trig.sin(360, angles[i]), 2);
			assertEquals("sin " + angles[i], sine, Trig.sin(360, (long) angles[i]), 2);
		}
	}

	@Test
	public void matchScoresForTheSameDayAndAWholePeriod()
	{
		// Scoring against the user's own birth date puts every cycle in phase, so all four scores
		// are 100.
		m.resultScreen.computeScores(m.birthDate);
		for (String score : new String[] { "intellectualScore", "physicalScore", "emotionalScore", "overallScore" })
		{
			assertEquals(score, 100, Host.number(m.resultScreen, score));
		}
		// 23 days later, one physical period, the physical score is back to 100 while emotional
		// and intellectual fall below it; overall is still the integer mean, for example 100, 80
		// and 90 give 90.
		m.resultScreen.computeScores(new Date(m.birthDate.getTime() + 23 * 86400000L));
		int physical = Host.number(m.resultScreen, "physicalScore");
		int emotional = Host.number(m.resultScreen, "emotionalScore");
		int intellectual = Host.number(m.resultScreen, "intellectualScore");
		assertEquals(100, physical);
		assertTrue(emotional < 100 && intellectual < 100);
		assertEquals((physical + emotional + intellectual) / 3, Host.number(m.resultScreen, "overallScore"));
	}

	@Test
	public void powerDaysArePeaksOfAllThreeCyclesFromToday() throws Exception
	{
		Host.choose(m.mainMenu, m.biorhythmLabel);
		Host.expect(m.biorhythmMenu);
		Host.choose(m.biorhythmMenu, m.powerDaysLabel);
		Host.expect(m.powerDaysScreen);
		long previous = -1;
		for (int i = 0; i < 4; i++)
		{
			// Each power day's whole-day distance from the screen's today must rise strictly from
			// -1, so the first may be today itself and no day repeats.
			long day = (m.powerDaysScreen.powerDays[i].getTime() - m.powerDaysScreen.today.getTime()) / 86400000L;
			assertTrue(day > previous);
			// At that day count since birth, the summed cycles must reach at least 240 and form a
			// peak: not below the day before and strictly above the day after.
			long alive = m.daysAlive + day;
			assertTrue(cycles(alive) >= 240);
			assertTrue(cycles(alive) >= cycles(alive - 1));
			assertTrue(cycles(alive) > cycles(alive + 1));
			previous = day;
		}
		m.commandAction(m.backCommand, m.powerDaysScreen);
		Host.expect(m.mainMenu);
	}

	private static int cycles(long day)
	{
		// The sum of the three scaled sines for periods 23, 28 and 33 at one day count, the
		// measure the power days are judged by.
		return Trig.sin(23, day) + Trig.sin(28, day) + Trig.sin(33, day);
	}

	@Test
	public void datePickerKeysWrapRollAndCommitOnFire()
	{
		DatePickerCanvas picker = m.dateSelector;
		// Starting on the year's last day, DOWN then RIGHT moves the month from December to
		// January of the same year 2000, keeping day 31; LEFT wraps it back to December.
		picker.setDate(Host.date(2000, 12, 31));
		picker.keyPressed(picker.getKeyCode(Canvas.DOWN));
		picker.keyPressed(picker.getKeyCode(Canvas.RIGHT));
		assertEquals(Host.date(2000, 1, 31), picker.getSelectedDate());
		picker.keyPressed(picker.getKeyCode(Canvas.LEFT));
		assertEquals(Host.date(2000, 12, 31), picker.getSelectedDate());

		// After a second DOWN, RIGHT moves without changing the selected date; FIRE then commits,
		// rolling over into the next year's first day, and LEFT with FIRE goes back again.
		picker.keyPressed(picker.getKeyCode(Canvas.DOWN));
		picker.keyPressed(picker.getKeyCode(Canvas.RIGHT));
		assertEquals(Host.date(2000, 12, 31), picker.getSelectedDate());
		picker.keyPressed(picker.getKeyCode(Canvas.FIRE));
		assertEquals(Host.date(2001, 1, 1), picker.getSelectedDate());
		picker.keyPressed(picker.getKeyCode(Canvas.LEFT));
		picker.keyPressed(picker.getKeyCode(Canvas.FIRE));
		assertEquals(Host.date(2000, 12, 31), picker.getSelectedDate());
	}

	@Test
	public void datePickerKeepsTheDateWhileBrowsingAndKnowsCenturyFebruary() throws Exception
	{
		DatePickerCanvas picker = m.dateSelector;
		picker.setDate(Host.date(1900, 1, 31));
		// Here the keys go through the host, so the picker must be current before they can reach
		// it.
		m.display.setCurrent(picker);
		Host.expect(picker);
		Host.key(Canvas.DOWN);
		Host.key(Canvas.DOWN);
		Host.key(Canvas.RIGHT);
		// Moving the cursor from 31 January into February, cursorMonth 1, leaves the selected date
		// as it was; serviceRepaints finishes any pending paint before the check.
		Host.await(() -> Host.number(picker, "cursorMonth") == 1);
		picker.serviceRepaints();
		assertEquals(Host.date(1900, 1, 31), picker.getSelectedDate());

		// Back on the upper field, RIGHT picks February 1900; a century year not divisible by 400
		// has no leap day, so day 31 clamps to 28.
		Host.key(Canvas.UP);
		Host.key(Canvas.RIGHT);
		Host.await(() -> Host.number(picker, "month") == 1 && picker.getSelectedDate().before(Host.date(1900, 3, 3)));
		assertEquals(Host.date(1900, 2, 28), picker.getSelectedDate());
		Host.key(Canvas.UP);
		// UP again returns focus to field 0, and the main menu is then restored for the other
		// tests.
		Host.await(() -> Host.number(picker, "focusField") == 0);
		m.display.setCurrent(m.mainMenu);
		Host.expect(m.mainMenu);
	}

	@Test
	public void selectedDateIsMidnightWhateverTheHour()
	{
		TimeZone zone = TimeZone.getDefault();
		try
		{
			// In every whole-hour zone from GMT-11 to GMT+12, today's selected date must fall at
			// hour 0 of that zone; the JVM-wide default zone is restored in finally so later tests
			// run in the usual zone.
			for (int hours = -11; hours <= 12; hours++)
			{
				TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (hours < 0 ? "-" : "+") + Math.abs(hours)));
				m.dateSelector.setDate(new Date());
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(m.dateSelector.getSelectedDate());
				assertEquals(0, calendar.get(Calendar.HOUR_OF_DAY));
			}
		}
		finally
		{
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void fontSplitsAndWrapsText()
	{
		// split drops empty and blank pieces: a trailing delimiter yields one part, and blank text
		// yields none.
		Vector parts = BitmapFont.split(",", "a,b");
		assertEquals(2, parts.size());
		assertEquals("b", parts.elementAt(1));
		assertEquals(1, BitmapFont.split("\n", "a\n").size());
		assertEquals(0, BitmapFont.split(",", "  ").size());

		String text = "one two three four five six";
		// Wrapped at 60 pixels, the sentence spans several lines, and joining them back gives it
		// word for word.
		Vector lines = BitmapFont.split("\n", m.outlineFont.wrapText(text, 60));
		assertTrue(lines.size() > 1);
		assertEquals(text, Host.text(lines));

		// A word too wide for 40 pixels is broken with a hyphen at each line end, each piece fits
		// the width, and removing the breaks restores the word.
		String word = m.outlineFont.wrapText("Supercalifragilistic", 40).trim();
		assertTrue(word.indexOf("-\n") > 0);
		assertEquals("Supercalifragilistic", word.replace("-\n", ""));
		lines = BitmapFont.split("\n", word);
		for (int i = 0; i < lines.size(); i++)
		{
			assertTrue(m.outlineFont.stringWidth((String) lines.elementAt(i)) <= 40);
		}

		// The umlaut letters measure the same width as <>#, and twelve of them in a row, with no
		// spaces, still wrap into lines no wider than 40.
		assertEquals(m.outlineFont.stringWidth("<>#"), m.outlineFont.stringWidth("\u00e4\u00f6\u00fc"));
		lines = BitmapFont.split("\n", m.outlineFont.wrapText("\u00e4\u00f6\u00fc\u00e4\u00f6\u00fc\u00e4\u00f6\u00fc\u00e4\u00f6\u00fc", 40).trim());
		assertTrue(lines.size() > 1);
		for (int i = 0; i < lines.size(); i++)
		{
			assertTrue(m.outlineFont.stringWidth((String) lines.elementAt(i)) <= 40);
		}
	}

	@Test
	public void recordStoreSavesThenUpdatesOneRecord() throws Exception
	{
		// Before any save, the counter store is absent and loadBytes gives null, and readLong of
		// null gives 0; the exists check afterwards finds the store, so these calls leave it
		// created.
		assertFalse(RecordStoreUtil.exists("counter"));
		assertNull(RecordStoreUtil.loadBytes("counter"));
		assertEquals(0L, RecordStoreUtil.readLong(null));
		assertTrue(RecordStoreUtil.exists("counter"));

		// Saving twice under one name replaces the value, 5 then 7, and the store still holds a
		// single record.
		RecordStoreUtil.saveLong(5L, "counter");
		assertEquals(5L, RecordStoreUtil.readLong(RecordStoreUtil.loadBytes("counter")));
		RecordStoreUtil.saveLong(7L, "counter");
		assertEquals(7L, RecordStoreUtil.readLong(RecordStoreUtil.loadBytes("counter")));
		RecordStore store = RecordStore.openRecordStore("counter", false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();
	}
}
