/*
 * Checks lunar conversion and solar-term naming for fixed dates: a leap month's first day, a date
 * still in the previous lunar year, and a term's day beside a day with none.
 */
package com.dalrarel.dycalender.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class LunarTest {

	private static String lunar(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// Without clear the time of day stays, which Lunar ignores.
		c.set(year, month - 1, day);
		return new Lunar(c).toString();
	}

	@Test
	public void convertsLeapMonthsYearEndsAndFirstDays() {
		assertEquals("闰六月初一", lunar(2025, 7, 25));
		assertEquals("冬月廿四", lunar(2027, 1, 1));
		assertEquals("正月初一", lunar(2026, 2, 17));
	}

	@Test
	public void namesTheSolarTermOnItsDayOnly() {
		assertEquals("冬至", Solar24Terms.getJieQi(2026, 12, 22));
		assertEquals("小寒", Solar24Terms.getJieQi(2027, 1, 5));
		assertEquals("", Solar24Terms.getJieQi(2026, 12, 15));
	}
}
