package com.tordetix.dialer.icaller.pstr;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

/**
 * Listener of the settings screen's interstitial; the screen overrides it to show the ad once it
 * has loaded.
 */
public class InterstitialAdListener extends AdListener {

    Activity activity;

    public InterstitialAdListener(Activity activity) {
        this.activity = activity;
    }

    /**
     * This only logs. A screen that uses this class without overriding it never shows the
     * interstitial.
     */
    @Override
    public void onAdLoaded() {
        Log.i("ads", "interstitial loaded in " + activity.getLocalClassName());
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.i("ads", "interstitial failed in " + activity.getLocalClassName() + ": " + errorCode);
    }
}
