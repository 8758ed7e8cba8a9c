/*
 * Static helpers that turn objects, bundles and dates into strings for display and logging. JSON
 * goes through Gson instances that are shared and built once, and times go through shared
 * SimpleDateFormat instances, which is why the formatting methods are synchronized.
 */
package pl.telraria.utils;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ToStringHelper {

	private static final Gson gson = new GsonBuilder().create();
	/**
	 * Built with the same default settings as gson, so toJsonShort currently produces the same
	 * output as toJson.
	 */
	private static final Gson gsonShort = new GsonBuilder().create();

	public static Gson getGson() {
		return gson;
	}

	synchronized public static String toJson(Object o) {
		if (o == null) {
			return "null";
		}
		return gson.toJson(o);
	}

	synchronized public static String toJsonShort(Object o) {
		if (o == null) {
			return "null";
		}
		return gsonShort.toJson(o);
	}

	/**
	 * Produces one line per key, e.g. "key: id -> 5\n"; an empty bundle yields "".
	 */
	public static String toString(Bundle bundle) {
		if (bundle == null) {
			return null;
		}

		final StringBuilder buff = new StringBuilder();
		for (String key : bundle.keySet()) {
			buff.append("key: ").
					append(key).
					append(" -> ").
					append(bundle.get(key)).
					append('\n');
		}

		return buff.toString();
	}

	public static String urlEncode(String s) {
		try {
			// UTF-8 is always supported, so the checked exception cannot occur and is only
			// rethrown unchecked.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * These formatters use the default locale and time zone, and SimpleDateFormat keeps mutable
	 * state, so each method that uses them is synchronized.
	 */
	final static SimpleDateFormat hour = new SimpleDateFormat("HH:mm");
	final static SimpleDateFormat dayAndHourDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

	/**
	 * For 09:05 and 10:30 it returns "09:05 - 10:30"; if either date is null it returns null.
	 */
	synchronized public static String formatSinceTillTime(Date since, Date till) {
		if (since == null) {
			return null;
		}
		if (till == null) {
			return null;
		}
		return hour.format(since) + " - " + hour.format(till);
	}

	synchronized public static String formatHourAndMinutes(Date date) {
		if (date == null) {
			return null;
		}
		return hour.format(date);
	}

	synchronized public static String formatDateAndTime(Date date) {
		// Unlike the other formatters there is no null check, so a null date throws.
		return dayAndHourDateFormat.format(date);
	}

	public static String makeShort(String s) {
		if (s == null) {
			return null;
		}
		// Keeps at most 60 characters: a 100-character string yields its first 60, and a
		// 10-character string is returned whole.
		return s.substring(0, Math.min(s.length(), 60));
	}
}
