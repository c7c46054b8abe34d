package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener (not the real SDK): a() is "ad loaded".
 */
public abstract class AdListener {

    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
