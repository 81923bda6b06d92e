/*
 * Stacks a DatePicker above a TimePicker and combines their values into one Date in the device's
 * default time zone.
 */
package com.fendafen.onetrack.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker and a time picker together; get() gives the chosen moment.
 */
public class DateTimePicker extends LinearLayout {

	private DatePicker datePicker;
	private TimePicker timePicker;

	public DateTimePicker(Context context) {
		this(context, null);
	}

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		datePicker = new DatePicker(context);
		timePicker = new TimePicker(context);
		addView(datePicker);
		addView(timePicker);
	}

	public void setIs24HourView(boolean is24HourView) {
		timePicker.setIs24HourView(is24HourView);
	}

	@SuppressWarnings("deprecation")
	public Date get() {
		Calendar c = Calendar.getInstance();
		// clear zeroes the seconds and milliseconds, so the same choice always gives the same
		// Date. Example: 2 December 2026 at 09:30 is set with month 11, since DatePicker and
		// Calendar both count months from 0.
		c.clear();
		c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		return c.getTime();
	}
}
