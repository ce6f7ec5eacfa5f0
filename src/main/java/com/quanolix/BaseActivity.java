/*
 * Base activity that builds the main screen, starts the app-info download service, loads tune
 * entries from storage on a background thread and wires the slide menu with its ad-free purchase
 * row. It also keeps a day counter in shared preferences as a "yyyy.MM.dd|count" string:
 * readSharePre parses it and advances the count by one when isIncreaseDay finds the date has moved
 * forward, saveData writes it back, and calCulateDays turns the count into quotes_index, the
 * record positions to show. Purchase state comes from the InAppPurchase singleton, which onStart
 * sets up once and slideMenuDisplay uses to launch the subscription flow.
 */
package com.quanolix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.adapter.ListAdapter;
import com.quanolix.moreapps.DownloadAppsInfo;
import com.quanolix.moreapps.Utility;
import com.quanolix.tune.UtilityTune;
import com.db.DataBaseHelper;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("deprecation")
public class BaseActivity extends Activity{
	final String TAG = getClass().getName();
	MyApplication myApplication;
	AdView adView;
	Animation rightSwipe;
	Typeface tf_bold,tf_italic,tf_regu;
	String months[]={"JAN","FEB","MAR","APR","MAY","JUN","JUL","AUG","SEP","OCT","NOV","DEC"};
	/**
	 * February's length comes from MyApplication.leapYear_noOfFeb; the array is indexed by
	 * zero-based Calendar month, as calCulateDays does with months_days[month].
	 */
	int months_days[]={31,MyApplication.leapYear_noOfFeb,31,30, 31, 30,31,31,30,31,30,31};
	SharedPreferences.Editor editor;
	RelativeLayout img_animation;
	int selectedPage=-1;
	int month;
	int day;
	int year;
	private int start_day;
	private int start_month;
	private int start_year;
	protected boolean isFavtWriteDone;
	boolean isShared=false;
	int total_length;
	int noOfQuotes_to_show;
	int[] quotes_index;
	ImageButton alarm_btn;
	ImageButton volume_btn;	
	MediaPlayer myMediaPlayer=null;
	private Utility mUtility;
	public LinearLayout listIds;
	ScrollView layout_scroll;
	String[] masterImgArray;
    public boolean isSlideMenuOpen=false;
	public int diffDays;
//for time storing
	private	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
	private Date date;
	private String currentTimeStamp;
	private final String TIMESTAMP_DAYS="timeStamp_days";
	private SharedPreferences preferences;
//menu items
	DataBaseHelper database;
	protected UtilityTune mUtilityTune;
	boolean isReadingTuneInfo=true;
	ListAdapter adapter;
	boolean IsSubscriptionDone;
	InAppPurchase inAppPurchase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		myApplication=MyApplication.getInstance();
		mUtility= Utility.getInstance();
		myApplication.setDataName();
			alarm_btn=(ImageButton) findViewById(R.id.alarm_logo);
			volume_btn=(ImageButton) findViewById(R.id.volume_logo);
			loadFont();
			listIds =(LinearLayout) findViewById(R.id.listIds);
			
            // startService returns the started component's name, or null if the service cannot be
            // found; the result is only logged.
            ComponentName componentName = startService(new Intent(BaseActivity.this, DownloadAppsInfo.class));
            Log.d(TAG, "componentName: "+componentName);
            
