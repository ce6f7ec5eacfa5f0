package com.quanolix;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * To Show the Interstitial Ads.
 */
public class ShowInterstitialAds {
    private String TAG = getClass().getName();
    private static final ShowInterstitialAds ourInstance = new ShowInterstitialAds();

    //Interstitial Ads
    private InterstitialAd mInterstitialAd = null;
    /**
     * Reads as: an ad is shown on every seventh call once one is loaded.
     */
    private int mWhenToShowInterstitialAd = 7;//Show Ads after 7 clicks..
    private int mCountNoClick = 0;


    /*
     * Private constructor for the singleton.
     */
    private ShowInterstitialAds() {
    }

    public static ShowInterstitialAds getInstance() {
        return ourInstance;
    }

    /**
     * Show the interstitial ads after
     * particular click.
     */
    public void showInterstitial() {
        if (!MyApplication.getInstance().getSharedPreferences().getBoolean("IsSubscriptionDone", false)) {
            Log.d(TAG, "mCountNoClick: " + mCountNoClick);
            // The counter keeps rising past the threshold while no ad is loaded, so the next call
            // after loading shows one straight away; it resets only when an ad is actually shown.
            if (++mCountNoClick >= mWhenToShowInterstitialAd) {
                // Calls before loadInterstitialAds() still advance the counter but never show
                // anything.
                if (mInterstitialAd == null) return;
                // Show the ad if it's ready.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mCountNoClick = 0;
                    getInstance().mInterstitialAd.show();
                }
            }
        }
    }

    public void loadInterstitialAds() {
        MyApplication mMyApplication = MyApplication.getInstance();
        mInterstitialAd = new InterstitialAd(mMyApplication);
        // This unit id is used only when the application gives an empty interstitial id.
        String Ads_unit_id = "ca-app-pub-3940256099942544/1033173712";//test id
        if (mMyApplication.getInterstitialAdsId().length() > 0)
            Ads_unit_id = mMyApplication.getInterstitialAdsId();

        mInterstitialAd.setAdUnitId(Ads_unit_id);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Set an AdListener to reload the ad when it is closed.
        mInterstitialAd.setAdListener(new AdListener() {
            /*
             * Called when an ad is closed.
             */
            @Override
            public void onAdClosed() {
                // A shown ad cannot be shown again, so closing it starts the next load for the
                // following threshold.
                mInterstitialAd.loadAd(new AdRequest
                        .Builder().build());
            }
            /**
             * Called when an ad is loaded.
             */
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
            }
            /**
             * Called when an ad request failed.
             */
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad");
            }
            /**
             * Called when an ad is opened.
             */
            @Override
            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");
            }
            /**
             * Called when an ad is clicked and going to start a new Activity that will
             * leave the application (e.g. breaking out to the Browser or Maps
             * application).
             */
            @Override
            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");
            }
        });
    }


    /**
     * Reset interstitial ads info.
     */
    public void resetAdInfo() {
        // After a reset showInterstitial() never shows an ad until loadInterstitialAds() runs
        // again.
        mInterstitialAd = null;
        mCountNoClick = 0;
    }
}
