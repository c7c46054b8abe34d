package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener (not the real SDK).
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
