package com.tordetix.dialer.icaller.pstr;

import java.util.ArrayList;

/**
 * Shared static state of the app.
 */
public class AppConfig {

    /**
     * Mutable static fields shared across screens; every reader sees the same values for the
     * process lifetime.
     */
    public static int selectedIndex = 0;
    public static int count = 0;
    public static boolean showInterstitial = true;
    public static boolean vibrateEnabled = true;
    public static boolean fetchMoreApps = true;

    /**
     * Null until assigned, so readers must check before use.
     */
    public static ArrayList<AppItem> items = null;

    /**
     * Address of the store server that lists more apps, serves their thumbnails and takes
     * registrations; runs and tests point it at this machine.
     */
    public static String storeUrl = "http://store.example/";
}
