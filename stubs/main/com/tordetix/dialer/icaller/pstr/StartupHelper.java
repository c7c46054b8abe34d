package com.tordetix.dialer.icaller.pstr;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the start-up calls of the ad and promotion services (not their real code): each
 * call only logs.
 */
public class StartupHelper {

    public static void prepare(Activity activity, Context context) {
        Log.i("StartupHelper", "prepare " + activity.getLocalClassName());
    }

    public static void refresh(Activity activity, Context context) {
        Log.i("StartupHelper", "refresh " + activity.getLocalClassName());
    }

    public static void update(Activity activity, Context context) {
        Log.i("StartupHelper", "update " + activity.getLocalClassName());
    }
}
