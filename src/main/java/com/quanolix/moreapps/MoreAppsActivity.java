/*
 * Shows the apps of one category in a full-screen list and opens the store page of the tapped app,
 * with a banner ad in the layout. onCreate reads a category position and title from the launching
 * intent. It asks the shared Utility instance which app indices belong to that category and fills
 * a MoreAppsAdapter from the instance's name and icon lists in reverse index order. For category
 * position 1 it also appends the built-in local catalog. The banner is created on the first
 * onResume and then resumed, paused and destroyed with the activity.
 */
package com.quanolix.moreapps;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanolix.MyApplication;
import com.quanolix.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MoreAppsActivity extends Activity {

	private final String TAG = getClass().getName();
	private ListView listView;
	private MoreAppsAdapter cardArrayAdapter;
	/**
	 * Null until the first onResume calls displayAd; the lifecycle methods test it for null to
	 * know whether a banner exists.
	 */
	private AdView adView;
	private Utility mUtility;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.appslistview);
		listView = (ListView) findViewById(R.id.card_listView);
		final TextView textView = (TextView) findViewById(R.id.appCateName);
		try {
			// The empty header shifts every adapter item up by one in click positions, so adapter
			// item 0 arrives as position 1; the click handler below relies on that offset.
			listView.addHeaderView(new View(this));
			listView.addFooterView(new View(this));
			mUtility = Utility.getInstance();
			textView.setText(getIntent().getStringExtra("appCateName"));
			// Zero-based category; getAppIndexs matches it against stored values one higher, so 0
			// selects apps tagged 1.
			final int catePosition = getIntent().getIntExtra("Cateposition", 0);
			ArrayList<Integer> mAppIndex = mUtility.getAppIndexs(catePosition);
			cardArrayAdapter = new MoreAppsAdapter(getApplicationContext(), R.layout.list_more_apps);
			final int length = mAppIndex.size();
			int i = 0;
			MoreAppsView moreAppView;
			
			// Adds the category's apps from the highest index down: with indices [2,5,9], i=0
			// reads app 9, then 5, then 2.
			for(i =0;i<length;i++){
				moreAppView = new MoreAppsView(mUtility.mAppsNames.get(mAppIndex.get(length-1-i)),mUtility.mAppsIcons.get(mAppIndex.get(length -1-i)));
				cardArrayAdapter.add(moreAppView);
			}
			// Category position 1 additionally lists the whole local catalog after the shared
			// apps, decoding each icon from its drawable resource.
			if(catePosition == 1){
				int totalLocalApp = mUtility.mAppsName_local.length;
				for(i =0;i<totalLocalApp;i++){
					moreAppView = new MoreAppsView(mUtility.mAppsName_local[i],BitmapFactory.decodeResource(getResources(), mUtility.mAppsIcon_local[i]));
					cardArrayAdapter.add(moreAppView);
				}
			}
			listView.setAdapter(cardArrayAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					
					// Positions 1..length are the shared apps in the reversed order built above,
					// so position p maps to mAppIndex.get(length-p); higher positions are local
					// entries at p-length-1. With length 3, position 1 opens mAppIndex.get(2) and
					// position 4 opens local entry 0.
					mUtility.openPlayStore(length<position?mUtility.mPackageName_local[position-length-1]:mUtility.mAppsPackage.get(mAppIndex.get(length-position)),MoreAppsActivity.this);

				}
			});
		} catch (Exception e) {
			// A failure while building the list is only logged, leaving the screen with whatever
			// was set up before it.
			Log.e(TAG,"Exception: " + e);

		}
	}
	
	/**
	 * Builds a banner with the app-wide ad unit and adds it to mainLayout, hidden with GONE so it
	 * takes no space until onAdLoaded makes it visible.
	 */
	protected void displayAd() {
		try {
			adView = new AdView(this);
			adView.setAdUnitId(MyApplication.getInstance().getAdUnitId());
			adView.setAdSize(AdSize.BANNER);
			LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
			layout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder()
					.setGender(AdRequest.GENDER_UNKNOWN).build();
			adView.loadAd(adRequest);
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
		// The first resume builds the banner; later resumes restart the existing one.
		if (adView != null) {
			adView.resume();
		}else{
			displayAd();
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	/**
	 * Closes the screen by finishing the activity; the View argument is not used.
	 */
	public void onBackPress(View view){
		finish();
	}
}
