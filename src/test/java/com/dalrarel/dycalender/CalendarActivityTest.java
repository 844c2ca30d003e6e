/*
 * Drives CalendarActivity in Robolectric through its arrows, grid cells, almanac panel and date
 * picker. Each check compares the title, lunar labels and panel text against known dates. Helpers
 * find a day's cell by building every grid view fresh and matching its visible Gregorian text, so
 * they work whatever the month's layout.
 */
package com.dalrarel.dycalender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalrarel.dycalender.view.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
	private CalendarActivity activity;

	private final Calendar today = Calendar.getInstance();

	@Before
	public void setUp() throws Exception {
		// The arrows' offset is static: start each test from this month.
		Field jump = CalendarActivity.class.getDeclaredField("jumpMonth");
		jump.setAccessible(true);
		// Set before the activity is built, so its first layout starts at the current month.
		jump.setInt(null, 0);
		activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void press(int id, int times) {
		for (int i = 0; i < times; i++) {
			activity.findViewById(id).performClick();
		}
	}

	/** Moves the grid from this month to year/month with the arrows. */
	private void goTo(int year, int month) {
		// Months between today and the target. From March 2025 (MONTH 2) to December 2026, 12 + 12
		// - 1 - 2 = 21 right presses, and a negative count presses left instead.
		int months = (year - today.get(Calendar.YEAR)) * 12 + month - 1 - today.get(Calendar.MONTH);
		press(months > 0 ? R.id.right_arrows : R.id.left_arrows, Math.abs(months));
	}

	/** The grid's position of that day's visible cell. */
	private int position(int day) {
		GridView grid = activity.findViewById(R.id.gridView1);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh cell each time, so no earlier
			// cell state affects the match.
			View v = grid.getAdapter().getView(i, null, grid);
			if (v.getVisibility() == View.VISIBLE
					&& ((TextView) v.findViewById(R.id.text_yang)).getText().toString().equals(day + "")) {
				return i;
			}
		}
		// Reached when the day is past the month's end, since such cells are never visible.
		throw new AssertionError("no cell for " + day);
	}

	private String lunarDay(int day) {
		GridView grid = activity.findViewById(R.id.gridView1);
		View v = grid.getAdapter().getView(position(day), null, grid);
		return ((TextView) v.findViewById(R.id.text_ying)).getText().toString();
	}

	private void tap(int day) {
		GridView grid = activity.findViewById(R.id.gridView1);
		int p = position(day);
		// The position doubles as the id, matching the adapter's getItemId.
		grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
	}

	@Test
	public void showsThisMonthAndMovesAcrossYearEnds() {
		assertTrue(text(R.id.titile_gre_ym).startsWith(
				today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月"));
		// Only the day changes, so goTo below still sees this year and month.
		today.set(Calendar.DAY_OF_MONTH, 1);
		// The cell's column counts from Sunday, matching DAY_OF_WEEK - 1.
		assertEquals(today.get(Calendar.DAY_OF_WEEK) - 1, position(1) % 7);

		goTo(2026, 12);
		assertEquals("2026年12月\t", text(R.id.titile_gre_ym));
		assertEquals("初七", lunarDay(15));
		press(R.id.right_arrows, 1);
		assertEquals("2027年1月\t", text(R.id.titile_gre_ym));
		// 1 January 2027 falls on a Friday, column 5.
		assertEquals(5, position(1) % 7);
		assertEquals("廿四", lunarDay(1));
		press(R.id.left_arrows, 2);
		assertEquals("2026年11月\t", text(R.id.titile_gre_ym));
		// Sixteen months back from November 2026 is July 2025, whose lunar year has a leap sixth
		// month, so the title gains that marker.
		press(R.id.left_arrows, 16);
		assertEquals("2025年7月\t闰6月\t", text(R.id.titile_gre_ym));
		// 25 July 2025 is the first day of the leap sixth month, so the cell shows the month's
		// name instead of 初一.
		assertEquals("闰六月", lunarDay(25));
	}

	@Test
	public void fillsTheAlmanacPanelForTodayAndATappedDay() {
		assertEquals(today.get(Calendar.DAY_OF_MONTH) + "", text(R.id.mday));

		goTo(2026, 12);
		tap(15);
		assertTrue(text(R.id.yi).startsWith("沐浴 冠笄"));
		assertTrue(text(R.id.chong).startsWith("冲 (丁巳)蛇"));
		assertEquals("2026年12月", text(R.id.year));
		assertEquals("15", text(R.id.mday));
		assertEquals("December", text(R.id.month_EN));
		assertEquals("Tuesday", text(R.id.week_en));
		assertEquals("星期二", text(R.id.week_cn));
		assertEquals("丙午年", text(R.id.lunar_year));
		assertEquals("农历 马年冬月初七", text(R.id.month_CN));
		assertEquals("", text(R.id.jieqi));
		ImageView icon = activity.findViewById(R.id.animals_icon);
		// For 2026, (2026 - 2020) mod 12 = 6 selects the seventh icon.
		assertEquals(R.drawable.a7, shadowOf(icon.getDrawable()).getCreatedFromResId());

		tap(22);
		assertEquals("冬至", text(R.id.jieqi));
		// No row for this date: the panel stays as it was.
		activity.setHuangLiData(2031, 1, 5);
		assertEquals("22", text(R.id.mday));
	}

	private DatePickerDialog openPicker() {
		activity.findViewById(R.id.LinearLayout02).performClick();
		return (DatePickerDialog) ShadowDialog.getLatestDialog();
	}

	private static void choose(NumberPicker picker, int value) {
		int old = picker.getValue();
		picker.setValue(value);
		// setValue does not notify the listener, so the listener is invoked by hand, as a user's
		// scroll would invoke it.
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
	}

	@Test
	public void datePickerJumpsToTheChosenDateAndBackToToday() {
		press(R.id.right_arrows, 1);
		DatePickerDialog dialog = openPicker();
		assertTrue(dialog.isShowing());
		NumberPicker year = dialog.findViewById(R.id.np_year);
		NumberPicker month = dialog.findViewById(R.id.np_month);
		NumberPicker day = dialog.findViewById(R.id.np_day);
		// The picker opens on today, although the grid was moved a month ahead.
		assertEquals(today.get(Calendar.YEAR), year.getValue());
		assertEquals(today.get(Calendar.MONTH) + 1, month.getValue());
		assertEquals(today.get(Calendar.DAY_OF_MONTH), day.getValue());
		choose(year, 2028);
		choose(month, 2);
		assertEquals(29, day.getMaxValue());
		choose(year, 2027);
		assertEquals(28, day.getMaxValue());
		choose(month, 3);
		// The day is set directly, because a day change needs no listener.
		day.setValue(8);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets any work posted to the main looper run before the panel is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2027年3月\t", text(R.id.titile_gre_ym));
		assertEquals("8", text(R.id.mday));
		assertEquals("星期一", text(R.id.week_cn));
		assertEquals("农历 羊年二月初一", text(R.id.month_CN));
		// The arrows move on from the chosen month.
		press(R.id.right_arrows, 1);
		assertEquals("2027年4月\t", text(R.id.titile_gre_ym));

		openPicker().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(R.id.titile_gre_ym).startsWith(
				today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月"));
		assertEquals(today.get(Calendar.DAY_OF_MONTH) + "", text(R.id.mday));
	}
}
