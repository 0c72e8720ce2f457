/**
 * Turns a name into one digit from 0 to 9: each space-separated word's letter values are summed
 * and reduced to a single digit, then the word digits are added and that total is reduced the same
 * way; traitMeanings holds ten strings, the first empty.
 */
public final class Numerology
{
	public static String[] traitMeanings = {
		"",
		"Creativity, independence, originality, ego, self",
		"Empathy, cooperation, consideration, over-sensitivity, co-dependence",
		"Artistic expression, sociability, friendliness, superficiality, wastefulness",
		"Practicality, application, loyalty, rigidity, repression",
		"Freedom, adaptability, travel, inconsistency, abuse of senses",
		"Love, responsibility, understanding, meddling, jealousy",
		"Spirituality, mental analysis, wisdom, fault finding, suppression",
		"Executive ability, management, power, materiality, unscrupulousness",
		"Artistic genius, humanitarianism, romance, emotionalism, dissipation"
	};
	
	/**
	 * The name must not be null; an empty or all-space name gives 0.
	 */
	public static int numerologyOf(String name)
	{
		int result = 0;
		int curr = 0;
		int index;
		name = name.toLowerCase().trim();
		while (name.length() > 0) {
			String word = name;
			curr = 0;
			
			// Splits on single spaces, so double spaces yield empty words that add 0.
			if ((index = name.indexOf(" ")) >= 0) {
				word = name.substring(0, index);
				name = name.substring(index + 1);
			} else {
				name = "";
			}
			
			for (int i = 0; i < word.length(); i++) {
				// Subtracting 97 ('a') keeps only lowercase ASCII letters, so a to i score 1 to 9
				// and j starts again at 1.
				int code = word.charAt(i) - 97;
				
				// If it is a valid character...
				if (code >= 0 && code < 26) {
					// Letters map onto the digits 1 to 9
					curr += (code % 9) + 1;
				}
			}
		
			// Reduce the word's sum to a single digit and
			// add it to the final total
			//
			word = Integer.toString(curr);
			// Repeated digit sum, for example 38 becomes 11, then 2.
			while (curr > 9) {
				curr = 0;
				for (int i = 0; i < word.length(); i++) {
					curr += Integer.parseInt(word.substring(i, i + 1));
				}
				word = Integer.toString(curr);
			}
			result += curr;
		}
		
		String sresult = Integer.toString(result);
		// Totals are reduced too, so word digits 7 and 8 give 15, then 6.
		while (result > 9) {
			result = 0;
			for (int i = 0; i < sresult.length(); i++) {
				result += Integer.parseInt(sresult.substring(i, i + 1));
			}
			sresult = Integer.toString(result);
		}
		
		return result;
	}
}
