/*
 * Holds the app's fixed configuration, its loaded quote data and its user settings for the whole
 * process. onCreate publishes the instance for getInstance, opens the "myPrefs" preferences with
 * one shared editor, and fills the configuration through setDataName; getInstance returns null
 * before that. Music, notification, alarm time and favourites are stored through that editor with
 * commit, and switching notifications reschedules or cancels the daily alarm. The dialog, toast,
 * network and bitmap helpers are shared by the screens.
 */
package com.quanolix;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quanolix.tune.UtilityTune;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class MyApplication extends Application {
	final String TAG = getClass().getName();
	private static MyApplication instance;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * Static, unlike item_cats; DataBaseHelper fills both in step, so index i of each list comes
	 * from the same line of the quote file.
	 */
	public static List<String> item_details = new ArrayList<String>();
	public static int total_record;
	/**
	 * Days in February of the year the class was loaded, 29 in a leap year; it is computed once
	 * and not again if the process runs into a new year.
	 */
	public static int leapYear_noOfFeb = new GregorianCalendar().isLeapYear(
			Calendar.getInstance().get(Calendar.YEAR)) ? 29 : 28;
	public ArrayList<String> item_cats = new ArrayList<String>();
	/**
	 * Favourite quote indexes in the order they were added; readFavtItem and writeFavItem keep
	 * them in preferences as one comma-separated string.
	 */
	public ArrayList<Integer> isFavItem = new ArrayList<Integer>();
	public String[] item_day;
	public int[] item_month;
	public String[] mShareOptions;
	public int[] mShareOptionIcon;
	public String mCopyClipboard;

	/**
	 * Only fbAppID has an initializer here; the other strings stay null until setDataName runs
	 * from onCreate.
	 */
	private String top_title, mastername, masterImgNames, dataBaseName, dataBaseName_db,
			applicationName, fbAppID = "";
	private int app_icon, music_raw, arrow_right_image, arrow_left_image;
	private boolean story, hasCategory;
	private HashMap<String, String> hashMap;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Must come before setDataName and any setting accessor; the single editor is shared, and
		// each setter commits at once.
		preferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		editor = preferences.edit();
		setDataName();
	}

	/**
	 * This app's configuration: names, images, music, data file and share options.
	 */
	public void setDataName() {
		top_title = "Daily Quotes";
		applicationName = "Daily_Quotes";
		mastername = "Sage";
		app_icon = R.drawable.app_icon;
		masterImgNames = "";
		story = false;
		hasCategory = true;
		// Category name to drawable id stored as a string; looking up a category not listed
		// returns null.
		hashMap = new HashMap<String, String>();
		hashMap.put("Courage", String.valueOf(R.drawable.cat_courage));
		hashMap.put("Kindness", String.valueOf(R.drawable.cat_kindness));
		hashMap.put("Patience", String.valueOf(R.drawable.cat_patience));
		music_raw = R.raw.music;
		arrow_right_image = R.drawable.arrow_right;
		arrow_left_image = R.drawable.arrow_left;
		dataBaseName = "dailyquotes";
		dataBaseName_db = "quotes.txt";
		// Index i of mShareOptions goes with index i of mShareOptionIcon, so both arrays must keep
		// the same order and length.
		mShareOptions = new String[]{"WhatsApp", "Facebook", "Other Apps", "Copy to Clipboard"};
		mShareOptionIcon = new int[]{R.drawable.share_whatsapp, R.drawable.share_facebook,
				R.drawable.share_others, R.drawable.share_copy};
		mCopyClipboard = "Quote copied to clipboard.";
	}

	public String getTop_title() { return top_title; }
	public int getApp_icon() { return app_icon; }
	public String getMastername() { return mastername; }
	public String getMasterImgNames() { return masterImgNames; }
	public HashMap<String, String> getHashMap() { return hashMap; }
	public boolean isStory() { return story; }
	public boolean isHasCategory() { return hasCategory; }
	public int getMusic_raw() { return music_raw; }
	public int getArrow_right_image() { return arrow_right_image; }
	public int getArrow_left_image() { return arrow_left_image; }
	public String getDataBaseName() { return dataBaseName; }
	public String getDataBaseName_db() { return dataBaseName_db; }
	public String getApplicationName() { return applicationName; }
	public String getAdUnitId() { return UtilityTune.AD_UNIT_ID; }
	// Empty: ShowInterstitialAds then uses its own unit id.
	public String getInterstitialAdsId() { return ""; }
	public String getIn_app_productsId() { return "make_ad_free_app"; }
	// No billing key is held by this project.
	public String getIn_app_billPublicKey() { return ""; }
	public String getFBAppID() { return fbAppID; }
	public void setFBAppID(String id) { fbAppID = id; }

	public SharedPreferences getSharedPreferences() {
		return preferences;
	}

	public SharedPreferences.Editor getEditor() {
		return editor;
	}

	public boolean isMusicNeed() {
		// Music defaults to on until setMusicNeed(false) is stored.
		return preferences.getBoolean("isMusicNeed", true);
	}

	public void setMusicNeed(boolean need) {
		editor.putBoolean("isMusicNeed", need).commit();
	}

	public boolean isNotification() {
		// Defaults to off, so until it is turned on setAlaram cancels rather than schedules.
		return preferences.getBoolean("isNotification", false);
	}

	public void setNotification(boolean notify) {
		editor.putBoolean("isNotification", notify).commit();
		// Reads the value just committed, so turning it on schedules the alarm and turning it off
		// cancels it.
		setAlaram(this);
	}

	/** "H:M:AM|PM", hour 0-23. */
	public String getAlaramTime_str() {
		return preferences.getString("alaramTime", "8:0:AM");
	}

	public void setAlaramTime_str(String time) {
		// Does not reschedule; setAlaram or setNotification must run afterwards for a new time to
		// take effect.
		editor.putString("alaramTime", time).commit();
	}

	// The held list is never older than the stored one (written on pause): read only when none is held.
	public void readFavtItem() {
		if (!isFavItem.isEmpty()) return;
		// An empty stored string splits into one empty part, which the length check skips; a part
		// that is not a number throws NumberFormatException.
		for (String s : preferences.getString("favItems", "").split(",")) {
			if (s.length() > 0)
				isFavItem.add(Integer.parseInt(s));
		}
	}

	public void writeFavItem() {
		// Joins with commas, e.g. [2, 5] is stored as "2,5"; an empty list stores "", which
		// readFavtItem reads back as no favourites.
		editor.putString("favItems", TextUtils.join(",", isFavItem)).commit();
	}

	/**
	 * Daily "AlarmRepeat" broadcast at the stored time while notifications are on; cancelled when off.
	 */
	public void setAlaram(Context context) {
		try {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Same component, action and request code 0 every time, so the PendingIntent matches
			// the earlier one and cancel or setRepeating acts on it instead of adding another.
			Intent intent = new Intent(context, RecieveBroastCast.class);
			intent.setAction("AlarmRepeat");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			if (isNotification()) {
				// Only parts 0 and 1 are read: "8:0:AM" gives 08:00, and the AM/PM part does not
				// change the hour.
				String[] time = getAlaramTime_str().split(":");
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
				calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				// A time already past today moves to tomorrow: at 09:30 with "8:0:AM", the first
				// alarm is 08:00 the next day, then every INTERVAL_DAY.
				if (calendar.getTimeInMillis() <= System.currentTimeMillis())
					calendar.add(Calendar.DAY_OF_MONTH, 1);
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
						AlarmManager.INTERVAL_DAY, pendingIntent);
			} else {
				alarmManager.cancel(pendingIntent);
			}
		} catch (Exception e) {
			Log.e(TAG, "setAlaram Exception: " + e);
		}
	}

	public void displayToast(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	// Rate the app: opens this package's store page.
	public void displayRateDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("Rate App")
				.setMessage("Enjoying " + top_title + "? Please take a moment to rate it.")
				.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// When no app handles the market link, the exception is only logged.
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + activity.getPackageName())));
						} catch (Exception e) {
							Log.e(TAG, "displayRateDialog Exception: " + e);
						}
					}
				})
				.setNegativeButton("Later", null).create().show();
	}

	// No network.
	public void displayNetworkDialog(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("No Network")
				.setMessage("Please check your internet connection and try again.")
				.setPositiveButton("OK", null).create().show();
	}

	// No favourites; on the favourites screen leaving it by OK, back or a touch outside also closes it.
	public void displayFavtInfo(final boolean isFavScreen, final Activity activity, Context context) {
		new AlertDialog.Builder(context)
				.setTitle("My Favorites")
				.setMessage("You have no favorite quotes yet. Tap the star on a quote to add it.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// On other screens OK only closes the dialog.
						if (isFavScreen)
							activity.finish();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (isFavScreen)
							activity.finish();
					}
				}).create().show();
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is not connected counts as unavailable.
		return info != null && info.isConnected();
	}

	// Scales to the screen width, keeping the aspect ratio.
	public Bitmap scaleBitmap(Bitmap bm) {
		int width = getWidthScreen();
		// Example: a 1080-pixel-wide screen and a 540x300 bitmap give 1080x600; the height is
		// multiplied before dividing so integer division loses less.
		return Bitmap.createScaledBitmap(bm, width, bm.getHeight() * width / bm.getWidth(), true);
	}

	public int getWidthScreen() {
		return getResources().getDisplayMetrics().widthPixels;
	}
}
