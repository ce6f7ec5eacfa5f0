/*
 * Shows the user's favorite items one per page in a ViewPager, with a slide menu, a share list,
 * looping background music, a banner ad and alarm and music toggles. MyApplication holds the
 * shared data: isFavItem lists item indices, and getPosition maps a pager position through it into
 * item_details and item_cats. UI steps run through mHandler by message code, often delayed so a
 * slide-out animation plays before a view is hidden. onResume rebuilds the pager unless isShared
 * was set on leaving for a share target or the alarm screen. While isSlideMenuOpen is true, the
 * favorite, alarm and volume buttons do nothing.
 */
package com.quanolix;

import android.app.Activity;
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
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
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
import com.quanolix.moreapps.FacebookClass;
import com.quanolix.moreapps.Utility;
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

public class MyFavoriteActivity extends Activity{
	final String TAG = getClass().getName();
	private ViewPager viewPager;
	private RelativeLayout img_animation;
	private MyPagerAdapter myPagerAdapter;
	/**
	 * selectedPage is -1 until a page is chosen, and getCount then seeds it. total_favt is the
	 * favorite count, and total_length is the number of entries in masterImgArray, which page
	 * images cycle through.
	 */
	private int selectedPage = -1, total_favt, total_length;
	/**
	 * Set when the user leaves for a share target or the alarm screen, or by message 6, so the
	 * next onResume skips the pager rebuild and clears the flag.
	 */
	private boolean isShared = false;
	private Bitmap bm;
	private Utility mUtility;
	private MediaPlayer myMediaPlayer = null;
	private OnTouchListener listenIntance;
	private boolean isShareMenuOpen;
	private ListView  share_itemList;
	/**
	 * Resource ids split from a comma list; an empty first entry means page images come from the
	 * category map instead.
	 */
	private String[] masterImgArray;
	private ImageButton alarm_btn;
	private ImageButton volume_btn;
	private DataBaseHelper database;
	/**
	 * Also set while the share list is open, so both menus block the favorite, alarm and volume
	 * buttons.
	 */
	public boolean isSlideMenuOpen = false;
	private Animation rightSwipe;
	private FacebookClass mFacebookClass;
	private Typeface tf_regu, tf_italic, tf_bold;
	private AdView adView;
	private MyApplication myApplication;
	/**
	 * Once true, onUserLeaveHint does not queue another favorites write.
	 */
	private boolean isFavtWriteDone;
	private ListAdapter adapter;
	ScrollView layout_scroll;
	/**
	 * Each case is wrapped in one try, so a failing step is logged and the remaining messages
	 * still run.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {
				switch (msg.what) {
				case 0:// Close Slide Menu
					isSlideMenuOpen = false;
					// onPause clears img_animation, so the menu is rebuilt before it is used.
					if(img_animation == null){
						slideMenuDisplay();
					}
					layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
					layout_scroll.setVisibility(View.GONE);
					img_animation.setVisibility(View.GONE);					
					break;
				case 1:// Open Slide Menu
					rightSwipe = AnimationUtils.loadAnimation(
							MyFavoriteActivity.this, R.anim.left_to_right);
					if(img_animation == null){
						slideMenuDisplay();
					}
					layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
					img_animation.startAnimation(rightSwipe);
					// Message 51 turns the scroll bar back on 250 ms after the slide-in starts.
					mHandler.sendEmptyMessageDelayed(51, 250);
					img_animation.setVisibility(View.VISIBLE);
					layout_scroll.setVisibility(View.VISIBLE);
					isSlideMenuOpen = true;
					break;
				case 2:// AD view
					// Subscribers lose the banner; other users resume the existing banner, or one
					// is built on the first pass.
					if (myApplication.getSharedPreferences().getBoolean(
							"IsSubscriptionDone", false)) {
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
					// Music and the phone-call listener start here, one second after onResume, not
					// in onResume itself.
					playMusic();
					HandlePhoneCall.getInstance().registerListener(MyFavoriteActivity.this,
							MyFavoriteActivity.this);
					break;
				case 3:// Stop music
					// Extra posts of message 3 do nothing once the player has been released and
					// set to null.
					if (myMediaPlayer != null) {
						myMediaPlayer.stop();
						myMediaPlayer.release();
						myMediaPlayer = null;
					}
					break;
				case 4:// Hide Share Menu List
					// The share list only exists after onClickShare has looked it up.
					if (share_itemList != null) {
						isShareMenuOpen = false;
						share_itemList.setVisibility(View.GONE);
					}
					break;
				case 5:
					// Persists the favorites held by MyApplication; this is posted when the user
					// leaves the screen.
					myApplication = MyApplication.getInstance();
					myApplication.writeFavItem();
					break;
				case 6:
					try {
						// Marks the favorites as written and makes the next onResume skip the
						// pager rebuild.
						isFavtWriteDone = true;
						isShared = true;

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 7:
					// Posted when the last favorite is removed: the favorites info is shown, then
					// the now-empty list is written.
					myApplication.displayFavtInfo(true, MyFavoriteActivity.this,
							MyFavoriteActivity.this);
					myApplication = MyApplication.getInstance();
					myApplication.writeFavItem();
					break;
				case 51:
					layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
					layout_scroll.setVerticalScrollBarEnabled(true);
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only views and fonts are set up here; the pager is built in onResume.
		setContentView(R.layout.main);
		mUtility = Utility.getInstance();
		myApplication = MyApplication.getInstance();
		myApplication.setDataName();
		alarm_btn = (ImageButton) findViewById(R.id.alarm_logo);
		volume_btn = (ImageButton) findViewById(R.id.volume_logo);
		loadFont();

	}

	/**
	 * The first call after creation or onPause finds the menu container, hides the ad-free row and
	 * refills listIds through Utility.listView. Later calls only hide the menu if it is marked
	 * closed. In both cases an existing share-list adapter is refreshed.
	 */
	protected void slideMenuDisplay() {
		try {
			if(img_animation ==  null){
				img_animation = (RelativeLayout) findViewById(R.id.anim_layout);
				LinearLayout listIds = (LinearLayout) findViewById(R.id.listIds);
				RelativeLayout mLayout  = (RelativeLayout) findViewById(R.id.layout_adFree);	
				mLayout.setVisibility(View.GONE);
				findViewById(R.id.layout_adFree_line).setVisibility(View.GONE);				
				listIds.removeAllViews();
				mUtility.listView(MyFavoriteActivity.this, null, this, listIds);
			}else{
				if(!isSlideMenuOpen){
					layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
					img_animation.setVisibility(View.GONE);
					layout_scroll.setVisibility(View.GONE);
				}

			}
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Log.e(TAG, "slideMenuDisplay Exception" + e);
		}
	}

