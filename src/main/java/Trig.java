/**
 * Table-based integer sine functions.
 */
public final class Trig
{
	/**
	 * Quarter-wave table in thousandths with 101 entries, though only indexes 0 to 99 are read.
	 */
	private static final int[] sineTable = {
		0, 16, 31, 47, 63, 78, 94, 110, 125, 141, 156, 172, 187, 203, 218, 233, 249, 264, 279, 
		290, 309, 324, 339, 353, 368, 383, 397, 412, 426, 440, 454, 468, 482, 495, 509, 522, 536, 
		549, 562, 575, 588, 600, 613, 625, 637, 649, 661, 673, 685, 696, 707, 718, 729, 740, 750, 
		760, 771, 780, 790, 800, 809, 818, 827, 836, 844, 853, 861, 869, 876, 884, 891, 898, 905, 
		911, 918, 924, 930, 935, 941, 946, 951, 956, 960, 965, 969, 972, 976, 979, 982, 985, 988, 
		990, 992, 994, 996, 997, 998, 999, 1000, 1000
	};

	/**
	 * Return the sine of the given angle, where range is the number of
	 * angle units that represents 2pi radians.
	 * 
	 * Returns a value between -100 and 100.
	 * 
	 * @param range The angle range 2pi radians represents
	 * @param angle The angle in the specified range to return the sine of
	 */
	public static int sin(int range, int angle)
	{
		// Move to positive range if negative
		if (angle < 0)
		{
			// Maps a negative angle to its positive size plus half a turn, since sin(-a) equals
			// sin(a + pi).
			angle = (angle * -1) + (range / 2);
		}
		// Scale angle and range
		int scaledAngle = angle * 100;
		// Angle and range are scaled by 100 so the quadrant phase keeps precision in integer
		// division.
		int div = range * 100;
		int quarter = div >> 2;
		// Logic
		int phase = scaledAngle % quarter;
		// Maps the phase within a quarter turn onto table indexes 0 to 99; with range 360 and
		// angle 45, index is 49.
		int index = (phase * (100 - 1) * 4) / div;
		// Limit index
		if (index > 99)
		{
			index = 99;
		}
		if (index < 0)
		{
			index = 0;
		}
		// Calculate quadrant
		int quadrant = scaledAngle % div / quarter;
		int sign = 1;
		// Invert if pi / 2 < angle < pi
		if (quadrant == 1)
		{
			// Second quarter reads the table backwards, since sine falls again towards pi.
			index = 99 - index;
		}
		// Invert if pi < angle < 3pi / 2
		else if (quadrant == 2)
		{
			sign = -1;
		}
		// Invert if 3pi / 2 < angle < 2pi
		else if (quadrant != 0)
		{
			sign = -1;
			index = 99 - index;
		}
		// Table values are divided by 10, so results run from -100 to 100.
		return sign * (sineTable[index] / 10);
	}

	/**
	 * Return the sine of the given angle, within a given unit range
	 * (e.g. 0-360, or 0-3600) where you provide the range of
	 * angles that represents 2pi radians.
	 * 
	 * Returns a value between -100 and 100.
	 * 
	 * @param range The angle range 2pi radians represents
	 * @param angle The angle in the specified range to return the sine of
	 */
    public static int sin(int range, long angle)
	{
		// Move to positive range if negative
		if (angle < 0)
		{
			// The long version takes large angles such as elapsed time; only the scaled angle is
			// kept as a long.
			angle = (angle * -1) + (range >> 1);
		}
		// Scale angle and range
		long scaledAngle = angle * 100L;
		int div = range * 100;
		int quarter = div >> 2;
		// Logic
		int phase = (int)(scaledAngle % quarter);
		int index = (phase * (100 - 1) * 4) / div;
		// Limit index
		if (index > 99)
		{
			index = 99;
		}
		if (index < 0)
		{
			index = 0;
		}
		// Calculate quadrant
		int quadrant = (int)(scaledAngle % div / quarter);
		int sign = 1;
		// Invert if pi / 2 < angle < pi
		if (quadrant == 1)
		{
			index = 99 - index;
		}
		// Invert if pi < angle < 3pi / 2
		else if (quadrant == 2)
		{
			sign = -1;
		}
		// Invert if 3pi / 2 < angle < 2pi
		else if (quadrant != 0)
		{
			sign = -1;
			index = 99 - index;
		}
		return sign * (sineTable[index] / 10);
	}
}
