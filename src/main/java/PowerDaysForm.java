import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

/**
 * Form listing the next four Power Days after a start day, as an exclusive choice list.
 */
public final class PowerDaysForm
  extends Form
{
  public ChoiceGroup dayChoices;
  public boolean empty = true;
  public int mode = 0;
  public Date[] powerDays;
  private long startDay;
  public Date today;
  
  public PowerDaysForm()
  {
    super("");
    setTitle("Power Days");
  }
  
  public final void populateDays(long startDay)
  {
    this.startDay = startDay;
    Calendar calendar = Calendar.getInstance();
    StringBuffer buffer = new StringBuffer();
    this.powerDays = new Date[4];
    computePowerDays();
    this.dayChoices = new ChoiceGroup("", Choice.EXCLUSIVE);
    int i = 0;
    while (i < 4)
    {
      calendar.setTime(this.powerDays[i]);
      // DAY_OF_WEEK counts from 1 for Sunday, hence the -1; MONTH is 0-based.
      buffer.append(ChartCanvas.dayNames[(calendar.get(Calendar.DAY_OF_WEEK) - 1)]);
      buffer.append(",");
      buffer.append(calendar.get(Calendar.DAY_OF_MONTH));
      buffer.append(" ");
      buffer.append(ChartCanvas.monthNames[calendar.get(Calendar.MONTH)]);
      buffer.append(" ");
      buffer.append(calendar.get(Calendar.YEAR));
      this.dayChoices.append(buffer.toString(), null);
      // The buffer is cleared so each entry starts empty.
      buffer.delete(0, buffer.length());
      i += 1;
    }
    append("Select one of your upcoming Power Days below and select 'View Chart' to see your Biorhythms on that date.\n");
    append(this.dayChoices);
    this.empty = false;
  }
  
  // Finds the next four days on which the combined cycles peak at or above the threshold
  private void computePowerDays()
  {
    int count = 0;
    this.today = new Date();
    // Only mode 0 fills powerDays. Any other mode leaves all four entries null.
    if (this.mode == 0)
    {
      long day = this.startDay + 1L;
      int previous = Trig.sin(23, day - 1L) + Trig.sin(28, day - 1L) + Trig.sin(33, day - 1L);
      int rising;
      // The starting direction comes from the start day and the day before it. This lets a peak on
      // the start day be detected.
      if (previous > Trig.sin(23, day - 2L) + Trig.sin(28, day - 2L) + Trig.sin(33, day - 2L)) {
        rising = 1;
      } else {
        rising = 0;
      }
      long threshold = 240L;
      while (count < 4)
      {
        int current = Trig.sin(23, day) + Trig.sin(28, day) + Trig.sin(33, day);
        // A fall after a rise marks a local maximum on the day before. It counts only if the peak
        // sum reached 240. For example, sums of 230, 250 and 245 give one match, the 250 day.
        if (current < previous)
        {
          if ((previous >= threshold) && (rising != 0))
          {
            // The peak's offset from startDay is added to today's date, using 86,400,000 ms per day.
            this.powerDays[count] = new Date(this.today.getTime() + (day - 1L - this.startDay) * 86400000L);
            count++;
          }
          rising = 0;
        }
        else
        {
          rising = 1;
        }
        previous = current;
        day += 1L;
      }
    }
  }
}