	// loading custome font
	private void loadFont() {
		// All three faces load the same asset. If the first attempt throws, the loads are repeated
		// once, and a second failure leaves the fields unchanged.
		try {
			tf_bold = Typeface.createFromAsset(getAssets(),
					"myfont.ttf");
			tf_italic = Typeface.createFromAsset(getAssets(),
					"myfont.ttf");
			tf_regu = Typeface.createFromAsset(getAssets(),
					"myfont.ttf");
		} catch (Exception e) {
			Log.e(TAG, "loadFont Exception: " + e);
			try {
				tf_bold = Typeface.createFromAsset(getAssets(),
						"myfont.ttf");
				tf_italic = Typeface.createFromAsset(getAssets(),
						"myfont.ttf");
				tf_regu = Typeface.createFromAsset(getAssets(),
						"myfont.ttf");

			} catch (Exception e1) {
				Log.e(TAG, "loadFont Exception: " + e1);
			}
		}
	}

	// Load AdMob banner
	protected void displayAd() {
		try {
			// Built only when no banner exists yet; message 2 reuses an existing one.
			adView = new AdView(this);
			adView.setAdUnitId(myApplication.getAdUnitId());
			adView.setAdSize(AdSize.BANNER);

			// Add the AdView to the view hierarchy. The view will have no size
			// until the ad is loaded.
			LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
			layout.addView(adView);

			// Create an ad request.
			AdRequest request = new AdRequest.Builder()
					.setGender(AdRequest.GENDER_UNKNOWN).build();

			// Start loading the ad in the background.
			adView.loadAd(request);
			// Stays hidden until the listener sees a loaded ad, so a failed load shows nothing.
			adView.setVisibility(View.GONE);
			adView.setAdListener(new AdListener() {
				@Override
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
			// Without a title or icon the screen finishes, but the rest of this method still runs.
			if (myApplication.getTop_title() == null
					|| myApplication.getApp_icon() == 0) {
				finish();
			}

			// Example: "12,34" gives two entries, so total_length is 2 and page 5 uses entry 5 % 2
			// = 1.
			masterImgArray = myApplication.getMasterImgNames().split(",");

			// Get the length of Master Image to be used
			total_length = masterImgArray.length;

			// When Image is Shared || is music start enable || Alarm
			// configuration set || hold the setting set too
			if (!isShared) {
				try {
					// If empty - Invoke Database
					if (MyApplication.item_details.size() == 0) {
						database = DataBaseHelper.getInstance(MyFavoriteActivity.this);
						database.opendatabase();
					}
					slideMenuDisplay();
					// Favorites are read back before isFavItem is counted, so the pager matches
					// the stored list.
					myApplication.readFavtItem();
					total_favt = myApplication.isFavItem.size();
					// The count is passed as the page to show, and ViewPager clamps it to the last
					// page: with 5 favorites, page 4 is shown and the counter reads 5.
					initializedUIComponents(total_favt);
				} catch (Exception e) {
					myApplication.displayToast(MyFavoriteActivity.this, "OnResume: "
							+ e, Toast.LENGTH_SHORT);
					Log.e(TAG, "Exception onResume(): " + e);
					e.printStackTrace();
				}
			}
			// Cleared on every resume, so a skip applies only to the first resume after a share or
			// alarm visit.
			isShared = false;
			myApplication.setAlaram(this);
			// Set the imageView accroding to music need setting
			if (myApplication.isMusicNeed()) {
				volume_btn.setImageResource(R.drawable.music_yes_logo);

			} else {
				volume_btn.setImageResource(R.drawable.music_no_logo);
			}

			// Set the imageView accroding to Notification need setting
			if (myApplication.isNotification()) {
				alarm_btn.setImageResource(R.drawable.alarm_yes_logo);
			} else {
				alarm_btn.setImageResource(R.drawable.alarm_no_logo);
			}

			// Refresh Music and AD view
			mHandler.sendEmptyMessageDelayed(2, 1000);
			// Pages attach this listener when they are instantiated.
			listenIntance = new OnTouchListener();
			myApplication.setFBAppID(myApplication.getFBAppID());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
		// A pause before the one-second start cancels it; the next resume posts it again.
		mHandler.removeMessages(2);
		// A closed menu is hidden and the cached container is dropped, so the next
		// slideMenuDisplay call rebuilds the menu list.
		layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
		if(!isSlideMenuOpen && img_animation != null){
			layout_scroll.setVisibility(View.GONE);
			img_animation.setVisibility(View.GONE);					

		}
		img_animation = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Destroy the Ad view

		try {
			if (adView != null) {
				adView.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// In finally, so the call listener is unregistered and the music stop is queued even
			// if destroying the banner throws.
			HandlePhoneCall.getInstance().UnRegisterListener(this);
			// The music stops with the screen, also when it is destroyed to be recreated.
			mHandler.sendEmptyMessage(3);
		}
		// viewPager
		if (viewPager != null) {
			viewPager.destroyDrawingCache();
			viewPager.buildDrawingCache();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes other than 10101 go to the Facebook callback manager. mFacebookClass is
		// only assigned by a Facebook share, and a failure here is logged.
		if (10101 != requestCode) {
			try {
				Log.d("FacebookSampleActivity",
						"Facebook session opened");
	
				mFacebookClass.callbackManager.onActivityResult(requestCode,
						resultCode, data);
			} catch (Exception e) {
				Log.e(TAG, "Exception: OnActivityResult: " + e);
			}
		}
		}

	@Override
	public void onBackPressed() {
		// The music stop (100 ms) and the favorites write (1 ms) are both queued before the
		// activity finishes.
		mHandler.sendEmptyMessageDelayed(3, 100);
		isFavtWriteDone = true;
		// write favorites item
		mHandler.sendEmptyMessageDelayed(5, 1);
		ShowInterstitialAds.getInstance().showInterstitial();
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {

		// A share, alarm visit or back press has already set the flag, so only other exits queue a
		// write here. The flag is reset at the end so the next exit writes again.
		if (!isFavtWriteDone) {
			isFavtWriteDone = true;
			// write favorites item
			mHandler.sendEmptyMessageDelayed(5, 1);
		}

		super.onUserLeaveHint();
		mHandler.sendEmptyMessageDelayed(3, 100);
		isFavtWriteDone = false;

	}

	/**
	 * An open share list slides away first; the open-menu message follows 10 ms later.
	 */
	public void onSlideMenu(View view) {
		if (isShareMenuOpen) {
			Animation leftSwipe = AnimationUtils.loadAnimation(
					MyFavoriteActivity.this, R.anim.right_to_left);
			mHandler.sendEmptyMessageDelayed(4, 200);
			share_itemList.startAnimation(leftSwipe);
		}
		mHandler.sendEmptyMessageDelayed(1, 10);
	}

	/**
	 * Page i shows item_details at getPosition(i). Each page is inflated fresh, and POSITION_NONE
	 * from getItemPosition makes notifyDataSetChanged recreate every page.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		private ImageView master_image;
		private View view;
		private ImageView arrow_right;
		private ImageView arrow_left;
		private final String LOG_TAG = getClass().getName();
		private Context mContext;

		@Override
		public int getCount() {
			// Example: after a reset to -1 with 4 favorites, the first call sets selectedPage to
			// 3.
			if (selectedPage == -1) {
				selectedPage = total_favt - 1;
			}
			return total_favt;
		}

		public void setContext(Context ctx) {
			mContext = ctx;
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			try {

				// The inflater is fetched while this adapter has built no page yet, then reused.
				if (view == null) {

					inflater = (LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				// Inflated without a parent, then added to the pager below; destroyItem removes it
				// again.
				view = inflater.inflate(R.layout.layout_text, null);

				// Touches on the page close any open menu
				RelativeLayout to_click = (RelativeLayout) view
						.findViewById(R.id.layout_to_click);
				to_click.setOnTouchListener(listenIntance);

				to_click = (RelativeLayout) view
						.findViewById(R.id.layout_toClick);
				to_click.setOnTouchListener(listenIntance);
				LinearLayout layout_clickable = (LinearLayout) view
						.findViewById(R.id.layout_clickable);

				layout_clickable.setOnTouchListener(listenIntance);

				// Set the respective text
				TextView text_item = (TextView) view
						.findViewById(R.id.text_item);
				text_item.setTypeface(tf_bold);
				text_item
						.setText(MyApplication.item_details.get(
								getPosition(position)).trim());

				if (myApplication.isHasCategory()) {
					TextView catNme = (TextView) view
							.findViewById(R.id.category_name);
					catNme.setTypeface(tf_regu);
					catNme.setVisibility(View.VISIBLE);
					// For non-story data " Says" is appended, so category X reads "X Says".
					catNme.setText(myApplication.item_cats
							.get(getPosition(position))
							+ (myApplication.isStory() ? "" : " Says"));
				}
				master_image = (ImageView) view
						.findViewById(R.id.master_image);
				arrow_right = (ImageView) view
						.findViewById(R.id.arrow_right);
				arrow_right.setBackgroundResource(myApplication
						.getArrow_right_image());
				arrow_left = (ImageView) view.findViewById(R.id.arrow_left);
				arrow_left.setBackgroundResource(myApplication
						.getArrow_left_image());
				// With 3 favorites, the right arrow shows on pages 0 and 1 and hides on page 2.
				// The left arrow hides on page 0; otherwise it keeps its layout visibility.
				if (total_favt != position + 1 && total_favt != 1) {
					arrow_right.setVisibility(View.VISIBLE);
				} else {
					arrow_right.setVisibility(View.INVISIBLE);
				}
				if (position == 0 || total_favt == 1) {
					arrow_left.setVisibility(View.INVISIBLE);
				}

				System.gc();

				// When master ids exist, pages cycle through them by position. Otherwise the map
				// value for the item's category is parsed as a drawable id.
				if (masterImgArray[0].length() > 0) {
					// Get Bitmap value
					bm = BitmapFactory.decodeResource(getResources(), Integer.parseInt(masterImgArray[position % total_length]));
				} else {
					bm = BitmapFactory.decodeResource(getResources(), Integer.parseInt(myApplication.getHashMap().get(myApplication.item_cats.get(getPosition(position)))));
				}

				if (bm != null) {
					master_image.setImageBitmap(MyApplication.getInstance()
							.scaleBitmap(bm));
				}
				master_image.setScaleType(ImageView.ScaleType.FIT_XY);

				collection.addView(view);
				return view;
			} catch (Exception e) {
				myApplication.displayToast(MyFavoriteActivity.this,
						"instantiateItem: " + e, Toast.LENGTH_SHORT);
				Log.e(LOG_TAG, "Exception occured: " + e);
				// On failure a toast reports it and null is returned, with nothing added to the
				// pager.
				return null;
			}

		}

		@Override
		public void destroyItem(ViewGroup collection, int arg1, Object arg2) {
			View imageview = (View) arg2;
			collection.removeView(imageview);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * No pager state is kept, because onResume builds a new adapter.
		 */
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

	}

	/**
	 * Returns false, so the touch still reaches the page and the pager can still swipe.
	 */
	private class OnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				// Close whichever menu is open
				if (isSlideMenuOpen || isShareMenuOpen) {
					isSlideMenuOpen = false;
					Animation leftSwipe = AnimationUtils.loadAnimation(
							MyFavoriteActivity.this, R.anim.right_to_left);
					// An open share list is closed by itself; the slide menu is animated out only
					// when no share list was open.
					if (isShareMenuOpen) {
						mHandler.sendEmptyMessageDelayed(4, 200);
						share_itemList.startAnimation(leftSwipe);
					} else {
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
					isShareMenuOpen = false;
				}
			} catch (Exception e) {
				Log.e(TAG, "OnTouchListener Exception: " + e);
			}
			return false;
		}
	}

	/**
	 * Builds the share text for selectedPage, then acts on the option index: 0 WhatsApp, 1
	 * Facebook, 2 other apps, 3 clipboard. The share list then slides out. Example with category
	 * C: C says : "text", then the store link with this package name.
	 */
	private void DisplayShareList(int toCall) {
		try {

			myApplication = MyApplication.getInstance();
			String shareData = "";
			if (myApplication.isStory()) {
				shareData = myApplication.getMastername()
						+ ": \""
						+ myApplication.item_cats.get(getPosition(selectedPage))
						+ "\"\n --------------------------- \n";
			} else {
				shareData = ((myApplication.isHasCategory()) ? myApplication.item_cats
						.get(getPosition(selectedPage)) + " says "
						: myApplication.getMastername()) + ": ";
			}

			shareData = shareData
					+ "\""
					+ MyApplication.item_details.get(
							getPosition(selectedPage)).toString()
					+ "\" \n https://play.google.com/store/apps/details?id="
					+ getPackageName();

			switch (toCall) {

			case 0: // Share via whats App
			{
				// Both flags are set because the user leaves for another app: the leave hint then
				// skips its write, and onResume skips the rebuild.
				isFavtWriteDone = true;

				// direct package name for whats app
				Intent whatsappIntent = new Intent();
				whatsappIntent.setAction(Intent.ACTION_SEND);
				whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareData);
				whatsappIntent.setType("text/*");
				whatsappIntent.setPackage("com.whatsapp");
				// The install check comes first; a failed start shows the same toast.
				boolean whats_app = isAppInstalled(this, "com.whatsapp");

				try {

					if (whats_app) {
						startActivity(whatsappIntent);
					} else {
						myApplication
								.displayToast(
										this,
										"Sorry, WhatsApp is not installed in your phone!",
										Toast.LENGTH_SHORT);
					}

				} catch (Exception ex) {
					myApplication
							.displayToast(this,
									"Sorry, WhatsApp is not installed in your phone!",
									Toast.LENGTH_SHORT);
					ex.printStackTrace();
				}

				isShared = true;
				break;
			}
			case 1: // share via Facebook
			{

				isFavtWriteDone = true;

				int imageId;
				// Uses the same image choice as the page on screen, taken from selectedPage.
				if (masterImgArray[0].length() > 0) {
					// image id string to integer
					imageId = Integer.parseInt(masterImgArray[selectedPage % total_length]);
				} else {
					imageId = Integer.parseInt(myApplication.getHashMap().get(myApplication.item_cats.get(getPosition(selectedPage))));
				}
				mFacebookClass = new FacebookClass(this, this);

				mFacebookClass.facebooklogin(shareData, imageId);

				isShared = true;
				break;
			}

			case 2: // Others
			{
				isFavtWriteDone = true;
				ShareOnOthers(shareData);

				isShared = true;
				break;
			}

			case 3:// Copy to the clip board
				// The user stays on this screen, so isShared is left unset and the pager is
				// rebuilt as usual.
				ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData myClip = ClipData.newPlainText("text", shareData);
				myClipboard.setPrimaryClip(myClip);
				myApplication.displayToast(this, myApplication.mCopyClipboard,
						Toast.LENGTH_SHORT);
				break;
			}

			Animation leftSwipe = AnimationUtils.loadAnimation(
					MyFavoriteActivity.this, R.anim.right_to_left);
			mHandler.sendEmptyMessageDelayed(4, 200);
			share_itemList.startAnimation(leftSwipe);

		} catch (Exception e) {
			Log.e(TAG, "DisplayShareList Exception:  " + e);
			e.printStackTrace();
		}
	}

	/**
	 * True when the package manager resolves the package; NameNotFoundException leaves the result
	 * false.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		boolean found = false;
		try {

			context.getPackageManager().getApplicationInfo(packageName, 0);
			found = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return found;
	}

	/**
	 * Acts as a toggle. An open share list slides out and the method returns without the
	 * interstitial. Otherwise any open slide menu is closed, and the list is filled from
	 * mShareOptions and slid in.
	 */
	public void onClickShare(View view) {

		Animation leftSwipe = AnimationUtils.loadAnimation(
				MyFavoriteActivity.this, R.anim.right_to_left);

		try {

			if (isShareMenuOpen) {

				mHandler.sendEmptyMessageDelayed(4, 200);
				share_itemList.startAnimation(leftSwipe);
				isSlideMenuOpen = false;
				return;
			}
			if (isSlideMenuOpen) {

				if (img_animation != null) {
					layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
					img_animation.startAnimation(leftSwipe);
					mHandler.sendEmptyMessageDelayed(0, 200);
					layout_scroll.setVerticalScrollBarEnabled(false);
				}
			}

			share_itemList = (ListView) findViewById(R.id.share_itemList_view);

			ArrayList<String> arrayList = new ArrayList<String>();

			int j = myApplication.mShareOptions.length;
			for (int i = 0; j > i; i++) {

				arrayList.add(myApplication.mShareOptions[i]);
			}

			adapter = new ListAdapter(MyFavoriteActivity.this, arrayList, myApplication.mShareOptionIcon);
			share_itemList.setAdapter(adapter);
			share_itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {

					try {
						isSlideMenuOpen = false;
						isShareMenuOpen = false;
						DisplayShareList(position);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			rightSwipe = AnimationUtils.loadAnimation(MyFavoriteActivity.this,
					R.anim.left_to_right);
			if (share_itemList != null) {
				share_itemList.startAnimation(rightSwipe);
				share_itemList.setVisibility(View.VISIBLE);
			}
			// Both flags are set, so the favorite, alarm and volume buttons stay inactive while
			// the list is open.
			isSlideMenuOpen = true;
			isShareMenuOpen = true;
		} catch (Resources.NotFoundException e) {

			e.printStackTrace();
		}

		// Display Interstitial ad
		ShowInterstitialAds.getInstance().showInterstitial();
	}

	/**
	 * Builds one targeted ACTION_SEND per text/plain share activity, skipping the Facebook and
	 * WhatsApp packages. The first intent becomes the chooser base and the rest become
	 * EXTRA_INITIAL_INTENTS. Example: four targets including WhatsApp give three intents, one base
	 * and two extras.
	 */
	private void ShareOnOthers(String shartext) {
		try {

			List<Intent> targetShareIntents = new ArrayList<Intent>();
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			List<ResolveInfo> resInfos = getPackageManager()
					.queryIntentActivities(shareIntent, 0);
			if (!resInfos.isEmpty()) {
				for (ResolveInfo resInfo : resInfos) {
					String packageName = resInfo.activityInfo.packageName;
					if (packageName.contains("com.facebook.katana"))
						continue;
					if (packageName.contains("com.whatsapp"))
						continue;
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(packageName,
							resInfo.activityInfo.name));
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/*");
					intent.putExtra(Intent.EXTRA_TEXT, shartext);
					intent.setPackage(packageName);

					targetShareIntents.add(intent);
				}
				if (!targetShareIntents.isEmpty()) {
					Intent chooserIntent = Intent.createChooser(
							targetShareIntents.remove(0), "Share via");
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
							targetShareIntents
									.toArray(new Parcelable[] {}));
					startActivity(chooserIntent);
				} else {
					myApplication.displayToast(this, "Do not Have Intent", Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "ShareOnOthers Exception: " + e);
		}

		// Display Interstitial ad
		ShowInterstitialAds.getInstance().showInterstitial();
	}

	/**
	 * Removes the current page by index. Example: with 5 favorites on page 2, index 2 is removed
	 * and the pager is rebuilt showing page 1. Removing page 0 passes -1, which ViewPager clamps
	 * to 0. With one favorite left, message 7 runs instead.
	 */
	public void AddFavorite(View view) {

		if (!isSlideMenuOpen) {
			total_favt = myApplication.isFavItem.size();
			myApplication.isFavItem.remove(selectedPage);

			// Last Item - Display the info
			if (total_favt == 1) {
				mHandler.sendEmptyMessageDelayed(7, 1);
			} else {
				int setCurrentPage = selectedPage;
				selectedPage = -1;
				initializedUIComponents(setCurrentPage - 1);
				myApplication.displayToast(this,
						"Quote removed from Favorites.", Toast.LENGTH_LONG);
			}
			// Display Interstitial ad
			ShowInterstitialAds.getInstance().showInterstitial();
		}

	}

	public void onClickAlarm(View view) {

		if (!isSlideMenuOpen) {
			try {
				// Turning alarms off is immediate. Turning them on goes to TimeActivity, with
				// flags set so the return skips the rebuild and the leave hint skips its write.
				if (myApplication.isNotification()) {
					alarm_btn.setImageResource(R.drawable.alarm_no_logo);
					myApplication.setNotification(false);
				} else {
					isShared = true;
					isFavtWriteDone = true;
					Intent intent = new Intent(MyFavoriteActivity.this,
							TimeActivity.class);
					startActivity(intent);
				}

				// Display Interstitial ad
				ShowInterstitialAds.getInstance().showInterstitial();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Maps a pager position to the item index stored at that position in isFavItem.
	 */
	private int getPosition(int postion) {
		return myApplication.isFavItem.get(postion);
	}

	public void onClickVolume(View view) {
		if (!isSlideMenuOpen) {
			try {
				myApplication = MyApplication.getInstance();

				// The toggle follows whether a player exists, not the saved music setting.
				if (myMediaPlayer == null) {
					volume_btn.setImageResource(R.drawable.music_yes_logo);
					myApplication.setMusicNeed(true);
					playMusic();
				} else {
					volume_btn.setImageResource(R.drawable.music_no_logo);
					myApplication.setMusicNeed(false);

					// Stop the player
					mHandler.sendEmptyMessageDelayed(3, 100);
				}
				ShowInterstitialAds.getInstance().showInterstitial();
			} catch (Exception e) {
				Log.e(TAG, "Exception onClickVolume: " + e);
				e.printStackTrace();
				//When an exception occours
				myMediaPlayer.pause();
				myMediaPlayer.stop();
				myMediaPlayer.release();
				myMediaPlayer = null;
			}
		}
	}

	// Play Music
	private void playMusic() {
		try {
			if (myApplication.isMusicNeed()) {
				if (myMediaPlayer == null) {

					UtilityTune mUtilityTune = UtilityTune.getInstance();
					mUtilityTune.sharedpreferences(this);

					Calendar calendar = Calendar.getInstance();
					int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
					String dayCode = String.valueOf(mUtilityTune.weekDayMaping
							.get(weekDay));

					int fileName = mUtilityTune.readSharePreData(dayCode
							+ "");
					File files = new File(Environment
							.getExternalStorageDirectory()
							+ UtilityTune.getInstance().folderName
							+ "/" + fileName, fileName + ".mp3");

					if (files.exists()) {
						try {
							myMediaPlayer = new MediaPlayer();
							myMediaPlayer.setDataSource(files.getAbsolutePath());
							myMediaPlayer.prepare();

						} catch (Exception e) {
							e.printStackTrace();
							myMediaPlayer.release();
							myMediaPlayer = MediaPlayer.create(this, myApplication.getMusic_raw());
						}

					} else {
						myMediaPlayer = MediaPlayer.create(this, myApplication.getMusic_raw());
					}
					myMediaPlayer.start();
					myMediaPlayer.setLooping(true);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "playMusic Exception:" + e);
		}
	}

	/**
	 * Rebuilds the pager with a new adapter over the current favorites, shows page setCurrent, and
	 * wires the page counter and the slide menu rows.
	 */
	private void initializedUIComponents(int setCurrent) {

		try {
			final TextView date_view = (TextView) findViewById(R.id.date);
			date_view.setTypeface(tf_italic);

			TextView top_view = (TextView) findViewById(R.id.top_title);
			top_view.setTypeface(tf_regu);
			top_view.setText("My Favorites");

			total_favt = myApplication.isFavItem.size();
			final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);

			myPagerAdapter = new MyPagerAdapter();
			myPagerAdapter.setContext(this);
			viewPager.setAdapter(myPagerAdapter);
			viewPager.setCurrentItem(setCurrent);
			// The page shown is the selected one; the counter shows it one-based.
			selectedPage = viewPager.getCurrentItem();
			date_view.setText("" + (selectedPage + 1));

			viewPager.destroyDrawingCache();
			myPagerAdapter.notifyDataSetChanged();

			// The pager view is kept across rebuilds, so the last rebuild's listener is dropped.
			viewPager.clearOnPageChangeListeners();
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int page) {

					selectedPage = page;
					date_view.setText("" + (selectedPage + 1));

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});

			ImageView image_home = (ImageView) findViewById(R.id.image_atHome);
			image_home.setVisibility(View.GONE);
			ImageView image_favt = (ImageView) findViewById(R.id.image_atFavorite);
			image_favt.setVisibility(View.VISIBLE);

			RelativeLayout layout_home = (RelativeLayout) findViewById(R.id.layout_home);

			// The home row queues the music stop 10 ms later and then finishes the screen.
			layout_home.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Display Interstitial ad
					ShowInterstitialAds.getInstance().showInterstitial();
					layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
					mHandler.sendEmptyMessageDelayed(3, 10);
					layout_scroll.setVerticalScrollBarEnabled(false);
					finish();
				}

			});

			RelativeLayout layout_favtItem = (RelativeLayout) findViewById(R.id.layout_favtItem);
			layout_favtItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Display Interstitial ad
					ShowInterstitialAds.getInstance().showInterstitial();
					closeSlideMenu();
					
				}
			});

			RelativeLayout layout_rateApp = (RelativeLayout) findViewById(R.id.layout_rateApp);
			layout_rateApp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Display Interstitial ad
					ShowInterstitialAds.getInstance().showInterstitial();
					closeSlideMenu();
					myApplication = MyApplication.getInstance();
					myApplication.displayRateDialog(MyFavoriteActivity.this);
				
				}
			});

			RelativeLayout layout_TuneItem = (RelativeLayout) findViewById(R.id.layout_TuneItem);
			layout_TuneItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The tune screen needs either a network or an already-loaded tune list; with
					// neither, the network dialog is shown instead.
					if (!myApplication.isNetworkAvailable()
							&& UtilityTune.getInstance().mTuneInfo.size() <= 0) {
						myApplication.displayNetworkDialog(MyFavoriteActivity.this);
					} else {
					// Display Interstitial ad
						ShowInterstitialAds.getInstance().showInterstitial();
						closeSlideMenu();
						Intent mActivity = new Intent(MyFavoriteActivity.this,
								TuneActivity.class);
						startActivity(mActivity);

					}

				}
			});

		} catch (Exception e) {

			myApplication.displayToast(MyFavoriteActivity.this,
					"initializedUICOmponents: " + e, Toast.LENGTH_SHORT);
			Log.e(TAG, "initializedUIC: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Slides the menu out, and message 0 hides it 200 ms later. If the views are not cached yet,
	 * for example after onPause, the catch looks them up, rebuilds the menu through
	 * slideMenuDisplay and repeats the same steps.
	 */
	private void closeSlideMenu(){
		 Animation leftSwipe = null;
	
		try {

			isSlideMenuOpen = false;
		    leftSwipe = AnimationUtils.loadAnimation(MyFavoriteActivity.this, R.anim.right_to_left);
			img_animation.startAnimation(leftSwipe);
			mHandler.sendEmptyMessageDelayed(0, 200);
			layout_scroll.setVerticalScrollBarEnabled(false);
		} catch (Exception e) {
			Log.e(TAG, "closeSlideMenu Exception: " + e);
			layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
			slideMenuDisplay();
			img_animation.startAnimation(leftSwipe);
			mHandler.sendEmptyMessageDelayed(0, 200);
			layout_scroll.setVerticalScrollBarEnabled(false);
		}	
		 

	}

}
