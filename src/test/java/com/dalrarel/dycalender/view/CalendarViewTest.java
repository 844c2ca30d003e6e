/*
 * Checks CalendarView's grid arithmetic and lunar-year labels directly, without an activity, by
 * building cells into a throwaway parent.
 */
package com.dalrarel.dycalender.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrarel.dycalender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private String cell(CalendarView v, int position) {
		View cell = v.getView(position, null, new FrameLayout(context));
		// null marks a hidden cell, so asserts can compare it with day text.
		return cell.getVisibility() == View.GONE ? null
				: ((TextView) cell.findViewById(R.id.text_yang)).getText().toString();
	}

	@Test
	public void hidesTheCellsOutsideTheMonth() {
		// July 2025 begins on a Tuesday and ends on a Thursday.
		CalendarView july = new CalendarView(context, null, 2025, 7, 31);
		// Tuesday is column 2, so (2 + 31 + 6) / 7 * 7 = 35 cells, and day n sits at position n +
		// 1.
		assertEquals(35, july.getCount());
		assertEquals(null, cell(july, 1));
		assertEquals("1", cell(july, 2));
		assertEquals("31", cell(july, 32));
		assertEquals(null, cell(july, 33));
	}

	@Test
	public void takesTheLunarYearOfTheGivenDay() {
		// 2026-02-10 is still in 乙巳, whose leap month is the sixth; 2026-02-28 is in 丙午.
		CalendarView early = new CalendarView(context, null, 2026, 2, 10);
		assertEquals("乙巳", early.getCyclical());
		assertEquals("6", early.getLeapMonth());
		// Day 31 exceeds February's 28 days, and setMonth clamps it to the 28th.
		CalendarView late = new CalendarView(context, null, 2026, 2, 31);
		assertEquals("丙午", late.getCyclical());
		assertEquals("马", late.getAnimalsYear());
		assertEquals("", late.getLeapMonth());
	}
}
