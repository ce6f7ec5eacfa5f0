/*
 * Checks how DailyActivity counts days of use under Robolectric. It probes BaseActivity's private
 * isIncreaseDay date comparison by reflection. It also drives calCulateDays through the
 * "timeStamp_days" preference, which holds a yyyy.MM.dd date, a bar and a count. Each test first
 * clears the database helper's static instance and opens the database again.
 */
package com.quanolix;

import android.app.Application;
import android.content.SharedPreferences;

import com.db.DataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DayCountTest {
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void reset() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("myPrefs", 0);
		Field f = DataBaseHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		DataBaseHelper.getInstance(app).opendatabase();
	}

	/**
	 * Uses the same format as the stored stamp. Adding to DAY_OF_MONTH rolls into the neighbouring
	 * month or year, so day(-1) on the 1st gives the previous month's last day.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy.MM.dd").format(c.getTime());
	}

	private DailyActivity count(String stored, boolean save) {
		// commit writes synchronously, so the stamp is in place before calCulateDays reads it. The
		// activity is made with new, and only its fields are read afterwards.
		prefs.edit().putString("timeStamp_days", stored).commit();
		DailyActivity d = new DailyActivity();
		d.calCulateDays(app, save);
		return d;
	}

	private static boolean inc(String cur, String old) throws Exception {
		Method m = BaseActivity.class.getDeclaredMethod("isIncreaseDay", String[].class, String[].class);
		m.setAccessible(true);
		// The split regex escapes the dot, because a bare dot would match every character. The
		// current date goes first and the older one second.
		return (Boolean) m.invoke(new DailyActivity(), cur.split("\\."), old.split("\\."));
	}

	@Test
	public void increaseDayAcrossMonthYearAndLeapDays() throws Exception {
		assertTrue(inc("2026.12.01", "2026.11.30"));
		assertTrue(inc("2027.01.01", "2026.12.31"));
		assertTrue(inc("2028.02.29", "2028.02.28"));
		assertTrue(inc("2028.03.01", "2028.02.29"));
		assertTrue(inc("2027.03.01", "2027.02.28"));
		// A later year counts as an increase even though its day of month, 01, is below 05.
		assertTrue(inc("2027.12.01", "2026.12.05"));
		assertFalse(inc("2026.12.11", "2026.12.12"));
		assertFalse(inc("2026.11.30", "2026.12.01"));
		assertFalse(inc("2026.12.31", "2027.01.01"));
		int feb = new GregorianCalendar().isLeapYear(Calendar.getInstance().get(Calendar.YEAR)) ? 29 : 28;
		assertEquals(feb, MyApplication.leapYear_noOfFeb);
		assertEquals(feb, new DailyActivity().months_days[1]);
	}

	@Test
	public void calculateDaysCountsSavesAndWrapsQuotes() {
		// A stamp from yesterday with count 4 yields 5, but with save false the stored stamp is
		// left as it was.
		assertEquals(5, count(day(-1) + "|4", false).diffDays);
		assertEquals(day(-1) + "|4", prefs.getString("timeStamp_days", null));
		// With save true the new count is written back under today's date, and quotes_index holds
		// one entry per day counted.
		DailyActivity d = count(day(-1) + "|4", true);
		assertEquals(5, d.diffDays);
		assertArrayEquals(new int[]{0, 1, 2, 3, 4}, d.quotes_index);
		assertEquals(day(0) + "|5", prefs.getString("timeStamp_days", null));
		// A stamp dated in the future is not advanced: the count stays 6 and the preference is not
		// rewritten.
		assertEquals(6, count("2999.01.01|6", true).diffDays);
		assertEquals("2999.01.01|6", prefs.getString("timeStamp_days", null));
		assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, count(day(0) + "|10", true).quotes_index);
		// Twelve days still show ten quotes, rotated so the index list starts at 2 and wraps round
		// to 0 and 1.
		d = count(day(0) + "|12", true);
		assertEquals(10, d.noOfQuotes_to_show);
		assertArrayEquals(new int[]{2, 3, 4, 5, 6, 7, 8, 9, 0, 1}, d.quotes_index);
	}
}
