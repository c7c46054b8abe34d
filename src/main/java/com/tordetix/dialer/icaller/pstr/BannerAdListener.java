package com.tordetix.dialer.icaller.pstr;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

/**
 * Listener of the call screens' banners: a loaded banner sends message 121, on which the screen
 * shows its ad container.
 */
public class BannerAdListener extends AdListener {

    Activity activity;
    Handler handler;

    public BannerAdListener(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onAdLoaded() {
        // Only a successful load sends 121. A failure is only logged and leaves the screen's ad
        // container as it was.
        handler.sendEmptyMessage(121);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.i("ads", "banner failed in " + activity.getLocalClassName() + ": " + errorCode);
    }
}
