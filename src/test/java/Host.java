import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet as its host does, in MicroEmulator's headless launcher, and drives it.
 */
final class Host
{
	static Matchmaker midlet;

	static Matchmaker start() throws Exception
	{
		// The launcher runs on its own thread so this one can poll until the MIDlet appears.
		new Thread(new Runnable()
		{
			public void run()
			{
				// Record stores are kept in memory, so each start begins with nothing saved and
				// takes the first-run path.
				Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "Matchmaker" });
			}
		}).start();
		await(() -> MIDletBridge.getCurrentMIDlet() instanceof Matchmaker);
		midlet = (Matchmaker) MIDletBridge.getCurrentMIDlet();
		return midlet;
	}

	/** First run: past the splash, a birth date one year back, confirmed; ends at the main menu. */
	static void toMainMenu() throws Exception
	{
		await(() -> shows(midlet.splashScreen));
		key(Canvas.FIRE);
		await(() -> shows(midlet.dateSelector));
		key(Canvas.LEFT);
		// Keys arrive asynchronously, so this waits until the date is more than 300 days back (300
		// × 86,400,000 ms) before saving.
		await(() -> midlet.dateSelector.getSelectedDate().before(new Date(System.currentTimeMillis() - 86400000L * 300)));
		midlet.commandAction(midlet.saveCommand, midlet.dateSelector);
		midlet.commandAction(midlet.confirmCommand, midlet.confirmationForm);
	}

	static void await(BooleanSupplier condition) throws InterruptedException
	{
		// Fails the test after 15 seconds instead of hanging.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for the screen: the host shows a screen that is set current a little later. */
	static void expect(Displayable screen) throws InterruptedException
	{
		await(() -> shows(screen));
	}

	static Object expect(Class type) throws InterruptedException
	{
		await(() -> type.isInstance(midlet.display.getCurrent()));
		return midlet.display.getCurrent();
	}

	static boolean shows(Displayable screen)
	{
		// Screens not yet built are null, so a wait on them keeps polling rather than matching.
		return screen != null && midlet.display.getCurrent() == screen;
	}

	/** A key pressed and released on the current screen, delivered through the host. */
	static void key(int gameAction)
	{
		// The current screen must be a Canvas here, or the cast throws.
		int code = ((Canvas) midlet.display.getCurrent()).getKeyCode(gameAction);
		DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		access.keyPressed(code);
		access.keyReleased(code);
	}

	/** The alert's Done, as the host gives it. */
	static void dismiss(Alert alert)
	{
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, alert);
	}

	static void choose(List list, String label)
	{
		choose(midlet, list, label);
	}

	static void choose(CommandListener listener, List list, String label)
	{
		// Every matching label is selected. With no match, SELECT still goes out with the old
		// selection.
		for (int i = 0; i < list.size(); i++)
		{
			if (list.getString(i).equals(label))
			{
				list.setSelectedIndex(i, true);
			}
		}
		listener.commandAction(List.SELECT_COMMAND, list);
	}

	/** A private field of one of the program's screens. */
	static Object field(Object owner, String name)
	{
		try
		{
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	static int number(Object owner, String name)
	{
		return ((Integer) field(owner, name)).intValue();
	}

	/** The wrapped lines of a screen as one line of text. */
	static String text(Object lines)
	{
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < ((Vector) lines).size(); i++)
		{
			buffer.append(' ').append(((Vector) lines).elementAt(i));
		}
		// The leading space is trimmed and whitespace runs collapse, so wrap breaks compare as
		// single spaces.
		return buffer.toString().replaceAll("\\s+", " ").trim();
	}

	static Date date(int year, int month, int day)
	{
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time, so the result is midnight. The month taken here is
		// 1-based, unlike Calendar's.
		calendar.clear();
		calendar.set(year, month - 1, day);
		return calendar.getTime();
	}
}
