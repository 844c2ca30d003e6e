/*
 * Converts a Gregorian date to its lunar date and reads the term name, so (2026, 12, 22) gives 冬至.
 */
package com.dalrarel.dycalender.utils;

import com.nlf.calendar.Solar;

/**
 * The 24 solar terms, through cn.6tail:lunar.
 */
public class Solar24Terms {

	/**
	 * The name of the solar term that falls on the day, month 1..12; "" on other days.
	 */
	public static String getJieQi(int year, int month, int day) {
		return Solar.fromYmd(year, month, day).getLunar().getJieQi();
	}
}
