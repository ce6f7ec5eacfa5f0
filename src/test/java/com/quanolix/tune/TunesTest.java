/*
 * Covers the tune feature under Robolectric, starting with TuneActivity's "All Tunes" and "Tune
 * Planner" pages. It also covers the DownloadTuneInfo service, which fetches tunes from a served
 * folder. The UtilityTune singleton stores those tunes on external storage, where it plays,
 * unlocks and shares them, sets them as ringtone or alarm, plans one per weekday and posts
 * notifications. Tune i lives as i/i.png, i/i.txt and optionally i/i.mp3, both under srv, the
 * served "tunes" folder, and under ext, the app's external folder. UtilityTune outlives a test, so
 * setUp resets its lists, counters, player and cached preferences before each one. The tall
 * h1600dp screen lets every list row be laid out as a child, which the row helpers rely on.
 */
package com.quanolix.tune;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanolix.DailyActivity;
import com.quanolix.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import fileserver.FileServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1600dp")
public class TunesTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The singleton keeps its state across tests and activities, and every test goes through this
	 * one reference.
	 */
	private final UtilityTune ut = UtilityTune.getInstance();
	private Application app;
	private File ext, srv;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		fresh();
		lists();
		ut.arrayAlarmData = new ArrayList<>();
		// Starts as at a fresh launch: no tunes counted, no current row (-1) and no player.
		ut.indexTuneCount = 0;
		ut.playerPosition = -1;
		ut.mediaPlayer = null;
		// Storage permissions are granted so the tune code may read and write external storage.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		srv = tmp.newFolder("tunes");
		// The served root is the temporary folder, and srv is the tunes folder inside it.
		FileServer.serve(tmp.getRoot());
		ext = new File(Environment.getExternalStorageDirectory() + ut.folderName);
	}

	// Drops the preferences cached from an earlier application, as a new process would.
	private void fresh() throws Exception {
		for (String f : new String[]{"sharedpreferences", "editor", "mainActivity"}) {
			// The fields are named as strings, so renaming them in UtilityTune makes this fail
			// with NoSuchFieldException.
			Field field = UtilityTune.class.getDeclaredField(f);
			field.setAccessible(true);
			field.set(ut, null);
		}
	}

	private void lists() {
		// Fresh lists keep entries added by an earlier test out of this one.
		ut.mTuneIcon = new ArrayList<>();
		ut.mTuneInfo = new ArrayList<>();
		ut.isUnLocked = new ArrayList<>();
		ut.mediaPlayerStatus = new ArrayList<>();
		ut.mp3Status = new ArrayList<>();
	}

	// <base>/<i>/<i>.png and .txt ("Tune<i>|About <i>|0:3<i>"), and .mp3 when asked; gives the mp3's file.
	private File tune(File base, int i, boolean mp3) throws Exception {
		// An icon width of 20 + i keeps each tune's PNG distinct, and the time field "0:3" + i
		// reads "0:30" for tune 0. The mp3 file is returned even when it is not written.
		File d = new File(base, "" + i), f = new File(d, i + ".mp3");
		d.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(d, i + ".png"))) {
			Bitmap.createBitmap(20 + i, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Files.write(new File(d, i + ".txt").toPath(), ("Tune" + i + "|About " + i + "|0:3" + i).getBytes());
		if (mp3) Files.write(f.toPath(), ("mp3 " + i).getBytes());
		return f;
	}

	// What BaseActivity's thread does at start: read the stored tunes until the first missing one.
	private void readStored() {
		lists();
		// The counter starts at -1 and is raised before each read, so it ends at the number of
		// tunes read. With only tune 0 stored, reading "1" fails and the counter stays at 1.
		ut.indexTuneCount = -1;
		boolean more = true;
		while (more) {
			ut.indexTuneCount++;
			// The read's result both guards the status entries and ends the loop, so a failed read
			// adds no entries.
			if (more = ut.readDataFromStorage("" + ut.indexTuneCount)) {
				ut.mediaPlayerStatus.add(R.drawable.play);
				ut.mp3Status.add(R.drawable.unlock);
			}
		}
	}

	private static void idle() {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// Runs up to 300 rounds of 100 ms looper time and 20 ms real sleep, about six seconds of
		// real time. The assert fails the test on a timeout, and the final idle runs UI updates
		// posted by the change.
		for (int i = 0; i < 300 && !done.call(); i++) {
			idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
		idle();
	}

	// Android creates each started service and hands it its start command; waits until it stops itself.
	private void runServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Only DownloadTuneInfo is expected, and each instance must stop itself before the
			// next queued start is taken.
			assertEquals(DownloadTuneInfo.class.getName(), intent.getComponent().getClassName());
			Service s = Robolectric.buildService(DownloadTuneInfo.class, intent).create().startCommand(0, 1).get();
			await(() -> shadowOf(s).isStoppedBySelf());
		}
	}

	private ActivityController<TuneActivity> open(Intent intent) {
		// A null intent is accepted, and the 100 ms idle runs the tasks the activity posts while
		// it is created.
		ActivityController<TuneActivity> c = Robolectric.buildActivity(TuneActivity.class, intent).setup();
		idle();
		return c;
	}

	private static ListView list(TuneActivity a, int page) {
		// Page 0 of the pager holds the all-tunes list and page 1 the planner.
		return (ListView) ((ViewGroup) a.findViewById(R.id.container)).getChildAt(page).findViewById(R.id.listViewAll);
	}

	private static View row(ListView lv, int pos) {
		// Converts an adapter position to a child index, because ListView children cover only the
		// laid-out rows.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	private static void click(ListView lv, int pos, int id) {
		row(lv, pos).findViewById(id).performClick();
		idle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private boolean icon(ListView lv, int pos, int res) {
		Bitmap b = ((BitmapDrawable) ((ImageView) row(lv, pos).findViewById(R.id.playImage)).getDrawable()).getBitmap();
		// Compares the shown bitmap pixel for pixel with the decoded resource.
		return b.sameAs(BitmapFactory.decodeResource(app.getResources(), res));
	}

	private static void media(String path, int prepareMs) {
		// Every source gets a 30 second duration. prepareMs delays the prepared callback, which
		// lets the loading icon be seen.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(30000, prepareMs));
	}

	private static ListView dialogList() {
		// Idles first so the dialog opened by the last click is showing before its list is read.
		idle();
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewDailog);
	}

	// Monday = 0 .. Sunday = 6, today.
	private static int today() {
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so adding 5 modulo 7 maps Monday 2 to 0
		// and Sunday 1 to 6.
		return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}

	@Test
	public void listFillsFromServerThroughTheServiceAndFromStorageOnTheNextStart() throws Exception {
		tune(srv, 0, true);
		// Nothing is stored yet; only srv holds tune 0, with its text, icon and mp3.
		ActivityController<TuneActivity> c = open(null);
		TuneActivity a = c.get();
		ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0);
		ViewPager pager = a.findViewById(R.id.container);
		assertEquals("All Tunes", ((TextView) ((ViewGroup) strip.getChildAt(0)).getChildAt(0)).getText());
		assertEquals("Tune Planner", ((TextView) ((ViewGroup) strip.getChildAt(1)).getChildAt(0)).getText());
		// Tapping a tab in the strip moves the pager to that page.
		strip.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		strip.getChildAt(0).performClick();
		assertEquals(0, pager.getCurrentItem());
		View placeholder = pager.getChildAt(0).findViewById(R.id.default_image);
		// Both pages show the placeholder until tunes arrive.
		assertEquals(View.VISIBLE, placeholder.getVisibility());
		assertEquals(View.VISIBLE, pager.getChildAt(1).findViewById(R.id.default_image).getVisibility());
		runServices();
		assertEquals(View.GONE, placeholder.getVisibility());
		ListView lv = list(a, 0);
		assertEquals(1, lv.getChildCount());
		View r = row(lv, 0);
		assertEquals("Tune0 About 0 0:30", text(r, R.id.tuneTitle) + " " + text(r, R.id.tuneAbout) + " " + text(r, R.id.tuneTime));
		// The fetched tune is locked even though srv has its mp3, since only its text and icon are
		// saved to ext.
		assertTrue(shown(r, R.id.tuneUnlockImg));
		assertFalse(shown(r, R.id.tuneShareImg));
		assertEquals("Tune0|About 0|0:30", new String(Files.readAllBytes(new File(ext, "0/0.txt").toPath())));
		assertTrue(new File(ext, "0/0.png").exists());
		c.pause().stop().destroy();
		// Next start: tune 0 comes from storage (now with its mp3, so unlocked), tune 1 from the server.
		tune(ext, 0, true);
		tune(srv, 1, false);
		// readStored finds tune 0 and leaves indexTuneCount at 1, so the service adds served tune
		// 1 after it.
		readStored();
		assertEquals(1, ut.indexTuneCount);
		a = open(null).get();
		runServices();
		lv = list(a, 0);
		assertEquals(2, lv.getChildCount());
		// The list shows the newest tune first. Stored Tune0 is unlocked because its mp3 exists,
		// so it shows share instead of unlock.
		assertEquals("Tune1", text(row(lv, 0), R.id.tuneTitle));
		assertTrue(shown(row(lv, 0), R.id.tuneUnlockImg));
		assertEquals("Tune0", text(row(lv, 1), R.id.tuneTitle));
		assertFalse(shown(row(lv, 1), R.id.tuneUnlockImg));
		assertTrue(shown(row(lv, 1), R.id.tuneShareImg));
	}

	@Test
	public void playStoredTuneStopsAndALockedTuneStreams() throws Exception {
		File mp3 = tune(ext, 0, true);
		tune(ext, 1, false);
		// The local file prepares at once, while the remote URL takes 500 ms, long enough to see
		// the loading icon.
		media(mp3.getAbsolutePath(), 0);
		media("https://media.example/tunes/1/1.mp3", 500);
		readStored();
		ListView lv = list(open(null).get(), 0);
		// Rows are newest first, so position 1 is Tune0 with its mp3 and position 0 is the locked
		// Tune1.
		click(lv, 1, R.id.playImage);
		MediaPlayer p = ut.mediaPlayer;
		assertTrue(p.isPlaying());
		assertEquals(DataSource.toDataSource(mp3.getAbsolutePath()), shadowOf(p).getDataSource());
		assertTrue(icon(lv, 1, R.drawable.stop));
		// A second tap on the playing row stops it and restores the play icon.
		click(lv, 1, R.id.playImage);
		assertFalse(p.isPlaying());
		assertTrue(icon(lv, 1, R.drawable.play));
		// Playing another tune releases the previous player. It then streams the locked tune from
		// its server URL, showing the loading icon until the player is prepared.
		click(lv, 0, R.id.playImage);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
		assertTrue(icon(lv, 0, R.drawable.loading));
		await(() -> ut.mediaPlayer != null && ut.mediaPlayer.isPlaying());
		assertEquals(DataSource.toDataSource("https://media.example/tunes/1/1.mp3"), shadowOf(ut.mediaPlayer).getDataSource());
		assertTrue(icon(lv, 0, R.drawable.stop));
	}

	@Test
	public void unlockDownloadsTheMp3AndAMissingFileKeepsItLocked() throws Exception {
		tune(ext, 0, false);
		tune(ext, 1, false);
		// srv holds only tune 0's mp3, so unlocking tune 1 has nothing to download.
		new File(srv, "0").mkdirs();
		Files.write(new File(srv, "0/0.mp3").toPath(), "served mp3".getBytes());
		readStored();
		ListView lv = list(open(null).get(), 0);
		// Position 1 is Tune0; unlocking it downloads its mp3 into ext, hides the unlock icon and
		// shows share.
		click(lv, 1, R.id.tuneUnlockImg);
		await(() -> !shown(row(lv, 1), R.id.tuneUnlockImg));
		assertEquals("served mp3", new String(Files.readAllBytes(new File(ext, "0/0.mp3").toPath())));
		assertTrue(shown(row(lv, 1), R.id.tuneShareImg));
		click(lv, 0, R.id.tuneUnlockImg);
		await(() -> "Tune download failed".equals(ShadowToast.getTextOfLatestToast()));
		// The failed download leaves no file behind, and the row stays locked.
		assertFalse(new File(ext, "1/1.mp3").exists());
		assertTrue(shown(row(lv, 0), R.id.tuneUnlockImg));
		assertFalse(shown(row(lv, 0), R.id.tuneShareImg));
	}

	@Test
	public void shareSendsTheMp3ProviderUri() throws Exception {
		tune(ext, 0, true);
		readStored();
		TuneActivity a = open(null).get();
		click(list(a, 0), 0, R.id.tuneShareImg);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The URI comes from the app's com.quanolix.provider authority, and reading it through the
		// resolver returns the bytes tune() wrote.
		assertEquals("content://com.quanolix.provider/external_files/Android/data/quanolix/0/0.mp3", uri.toString());
		try (InputStream in = app.getContentResolver().openInputStream(uri)) {
			assertEquals("mp3 0", new String(in.readAllBytes()));
		}
	}

	// The device's media store, as far as the tune code uses it (Robolectric's fake refuses a delete matching nothing).
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * The list is static so the test can inspect what was inserted; onCreate clears it, so
		 * each setup starts empty.
		 */
		static final List<ContentValues> rows = new ArrayList<>();
		public boolean onCreate() {
			rows.clear();
			return true;
		}
		public Uri insert(Uri uri, ContentValues v) {
			rows.add(v);
			// Returns the URI with the new row count as its id, so the first insert gets 1 and the
			// second gets 2, as the ringtone and alarm asserts expect.
			return ContentUris.withAppendedId(uri, rows.size());
		}
		public int delete(Uri uri, String where, String[] args) {
			// A delete that matches nothing reports zero rows instead of raising an error.
			return 0;
		}
		public String getType(Uri uri) {
			return "audio/mpeg";
		}
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void ringtoneOnceWriteSettingsIsGrantedAndAlarmAfterItsConfirmationSetTheDefaults() throws Exception {
		File mp3 = tune(ext, 0, true);
		readStored();
		// Registered under the "media" authority, so MediaStore URIs reach this provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ActivityController<TuneActivity> c = open(null);
		TuneActivity a = c.get();
		ListView lv = list(a, 0);
		AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
		// With WRITE_SETTINGS refused, tapping ringtone sends the user to the system's
		// write-settings screen and changes no default.
		shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		click(lv, 0, R.id.setRingtoneImg);
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE));
		shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		// After the grant, resuming the activity completes the pending ringtone. One media row is
		// added with the mp3 path and title, and the default ringtone points at row 1.
		c.pause().resume();
		idle();
		Uri ring = RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE);
		assertEquals(1, MediaStoreProvider.rows.size());
		assertEquals(mp3.getAbsolutePath(), MediaStoreProvider.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
		assertEquals("Tune0", MediaStoreProvider.rows.get(0).getAsString(MediaStore.MediaColumns.TITLE));
		assertTrue(ring.toString().startsWith("content://media/") && ring.toString().endsWith("/1"));
		assertEquals("Tune0 Set Successfully As Ringtone", ShadowToast.getTextOfLatestToast());
		// The alarm tap first asks for confirmation, so nothing is set until the positive button.
		// Row 2 then becomes the alarm default, and the ringtone is left as it was.
		click(lv, 0, R.id.setAlarmImg);
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_ALARM));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_ALARM);
		assertTrue(alarm.toString().endsWith("/2"));
		assertEquals(ring, RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE));
		assertEquals("Tune0 Set Successfully As Alarm", ShadowToast.getTextOfLatestToast());
	}

	// The planner rows as shown: "MON Tune0,..." ("-" for a day without a tune).
	private static String plan(ListView lv) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View r = lv.getChildAt(i);
			s.append(i > 0 ? "," : "").append(r.getVisibility() != View.VISIBLE ? "-" : text(r, R.id.dayTitle) + " " + text(r, R.id.tuneTitle));
		}
		return s.toString();
	}

	private static String names(ListView lv) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) s.append(i > 0 ? "," : "").append(text(lv.getChildAt(i), R.id.dayName));
		return s.toString();
	}

	@Test
	public void setAppTuneFillsTheEmptyDaysThenTheDayPickerSetsTheTickedDays() throws Exception {
		// Both tunes lack an mp3, yet either one can still be set as the app tune.
		tune(ext, 0, false);
		tune(ext, 1, false);
		readStored();
		ActivityController<TuneActivity> c = open(null);
		TuneActivity a = c.get();
		ListView all = list(a, 0), planner = list(a, 1);
		View placeholder = ((ViewGroup) a.findViewById(R.id.container)).getChildAt(1).findViewById(R.id.default_image);
		assertEquals(View.VISIBLE, placeholder.getVisibility());
		assertEquals("-,-,-,-,-,-,-", plan(planner));
		// Position 1 is Tune0. With every day empty, it fills all seven days and hides the planner
		// placeholder.
		click(all, 1, R.id.setAppTuneImg);
		assertEquals("This tune is selected for all days", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, placeholder.getVisibility());
		assertEquals("MON Tune0,TUE Tune0,WED Tune0,THU Tune0,FRI Tune0,SAT Tune0,SUN Tune0", plan(planner));
		// Once days are taken, the app-tune button opens a day picker instead.
		click(all, 0, R.id.setAppTuneImg);
		ListView days = dialogList();
		assertEquals("Monday,Tuesday,Wednesday,Thursday,Friday,Saturday,Sunday", names(days));
		// Ticks Tuesday, Thursday and Sunday, then unticks Thursday, so Set gives Tune1 only to
		// Tuesday and Sunday.
		for (int d : new int[]{1, 3, 6, 3}) row(days, d).findViewById(R.id.daySelect).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.setBtn).performClick();
		idle();
		assertEquals("MON Tune0,TUE Tune1,WED Tune0,THU Tune0,FRI Tune0,SAT Tune0,SUN Tune1", plan(planner));
		c.pause().stop();
		// Once the activity has stopped, the plan sits in the "DailyTune" preferences under keys 0
		// to 6, each holding a tune index.
		SharedPreferences p = app.getSharedPreferences("DailyTune", 0);
		assertEquals(Arrays.asList(0, 1, 0, 0, 0, 0, 1), Arrays.asList(p.getInt("0", -1), p.getInt("1", -1), p.getInt("2", -1),
				p.getInt("3", -1), p.getInt("4", -1), p.getInt("5", -1), p.getInt("6", -1)));
	}

	@Test
	public void plannerPicksATuneByIndexPastAGapKeepsItOverARestartAndTheDailyScreenPlaysIt() throws Exception {
		tune(ext, 0, true);
		tune(ext, 1, false);
		// Tune 1 lacks its mp3, so only tunes 0 and 2 are playable.
		File mp3 = tune(ext, 2, true);
		// An mp3 with no stored tune past the last one is not offered.
		new File(ext, "3").mkdirs();
		Files.write(new File(ext, "3/3.mp3").toPath(), "mp3 3".getBytes());
		media(mp3.getAbsolutePath(), 0);
		// Both the planned mp3 and the app's own music are registered, so either one can be
		// prepared.
		media("android.resource://com.quanolix/" + R.raw.music, 0);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<DailyActivity> d = Robolectric.buildActivity(DailyActivity.class, launch).setup();
		// The daily screen's start thread reads stored tunes until it reaches the absent 3.txt,
		// which leaves the count at 3.
		await(() -> ut.indexTuneCount == 3);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		d.get().findViewById(R.id.layout_TuneItem).performClick();
		Intent intent = shadowOf(d.get()).getNextStartedActivity();
		assertEquals(TuneActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<TuneActivity> c = open(intent);
		ListView all = list(c.get(), 0), planner = list(c.get(), 1);
		assertEquals(3, all.getChildCount());
		// Position 2 is the oldest tune, Tune0, and it fills every day.
		click(all, 2, R.id.setAppTuneImg);
		int day = today();
		// Today's planner row opens a picker that lists only tunes with an mp3.
		click(planner, day, R.id.tuneSelect);
		ListView picks = dialogList();
		assertEquals("Tune0,Tune2", names(picks));
		// Picking the second entry stores tune index 2, not the picker position, under today's
		// key.
		picks.performItemClick(row(picks, 1), 1, 1);
		idle();
		assertEquals(2, app.getSharedPreferences("DailyTune", 0).getInt("" + day, -1));
		assertEquals("Tune2", text(row(planner, day), R.id.tuneTitle));
		assertEquals("Tune0", text(row(planner, (day + 1) % 7), R.id.tuneTitle));
		c.pause().stop().destroy();
		// A new TuneActivity reads the plan back from the preferences.
		planner = list(open(null).get(), 1);
		assertEquals("Tune2", text(row(planner, day), R.id.tuneTitle));
		assertEquals("Tune0", text(row(planner, (day + 1) % 7), R.id.tuneTitle));
		d.pause().stop().destroy();
		// The next start of the daily screen plays today's planned tune.
		DailyActivity next = Robolectric.buildActivity(DailyActivity.class, launch).setup().get();
		await(() -> ut.mTuneInfo.size() == 3 && ut.indexTuneCount == 3);
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		// The player is a private BaseActivity field, read here by reflection; it must play tune
		// 2's mp3 rather than the app's music.
		Field f = com.quanolix.BaseActivity.class.getDeclaredField("myMediaPlayer");
		f.setAccessible(true);
		MediaPlayer music = (MediaPlayer) f.get(next);
		assertTrue(music.isPlaying());
		assertEquals(DataSource.toDataSource(mp3.getAbsolutePath()), shadowOf(music).getDataSource());
	}

	@Test
	public void setNotificationPostsItAndAlarmDataReadsBackWhatWasSaved() throws Exception {
		Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The message holds fields split by bars. The second and third become the title and text,
		// and a non-empty last field becomes an ACTION_VIEW link.
		ut.setNotification(app, icon, "x|New tune|Hear it now|https://media.example/tunes/3/3.mp3");
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("New tune", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Hear it now", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent view = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://media.example/tunes/3/3.mp3", view.getDataString());
		// An empty link makes the notification open DailyActivity instead. Both notifications use
		// id 0, so the second replaces the first.
		ut.setNotification(app, icon, "x|Daily|Open the app|");
		n = shadowOf(nm).getNotification(0);
		assertEquals("Daily", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(DailyActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Binds the cached preferences, which saveAlarmData and readAlarmData both need.
		ut.sharedpreferences(app);
		ut.arrayAlarmData.addAll(Arrays.asList("7:30|1", "8:15|0"));
		ut.saveAlarmData();
		// Dropping the cache and binding again reads the list back from the preferences, in the
		// order it was saved.
		fresh();
		ut.sharedpreferences(app);
		assertEquals(Arrays.asList("7:30|1", "8:15|0"), ut.readAlarmData());
		ut.arrayAlarmData.clear();
		// Saving an empty list reads back as an empty list.
		ut.saveAlarmData();
		fresh();
		ut.sharedpreferences(app);
		assertEquals(Arrays.asList(), ut.readAlarmData());
	}
}
