/*
 * Builds a dialog of three NumberPickers that start at today's date. Year and month changes reset
 * the day picker's maximum to the chosen month's length. Both buttons call the listener, so
 * setOnDateTimeSetListener must be called before either is clicked.
 */
package com.dalrarel.dycalender.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.dalrarel.dycalender.R;

import java.util.Calendar;

/**
 * Picks a year, month and day. Confirming hands them to the listener (month 1..12); 今天 hands
 * it 0, 0, 0.
 */
public class DatePickerDialog extends AlertDialog {
	// The years that cn.6tail:lunar, behind the grid's lunar days, covers.
	private static final int MIN_YEAR = 1;

	private static final int MAX_YEAR = 9999;

	public interface onDateSetListener {
		void onDateTimeChanged(AlertDialog dialog, int year, int month, int day);
	}

	/**
	 * Assigned once in the constructor from the inflated layout.
	 */
	private final NumberPicker npYear, npMonth, npDay;

	private onDateSetListener listener;

	public DatePickerDialog(Context context, int theme) {
		super(context, theme);
		View view = LayoutInflater.from(context).inflate(
				R.layout.date_picker_dialog, null);
		npYear = (NumberPicker) view.findViewById(R.id.np_year);
		npMonth = (NumberPicker) view.findViewById(R.id.np_month);
		npDay = (NumberPicker) view.findViewById(R.id.np_day);
		Calendar today = Calendar.getInstance();
		npYear.setMinValue(MIN_YEAR);
		npYear.setMaxValue(MAX_YEAR);
		npYear.setValue(today.get(Calendar.YEAR));
		npMonth.setMinValue(1);
		npMonth.setMaxValue(12);
		npMonth.setValue(today.get(Calendar.MONTH) + 1);
		npDay.setMinValue(1);
		// Runs before today's day is set, so the day's maximum already covers it.
		updateDays();
		npDay.setValue(today.get(Calendar.DAY_OF_MONTH));
		NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		// The day picker gets no listener, since a day change never alters the month's length.
		npYear.setOnValueChangedListener(onChange);
		npMonth.setOnValueChangedListener(onChange);
		setView(view);
		setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onDateTimeChanged(DatePickerDialog.this,
						npYear.getValue(), npMonth.getValue(), npDay.getValue());
			}
		});
		setButton(BUTTON_NEUTRAL, "今天", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 0 for year, month and day marks "today" rather than a date.
				listener.onDateTimeChanged(DatePickerDialog.this, 0, 0, 0);
			}
		});
	}

	/** Lets the day go up to the length of the chosen month. */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear keeps the current time out of the calendar before the month's length is read.
		// February 2028 gives 29 and February 2027 gives 28.
		c.set(npYear.getValue(), npMonth.getValue() - 1, 1);
		npDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public void setOnDateTimeSetListener(onDateSetListener listener) {
		this.listener = listener;
	}
}
