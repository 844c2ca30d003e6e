/*
 * Holds one month's layout and lunar-year labels, computed once in setMonth from either an
 * absolute month or a month shifted by an offset. getCount rounds the cells up to whole weeks.
 * getView maps each position to a day by subtracting the first day's weekday column, and builds
 * the lunar label of each visible cell on demand. getView reparses the public year and month
 * strings, so they must stay numeric.
 */
package com.dalrarel.dycalender.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrarel.dycalender.R;
import com.dalrarel.dycalender.utils.Lunar;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;

import java.util.Calendar;

/**
 * The month grid's adapter: seven columns, Sunday first, one cell per day of the shown month.
 * The cells before the 1st and after the last day are GONE.
 */
public class CalendarView extends BaseAdapter {
	private final Context context;

	/** The shown year and month (1..12) as digits. */
	public String currentYear = "";

	public String currentMonth = "";

	private int daysOfMonth;

	private int firstWeekday;// 0 for Sunday

	private String cyclical = "";

	private String animalsYear = "";

	private String leapMonth = "";

	/** The month year_c/month_c moved by jumpYear years and jumpMonth months. */
	public CalendarView(Context context, Resources rs, int jumpMonth,
			int jumpYear, int year_c, int month_c, int day_c) {
		this.context = context;
		// Counting months from year 0 lets floorDiv and floorMod carry across year ends. December
		// 2026 moved +1 gives 24324, which is 2027 month 0, shown as January 2027. January 2026
		// moved -1 gives 24311, which is December 2025.
		int months = (year_c + jumpYear) * 12 + month_c - 1 + jumpMonth;
		setMonth(Math.floorDiv(months, 12), Math.floorMod(months, 12) + 1, day_c);
	}

	/** The month of year/month (1..12). */
	public CalendarView(Context context, Resources rs, int year, int month,
			int day) {
		this.context = context;
		setMonth(year, month, day);
	}

	private void setMonth(int year, int month, int day) {
		currentYear = String.valueOf(year);
		currentMonth = String.valueOf(month);
		Calendar c = Calendar.getInstance();
		// clear drops the current time and other fields, so the calendar holds exactly the 1st of
		// the month when its length and weekday are read.
		c.clear();
		c.set(year, month - 1, 1);
		daysOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		firstWeekday = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// The lunar year is that of the given day, kept within the shown month.
		com.nlf.calendar.Lunar lunar = Solar.fromYmd(year, month,
				Math.max(1, Math.min(day, daysOfMonth))).getLunar();
		// Year labels come from the given day clamped to 1..daysOfMonth. February 2026 with day 31
		// reads the 28th, already in 丙午, while day 10 still falls in 乙巳.
		cyclical = lunar.getYearInGanZhi();
		animalsYear = lunar.getYearShengXiao();
		int leap = LunarYear.fromYear(lunar.getYear()).getLeapMonth();
		// LunarYear reports 0 for a year without a leap month, which becomes "".
		leapMonth = leap == 0 ? "" : String.valueOf(leap);
	}

	public String getShowYear() {
		return currentYear;
	}

	public String getShowMonth() {
		return currentMonth;
	}

	/** The stem-branch of the lunar year, e.g. 丙午. */
	public String getCyclical() {
		return cyclical;
	}

	/** The animal of the lunar year, e.g. 马. */
	public String getAnimalsYear() {
		return animalsYear;
	}

	/** The lunar year's leap month in digits, "" when it has none. */
	public String getLeapMonth() {
		return leapMonth;
	}

	@Override
	public int getCount() {
		// Rounds the cells up to whole weeks. July 2025 starts on a Tuesday (column 2) and has 31
		// days, so (2 + 31 + 6) / 7 * 7 = 35.
		return (firstWeekday + daysOfMonth + 6) / 7 * 7;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.calendar_item, parent, false);
		}
		// With firstWeekday 2, position 2 is day 1, while positions 0 and 1 give 0 and -1 and are
		// hidden.
		int day = position - firstWeekday + 1;
		if (day < 1 || day > daysOfMonth) {
			// A recycled view may arrive hidden or shown, so visibility is set on both paths.
			convertView.setVisibility(View.GONE);
			return convertView;
		}
		convertView.setVisibility(View.VISIBLE);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Integer.parseInt(currentYear), Integer.parseInt(currentMonth) - 1, day);
		Lunar lunar = new Lunar(c);
		// A lunar month's first day shows that month's name instead of 初一.
		String lunarDay = lunar.getDayName().equals("初一") ? lunar
				.getMonthName() : lunar.getDayName();
		((TextView) convertView.findViewById(R.id.text_yang)).setText(String
				.valueOf(day));
		((TextView) convertView.findViewById(R.id.text_ying)).setText(lunarDay);
		return convertView;
	}
}
