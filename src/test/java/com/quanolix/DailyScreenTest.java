/*
 * Robolectric tests drive DailyActivity, and MyFavoriteActivity where favourites are concerned,
 * through their views and check what is shown, stored in "myPrefs", shared, played and purchased.
 * Each test starts from reset, which clears the purchase, interstitial and share-dialog test
 * records, drops the DataBaseHelper and InAppPurchase singletons, and registers the bundled music
 * with the shadow media player. Expected quotes are read from the quotes.txt asset and dates from
 * the real clock, so the checks follow the data and the day the tests run.
 */
package com.quanolix;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.db.DataBaseHelper;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.InterstitialAd;
import com.quanolix.tune.TuneActivity;
import com.util.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyScreenTest {
	private Application app;
	private SharedPreferences prefs;
	/**
	 * Kept so a test can pause, stop, destroy or resume the screen it launched.
	 */
	private ActivityController<DailyActivity> ctl;

	@Before
	public void reset() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("myPrefs", 0);
		IabHelper.clearPurchasesForTest();
		InterstitialAd.shownCount = 0;
		ShareDialog.lastText = null;
		ShowInterstitialAds.getInstance().resetAdInfo();
		// Cleared by reflection so each test builds them again against its own application and
		// preferences instead of keeping state from an earlier test.
		for (Class<?> c : new Class<?>[]{DataBaseHelper.class, InAppPurchase.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// Registers the raw music resource as 1000 ms long with no prepare delay, so the shadow
		// player can load and play that source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.quanolix/" + R.raw.music), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private DailyActivity launch() {
		// Starts from the launcher intent, so the assertion also checks that DailyActivity is the
		// launcher entry.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(DailyActivity.class.getName(), launch.getComponent().getClassName());
		ctl = Robolectric.buildActivity(DailyActivity.class, launch).setup();
		// Runs 1100 ms of posted main-looper work, past the screen's first second.
		idle(1100);
		return ctl.get();
	}

	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private String[] quote(int i) throws Exception {
		// Reads the asset again on each call; line i is quote i, split at its first "|" into
		// category and text.
		List<String> lines = new BufferedReader(new InputStreamReader(app.getAssets().open("quotes.txt"))).lines().collect(Collectors.toList());
		return lines.get(i).split("\\|", 2);
	}

	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		// Same format as the date stored in "timeStamp_days"; an offset of -1 gives yesterday.
		return new SimpleDateFormat("yyyy.MM.dd").format(c.getTime());
	}

	private static String today() {
		// Upper-case English month abbreviation and two-digit day, the label shown on today's
		// page.
		return new SimpleDateFormat("MMM dd", Locale.ENGLISH).format(new Date()).toUpperCase(Locale.ENGLISH);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int res(View v, int id) {
		// Resource id the ImageView's drawable was created from, so icons are compared by id.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static View root(DailyActivity a) {
		return a.getWindow().getDecorView();
	}

	private static View page(ViewPager p) {
		// The visible page is the child laid out at left 0; the pages beside it are offset by the
		// pager's width.
		for (int i = 0; i < p.getChildCount(); i++)
			if (p.getChildAt(i).getLeft() == 0) return p.getChildAt(i);
		return null;
	}

	private static void swipe(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// Down, two moves and up, 10 ms apart at y 200; 50 to 300 drags right to the previous
		// page, 300 to 50 to the next.
		float[] xs = {from, (from + to) / 2, to, to};
		int[] acts = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, acts[i], xs[i], 200, 0));
		// Runs the posted work so the page change settles before the asserts.
		idle(0);
	}

	private static void click(DailyActivity a, int id) {
		a.findViewById(id).performClick();
		idle(20);
	}

	private void share(DailyActivity a, int row) {
		click(a, R.id.share);
		ListView lv = a.findViewById(R.id.share_itemList_view);
		assertEquals(View.VISIBLE, lv.getVisibility());
		// Passes row as both the position and the id of the clicked item.
		lv.performItemClick(lv.getChildAt(row), row, row);
		idle(300);
		assertEquals(View.GONE, lv.getVisibility());
	}

	@Test
	public void firstRunShowsFourPagesOnToday() throws Exception {
		DailyActivity a = launch();
		ViewPager p = a.findViewById(R.id.viewPager);
		// With no stored timestamp there are four pages, and the screen opens on the last, index
		// 3, which shows quote 3.
		assertEquals(4, p.getAdapter().getCount());
		assertEquals(3, p.getCurrentItem());
		View v = root(a), pg = page(p);
		assertEquals("Daily Quotes", text(v, R.id.top_title));
		assertEquals(quote(3)[1], text(pg, R.id.text_item));
		assertEquals(quote(3)[0] + " Says", text(pg, R.id.category_name));
		assertNotNull(((ImageView) pg.findViewById(R.id.master_image)).getDrawable());
		assertEquals(today(), text(v, R.id.date));
		assertEquals(R.drawable.favorites_unselected, res(v, R.id.start_logo));
		// Stored as "date|page count", here today's date with 4.
		assertEquals(day(0) + "|4", prefs.getString("timeStamp_days", null));
	}

	@Test
	public void aDayLaterShowsFivePages() throws Exception {
		// Yesterday with 4 pages: a day later the count grows by one to 5 and the new last page
		// shows quote 4.
		prefs.edit().putString("timeStamp_days", day(-1) + "|4").commit();
		DailyActivity a = launch();
		ViewPager p = a.findViewById(R.id.viewPager);
		assertEquals(5, p.getAdapter().getCount());
		assertEquals(quote(4)[1], text(page(p), R.id.text_item));
		assertEquals(today(), text(root(a), R.id.date));
		assertEquals(day(0) + "|5", prefs.getString("timeStamp_days", null));
	}

	@Test
	public void swipeMovesLabelAndStar() throws Exception {
		// Quote 2 is a favourite before launch, so the star is lit only on page 2.
		prefs.edit().putString("favItems", "2").commit();
		DailyActivity a = launch();
		ViewPager p = a.findViewById(R.id.viewPager);
		View v = root(a);
		assertEquals(R.drawable.favorites_unselected, res(v, R.id.start_logo));
		swipe(p, 50, 300);
		assertEquals(2, p.getCurrentItem());
		assertEquals(quote(2)[1], text(page(p), R.id.text_item));
		// Earlier pages show their 1-based position, "3" for index 2, while today's page shows the
		// date.
		assertEquals("3", text(v, R.id.date));
		assertEquals(R.drawable.favorites_selected, res(v, R.id.start_logo));
		swipe(p, 300, 50);
		assertEquals(3, p.getCurrentItem());
		assertEquals(today(), text(v, R.id.date));
		assertEquals(R.drawable.favorites_unselected, res(v, R.id.start_logo));
	}

	@Test
	public void favouriteOnOffKeptAfterRestart() {
		DailyActivity a = launch();
		click(a, R.id.start_logo);
		assertEquals("Quote added to Favorites.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.favorites_selected, res(root(a), R.id.start_logo));
		ctl.pause().stop().destroy();
		idle(1200);
		// Cleared so the second launch must read the favourite back from preferences written on
		// pause, not from memory.
		MyApplication.getInstance().isFavItem.clear();
		DailyActivity b = launch();
		assertEquals(R.drawable.favorites_selected, res(root(b), R.id.start_logo));
		click(b, R.id.start_logo);
		assertEquals("Quote removed from Favorites.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.favorites_unselected, res(root(b), R.id.start_logo));
	}

	@Test
	public void favouritesScreenRemovesAndShowsEmptyInfo() throws Exception {
		DailyActivity a = launch();
		click(a, R.id.slide_menu);
		click(a, R.id.layout_favtItem);
		// With no favourites the menu row opens the empty-info dialog instead of the favourites
		// screen.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertTrue(shadowOf(d).getMessage().toString().contains("no favorite"));
		assertNull(shadowOf(app).getNextStartedActivity());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		// On the daily screen OK closes only the dialog.
		assertFalse(a.isFinishing());
		// Marks pages 3, 2 and 1, swiping back one page before each later tap.
		for (int i = 0; i < 3; i++) {
			if (i > 0) swipe(a.findViewById(R.id.viewPager), 50, 300);
			click(a, R.id.start_logo);
		}
		click(a, R.id.slide_menu);
		click(a, R.id.layout_favtItem);
		Intent fav = shadowOf(app).getNextStartedActivity();
		assertEquals(MyFavoriteActivity.class.getName(), fav.getComponent().getClassName());
		MyFavoriteActivity f = Robolectric.buildActivity(MyFavoriteActivity.class, fav).setup().get();
		idle(1100);
		View v = f.getWindow().getDecorView();
		ViewPager p = f.findViewById(R.id.viewPager);
		assertEquals("My Favorites", text(v, R.id.top_title));
		// Pages follow the order the favourites were added (3, 2, 1), and the screen opens on the
		// last page, quote 1, labelled "3".
		assertEquals(3, p.getAdapter().getCount());
		assertEquals("3", text(v, R.id.date));
		assertEquals(quote(1)[1], text(page(p), R.id.text_item));
		// Swiping back shows quote 2, the middle favourite.
		swipe(p, 50, 300);
		assertEquals(quote(2)[1], text(page(p), R.id.text_item));
		// The middle one goes; the first page is shown, counted and acted on.
		f.findViewById(R.id.start_logo).performClick();
		idle(20);
		assertEquals("Quote removed from Favorites.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, p.getAdapter().getCount());
		// Quotes 3 and 1 remain, and the screen moves to the first page, quote 3, labelled "1".
		assertEquals("1", text(v, R.id.date));
		assertEquals(quote(3)[1], text(page(p), R.id.text_item));
		f.findViewById(R.id.start_logo).performClick();
		idle(20);
		// Removing quote 3 leaves quote 1 alone.
		assertEquals(1, p.getAdapter().getCount());
		assertEquals(quote(1)[1], text(page(p), R.id.text_item));
		f.findViewById(R.id.start_logo).performClick();
		idle(20);
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// Removing the last favourite stores an empty string and shows the empty-info dialog, this
		// time on the favourites screen.
		assertEquals("", prefs.getString("favItems", null));
		// Back on the dialog leaves no screen on the removed quote.
		d.onBackPressed();
		idle(0);
		assertTrue(f.isFinishing());
	}

	@Test
	public void shareTargets() throws Exception {
		DailyActivity a = launch();
		String q = quote(3)[1];
		// Row 0's target app is not installed here, so only a toast appears.
		share(a, 0);
		assertEquals("Sorry, WhatsApp is not installed in your phone!", ShadowToast.getTextOfLatestToast());
		// Row 3 copies the current quote, quote 3, to the clipboard.
		share(a, 3);
		ClipboardManager cm = app.getSystemService(ClipboardManager.class);
		assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().contains(q));
		assertEquals("Quote copied to clipboard.", ShadowToast.getTextOfLatestToast());
		// Two packages that accept plain-text sends; row 2's chooser must target only the second
		// one and offer no initial intents.
		for (String pkg : new String[]{"com.whatsapp", "com.example.notes"}) {
			ResolveInfo ri = new ResolveInfo();
			ri.activityInfo = new ActivityInfo();
			ri.activityInfo.packageName = pkg;
			ri.activityInfo.name = pkg + ".Share";
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), ri);
		}
		share(a, 2);
		Intent c = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		Intent target = c.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.notes", target.getPackage());
		assertTrue(target.getStringExtra(Intent.EXTRA_TEXT).contains(q));
		assertEquals(0, c.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
		// Row 1 goes through the share dialog with the quote text and a photo.
		share(a, 1);
		assertTrue(ShareDialog.lastText.contains(q));
		assertNotNull(ShareDialog.lastPhoto);
	}

	@Test
	public void musicOnOffAndStoppedByCall() throws Exception {
		DailyActivity a = launch();
		MediaPlayer m = a.myMediaPlayer;
		assertTrue(m.isPlaying());
		click(a, R.id.volume_logo);
		idle(100);
		// Turning music off releases the player, clears the field and stores the choice.
		assertNull(a.myMediaPlayer);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(m).getState());
		assertFalse(MyApplication.getInstance().isMusicNeed());
		assertEquals(R.drawable.music_no_logo, res(root(a), R.id.volume_logo));
		click(a, R.id.volume_logo);
		m = a.myMediaPlayer;
		assertTrue(m.isPlaying());
		assertEquals(R.drawable.music_yes_logo, res(root(a), R.id.volume_logo));
		// A ringing call reaches the screen through HandlePhoneCall and ends the player the same
		// way.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle(20);
		assertNull(a.myMediaPlayer);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(m).getState());
		// Back to idle before the next screens are built.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// A screen left within its first second starts no music.
		DailyActivity left = Robolectric.buildActivity(DailyActivity.class).setup().pause().stop().get();
		idle(1100);
		assertNull(left.myMediaPlayer);
		// The favourites screen's music ends with it when it is recreated.
		ActivityController<MyFavoriteActivity> fc = Robolectric.buildActivity(MyFavoriteActivity.class).setup();
		idle(1100);
		// The favourites screen's player is private, so it is read by reflection.
		Field fm = MyFavoriteActivity.class.getDeclaredField("myMediaPlayer");
		fm.setAccessible(true);
		MediaPlayer old = (MediaPlayer) fm.get(fc.get());
		assertTrue(old.isPlaying());
		fc.recreate();
		idle(1100);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
		assertTrue(((MediaPlayer) fm.get(fc.get())).isPlaying());
	}

	@Test
	public void slideMenuRowsAndRateDialog() {
		DailyActivity a = launch();
		View menu = a.findViewById(R.id.anim_layout);
		idle(1100);
		click(a, R.id.slide_menu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// A touch down on the visible page closes an open menu once its animation has run.
		page((ViewPager) a.findViewById(R.id.viewPager)).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		idle(250);
		assertEquals(View.GONE, menu.getVisibility());
		click(a, R.id.slide_menu);
		click(a, R.id.layout_home);
		idle(250);
		assertEquals(View.GONE, menu.getVisibility());
		click(a, R.id.slide_menu);
		click(a, R.id.layout_rateApp);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		// The rate dialog's positive button opens the store page for this package.
		assertEquals("market://details?id=com.quanolix", shadowOf(app).getNextStartedActivity().getDataString());
		click(a, R.id.slide_menu);
		click(a, R.id.layout_TuneItem);
		assertEquals(TuneActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unpaidKeepsBannerUntilPurchased() {
		DailyActivity a = launch();
		// The default here is true, so false shows that the unpaid state was written at start.
		assertFalse(prefs.getBoolean("IsSubscriptionDone", true));
		assertEquals(View.VISIBLE, a.adView.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_adFree).getVisibility());
		click(a, R.id.slide_menu);
		// With no recorded purchase the ad-free row leaves the flag false.
		click(a, R.id.layout_adFree);
		assertFalse(prefs.getBoolean("IsSubscriptionDone", true));
		// Records the purchase through IabHelper's test hook; the next tap on the row finds it and
		// completes the subscription.
		IabHelper.recordPurchaseForTest(InAppPurchase.SKU_INFINITE);
		click(a, R.id.slide_menu);
		click(a, R.id.layout_adFree);
		assertTrue(prefs.getBoolean("IsSubscriptionDone", false));
		assertEquals("Subscription Successful", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The banner is hidden only after the screen resumes.
		ctl.pause().resume();
		idle(1100);
		assertEquals(View.GONE, a.adView.getVisibility());
	}

	@Test
	public void purchaseAtStartHidesBannerAndAdFreeRow() {
		// With a purchase on record at launch no banner is built, its container stays empty and
		// star taps show no interstitial.
		IabHelper.recordPurchaseForTest("make_ad_free_app");
		DailyActivity a = launch();
		assertTrue(prefs.getBoolean("IsSubscriptionDone", false));
		assertNull(a.adView);
		assertEquals(0, ((android.view.ViewGroup) a.findViewById(R.id.mainLayout)).getChildCount());
		assertEquals(View.GONE, a.findViewById(R.id.layout_adFree).getVisibility());
		for (int i = 0; i < 7; i++) click(a, R.id.start_logo);
		assertEquals(0, InterstitialAd.shownCount);
	}

	@Test
	public void interstitialEverySeventhTap() {
		DailyActivity a = launch();
		// Counted per star tap: six taps show none, the seventh shows one, and seven more show the
		// second.
		for (int i = 0; i < 6; i++) click(a, R.id.start_logo);
		assertEquals(0, InterstitialAd.shownCount);
		click(a, R.id.start_logo);
		assertEquals(1, InterstitialAd.shownCount);
		for (int i = 0; i < 7; i++) click(a, R.id.start_logo);
		assertEquals(2, InterstitialAd.shownCount);
	}
}
