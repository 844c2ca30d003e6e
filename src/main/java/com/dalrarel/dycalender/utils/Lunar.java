/*
 * Wraps a lunar-library date built from a Calendar's year, month and day, and renders its month
 * and day names in Chinese.
 */
package com.dalrarel.dycalender.utils;

import com.nlf.calendar.Solar;

import java.util.Calendar;

/**
 * The lunar date of one day, worked out by cn.6tail:lunar.
 */
public class Lunar {
	private final com.nlf.calendar.Lunar lunar;

	public Lunar(Calendar cal) {
		// Calendar.MONTH counts from 0 while the library wants 1..12, and the time of day is
		// ignored.
		lunar = Solar.fromYmd(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
				.getLunar();
	}

	/** The lunar month's name, with 闰 for a leap month: 冬月, 闰六月. */
	public String getMonthName() {
		return lunar.getMonthInChinese() + "月";
	}

	/** The lunar day: 初一 … 三十. */
	public String getDayName() {
		return lunar.getDayInChinese();
	}

	/** The lunar month and day, e.g. 冬月初七. */
	@Override
	public String toString() {
		return getMonthName() + getDayName();
	}
}
