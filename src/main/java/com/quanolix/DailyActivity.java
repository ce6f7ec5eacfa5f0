/*
 * Shows one quote per page in a swipeable pager, with a favourite star, a date or day-count label,
 * background music, a slide-out menu and a share list, and runs timed UI steps through a message
 * Handler. onResume opens the database and rebuilds the pages unless the user is returning from a
 * share or the time screen. It then posts delayed messages that build the slide menu, and later
 * start ads, music and the call listener. Settled page swipes adjust a counter that a second
 * Handler turns into the label text and the star state. Much of the state is in inherited fields,
 * and the flags isSlideMenuOpen and isShareMenuOpen decide which taps act.
 */
package com.quanolix;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.ListAdapter;
import com.quanolix.moreapps.DownloadAppsInfo;
import com.quanolix.moreapps.FacebookClass;
import com.quanolix.tune.DownloadTuneInfo;
import com.quanolix.tune.TuneActivity;
import com.quanolix.tune.UtilityTune;
import com.db.DataBaseHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DailyActivity extends BaseActivity {

	/**
	 * Looked up once and kept across resumes; initializedUIComponents gives it a fresh adapter
	 * each time the pages are rebuilt.
	 */
	private ViewPager viewPager;
	private MyPagerAdapter viewAdapter;
	/**
	 * Star button that updateFavImage and AddFavorite switch between selected and unselected for
	 * the current quote.
	 */
	private ImageButton favImage;
	/**
	 * Label that shows the month and day on the last page and a day count on every other page.
	 */
	private TextView tx_view;
	/**
	 * Holds the bitmap most recently decoded by instantiateItem; each new page overwrites it.
	 */
	private Bitmap bm;
	private ListView share_itemList;
	/**
	 * One listener instance shared by the clickable areas of every page, so a touch on a quote
	 * closes any open menu.
	 */
	private OnTouchListener listenIntance;
	/**
	 * isShareMenuOpen tracks the share list. isFavActivtyCalled is set when the favourites screen
	 * is opened so the next onPause skips writing favourites, and onPause clears it again.
	 */
	private boolean isShareMenuOpen, isFavActivtyCalled;
	/**
	 * Created anew for each share through case 1 of DisplayShareList; onActivityResult passes
	 * non-billing results to its callbackManager.
	 */
	private FacebookClass mFacebookClass;
	/**
	 * Swipe offset from the starting page: +1 for each settled move to a lower page, −1 for each
	 * move to a higher one, and reset to zero whenever onResume rebuilds the pages.
	 */
	private int showRemainingQuotes;
	// This code uses Handler to sequence the animation events
	Handler mHandler = new Handler() {

		// Message codes: 0 hides the slide menu, 1 shows it, 2 starts or removes ads and starts
		// music, 3 stops and releases the player, 4 hides the share list, 5 restores the menu
		// scrollbar, 6 builds the slide menu, 7 saves favourites. Senders post most of them with a
		// delay so that a slide animation started beside them can run first. Any exception is only
		// logged.
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

				case 0: // For closing Slide Navigation
					isSlideMenuOpen = false;
					// When the menu view is absent, slideMenuDisplay is called before
					// img_animation is used below.
					if (img_animation == null) {
						slideMenuDisplay();
					}
					layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
					layout_scroll.setVisibility(View.GONE);
					img_animation.setVisibility(View.GONE);
					break;
				case 1: // For opening Slide Navigation
					// The menu is rebuilt when its view is missing or its list has no children,
					// then slid in with the scrollbar off; message 5 turns the scrollbar back on
					// 250 ms later.
					rightSwipe = AnimationUtils.loadAnimation(
							DailyActivity.this, R.anim.left_to_right);
					if ((img_animation == null)
							|| (listIds.getChildCount() == 0)) {
						img_animation = null; // Assign value to null
						slideMenuDisplay();
					}
					layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
					img_animation.startAnimation(rightSwipe);
					layout_scroll.setVerticalScrollBarEnabled(false);

					mHandler.sendEmptyMessageDelayed(5, 250);

					img_animation.setVisibility(View.VISIBLE);
					layout_scroll.setVisibility(View.VISIBLE);
					isSlideMenuOpen = true;
					break;

				// A stored subscription removes the banner; otherwise an existing banner is
				// resumed or a new one is created. Music and the phone-call listener start in both
				// cases.
				case 2:
					if (myApplication.getSharedPreferences().getBoolean(
							"IsSubscriptionDone",
							false)) {
						if (adView != null) {
							adView.destroy();
							adView.setVisibility(View.GONE);
						}
					} else {
						if (adView != null) {
							adView.resume();
						} else {
							displayAd();
						}
					}
					playMusic();
					HandlePhoneCall.getInstance().registerListener(
							DailyActivity.this, DailyActivity.this);
					break;

				case 3:
					// The null check lets several queued code-3 messages run; only the first one
					// stops and releases the player.
					if (myMediaPlayer != null) {
						myMediaPlayer.stop();
						myMediaPlayer.release();
						myMediaPlayer = null;
					}
					break;

				case 4:
					// Only the hiding happens here; the sender has already started the slide-out
					// animation.
					if (share_itemList != null) {
						isShareMenuOpen = false;
						share_itemList.setVisibility(View.GONE);
					}
					break;

				case 5:
					layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
					layout_scroll.setVerticalScrollBarEnabled(true);
					break;

				case 6:
					try {
						slideMenuDisplay();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case 7:
					// Saves favourites; onPause posts this only when the favourites screen was not
					// just opened.
					myApplication = MyApplication.getInstance();
					myApplication.writeFavItem();
					break;

				}
			} catch (Exception e) {
				Log.d(TAG, "Exception: " + e);
			}
		}
	};

	// Function for use to display Google AdMob
	protected void displayAd() {

		// Creates a banner, adds it to mainLayout and requests an ad. The banner stays GONE until
		// onAdLoaded makes it visible. Message 2 calls this only when there is no subscription and
		// no banner yet.
		try {
			adView = new AdView(this);
			adView.setAdUnitId(myApplication.getAdUnitId());
			adView.setAdSize(AdSize.BANNER);
			LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
			layout.addView(adView);

			AdRequest request = new AdRequest.Builder().setGender(
					AdRequest.GENDER_UNKNOWN).build();
			adView.loadAd(request);
			adView.setVisibility(View.GONE);
			adView.setAdListener(new AdListener() {
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "displayAd Exception: " + e);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		try {
			myApplication = MyApplication.getInstance();
			inAppPurchase = InAppPurchase.getInstance();
			inAppPurchase.setContext(this);

			// When the title or icon is missing, the activity is finished, but the rest of this
			// call still runs.
			if ((myApplication.getTop_title() != null)
					&& (myApplication.getApp_icon() != 0)) {

			} else {
				finish();
			}
			// The master image list is a comma-separated list of resource IDs, and its count is
			// used as a modulo. For example, "11,22,33" gives total_length 3, so page 4 uses entry
			// 1.
			masterImgArray = myApplication.getMasterImgNames().split(",");
			total_length = masterImgArray.length;

			// isShared is set before leaving for a share target or the time screen, so returning
			// from them keeps the current pages and position. Otherwise the counter is reset, and
			// the database is opened before the days are computed and the pages are built.
			if (!isShared) {
				try {
					showRemainingQuotes = 0;
					database = DataBaseHelper.getInstance(this);
					database.opendatabase();
					calCulateDays(this, true);
					initializedUIComponents();
					myApplication.readFavtItem();
				} catch (Exception e) {
					myApplication.displayToast(this, "OnResume isShared: " + e,
							Toast.LENGTH_LONG);
					Log.e(TAG, "Exception onResume(): " + e);
					e.printStackTrace();
				}
			}

			// Cleared so that the next resume rebuilds, unless another share sets it again.
			isShared = false;
			myApplication.setAlaram(this);

			// The icons follow the stored preferences, not whether a player currently exists.
			if (myApplication.isMusicNeed()) {
				volume_btn.setImageResource(R.drawable.music_yes_logo);
			} else {
				volume_btn.setImageResource(R.drawable.music_no_logo);
			}

			if (myApplication.isNotification()) {
				alarm_btn.setImageResource(R.drawable.alarm_yes_logo);
			} else {
				alarm_btn.setImageResource(R.drawable.alarm_no_logo);
			}

			// The slide menu is built at 500 ms, and ads, music and the call listener start at
			// 1000 ms; onPause removes a message 2 that is still pending.
			mHandler.sendEmptyMessageDelayed(6, 500);
			mHandler.sendEmptyMessageDelayed(2, 1000);
			listenIntance = new OnTouchListener();

			myApplication.setFBAppID(myApplication.getFBAppID());
		} catch (Exception e) {
			myApplication.displayToast(this, "OnResume Exception: " + e,
					Toast.LENGTH_LONG);
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		// The banner is paused before the superclass call.
		try {
			if (adView != null)
				adView.pause();
			super.onPause();
			// A pause before the one-second start cancels it; the next resume posts it again.
			mHandler.removeMessages(2);

			layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
			// While the slide menu is closed, its views are hidden. img_animation is then dropped
			// in every case, so code that uses it later calls slideMenuDisplay first when it is
			// null.
			if (!isSlideMenuOpen) {
				if (img_animation != null) {
					layout_scroll.setVisibility(View.GONE);
					img_animation.setVisibility(View.GONE);
				}
			}
			img_animation = null;

			// Favourites are written 10 ms later unless the favourites screen was just opened,
			// which had already read them; the flag is then cleared for the next pause.
			if (!isFavActivtyCalled) {
				mHandler.sendEmptyMessageDelayed(7, 10);
			}
			isFavActivtyCalled = false;

		} catch (Exception e) {
			Log.e(TAG, "onPause Exception: " + e);
		}
	}

	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
		try {
			Log.d(TAG, "Destroying helper.");
			inAppPurchase = InAppPurchase.getInstance();
			inAppPurchase.setContext(this);
			// The billing helper is disposed and its reference cleared on the shared InAppPurchase
			// instance.
			if (inAppPurchase.mHelper != null) {
				inAppPurchase.mHelper.disposeWhenFinished();
				inAppPurchase.mHelper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Posted from the finally block, so the player stop is queued for 1100 ms later even
			// when the billing cleanup throws.
			mHandler.sendEmptyMessageDelayed(3, 1100);

		}

		if (viewPager != null) {
			viewPager.destroyDrawingCache();
			viewPager.buildDrawingCache();
		}

		// Stops the app info and tune info download services
		try {
			// Stops both download services; any failure is only printed.
			stopService(new Intent(this, DownloadAppsInfo.class));
			stopService(new Intent(this, DownloadTuneInfo.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ShowInterstitialAds.getInstance().resetAdInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Request code 10101 belongs to the billing helper. All other codes go to
			// mFacebookClass's callback manager, which exists only after a share through case 1.
			// Results that the helper does not handle are passed to the superclass.
			if (10101 != requestCode) {
				Log.d("FacebookSampleActivity", "Facebook session opened");
				mFacebookClass.callbackManager.onActivityResult(requestCode,
						resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode
						+ "," + data);
				inAppPurchase = InAppPurchase.getInstance();
				if (inAppPurchase.mHelper != null) {
					if (!inAppPurchase.mHelper.handleActivityResult(
							requestCode, resultCode, data)) {
						super.onActivityResult(requestCode, resultCode, data);
					} else {
						Log.d(TAG, "onActivityResult handled by IABUtil.");
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception: OnActivityResult: " + e);
		}
	}

	public void onBackPressed() {
		// The player stop is queued 100 ms ahead, then the call listener registered by message 2
		// is removed.
		mHandler.sendEmptyMessageDelayed(3, 100);
		super.onBackPressed();
		HandlePhoneCall.getInstance().UnRegisterListener(this);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Leaving by the Home button also stops the music 100 ms later.
		mHandler.sendEmptyMessageDelayed(3, 100);
	}

	/**
	 * Called when user press on Navigation Sliding option
	 * 
	 * @param view
	 */
	public void onSlideMenu(View view) {

		// An open share list slides out and is hidden at 200 ms; message 1 then opens the slide
		// menu 10 ms after this call.
		if (isShareMenuOpen) {
			Animation leftSwipe = AnimationUtils.loadAnimation(
					DailyActivity.this, R.anim.right_to_left);
			mHandler.sendEmptyMessageDelayed(4, 200);
			share_itemList.startAnimation(leftSwipe);
		}
		mHandler.sendEmptyMessageDelayed(1, 10);
	}

	private void DisplayShareList(int toCall) {
		// Builds the share text for the current page's quote, then acts by list position: 0 sends
		// to one messaging package, 1 shares with an image through FacebookClass, 2 opens a
		// chooser, 3 copies to the clipboard. Other positions only close the list.
		try {
			myApplication = MyApplication.getInstance();
			String share_details = null;
			// Story mode puts the master name and the category first. Otherwise the category plus
			// "says" is used, or only the master name. For example, category Love and quote Be
			// kind give Love says:  "Be kind", then a newline and the store address of this
			// package.
			if (myApplication.isStory()) {
				share_details = myApplication.getMastername() + ": \""
						+ myApplication.item_cats
								.get(getQuotesPos(quotes_index[selectedPage]))
						+ "\"\n --------------------------- \n";
			} else {
				share_details = (myApplication.isHasCategory() ? myApplication.item_cats
						.get(getQuotesPos(quotes_index[selectedPage]))
						+ " says "
						: myApplication.getMastername())
						+ ": ";
			}
			String desc = share_details
					+ " \""
					+ MyApplication.item_details.get(getQuotesPos(quotes_index[selectedPage]))
					+ "\"\n https://play.google.com/store/apps/details?id="
					+ getPackageName();

			switch (toCall) {

			case 0: // For WhatsApp
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, desc);
				sendIntent.setType("text/*");
				sendIntent.setPackage("com.whatsapp");
				// The intent is sent only when the package is installed; when it is not, or
				// startActivity throws, a toast is shown instead.
				boolean whatsappFound = isAppInstalled(this, "com.whatsapp");
				try {
					if (whatsappFound)
						startActivity(sendIntent);
					else
						myApplication.displayToast(this,
								"Sorry, WhatsApp is not installed in your phone!",
								Toast.LENGTH_SHORT);
				} catch (Exception e) {
					myApplication
							.displayToast(
									this,
									"Sorry, WhatsApp is not installed in your phone!",
									Toast.LENGTH_SHORT);
					e.printStackTrace();
				}
				// Marks a share as in progress so onResume keeps the current pages on return.
				isShared = true;
				break;

			case 1: // For Facebook

				int imageId;
				// Image resource ID: the master list entry for the page modulo its length, e.g.
				// with 3 IDs, page 7 gives entry 1. When the first entry is empty, the category's
				// ID from getHashMap is used.
				if (masterImgArray[0].length() > 0) {
					imageId = Integer.parseInt(masterImgArray[selectedPage
							% total_length]);
				} else {
					imageId = Integer.parseInt(myApplication.getHashMap().get(
							myApplication.item_cats
									.get(getQuotesPos(quotes_index[selectedPage]))));
				}
				mFacebookClass = new FacebookClass(this, this);
				mFacebookClass.facebooklogin(desc, imageId);

				// Keeps onResume from re-initialising the pages on return
				isShared = true;

				break;

			case 2: // For Other Social Apps
				ShareOnOthers(desc);
				isShared = true;
				break;

			case 3: // For Copy to Clipboard

				// Copying keeps the user in the app, so isShared is not set in this case.
				ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData myClip = ClipData.newPlainText("text", desc);
				myClipboard.setPrimaryClip(myClip);
				myApplication.displayToast(this,
						myApplication.mCopyClipboard, Toast.LENGTH_SHORT);
				break;

			}

			// After any choice, the list slides out and message 4 hides it 200 ms later.
			Animation leftSwipe = AnimationUtils.loadAnimation(
					DailyActivity.this, R.anim.right_to_left);
			mHandler.sendEmptyMessageDelayed(4, 200);

			share_itemList.startAnimation(leftSwipe);
		} catch (Exception e) {
			Log.e(TAG, "DisplayShareList Exception: " + e);
			e.printStackTrace();
		}

	}

	/* Function for use to check app is install on phone or not */
	public static boolean isAppInstalled(Context context, String packageName) {
		boolean installed;
		try {
			// getApplicationInfo throws NameNotFoundException when no such package exists, and
			// that is mapped to false.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Called when user press on Share option
	 * 
	 * @param view
	 */
	public void onClickShare(View view) {
		Animation leftSwipe = AnimationUtils.loadAnimation(DailyActivity.this,
				R.anim.right_to_left);

		try {
			// A second tap closes an open share list and returns early, skipping the interstitial.
			// Otherwise an open slide menu slides out, and the list is filled from mShareOptions
			// and mShareOptionIcon and slid in.
			if (isShareMenuOpen) {
				mHandler.sendEmptyMessageDelayed(4, 200);
				share_itemList.startAnimation(leftSwipe);
				isSlideMenuOpen = false;
				return;
			}
			if (isSlideMenuOpen) {
				if (img_animation == null) {
					slideMenuDisplay();
				}
				if (layout_scroll == null) {
					layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
				}
				img_animation.startAnimation(leftSwipe);
				mHandler.sendEmptyMessageDelayed(0, 200);
				layout_scroll.setVerticalScrollBarEnabled(false);
			}

			share_itemList = (ListView) findViewById(R.id.share_itemList_view);
			ArrayList<String> arrayList = new ArrayList<String>();
			for (int i = 0, length = myApplication.mShareOptions.length; length > i; i++) {
				arrayList.add(myApplication.mShareOptions[i]);
			}

			adapter = new ListAdapter(this, arrayList,
					myApplication.mShareOptionIcon);
			share_itemList.setAdapter(adapter);
			share_itemList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int pos, long arg3) {

							try {
								isSlideMenuOpen = false;
								isShareMenuOpen = false;
								// The tapped position selects the DisplayShareList case, so the
								// order of mShareOptions must match cases 0 to 3.
								DisplayShareList(pos);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
			rightSwipe = AnimationUtils.loadAnimation(DailyActivity.this,
					R.anim.left_to_right);
			if (share_itemList != null) {
				share_itemList.startAnimation(rightSwipe);
				share_itemList.setVisibility(View.VISIBLE);
			}
			// Both flags are set while the share list shows. The favourite, alarm and volume taps
			// check isSlideMenuOpen, so they are ignored until the list closes.
			isSlideMenuOpen = true;
			isShareMenuOpen = true;
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		ShowInterstitialAds.getInstance().showInterstitial();
	}

	/* Function for use to share quotes on other social apps */
	private void ShareOnOthers(String shartext) {

		try {
			// Lists every activity that accepts plain-text ACTION_SEND, drops packages whose name
			// contains the package used in case 0, and builds an explicit intent for each
			// remaining one. The first intent becomes the chooser target and the rest go in
			// EXTRA_INITIAL_INTENTS, so all of them appear in one chooser.
			List<Intent> targetShareIntents = new ArrayList<>();
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			List<ResolveInfo> resInfos = getPackageManager()
					.queryIntentActivities(shareIntent, 0);

			if (!resInfos.isEmpty()) {
				for (ResolveInfo resInfo : resInfos) {
					String packageName = resInfo.activityInfo.packageName;

					if (!packageName.contains("com.whatsapp")) {
						Intent intent = new Intent();
						intent.setComponent(new ComponentName(packageName,
								resInfo.activityInfo.name));
						intent.setAction(Intent.ACTION_SEND);
						intent.setType("text/*");
						intent.putExtra(Intent.EXTRA_TEXT, shartext);
						intent.setPackage(packageName);
						targetShareIntents.add(intent);
					}
				}
				// When no activity matches at all, nothing is shown; the toast appears only when
				// every match was filtered out.
				if (!targetShareIntents.isEmpty()) {
					Intent chooserIntent = Intent.createChooser(
							targetShareIntents.remove(0), "Share via");
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
							targetShareIntents.toArray(new Parcelable[0]));
					startActivity(chooserIntent);
				} else {
					myApplication.displayToast(this, "Do not Have Intent",
							Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "ShareOnOthers Exception: " + e);
		}
		// Runs even when the share failed or found nothing.
		ShowInterstitialAds.getInstance().showInterstitial();
	}

	/**
	 * Called when user press on Favorite Logo
	 * 
	 * @param view
	 */
	public void AddFavorite(View view) {
		
		// Ignored while a menu is open. Toggles the current quote's position from getQuotesPos in
		// isFavItem and sets the star from the result.
		if (!isSlideMenuOpen) {
			try {
				int addItem = getQuotesPos(quotes_index[selectedPage]);
				if (myApplication.isFavItem.contains(addItem)) {
					// Boxing makes this remove the value itself; with a list, a plain int would be
					// taken as an index.
					myApplication.isFavItem.remove(Integer.valueOf(addItem));
					myApplication.displayToast(this,
							"Quote removed from Favorites.",
							Toast.LENGTH_LONG);

				} else {
					myApplication.isFavItem.add(addItem);
					myApplication.displayToast(this,
							"Quote added to Favorites.",
							Toast.LENGTH_LONG);
				}

				favImage.setImageResource(myApplication.isFavItem
						.contains(addItem) ? R.drawable.favorites_selected
						: R.drawable.favorites_unselected);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ShowInterstitialAds.getInstance().showInterstitial();
		}
	}

	/**
	 * Called when user press on Alarm Logo
	 * 
	 * @param view
	 */
	public void onClickAlarm(View view) {
		if (!isSlideMenuOpen) {
			try {
				// Turning the reminder off only clears the flag and swaps the icon. Turning it on
				// opens TimeActivity, with isShared set so that returning does not rebuild the
				// pages.
				if (myApplication.isNotification()) {
					alarm_btn.setImageResource(R.drawable.alarm_no_logo);
					myApplication.setNotification(false);
				} else {
					isShared = true;
					Intent intent = new Intent(DailyActivity.this,
							TimeActivity.class);
					startActivity(intent);
				}
				ShowInterstitialAds.getInstance().showInterstitial();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called when user press on Volume Logo
	 * 
	 * @param view
	 */
	public void onClickVolume(View view) {
		if (!isSlideMenuOpen) {
			try {
				myApplication = MyApplication.getInstance();
				// Whether a player exists, not the stored flag, decides the direction. With no
				// player, the flag is set and playMusic starts. Otherwise the flag is cleared and
				// message 3 stops the player 100 ms later.
				if (myMediaPlayer == null) {
					volume_btn.setImageResource(R.drawable.music_yes_logo);
					myApplication.setMusicNeed(true);
					playMusic();
				} else {
					volume_btn.setImageResource(R.drawable.music_no_logo);
					myApplication.setMusicNeed(false);
					mHandler.sendEmptyMessageDelayed(3, 100);
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception onClickVolume: " + e);
				e.printStackTrace();
				myMediaPlayer.pause();
				myMediaPlayer.stop();
				myMediaPlayer.release();
				myMediaPlayer = null;
			}

			ShowInterstitialAds.getInstance().showInterstitial();
		}
	}

	/**
	 * Method uses to play music
	 */
	private void playMusic() {
		try {
			// Runs only when music is wanted and no player exists, so repeated message-2 calls
			// never start a second player. The tune ID stored for today's weekday, looked up
			// through weekDayMaping, names a file such as <external storage><folderName>/7/7.mp3
			// for ID 7. A missing file or a failed prepare falls back to the raw resource track,
			// and the chosen player loops.
			if (myApplication.isMusicNeed() && myMediaPlayer == null) {
				mUtilityTune.sharedpreferences(this);
				int musicResId = mUtilityTune
						.readSharePreData(String
								.valueOf(mUtilityTune.weekDayMaping
										.get(Calendar.getInstance().get(
												Calendar.DAY_OF_WEEK))));
				File file = new File(Environment.getExternalStorageDirectory()
						+ UtilityTune.getInstance().folderName + "/"
						+ musicResId, musicResId
						+ ".mp3");
				if (file.exists()) {
					try {
						myMediaPlayer = new MediaPlayer();
			            myMediaPlayer.setDataSource(file.getAbsolutePath());
			            myMediaPlayer.prepare();
					} catch (Exception e) {
						e.printStackTrace();
						myMediaPlayer.release();
						myMediaPlayer = MediaPlayer.create(this,
								myApplication.getMusic_raw());
					}
					
					
				} else {
					myMediaPlayer = MediaPlayer.create(this,
							myApplication.getMusic_raw());

				}
				myMediaPlayer.start();
				myMediaPlayer.setLooping(true);
			}
		} catch (Exception e) {
			Log.e(TAG, "playMusic Exception:" + e);
			e.printStackTrace();
		}
	}

	/**
	 * Method uses to initialized the UI components
	 */
	private void initializedUIComponents() {

		try {

			// tmpPosition starts at noOfQuotes_to_show while the pager clamps setCurrentItem to
			// the last page, count − 1, so the first settled swipe to a lower page counts +1.
			tmpPosition = noOfQuotes_to_show;
			favImage = (ImageButton) findViewById(R.id.start_logo);

			tx_view = (TextView) findViewById(R.id.date);
			tx_view.setTypeface(tf_italic);

			TextView top_title = (TextView) findViewById(R.id.top_title);
			top_title.setTypeface(tf_regu);
			top_title.setText(myApplication.getTop_title());

			if (viewPager == null) {
				viewPager = (ViewPager) findViewById(R.id.viewPager);
			}

			viewAdapter = new MyPagerAdapter();

			viewAdapter.setContext(this);
			viewPager.setAdapter(viewAdapter);
			viewPager.setCurrentItem(noOfQuotes_to_show);
			viewPager.destroyDrawingCache();

			// Star and label are refreshed for selectedPage only when there are quotes.
			if (quotes_index.length > 0) {
				updateFavImage.sendEmptyMessage(selectedPage);
			}

			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				// Keeps the latest scroll state so that only selections arriving while settling,
				// after a swipe, change the counter.
				int viewState = 0;

				@Override
				public void onPageSelected(int position) {
					selectedPage = position;

					// Example: with tmpPosition 4, settling on page 3 makes showRemainingQuotes 1
					// and tmpPosition 3, and settling back on 4 returns it to 0. A selection equal
					// to tmpPosition changes nothing.
					if (viewState == ViewPager.SCROLL_STATE_SETTLING) {
						viewState = 0;
						if (position < tmpPosition) {
							showRemainingQuotes++;
						} else if (tmpPosition != position) {
							showRemainingQuotes--;
						}
						
						tmpPosition = position;
					}
					updateFavImage.sendEmptyMessage(selectedPage);

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {

					viewState = state;
				}
			});

			RelativeLayout layout_home = (RelativeLayout) findViewById(R.id.layout_home);
			layout_home.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ShowInterstitialAds.getInstance().showInterstitial();
					closeSlideMenu();
				}
			});

			RelativeLayout layout_favtItem = (RelativeLayout) findViewById(R.id.layout_favtItem);
			layout_favtItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					isSlideMenuOpen = false;
					// With no favourites, an info message is shown. Otherwise the flag stops
					// onPause from writing favourites, the list is read, music stops after 100 ms
					// and the favourites screen opens.
					if (myApplication.isFavItem.size() == 0) {
						closeSlideMenu();
						myApplication.displayFavtInfo(false, DailyActivity.this,
								DailyActivity.this);
					} else {
						isFavActivtyCalled = true;
						myApplication.readFavtItem();
						mHandler.sendEmptyMessageDelayed(3, 100);
						Intent intent = new Intent(DailyActivity.this,
								MyFavoriteActivity.class);
						startActivity(intent);

						ShowInterstitialAds.getInstance().showInterstitial();
					}
				}
			});

			RelativeLayout layout_rateApp = (RelativeLayout) findViewById(R.id.layout_rateApp);
			layout_rateApp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					closeSlideMenu();
					myApplication = MyApplication.getInstance();
					myApplication.displayRateDialog(DailyActivity.this);
					ShowInterstitialAds.getInstance().showInterstitial();
				}
			});

			RelativeLayout layout_TuneItem = (RelativeLayout) findViewById(R.id.layout_TuneItem);
			layout_TuneItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tune screen needs the network unless mTuneInfo already holds entries.
					if (!myApplication.isNetworkAvailable()
							&& mUtilityTune.mTuneInfo.size() <= 0) {
						myApplication.displayNetworkDialog(DailyActivity.this);

					} else {
						closeSlideMenu();
						Intent intent = new Intent(DailyActivity.this,
								TuneActivity.class);
						startActivity(intent);
						ShowInterstitialAds.getInstance().showInterstitial();
					}

				}
			});
		} catch (Exception e) {
			myApplication.displayToast(this, "initializedUICOmponents: " + e,
					Toast.LENGTH_SHORT);
			Log.e(TAG, "Excet initializedUI: " + e);
			e.printStackTrace();
		}
	}

	private void closeSlideMenu() {
		Animation leftSwipe = null;
		// Slides the menu out and posts message 0 to hide it 200 ms later. On failure, the menu is
		// rebuilt through slideMenuDisplay and animated, without posting message 0.
		try {
			isSlideMenuOpen = false;
			leftSwipe = AnimationUtils.loadAnimation(DailyActivity.this,
					R.anim.right_to_left);
			img_animation.startAnimation(leftSwipe);
			mHandler.sendEmptyMessageDelayed(0, 200);

		} catch (Exception e) {
			layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
			slideMenuDisplay();
			img_animation.startAnimation(leftSwipe);
			layout_scroll.setVerticalScrollBarEnabled(false);
			Log.e(TAG, "closeSlideMenu Exception:" + e);
		}
	}

	/**
	 * A PagerAdapter that generates the pages of quotes. Adapters are responsible
	 * for creating views on-demand, as the user scrolls around the ViewPager,
	 * and for cleaning up these views once they are scrolled out of the bounds
	 * of the ViewPager.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		private final String LOG_TAG = getClass().getName();
		private Context mContext;
		/**
		 * Last inflated page; only its null state is read, to fetch the inflater on the first
		 * call.
		 */
		private View view;
		private LayoutInflater inflater;
		/**
		 * Views of the most recently created page, overwritten by each instantiateItem call.
		 */
		private ImageView master_image, arrow_right, arrow_left;

		/**
		 * This method returns the number of quote pages
		 */
		@Override
		public int getCount() {
			// Also moves an unset selectedPage of −1 to the last page, e.g. 10 quotes give 9.
			if (selectedPage == -1) {
				selectedPage = noOfQuotes_to_show - 1;
			}
			return noOfQuotes_to_show;
		}

		/**
		 * Method for setting the context
		 * 
		 * @param ctx
		 */
		public void setContext(Context ctx) {
			mContext = ctx;
		}

		/**
		 * Inflates a page and displays its quote and image
		 */
		@Override
		public Object instantiateItem(ViewGroup collection, int position) {

			try {
				// The inflater is fetched only while no page has been made yet.
				if (view == null) {
					inflater = (LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				view = inflater.inflate(R.layout.layout_text, null);

				RelativeLayout layout = (RelativeLayout) view
						.findViewById(R.id.layout_to_click);
				layout.setOnTouchListener(listenIntance);

				layout = (RelativeLayout) view
						.findViewById(R.id.layout_toClick);
				layout.setOnTouchListener(listenIntance);

				LinearLayout toClick = (LinearLayout) view
						.findViewById(R.id.layout_clickable);
				toClick.setOnTouchListener(listenIntance);

				TextView text_item = (TextView) view
						.findViewById(R.id.text_item);
				text_item.setTypeface(tf_bold);
				// Quote text for this position, mapped through quotes_index and getQuotesPos,
				// trimmed.
				text_item.setText(MyApplication.item_details
						.get(getQuotesPos(quotes_index[position]))
						.trim());

				if (myApplication.isHasCategory()) {
					TextView catNme = (TextView) view
							.findViewById(R.id.category_name);
					catNme.setTypeface(tf_regu);
					catNme.setVisibility(View.VISIBLE);
					// " Says" is appended except in story mode.
					catNme.setText(myApplication.item_cats
							.get(getQuotesPos(quotes_index[position]))
							+ (myApplication.isStory() ? "" : " Says"));
				}
				master_image = (ImageView) view.findViewById(R.id.master_image);
				arrow_right = (ImageView) view.findViewById(R.id.arrow_right);
				arrow_right.setBackgroundResource(myApplication
						.getArrow_right_image());
				arrow_left = (ImageView) view.findViewById(R.id.arrow_left);
				arrow_left.setBackgroundResource(myApplication
						.getArrow_left_image());

				// The last page, where the pager starts, hides its right arrow and refreshes star
				// and label; the first page hides its left arrow.
				if (noOfQuotes_to_show == (position + 1)) {
					arrow_right.setVisibility(View.INVISIBLE);
					updateFavImage.sendEmptyMessage(selectedPage);
				} else {
					arrow_right.setVisibility(View.VISIBLE);
				}

				if (position == 0) {
					arrow_left.setVisibility(View.INVISIBLE);
				}
				System.gc();

				// Same choice as share case 1: the ID by position modulo the list length, or by
				// category when the first entry is empty.
				if (masterImgArray[0].length() > 0) {
					bm = BitmapFactory
							.decodeResource(
									getResources(),
									Integer.parseInt(masterImgArray[position
											% total_length]));
				} else {
					bm = BitmapFactory
							.decodeResource(
									getResources(),
									Integer.parseInt(
											myApplication.getHashMap().get(
													myApplication.item_cats
													.get(getQuotesPos(quotes_index[position]))
											)));
				}

				// The bitmap is scaled through scaleBitmap before display; a null decode leaves
				// the image empty.
				if (bm != null) {
					master_image.setImageBitmap(MyApplication.getInstance()
							.scaleBitmap(bm));
				}

				master_image.setScaleType(ImageView.ScaleType.FIT_XY);
				collection.addView(view);
				return view;

			} catch (Exception e) {
				myApplication.displayToast(DailyActivity.this,
						"Instantiate Item: " + e, Toast.LENGTH_SHORT);
				Log.e(LOG_TAG, "Exception occured: " + e.toString());
			}

			// Reached only after a failure, which also shows a toast and writes a log entry.
			return null;

		}

		@Override
		public void restoreState(Parcelable container, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No state is saved, and restoreState ignores what it receives.
			return null;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View v = (View) object;
			container.removeView(v);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are their own keys, since instantiateItem returns the inflated view itself.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on a data-set change, so
			// all pages are recreated.
			return POSITION_NONE;
		}
	}

	private class OnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// A touch on a page closes whichever menu is open: the share list through message 4,
			// or the slide menu through message 0, each 200 ms after its slide-out starts.
			// Returning false leaves the touch to the page.
			if (isSlideMenuOpen || isShareMenuOpen) {
				try {
					isSlideMenuOpen = false;
					Animation leftSwipe = AnimationUtils.loadAnimation(
							DailyActivity.this, R.anim.right_to_left);
					if (isShareMenuOpen) {
						mHandler.sendEmptyMessageDelayed(4, 200);
						share_itemList.startAnimation(leftSwipe);
					} else {
						layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
						if (img_animation == null) {
							slideMenuDisplay();
						}
						img_animation.startAnimation(leftSwipe);
						layout_scroll.setVerticalScrollBarEnabled(false);
						mHandler.sendEmptyMessageDelayed(0, 200);
					}
					isShareMenuOpen = false;
				} catch (Exception e) {
					Log.e(TAG, "OnTouchListener Exception: " + e);
				}

			}
			return false;
		}
	}

	private Handler updateFavImage = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {
				// msg.what carries the page index, whose quote decides the star. The label shows
				// month and day from the first item_month and item_day entries on the last page,
				// and diffDays minus showRemainingQuotes elsewhere, e.g. 10 and 1 give "9".
				favImage.setImageResource(myApplication.isFavItem
						.contains(getQuotesPos(quotes_index[msg.what])) ? R.drawable.favorites_selected
						: R.drawable.favorites_unselected);
				tx_view.setText(((selectedPage + 1) == noOfQuotes_to_show) ? months[myApplication.item_month[0]]
						+ " " + myApplication.item_day[0]
						: "" + (diffDays - showRemainingQuotes));

			} catch (Exception e) {
				Log.e(TAG, "updateFavImage Exception: " + e);
			}
		}
	};

	/**
	 * Set when the activity is constructed; initializedUIComponents sets it again each time the
	 * pages are rebuilt.
	 */
	private int tmpPosition = noOfQuotes_to_show;
}
