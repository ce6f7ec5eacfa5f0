/*
 * Exercises the daily reminder from end to end. DailyActivity's alarm button leads to
 * TimeActivity, which stores the chosen time and schedules a daily repeating "AlarmRepeat"
 * broadcast to RecieveBroastCast. That receiver posts a notification with the day's quote, opens
 * the store or the app on "Clicked", and schedules the alarm again after boot. MyApplication's
 * singleton and the "myPrefs" preferences carry the reminder state between these parts. For that
 * reason reset first clears the database helper singleton, the loaded item_details and the ad
 * info.
 */
package com.quanolix;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.db.DataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	private Application app;
	private SharedPreferences prefs;
	private MyApplication my;

	@Before
	public void reset() throws Exception {
		app = RuntimeEnvironment.getApplication();
		my = MyApplication.getInstance();
		prefs = app.getSharedPreferences("myPrefs", 0);
		Field f = DataBaseHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		MyApplication.item_details.clear();
		ShowInterstitialAds.getInstance().resetAdInfo();
		// ShadowMediaPlayer can only prepare a data source it has media info for; here the music
		// is 1000 ms long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.quanolix/" + R.raw.music), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private static void idle(long ms) {
		// Advances the main looper's clock by ms and runs every task that falls due, so posted
		// delays elapse without any real waiting.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private ScheduledAlarm alarm() {
		return shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
	}

	private List<Notification> notes() {
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	private void send(Intent i) {
		// setClass makes the broadcast explicit for the receiver, and idle(0) runs the delivery
		// that is queued on the main looper.
		app.sendBroadcast(i.setClass(app, RecieveBroastCast.class));
		idle(0);
	}

	private static int res(ImageView v) {
		// Gives the resource id the drawable was created from, so the button's icon can be
		// compared with R.drawable ids.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void alarmButtonSetsAndCancelsDailyReminder() {
		ActivityController<DailyActivity> c = Robolectric.buildActivity(DailyActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		// 1100 ms of looper time lets the delayed tasks posted during startup run before the
		// button is used.
		idle(1100);
		DailyActivity a = c.get();
		assertNull(alarm());
		a.findViewById(R.id.alarm_logo).performClick();
		// Robolectric records the start instead of performing it, so TimeActivity is built by hand
		// from the recorded intent.
		Intent t = shadowOf(app).getNextStartedActivity();
		assertEquals(TimeActivity.class.getName(), t.getComponent().getClassName());
		TimeActivity ta = Robolectric.buildActivity(TimeActivity.class, t).setup().get();
		TimePicker tp = ta.findViewById(R.id.timePicker1);
		tp.setHour(18);
		tp.setMinute(30);
		ta.findViewById(R.id.btn_Done).performClick();
		assertTrue(ta.isFinishing());
		// 18:30 is stored as "18:30:PM": the 24-hour hour is kept and an AM/PM marker is appended.
		assertEquals("18:30:PM", my.getAlaramTime_str());
		assertTrue(my.isNotification());
		ScheduledAlarm al = alarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(al.getTriggerAtMs());
		assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		// The trigger lies later than now and repeats every INTERVAL_DAY. Its PendingIntent
		// carries the explicit "AlarmRepeat" intent for the receiver.
		assertTrue(al.getTriggerAtMs() > System.currentTimeMillis());
		assertEquals(AlarmManager.INTERVAL_DAY, al.getIntervalMs());
		Intent fire = shadowOf(al.operation).getSavedIntent();
		assertEquals("AlarmRepeat", fire.getAction());
		assertEquals(RecieveBroastCast.class.getName(), fire.getComponent().getClassName());
		// Pausing and resuming makes the activity show the button again, now with the alarm-on
		// icon.
		c.pause().resume();
		ImageView btn = a.findViewById(R.id.alarm_logo);
		assertEquals(R.drawable.alarm_yes_logo, res(btn));
		// A second click turns the reminder off, swaps the icon back and cancels the scheduled
		// alarm.
		btn.performClick();
		assertFalse(my.isNotification());
		assertEquals(R.drawable.alarm_no_logo, res(btn));
		assertNull(alarm());
	}

	@Test
	public void alarmPostsNotificationWithDaysQuote() throws Exception {
		String today = new SimpleDateFormat("yyyy.MM.dd").format(Calendar.getInstance().getTime());
		// Today's stamp with count 12 selects the quote at item index 11 % 10, which is 1.
		prefs.edit().putString("timeStamp_days", today + "|12").commit();
		my.setAlaramTime_str("7:15:AM");
		my.setNotification(true);
		// Setting the time and the flag leaves an alarm scheduled; its PendingIntent is fired
		// directly instead of waiting for its time.
		alarm().operation.send();
		idle(0);
		assertEquals(1, notes().size());
		Notification n = notes().get(0);
		// item_details is filled by opening the database here, only so the expected quote can be
		// read.
		DataBaseHelper.getInstance(app).opendatabase();
		assertEquals(MyApplication.item_details.get(11 % 10), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Daily Quotes", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(DailyActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Posting the notification leaves the day stamp untouched.
		assertEquals(today + "|12", prefs.getString("timeStamp_days", null));
	}

	@Test
	public void alarmWithoutDataUsesDefaultTextAndOffPostsNothing() throws Exception {
		Field f = MyApplication.class.getDeclaredField("dataBaseName_db");
		f.setAccessible(true);
		// A database file name that does not exist makes the quote lookup fail.
		f.set(my, "missing.txt");
		// With the notification flag not set, the broadcast posts nothing.
		send(new Intent("AlarmRepeat"));
		assertTrue(notes().isEmpty());
		my.setNotification(true);
		send(new Intent("AlarmRepeat"));
		// Once the flag is on, the receiver falls back to this fixed text and reports the failure
		// in a toast.
		assertEquals("Master Sage's words of wisdom for today are...", notes().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onReceive: "));
	}

	@Test
	public void clickedOpensStoreOrAppAndOtherActionsReschedule() {
		// With launchplaystore true, the receiver opens this package's store page through a market
		// URI.
		send(new Intent("Clicked").putExtra("launchplaystore", true));
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.quanolix", store.getDataString());
		send(new Intent("Clicked").putExtra("launchplaystore", false));
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(DailyActivity.class.getName(), open.getComponent().getClassName());
		// Only the NEW_TASK and CLEAR_TOP bits are compared, so other flags on the intent do not
		// matter.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, open.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// Without the extra, "Clicked" starts nothing at all.
		send(new Intent("Clicked"));
		assertNull(shadowOf(app).getNextStartedActivity());
		// The flag is written straight to the preferences, so no alarm exists until BOOT_COMPLETED
		// makes the receiver schedule one.
		prefs.edit().putBoolean("isNotification", true).commit();
		assertNull(alarm());
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals("AlarmRepeat", shadowOf(alarm().operation).getSavedIntent().getAction());
	}
}
