/*
 * Home screen with two on/off switch pairs, for caller-ID and outgoing-call handling, and two
 * buttons that open the ringtone and background pickers. Each switch keeps its state twice: as an
 * int in the "SettingPreference" shared preferences, which chooses which button of the pair is
 * shown, and as a "true"/"false" string through PrefsHelper. Each switch also enables or disables
 * the matching broadcast receiver component through the package manager. onCreate restores the
 * switch faces and asks for the system write-settings permission. onResume runs the startup
 * helpers, seeds defaults on first run and re-enables receivers flagged "true"; native and
 * interstitial ads load when online, and Back leads to MoreApps.
 */
package com.tordetix.dialer.icaller.pstr;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.tordetix.dialer.icaller.pstr.utils.PrefsHelper;
import com.tordetix.dialer.icaller.pstr.receivers.IncomingBroadcastReceiver;
import com.tordetix.dialer.icaller.pstr.receivers.OutgoingBroadcastReceiver;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * In each on/off pair only one button is visible. While a feature is on, its on button is
     * hidden and its off button shows, and the reverse while it is off.
     */
    ImageView callerIdOnButton, callerIdOffButton, outgoingOnButton, outgoingOffButton,
    backgroundButton, ringtoneButton;
    /**
     * Static, and assigned only in onCreate, so it is unset until a MainActivity has been created.
     */
    public static SharedPreferences prefs;
    NativeExpressAdView adView;
    InterstitialAd interstitialAd;

    private void initViews(MainActivity activity) {
        this.callerIdOnButton = (ImageView)activity.findViewById(R.id.caller_id_on_button);
        this.callerIdOffButton = (ImageView)activity.findViewById(R.id.caller_id_off_button);
        this.outgoingOnButton = (ImageView)activity.findViewById(R.id.outgoing_on_button);
        this.outgoingOffButton = (ImageView)activity.findViewById(R.id.outgoing_off_button);
        this.backgroundButton = (ImageView)activity.findViewById(R.id.call_background_button);
        this.ringtoneButton = (ImageView)activity.findViewById(R.id.ringtone_button);
    }

    /**
     * Returns true only when the permission is already held. Otherwise it shows a dialog whose
     * positive button opens the system write-settings page for this package, and returns false.
     * tryAgain only changes the texts, to "you deny the permission" and "try again". From M on the
     * check is Settings.System.canWrite; below M it is an ordinary permission check.
     */
    private boolean requestWriteSettings(boolean tryAgain) {
        boolean allow = true;
        String message = "need WRITE_SETTINGS permission";
        if (tryAgain) {
            message = "you deny the permission";
        }
        String ok = "ok";
        if (tryAgain) {
            ok = "try again";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(ok, new
                        DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + MainActivity.this.getPackageName()));
                        // Request code 1 sends the result to onActivityResult, which calls back
                        // here with tryAgain true. So the dialog keeps reappearing until the
                        // permission is granted or the user cancels.
                        MainActivity.this.startActivityForResult(intent, 1);
                    }
                }).setNegativeButton("cancel", null).create().show();
                allow = false;
            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission
                .WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
            // Before M the same dialog and settings page are used. Only the check differs.
            new AlertDialog.Builder(this).setMessage(message).setPositiveButton(ok, new
                    DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                            Uri.parse("package:" + MainActivity.this.getPackageName()));
                    MainActivity.this.startActivityForResult(intent, 1);
                }
            }).setNegativeButton("cancel", null).create().show();
            allow = false;
        }
        return allow;
    }

    private void setClickListeners() {
        callerIdOnButton.setOnClickListener(this);
        callerIdOffButton.setOnClickListener(this);
        outgoingOnButton.setOnClickListener(this);
        outgoingOffButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        ringtoneButton.setOnClickListener(this);
    }

    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable()
                && activeNetworkInfo.isConnected();
    }

    /**
     * Creates a new interstitial on each call, requests it, and shows it from onAdLoaded as soon
     * as it has loaded. A load failure only runs the base listener's handling.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial));
        AdRequest adRequestInterstitial = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequestInterstitial);
        interstitialAd.setAdListener(new InterstitialAdListener(this) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The loaded state is checked once more before show is called.
                if (interstitialAd.isLoaded())
                    interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
    }

    /**
     * Saves the "true" flag, then sets the receiver component to enabled. DONT_KILL_APP keeps the
     * app process running across the component state change.
     */
    public void enableIncomingReceiver() {
        PrefsHelper.putString(this, PrefsHelper.KEY_INCOMING_ENABLED, "true");
        ComponentName componentName = new ComponentName(this.getApplicationContext(),
                IncomingBroadcastReceiver.class);
        this.getApplicationContext().getPackageManager().setComponentEnabledSetting
                (componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
    }

    /**
     * The mirror of enableIncomingReceiver: it saves "false" and sets the component to disabled,
     * so the system stops delivering broadcasts to it.
     */
    public void disableIncomingReceiver() {
        PrefsHelper.putString(this, PrefsHelper.KEY_INCOMING_ENABLED, "false");
        ComponentName componentName = new ComponentName(this.getApplicationContext(),
                IncomingBroadcastReceiver.class);
        this.getApplicationContext().getPackageManager().setComponentEnabledSetting
                (componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
    }

    /**
     * Same steps as enableIncomingReceiver, applied to the outgoing flag and
     * OutgoingBroadcastReceiver.
     */
    public void enableOutgoingReceiver() {
        PrefsHelper.putString(this, PrefsHelper.KEY_OUTGOING_ENABLED, "true");
        ComponentName componentName = new ComponentName(this.getApplicationContext(),
                OutgoingBroadcastReceiver.class);
        this.getApplicationContext().getPackageManager().setComponentEnabledSetting
                (componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
    }

    /**
     * Same steps as disableIncomingReceiver, applied to the outgoing flag and
     * OutgoingBroadcastReceiver.
     */
    public void disableOutgoingReceiver() {
        PrefsHelper.putString(this, PrefsHelper.KEY_OUTGOING_ENABLED, "false");
        ComponentName componentName = new ComponentName(this.getApplicationContext(),
                OutgoingBroadcastReceiver.class);
        this.getApplicationContext().getPackageManager().setComponentEnabledSetting
                (componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, from the write-settings page, is handled. resultCode is not looked
        // at; the permission is simply checked again.
        switch (requestCode) {
            case 1:
                requestWriteSettings(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // MoreApps is started after the base handling, and this screen is then finished.
        super.onBackPressed();
        startActivity(new Intent(this, MoreApps.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        // Each toggle branch stores its int, flips the pair's faces, and then updates the
        // PrefsHelper flag and the receiver component.
        SharedPreferences.Editor editor;
        switch (view.getId()) {
            case R.id.caller_id_on_button:
                editor = prefs.edit();
                // Caller id writes 100 or 200 to "p_active"; outgoing writes 300 or 400 to its own
                // "outgoing_active" key, so neither toggle overwrites the other.
                editor.putInt("p_active", 100);
                // commit writes synchronously, so the value is saved before the receiver state
                // changes.
                editor.commit();
                callerIdOnButton.setVisibility(View.INVISIBLE);
                callerIdOffButton.setVisibility(View.VISIBLE);
                enableIncomingReceiver();
                break;
            case R.id.caller_id_off_button:
                editor = prefs.edit();
                editor.putInt("p_active", 200);
                editor.commit();
                callerIdOnButton.setVisibility(View.VISIBLE);
                callerIdOffButton.setVisibility(View.INVISIBLE);
                disableIncomingReceiver();
                break;
            case R.id.outgoing_on_button:
                editor = prefs.edit();
                editor.putInt("outgoing_active", 300);
                editor.commit();
                outgoingOnButton.setVisibility(View.INVISIBLE);
                outgoingOffButton.setVisibility(View.VISIBLE);
                enableOutgoingReceiver();
                break;
            case R.id.outgoing_off_button:
                editor = prefs.edit();
                editor.putInt("outgoing_active", 400);
                editor.commit();
                outgoingOnButton.setVisibility(View.VISIBLE);
                outgoingOffButton.setVisibility(View.INVISIBLE);
                disableOutgoingReceiver();
                break;
            case R.id.ringtone_button:
                startActivity(new Intent(this, RingtoneFolderActivity.class));
                break;
            case R.id.call_background_button:
                startActivity(new Intent(this, ChangeBackgroundActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        GcmHelper.registerGcm(this, "FCApipCISD", "PIP Caller ID Screen Dialer (FCA)");
        // Assigns the static field here, so it is set before the restore checks below and before
        // any click reads it.
        this.prefs = getSharedPreferences("SettingPreference", MODE_PRIVATE);
        initViews(this);
        ImageView offlineText= (ImageView) findViewById(R.id.offlineText);
        this.adView= (NativeExpressAdView) findViewById(R.id.admob_adView);
        // Online: the offline image is hidden and the native ad is loaded, plus the interstitial
        // once. Any exception there is swallowed, so the rest of onCreate still runs. Offline: the
        // ad view is hidden and the offline image is shown.
        if(isNetworkAvailable()){

            try {
                offlineText.setVisibility(View.INVISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

                // The interstitial is shown only once per process
                if (AppConfig.showInterstitial) {
                    loadInterstitial();
                    // Cleared right after loading, so later creations of this screen in the same
                    // process skip the interstitial.
                    AppConfig.showInterstitial = false;
                }
            }catch (Exception e){}
        }
        else{
            adView.setVisibility(View.INVISIBLE);
            offlineText.setVisibility(View.VISIBLE);
        }
        setClickListeners();
        // Each switch reads its own key. A missing key reads as 100 or 300, which shows that
        // switch as on.
        if (prefs.getInt("p_active", 100) == 100) {
            callerIdOnButton.setVisibility(View.INVISIBLE);
            callerIdOffButton.setVisibility(View.VISIBLE);
        } else if (prefs.getInt("p_active", 200) == 200) {
            callerIdOnButton.setVisibility(View.VISIBLE);
            callerIdOffButton.setVisibility(View.INVISIBLE);
        }
        if (prefs.getInt("outgoing_active", 300) == 300) {
            outgoingOnButton.setVisibility(View.INVISIBLE);
            outgoingOffButton.setVisibility(View.VISIBLE);
        } else if (prefs.getInt("outgoing_active", 400) == 400) {
            outgoingOnButton.setVisibility(View.VISIBLE);
            outgoingOffButton.setVisibility(View.INVISIBLE);
        }
        // Asked on every creation. When the permission is already held it returns true and shows
        // nothing.
        requestWriteSettings(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Each of the three helper calls has its own try, so a failure in one does not skip
            // the others.
            StartupHelper.prepare(this, this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            StartupHelper.refresh(this, this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            StartupHelper.update(this, this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // First launch: store the defaults and enable both receivers
        if (!PrefsHelper.contains(this, PrefsHelper.KEY_FIRST_RUN)) {
            // Only the presence of KEY_FIRST_RUN marks that the first run is over; its stored
            // value is not read.
            PrefsHelper.putString(this, PrefsHelper.KEY_FIRST_RUN, "false");
            PrefsHelper.putString(this, PrefsHelper.KEY_INCOMING_ENABLED, "true");
            PrefsHelper.putString(this, PrefsHelper.KEY_OUTGOING_ENABLED, "true");
            PrefsHelper.putString(this, PrefsHelper.KEY_BACKGROUND_INDEX, "0");
            enableIncomingReceiver();
            enableOutgoingReceiver();
        }
        // On resume, receivers are only ever enabled, never disabled. A "false" flag leaves the
        // component as it is, and a missing flag defaults to "true". Boolean.parseBoolean is true
        // only for "true", ignoring case.
        if (Boolean.parseBoolean(PrefsHelper.getString(this, PrefsHelper.KEY_INCOMING_ENABLED, "true")))
            enableIncomingReceiver();
        if (Boolean.parseBoolean(PrefsHelper.getString(this, PrefsHelper.KEY_OUTGOING_ENABLED, "true")))
            enableOutgoingReceiver();
    }
}
