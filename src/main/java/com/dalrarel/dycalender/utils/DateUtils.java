/*
 * Static lookups that turn Calendar fields and years into display text and the year's animal icon.
 * Every index comes straight from its argument, so a value outside the documented ranges throws
 * ArrayIndexOutOfBoundsException.
 */
package com.dalrarel.dycalender.utils;

import com.dalrarel.dycalender.R;

public class DateUtils {
	private static final String[] MONTHS_EN = { "January", "February",
			"March", "April", "May", "June", "July", "August", "September",
			"October", "November", "December" };

	// Indexed by Calendar.DAY_OF_WEEK - 1: Sunday first.
	private static final String[] WEEK_EN = { "Sunday", "Monday", "Tuesday",
			"Wednesday", "Thursday", "Friday", "Saturday" };

	private static final String[] WEEK_CN = { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };

	// The twelve animals from the rat (a1) to the pig (a12).
	private static final int[] ANIMALS = { R.drawable.a1, R.drawable.a2,
			R.drawable.a3, R.drawable.a4, R.drawable.a5, R.drawable.a6,
			R.drawable.a7, R.drawable.a8, R.drawable.a9, R.drawable.a10,
			R.drawable.a11, R.drawable.a12 };

	/** month: 0..11, like Calendar.MONTH. */
	public static String getMonthofEN(int month) {
		return MONTHS_EN[month];
	}

	/** dayOfWeek: a Calendar.DAY_OF_WEEK value. */
	public static String getWeekEn(int dayOfWeek) {
		// Calendar.SUNDAY is 1, so subtracting one maps Sunday to index 0 and Saturday (7) to 6.
		return WEEK_EN[dayOfWeek - 1];
	}

	/** dayOfWeek: a Calendar.DAY_OF_WEEK value. */
	public static String getWeekCN(int dayOfWeek) {
		return WEEK_CN[dayOfWeek - 1];
	}

	/** The icon of the year's animal; 2020 was a year of the rat. */
	public static int getAnimalsImg(int year) {
		// floorMod keeps years before 2020 in range: 2026 gives 6 and icon a7, while 2019 gives -1
		// mod 12 = 11 and icon a12.
		return ANIMALS[Math.floorMod(year - 2020, 12)];
	}
}
