// Stand-in for the Hyphenate chat SDK 3.x (the SDK can't be had here): the chat time stamp text.
package com.hyphenate.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/** Today: "HH:mm"; yesterday: "昨天 HH:mm"; this year: "M月d日 HH:mm"; else with the year. */
	public static String getTimestampString(Date date) {
		boolean zh = Locale.getDefault().getLanguage().startsWith("zh");
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar day = Calendar.getInstance();
		String pattern;
		if (sameDay(then, day)) {
			pattern = "HH:mm";
		} else {
			day.add(Calendar.DAY_OF_YEAR, -1);
			if (sameDay(then, day)) {
				pattern = zh ? "昨天 HH:mm" : "'Yesterday' HH:mm";
			} else if (then.get(Calendar.YEAR) == day.get(Calendar.YEAR)) {
				pattern = zh ? "M月d日 HH:mm" : "MM-dd HH:mm";
			} else {
				pattern = zh ? "yyyy年M月d日 HH:mm" : "yyyy-MM-dd HH:mm";
			}
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