         	mUtilityTune=UtilityTune.getInstance();
         	// readTuneDetails must follow getInstance, because it replaces the singleton's lists
         	// before its reader thread starts.
         	readTuneDetails();
		}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Setup runs once per activity instance; since InAppPurchase is a singleton,
			// setContext rebinds it to this activity before billing setup starts.
			if(inAppPurchase==null) {
				inAppPurchase= InAppPurchase.getInstance();
				inAppPurchase.setContext(BaseActivity.this);
				inAppPurchase.initiateInAppPurchase();
			}
			
			ShowInterstitialAds.getInstance().loadInterstitialAds();
		} catch (Exception e) {
			// Clearing the field on any failure lets the next onStart repeat the whole setup.
			inAppPurchase=null;
			e.printStackTrace();
		}
	}

	private void readTuneDetails() {
		// Fresh lists are assigned on the calling thread before the reader thread starts, so the
		// thread only appends to them.
		mUtilityTune.mTuneIcon=new ArrayList<>();
		mUtilityTune.mTuneInfo=new ArrayList<>();
		mUtilityTune.isUnLocked=new ArrayList<>();
		mUtilityTune.mediaPlayerStatus=new ArrayList<>();
		mUtilityTune.mp3Status=new ArrayList<>();
		
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				// Starting at -1 makes the first pass read entry "0"; entries are read by
				// increasing index until readDataFromStorage returns false. With entries 0 to 2
				// present, reads 0, 1 and 2 succeed, 3 fails, and indexTuneCount ends at 3 with
				// three items in each status list.
				mUtilityTune.indexTuneCount=-1;
				// isReadingTuneInfo is an instance field that stays false once the loop ends, so a
				// second call on the same activity reads nothing.
				while (isReadingTuneInfo) {
					mUtilityTune.indexTuneCount++;
					isReadingTuneInfo=mUtilityTune.readDataFromStorage(""+ mUtilityTune.indexTuneCount);
					Log.d(TAG, "indexTuneCount: "+ mUtilityTune.indexTuneCount+", isReadingTuneInfo: "+isReadingTuneInfo);
					if (isReadingTuneInfo) {
						mUtilityTune.mediaPlayerStatus.add(R.drawable.play);
						mUtilityTune.mp3Status.add(R.drawable.unlock);
					}
				}// End while loop
			}
		});
		thread.start();
		
	}

	protected void slideMenuDisplay() {
		try {
			// A null img_animation marks the first call: menu setup runs only then, and later
			// calls just hide the menu views while isSlideMenuOpen is false.
			if (img_animation==null) {
				img_animation =(RelativeLayout) findViewById(R.id.anim_layout);
				
				try {
					// A missing preference reads as false and keeps the ad-free row visible; a
					// read failure is shown as a toast and the field keeps its earlier value.
					IsSubscriptionDone=myApplication.getSharedPreferences().getBoolean("IsSubscriptionDone", false);
				} catch (Exception e1) {
					myApplication.displayToast(BaseActivity.this, "IsSubscriptionDone: "+e1, Toast.LENGTH_LONG);
					e1.printStackTrace();
				}
				
				final RelativeLayout layout_adFree =(RelativeLayout) findViewById(R.id.layout_adFree);
				if(IsSubscriptionDone) {
					layout_adFree.setVisibility(View.GONE);
					findViewById(R.id.layout_adFree_line).setVisibility(View.GONE);
				} 
				
				layout_adFree.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Log.e(TAG, "IsSubscriptionDone: "+IsSubscriptionDone);
							// The menu state and both flags are changed before the purchase flow
							// starts, even when the flow itself is then skipped.
							isSlideMenuOpen=false;
							isFavtWriteDone=true;
							isShared=true;
							
							inAppPurchase.setContext(BaseActivity.this);
							if(!IsSubscriptionDone && inAppPurchase!=null) {
								inAppPurchase.mHelper.launchSubscriptionPurchaseFlow(BaseActivity.this, InAppPurchase.SKU_INFINITE, InAppPurchase.RC_REQUEST, inAppPurchase.mPurchaseFinishedListener, "");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				// The menu container is emptied first, so only the entries added by
				// Utility.listView remain in it.
				listIds.removeAllViews();
				mUtility.listView(BaseActivity.this, BaseActivity.this, null, listIds);
			} else {
				if (!isSlideMenuOpen) {
					if(layout_scroll!=null) {
						layout_scroll.setVisibility(View.GONE);
					}
					img_animation.setVisibility(View.GONE);
				}
			}
		} catch(Exception e) {
			 Log.e(TAG, "slideMenuDisplay Exception: "+e);
		}
	}

	private void loadFont() {
		try {
			tf_bold=Typeface.createFromAsset(getAssets(), "myfont.ttf");
			tf_italic=Typeface.createFromAsset(getAssets(), "myfont.ttf");
			tf_regu=Typeface.createFromAsset(getAssets(), "myfont.ttf");
		} catch (Exception e) {
			Log.e(TAG, "loadFont Exception: "+e);
			// Retries the same three loads once; if both attempts fail, the typeface fields keep
			// their earlier values, which are null on the first load.
			try {
				tf_bold=Typeface.createFromAsset(getAssets(), "myfont.ttf");
				tf_italic=Typeface.createFromAsset(getAssets(), "myfont.ttf");
				tf_regu=Typeface.createFromAsset(getAssets(), "myfont.ttf");
			} catch (Exception e1) {
				Log.e(TAG, "loadFont Exception: "+e1);
			}
		}
	}

	private int readSharePre(Context con, boolean isCalculateDays) {
		int result=0;
		try {
			date=new Date();
			preferences=myApplication.getSharedPreferences();
			// App-level preferences are used by default; when a database name is set, the
			// context's private "myPrefs" file holds the counter instead.
			if(myApplication.getDataBaseName_db().length()>0) {		
				preferences=con.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
			}
			
			currentTimeStamp=sdf.format(date.getTime());
			String cTs[]=currentTimeStamp.split("\\.");

			// Today's day-of-month string and zero-based month are published as one-element
			// arrays, e.g. day field "07" and month field "03" give item_day {"07"} and item_month
			// {2}.
			myApplication.item_day=new String[1];
			myApplication.item_month=new int[1];

			myApplication.item_day[0]=cTs[2];
			myApplication.item_month[0]=Integer.parseInt(cTs[1])-1;
			// The default "|" splits to an empty array because String.split drops trailing empty
			// strings, and that empty result marks a first run; a stored value like stamp|10
			// splits into the stamp and "10".
			String arry_timeStamp[]=preferences.getString(TIMESTAMP_DAYS, "|").split("\\|");
			if(arry_timeStamp.length==0){
				start_day=preferences.getInt("start_day", 0);
				start_month=preferences.getInt("start_month", 0);
				start_year=preferences.getInt("start_year", 0);

				// On a first run with no saved start day, the counter begins at 4 and is stored
				// with today's stamp.
				if(start_day==0)
				{
					diffDays=4;
					saveData();
				} 
			} else {
				diffDays=Integer.parseInt(arry_timeStamp[1]);
				// The counter moves at most one step per call however many days have passed; with
				// isCalculateDays true the new count is saved, with false it is only returned and
				// the stored value stays as it was.
				if(!currentTimeStamp.equals(arry_timeStamp[0]) && isCalculateDays) {	
					if(isIncreaseDay(cTs, arry_timeStamp[0].split("\\."))) {
						diffDays++;
						saveData();
					}
				} else if(!currentTimeStamp.equals(arry_timeStamp[0]) && !isCalculateDays){
					 if (isIncreaseDay(cTs, arry_timeStamp[0].split("\\."))) {
						diffDays++;
					}
				}
			}
			// Any exception leaves result at 0, which calCulateDays treats as the cue to rebuild
			// the count from the calendar.
			result=diffDays;
		} catch (Exception e) {
			 Log.e(TAG, "Exception saveData: "+e); 
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns false when the current year is lower, or when the current month or day is lower
	 * without a higher year (or, for the day, a higher month); in every other case, equal stamps
	 * included, it returns true. Example in one year: old month 5 day 20, current month 6 day 3
	 * gives a lower day but a higher month, so true.
	 */
	private boolean isIncreaseDay(String[] currtTimeStamp, String[] oldTimeStamp) {
		boolean isToIncrease=true;
		if(Integer.parseInt(currtTimeStamp[0])<Integer.parseInt(oldTimeStamp[0])) {
			isToIncrease=false;
		} else if(Integer.parseInt(currtTimeStamp[1])<Integer.parseInt(oldTimeStamp[1])) {
			if (Integer.parseInt(currtTimeStamp[0])>Integer.parseInt(oldTimeStamp[0])) {
				isToIncrease=true;
			} else {
				isToIncrease=false;
			}
		} else if(Integer.parseInt(currtTimeStamp[2])<Integer.parseInt(oldTimeStamp[2])){
			if (Integer.parseInt(currtTimeStamp[1])>Integer.parseInt(oldTimeStamp[1]) || Integer.parseInt(currtTimeStamp[0])>Integer.parseInt(oldTimeStamp[0])) {
				isToIncrease=true;
			} else {
				isToIncrease=false;
			}
		}
		return isToIncrease;
	}

	/**
	 * Writes "stamp|count" in the form readSharePre parses; nothing is written until readSharePre
	 * has set preferences, and commit finishes the write before returning.
	 */
	private void  saveData(){
		if(preferences!=null){
			editor=preferences.edit();
			editor.putString(TIMESTAMP_DAYS, currentTimeStamp+"|"+diffDays);
			editor.commit();
		}
	}

	public void calCulateDays(Context con, boolean isCalculateDays){
		try {
			myApplication=MyApplication.getInstance();
			diffDays=readSharePre(con,isCalculateDays);
			// A zero count means no stored counter was usable, so it is rebuilt from today's date
			// and a start date three days earlier.
			if(diffDays==0) {
				calender();
				Calendar calendar_start=Calendar.getInstance();
				Calendar cal_current=Calendar.getInstance();
				// prevDay drops to zero or below in a month's first days, and the branches below
				// then borrow from months_days: day 2 gives prevDay -1, and with month index 2 the
				// start day becomes months_days[2] - 1 = 30.
				int prevDay=day-3;
				printLog("prevDay", ""+prevDay);
				if(start_day==0 && preferences!=null) {
					start_day=prevDay;
					start_month=month+1;
					start_year=year;
					// A January start in one fixed year rolls back to December of the year before
					// instead of using the month arithmetic of the next branch.
					if(start_year == 2013 && start_month == 1 && prevDay <= 0) {
						start_year=2012;
						start_month=12;
						start_day=months_days[month]+prevDay;
					}
					else if (prevDay <= 0) {
						start_day=months_days[month]+prevDay;
						start_month=month;
					}
					printLog("start_day,start_month,start_year ", start_day+":"+start_month+":"+start_year);
					calendar_start.set(start_year, start_month, start_day);
					// The start date is stored only on this first computation; later runs take the
					// else branch and reuse it.
					editor=preferences.edit();
					editor.putInt("start_day", start_day);
					editor.putInt("start_month", start_month);
					editor.putInt("start_year", start_year);
					editor.commit();

				} else {
					calendar_start.set(start_year, start_month, start_day);
				}
				printLog("day,month,year-: ", day+":"+month+":"+year);
				cal_current.set(year, month, day);

				double start = calendar_start.getTimeInMillis()-8.640000099E07*(start_month==2?29:months_days[0]);
				double end = cal_current.getTimeInMillis();
				// Whole days between the adjusted start and now, truncated by the int cast; a
				// result below 1 is saved as is and then replaced by 7 in memory.
				diffDays = (int) ((end - start) / (1000 * 60 * 60 * 24));
				saveData();
				if(diffDays<1) {
					diffDays=7;
				}
				printLog("diffDays : ", ""+diffDays);
			} 

			// Past the record total, every record is shown, rotated to start at diffDays modulo
			// the total: 5 records and diffDays 7 give 2, 3, 4, 0, 1. Otherwise the first diffDays
			// records are shown in order, e.g. diffDays 3 gives 0, 1, 2.
			if(diffDays>MyApplication.total_record) {
				noOfQuotes_to_show=MyApplication.total_record;
				quotes_index=new int[noOfQuotes_to_show];
				for (int i = 0; i < noOfQuotes_to_show; i++) {
					quotes_index[i]=(diffDays+i)%MyApplication.total_record;
				}
			} else {
				noOfQuotes_to_show=diffDays;
				quotes_index=new int[noOfQuotes_to_show];
				for (int i = 0; i < noOfQuotes_to_show; i++) {
					quotes_index[i]=i;
				}
			}
		} catch (Exception e) {
			 Log.e(TAG, "Exception CalCulateDays: "+e);
			e.printStackTrace();
		}
	}

	void printLog(String tag, String string){
		Log.d(TAG, "" +tag+": "+string);
	}

	public int getQuotesPos(int i){
		// Wraps any index onto the record range, e.g. 12 with 5 records gives 2;
		// MyApplication.total_record must be nonzero.
		return i%MyApplication.total_record;
	}

	private void calender(){
		// Fills year, zero-based month and day-of-month from the current time for calCulateDays.
		Calendar localCalendar = Calendar.getInstance();
		year = localCalendar.get(Calendar.YEAR);
		month = localCalendar.get(Calendar.MONTH);
		day = localCalendar.get(Calendar.DAY_OF_MONTH);
		printLog("calender day:", ""+day);

	}
}
