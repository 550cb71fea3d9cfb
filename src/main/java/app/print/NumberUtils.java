/*
 * Converts pixel dimensions to dp and parses trimmed strings into numbers, returning 0 for null or
 * unparseable input.
 */
package app.print;

import android.content.Context;
import android.util.DisplayMetrics;

public class NumberUtils {

	public static float dimenToDp(float dimen, Context context) {
	    final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
	    // Divides by the display density; for example, 48 px at density 3.0 gives 16 dp.
	    return dimen / displayMetrics.density;
	}

	public static float stringToFloat(String strF) {
		float result = 0;
		if (strF != null) {
			strF = strF.trim();
			try {
				// A real 0 and bad input both return 0. For example, " 2.5 " parses to 2.5 after
				// trimming, while "abc" prints the stack trace and gives 0.
				result = Float.parseFloat(strF);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static int stringToInt(String strInt) {
		int result = 0;
		if (strInt != null) {
			strInt = strInt.trim();
			try {
				// Only whole-number strings parse, so "3.5" prints the stack trace and gives 0.
				result = Integer.parseInt(strInt);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
