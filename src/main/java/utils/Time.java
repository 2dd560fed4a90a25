/*
 * Formats millisecond durations as zero-padded hours:minutes:seconds text and gives shorter views
 * by cutting leading fields off that string. Every public method goes through format, whose layout
 * the substring offsets 3 and 6 depend on.
 */
package utils;

import android.content.res.Resources;

import com.misopeth.progressivemetronome.R;

import java.util.Locale;

public class Time {
	
	private static String separator = ":";
	
	public static String seconds (long millis) {
		
		// Offset 6 skips "hh:mm:", leaving two-digit seconds, so 75000 ms gives "15".
		return format(millis).substring(6);
		
	}
	
	public static String minutesSeconds (long millis) {
		
		return format(millis).substring(3);
		
	}
	
	public static String hoursMinutesSeconds (long millis) {
		
		return format(millis);
		
	}
	
	/**
	 * Drops the unused leading fields and one leading zero for a shorter formatted time
	 */
	
	public static String autoCrop (long millis) {
		
		String toReturn = null;
		
		// Picks the shortest form for the size, then drops one leading zero: 5000 gives "05" then
		// "5", 125000 gives "02:05" then "2:05", 3725000 gives "1:02:05".
		if (millis < 60000) toReturn = seconds(millis);
		else if (millis < 3600000) toReturn = minutesSeconds(millis);
		else toReturn = hoursMinutesSeconds(millis);
		
		if (toReturn.startsWith("0")) toReturn = toReturn.substring(1);
		
		return toReturn;
		
	}
	
	public static String labeledAutoCrop (Resources res, long millis) {
		
		String temp = autoCrop(millis);
		
		// The length shows which form autoCrop chose: up to two characters are seconds, whose
		// value picks the plural, four or five are minutes, longer is hours.
		if (temp.length() < 3) return temp + " " + res.getQuantityString(R.plurals.seconds, Integer.parseInt(temp));
		else if (temp.length() < 6) return temp + " " + res.getString(R.string.minutes);
		return temp + " " + res.getString(R.string.hours);
		
	}
	
	public static String semiAutoCrop (long millis) {
		
		// Keeps the minutes field below one minute and strips no zero, so 5000 gives "00:05".
		if (millis < 3600000) return minutesSeconds(millis);
		else return hoursMinutesSeconds(millis);
		
	}
	
	private static String format (long millis) {
		
		// Integer division drops partial seconds, so 999 ms formats as zero; Locale.US keeps the
		// digits ASCII on any device locale.
		long totSeconds = millis/1000;
		
		int hours = (int) (totSeconds/3600);
		
		int minutes = (int) ((totSeconds%3600)/60);
		
		int seconds = (int) (totSeconds%60);
		
		return String.format(Locale.US, "%02d" + separator + "%02d" + separator + "%02d", hours, minutes, seconds);
		
	}

}
