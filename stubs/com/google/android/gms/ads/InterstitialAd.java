// Stand-in for Google Mobile Ads' InterstitialAd (no ad network here): a load reports onAdLoaded (posted on the
// main looper); show() counts in shownCount, reports onAdOpened, then (posted) onAdClosed as the ad is closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
	public static int shownCount;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdListener mAdListener;
	private boolean mLoaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	/**
	 * Always loads, with or without a unit id, unlike the SDK.
	 */
	public void loadAd(AdRequest request) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLoaded = true;
				if (mAdListener != null) mAdListener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		if (!mLoaded) return;
		mLoaded = false;
		shownCount++;
		if (mAdListener != null) mAdListener.onAdOpened();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mAdListener != null) mAdListener.onAdClosed();
			}
		});
	}
}
