/*
 * Walks the MIDlet through each user job in turn on one emulator session started once for the
 * class. It drives the MIDlet with host key events, the MIDlet's own commandAction calls, and
 * reflective reads of private screen state through Host. From job02 on, each test ends on the main
 * menu and the next one starts from there, so a test relies on the one before it. The
 * name-ascending order fixed below keeps job01 to job12 in sequence, and job12 must be last
 * because it ends the MIDlet. Screen changes arrive a moment after the call that causes them, so
 * every step waits with expect or await rather than checking at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * One test for each job in JOBS.md, in the order a user meets them, on one running MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest
{
	/**
	 * Held for the whole class, so screens, fields and the stored birth date carry over from one
	 * test to the next.
	 */
	private static Matchmaker m;

	@BeforeClass
	public static void startMidlet() throws Exception
	{
		// Unlike the rules tests, this does not call toMainMenu: job01 and job02 take the
		// first-run path by hand so that its splash, loading and date checks can be asserted.
		m = Host.start();
	}

	@Test
	public void job01StartShowsSplashThenLoads() throws Exception
	{
		Host.await(() -> Host.shows(m.splashScreen));
		Host.key(Canvas.FIRE);
		Host.await(() -> Host.shows(m.dateSelector));
		// The date selector can show while loading is still going on, so the test also waits until
		// the loading screen's animThread field reads null.
		Host.await(() -> Host.field(m.loadingScreen, "animThread") == null);
	}

	@Test
	public void job02FirstRunStoresPastBirthDate() throws Exception
	{
		// On first run the selector opens in modeDate, not the modeSelect that Love Match uses
		// later.
		assertEquals(m.modeDate, m.dateMode);
		// RIGHT moves the selected date past today; saving must then bring up a Please try again
		// alert, and dismissing it returns to the selector.
		Host.key(Canvas.RIGHT);
		Host.await(() -> m.dateSelector.getSelectedDate().after(new Date()));
		m.commandAction(m.saveCommand, m.dateSelector);
		Alert alert = (Alert) Host.expect(Alert.class);
		assertEquals("Please try again", alert.getTitle());
		Host.dismiss(alert);
		Host.expect(m.dateSelector);
		// Two LEFT presses bring the date back before today, which the save accepts and follows
		// with the confirmation form.
		Host.key(Canvas.LEFT);
		Host.key(Canvas.LEFT);
		Host.await(() -> m.dateSelector.getSelectedDate().before(new Date()));
		m.commandAction(m.saveCommand, m.dateSelector);
		Host.expect(m.confirmationForm);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(m.birthDate);
		// The confirmation item shows the birth date as day/month/year without zero padding;
		// Calendar months start at 0, hence the +1, so March, month index 2, prints as 3.
		assertEquals(calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR),
				((StringItem) m.confirmationForm.get(m.confirmationIndex)).getText());

		m.commandAction(m.confirmCommand, m.confirmationForm);
		Host.expect(m.mainMenu);
		// Confirming stores the date: DateStore must read back the same instant the MIDlet holds.
		assertEquals(m.birthDate, DateStore.loadBirthDate());
	}

	@Test
	public void job03ChartsOfEachCycle() throws Exception
	{
		Host.choose(m.mainMenu, m.biorhythmLabel);
		Host.expect(m.biorhythmMenu);
		// The index into this array is the view type the chart must take: 0 intellectual, 1
		// physical, 2 emotional, 3 combined.
		String[] labels = { m.intellectualLabel, m.physicalLabel, m.emotionalLabel, m.combinedLabel };
		for (int type = 0; type < 4; type++)
		{
			Host.choose(m.biorhythmMenu, labels[type]);
			assertEquals(type, m.chartCanvas.viewType);
			// Each chart opens in mode 0 with daysAlive two below today's day count since birth;
			// for example, 365 days since birth puts daysAlive at 363.
			assertEquals(Matchmaker.daysBetween(new Date(), m.birthDate) - 2, m.chartCanvas.daysAlive);
			assertEquals(0, m.chartCanvas.mode);
			if (type == 0)
			{
				// The test expects the instructions alert on the first chart only, and the
				// seen_ctnrls record store to exist once it has shown.
				Host.expect(m.instructionsAlert);
				assertTrue(RecordStoreUtil.exists("seen_ctnrls"));
			}
			Host.await(() -> Host.shows(m.chartCanvas));
			if (type == 0)
			{
				// RIGHT in mode 0 adds one day; UP switches to mode 1, where LEFT moves back seven
				// days, from start+1 to start-6; two DOWN presses from mode 1 end in mode 2.
				long start = m.chartCanvas.daysAlive;
				Host.key(Canvas.RIGHT);
				Host.await(() -> m.chartCanvas.daysAlive == start + 1);
				Host.key(Canvas.UP);
				Host.await(() -> m.chartCanvas.mode == 1);
				Host.key(Canvas.LEFT);
				Host.await(() -> m.chartCanvas.daysAlive == start + 1 - 7);
				Host.key(Canvas.DOWN);
				Host.key(Canvas.DOWN);
				Host.await(() -> m.chartCanvas.mode == 2);
			}
			// Back from a chart returns to the biorhythm menu, and back from that menu returns to
			// the main menu.
			m.commandAction(m.backCommand, m.chartCanvas);
			Host.expect(m.biorhythmMenu);
		}
		m.commandAction(m.backCommand, m.biorhythmMenu);
		Host.expect(m.mainMenu);
	}

	@Test
	public void job04PowerDaysOpenTheirChart() throws Exception
	{
		Host.choose(m.mainMenu, m.biorhythmLabel);
		Host.expect(m.biorhythmMenu);
		Host.choose(m.biorhythmMenu, m.powerDaysLabel);
		Host.expect(m.powerDaysScreen);
		// The screen lists exactly four power days.
		assertEquals(4, m.powerDaysScreen.dayChoices.size());

		// The selection is set on the list directly and then viewChartCommand fires, so the chart
		// opens for the third day, powerDays[2].
		m.powerDaysScreen.dayChoices.setSelectedIndex(2, true);
		m.commandAction(m.viewChartCommand, m.powerDaysScreen);
		Host.expect(m.chartCanvas);
		// A power day's chart is the combined view, type 3, placed two below that day's count
		// since birth, the same offset as the plain charts.
		assertEquals(3, m.chartCanvas.viewType);
		assertEquals(Matchmaker.daysBetween(m.powerDaysScreen.powerDays[2], m.birthDate) - 2, m.chartCanvas.daysAlive);

		// Back from this chart returns to the power-days screen, and back from there goes straight
		// to the main menu.
		m.commandAction(m.backCommand, m.chartCanvas);
		Host.expect(m.powerDaysScreen);
		m.commandAction(m.backCommand, m.powerDaysScreen);
		Host.expect(m.mainMenu);
	}

	@Test
	public void job05LoveMatchScoresThePickedDate() throws Exception
	{
		Host.choose(m.mainMenu, m.loveMatchLabel);
		// An info form titled Love Match comes first; continueCommand on it opens the shared date
		// selector in modeSelect.
		Form info = (Form) Host.expect(Form.class);
		assertEquals("Love Match", info.getTitle());
		m.commandAction(m.continueCommand, info);
		Host.expect(m.dateSelector);
		assertEquals(m.modeSelect, m.dateMode);

		Date before = m.dateSelector.getSelectedDate();
		// The partner date is read only after LEFT has moved it earlier, so the value scored is
		// the one on screen.
		Host.key(Canvas.LEFT);
		Host.await(() -> m.dateSelector.getSelectedDate().before(before));
		Date partner = m.dateSelector.getSelectedDate();
		m.commandAction(m.continueCommand, m.dateSelector);
		Host.expect(m.resultScreen);
		// The result screen's dayOffset is daysBetween from the partner's date to the user's birth
		// date.
		assertEquals(Matchmaker.daysBetween(partner, m.birthDate), m.resultScreen.dayOffset);
		// Scores are read only after animProgress has passed 100; overallScore is the integer mean
		// of the three, for example 80, 60 and 71 give 211 / 3 = 70.
		Host.await(() -> Host.number(m.resultScreen, "animProgress") > 100);
		int[] scores = { Host.number(m.resultScreen, "intellectualScore"), Host.number(m.resultScreen, "physicalScore"), Host.number(m.resultScreen, "emotionalScore") };
		assertEquals((scores[0] + scores[1] + scores[2]) / 3, Host.number(m.resultScreen, "overallScore"));

		m.commandAction(m.backCommand, m.resultScreen);
		Host.expect(m.dateSelector);
		m.commandAction(m.backCommand, m.dateSelector);
		Host.expect(m.mainMenu);
	}

	@Test
	public void job06CelebMatchReadsEachList() throws Exception
	{
		Host.choose(m.mainMenu, m.celebMatchLabel);
		Host.expect(m.celebMenu);
		// The wait needs the picker both shown and non-empty before its entries are read.
		Host.choose(m.celebMenu, "Men");
		Host.await(() -> Host.shows(m.celebPicker) && m.celebPicker.size() > 0);
		// The men's list has nine names, and celebDates holds each birth date at the same index;
		// Host.date takes a month from 1 to 12.
		assertEquals(9, m.celebPicker.size());
		assertEquals("Brad Pitt", m.celebPicker.getString(0));
		assertEquals(Host.date(1963, 12, 18), m.celebDates.elementAt(0));
		assertEquals("Robbie Williams", m.celebPicker.getString(8));
		assertEquals(Host.date(1974, 2, 13), m.celebDates.elementAt(8));

		// Picking a name scores that celebrity at once, with no date entry: the offset counts from
		// Tom Cruise's stored date, and resultContext makes back return to the picker.
		Host.choose(m.celebPicker, "Tom Cruise");
		Host.expect(m.resultScreen);
		assertEquals(m.contextCelebPicker, m.resultContext);
		assertEquals(Matchmaker.daysBetween(Host.date(1962, 7, 3), m.birthDate), m.resultScreen.dayOffset);
		m.commandAction(m.backCommand, m.resultScreen);
		Host.expect(m.celebPicker);

		m.commandAction(m.backCommand, m.celebPicker);
		Host.expect(m.celebMenu);
		Host.choose(m.celebMenu, "Women");
		// The same picker is refilled for Women, so the wait is on its first entry becoming the
		// women's first name, not on the screen alone.
		Host.await(() -> Host.shows(m.celebPicker) && "Angelina Jolie".equals(m.celebPicker.getString(0)));
		assertEquals(Host.date(1975, 6, 4), m.celebDates.elementAt(0));
		m.commandAction(m.backCommand, m.celebPicker);
		Host.expect(m.celebMenu);
		m.commandAction(m.backCommand, m.celebMenu);
		Host.expect(m.mainMenu);
	}

	@Test
	public void job07LoveScannerGivesAdviceAndBackCancels() throws Exception
	{
		Host.choose(m.mainMenu, m.loveScannerLabel);
		Host.expect(m.frameCanvas);
		// continueCommand on the frame canvas starts a scan, which moves on to the result screen
		// by itself; its run time is measured for the cancel check below.
		m.commandAction(m.continueCommand, m.frameCanvas);
		Host.expect(m.scanScreen);
		long started = System.currentTimeMillis();
		Host.await(() -> Host.shows(m.scanResultScreen));
		long scanTime = System.currentTimeMillis() - started;
		String[] advice = (String[]) Host.field(m.scanScreen, "messages");
		// The result text, with its wrapped lines joined and spaces collapsed by Host.text, must
		// be one of the scan screen's messages.
		assertTrue(Arrays.asList(advice).contains(Host.text(Host.field(m.scanResultScreen, "lines"))));
		m.commandAction(m.backCommand, m.scanResultScreen);
		Host.expect(m.mainMenu);

		Host.choose(m.mainMenu, m.loveScannerLabel);
		Host.expect(m.frameCanvas);
		// The second scan starts with FIRE instead of the command; a position above 0 shows the
		// scan is under way before back cancels it.
		Host.key(Canvas.FIRE);
		Host.await(() -> Host.shows(m.scanScreen));
		Host.await(() -> Host.number(m.scanScreen, "position") > 0);
		m.commandAction(m.backCommand, m.scanScreen);
		Host.expect(m.mainMenu);
		// After the measured scan time plus one second, the main menu must still be current, so a
		// cancelled scan must not bring up its result later.
		Thread.sleep(scanTime + 1000);
		assertTrue(Host.shows(m.mainMenu));
	}

	@Test
	public void job08NameCheckerShowsBothTraits() throws Exception
	{
		Host.choose(m.mainMenu, m.nameCheckerLabel);
		Host.expect(m.nameCheckerForm);
		// Name 1 is valid but name 2 is only spaces, so continuing must raise an alert titled
		// Error instead of the compatibility form.
		m.name1Field.setString("ab cd");
		m.name2Field.setString("  ");
		m.commandAction(m.continueCommand, m.nameCheckerForm);
		assertEquals("Error", ((Alert) Host.expect(Alert.class)).getTitle());

		m.name2Field.setString("John");
		m.commandAction(m.continueCommand, m.nameCheckerForm);
		Host.expect(m.compatibilityForm);
		// With both names valid, the form shows each name followed by the trait meaning at its
		// numerology value; ab cd reduces to 1, as RulesTest checks, and John is expected at 2.
		assertEquals("ab cd " + Numerology.traitMeanings[1] + " John " + Numerology.traitMeanings[2],
				Host.text(Host.field(m.compatibilityForm, "lines")));
		m.commandAction(m.backCommand, m.compatibilityForm);
		Host.expect(m.nameCheckerForm);
		m.commandAction(m.backCommand, m.nameCheckerForm);
		Host.expect(m.mainMenu);
	}

	@Test
	public void job09GuruShakesThenAnswers() throws Exception
	{
		Host.choose(m.mainMenu, m.askGuruLabel);
		Host.expect(m.guruScreen);
		// The guru first shows a fixed prompt; a key leaves the question view, and the answer is
		// read only once shakeFrame reaches 50.
		assertEquals("What is your question? Press any key when ready.", Host.text(Host.field(m.guruScreen, "questionLines")));
		Host.key(Canvas.FIRE);
		Host.await(() -> !m.guruScreen.showingQuestion);
		Host.await(() -> Host.number(m.guruScreen, "shakeFrame") >= 50);
		// The answer shown, with its lines joined into one string, must be one of
		// guruScreen.answers.
		assertTrue(Arrays.asList(m.guruScreen.answers).contains(Host.text(Host.field(m.guruScreen, "answerLines"))));
		// A further key returns to the question view before back leads to the main menu.
		Host.key(Canvas.FIRE);
		Host.await(() -> m.guruScreen.showingQuestion);
		m.commandAction(m.backCommand, m.guruScreen);
		Host.expect(m.mainMenu);
	}

	@Test
	public void job10About() throws Exception
	{
		Host.choose(m.mainMenu, m.aboutLabel);
		// The about alert closes through the Done command the host delivers, which leaves the main
		// menu current.
		Host.expect(m.aboutAlert);
		Host.dismiss(m.aboutAlert);
		Host.expect(m.mainMenu);
	}

	@Test
	public void job11HelpSectionAndBack() throws Exception
	{
		Host.choose(m.mainMenu, m.helpLabel);
		// Help puts up a List other than the main menu, and it is handled by helpPlayer, so
		// choosing a section goes through helpPlayer as listener rather than the MIDlet.
		Host.await(() -> m.display.getCurrent() instanceof List && m.display.getCurrent() != m.mainMenu);
		List sections = (List) m.display.getCurrent();
		assertEquals("Instructions", sections.getTitle());
		Host.choose(m.helpPlayer, sections, "Love Match");
		Form section = (Form) Host.expect(Form.class);
		assertEquals("Love Match", section.getTitle());
		// A section is a Form whose first item is a StringItem holding the section's text.
		assertTrue(((StringItem) section.get(0)).getText().startsWith("Love match establishes"));

		// helpPlayer keeps its own private back command, read by reflection; the same command
		// leads from a section to the list and from the list to the main menu.
		Command back = (Command) Host.field(m.helpPlayer, "backCommand");
		m.helpPlayer.commandAction(back, section);
		Host.expect(sections);
		m.helpPlayer.commandAction(back, sections);
		Host.expect(m.mainMenu);
	}

	@Test
	public void job12ExitEndsTheMidlet() throws Exception
	{
		// Exit shows a SplashCanvas first; FIRE on it ends the MIDlet, after which the bridge no
		// longer reports it as the current MIDlet.
		Host.choose(m.mainMenu, m.exitLabel);
		Host.expect(SplashCanvas.class);
		Host.key(Canvas.FIRE);
		Host.await(() -> MIDletBridge.getCurrentMIDlet() != m);
	}
}
