/*
 * Formats and parses dates with two fixed patterns under the German locale: the service's form,
 * used for requests and for parsing, and a short day-first form for display. Each call creates its
 * own SimpleDateFormat, so no formatter is shared between calls or threads.
 */
package com.fendafen.onetrack.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Converts between the web service's date form (2026-12-01T10:15:00) and the display form
 * (01.12.2026 10:15).
 */
public class DateHelper {

	private static final String SERVICE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	private static final String DISPLAY_FORMAT = "dd.MM.yyyy HH:mm";

	public static String now() {
		return dateToString(new Date());
	}

	public static String dateToString(Date date) {
		return new SimpleDateFormat(DISPLAY_FORMAT, Locale.GERMANY).format(date);
	}

	public static String dateNowForNotifications() {
		return new SimpleDateFormat(SERVICE_FORMAT, Locale.GERMANY).format(new Date());
	}

	/**
	 * A text that is not in the service's form is returned as it is.
	 */
	public static String transformStringDate(String s) {
		Date date = stringToDate(s);
		// Example: 2026-12-02T07:00:00 becomes 02.12.2026 07:00, while a text such as "pending"
		// fails to parse and comes back unchanged.
		return date == null ? s : dateToString(date);
	}

	/**
	 * Returns null for a text that is not in the service's form.
	 */
	public static Date stringToDate(String s) {
		try {
			return new SimpleDateFormat(SERVICE_FORMAT, Locale.GERMANY).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}
}
