/*
 * Drives MainActivity under Robolectric and checks its settings screen: the first-run defaults
 * stored through PrefsHelper, the two on/off button pairs with their stored flags, the
 * SettingPreference ints and the enabled state of the incoming and outgoing receivers, plus back
 * navigation, ads online and offline, and the write-settings prompt. Each test gets a fresh
 * StoreServer from setUp, whose URL goes into AppConfig.storeUrl with interstitials switched on,
 * and tearDown stops it. Activities come from start(), which idles the main looper so posted work
 * such as the stub ad loads has run before any assertion. Tests that start twice read what the
 * first start stored.
 */
package com.tordetix.dialer.icaller.pstr;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.tordetix.dialer.icaller.pstr.receivers.IncomingBroadcastReceiver;
import com.tordetix.dialer.icaller.pstr.receivers.OutgoingBroadcastReceiver;
import com.tordetix.dialer.icaller.pstr.utils.PrefsHelper;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * The Robolectric application, used to read shared preferences, component states and the
     * system services the activity sees.
     */
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Created anew for each test in setUp. The offline test checks its registrations list.
     */
    StoreServer store;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and the new temp folder is empty, so any
        // more-apps request gets a 404 from this server.
        store = new StoreServer(0, Files.createTempDirectory("store").toFile());
        // AppConfig fields are static and outlive a test, so each test sets them again before any
        // activity is built.
        AppConfig.storeUrl = store.url();
        AppConfig.showInterstitial = true;
    }

    @After
    public void tearDown() {
        // Stops with no delay so the port is free before the next test's server starts.
        store.stop();
    }

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper then
     * runs Handler posts, such as the stub ad loads. A second call gives a new instance that reads
     * the preferences the first one wrote.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Returns one of PackageManager's COMPONENT_ENABLED_STATE values. A component never set
     * explicitly reports DEFAULT, so ENABLED or DISABLED shows the activity changed it.
     */
    private int receiverState(Class<?> receiver) {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, receiver));
    }

    /**
     * Reads the SettingPreference file directly, not through PrefsHelper. The -1 default marks a
     * missing key, so seeing -1 means the click wrote nothing.
     */
    private int active(String key) {
        return app.getSharedPreferences("SettingPreference", 0).getInt(key, -1);
    }

    @Test
    public void firstRunStoresDefaultsAndEnablesBothReceivers() {
        MainActivity activity = start();
        // PrefsHelper keeps these values as strings, so the checks compare with "false", "true"
        // and "0". The null default makes a missing key fail.
        assertEquals("false", PrefsHelper.getString(app, PrefsHelper.KEY_FIRST_RUN, null));
        assertEquals("true", PrefsHelper.getString(app, PrefsHelper.KEY_INCOMING_ENABLED, null));
        assertEquals("true", PrefsHelper.getString(app, PrefsHelper.KEY_OUTGOING_ENABLED, null));
        assertEquals("0", PrefsHelper.getString(app, PrefsHelper.KEY_BACKGROUND_INDEX, null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState(IncomingBroadcastReceiver.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState(OutgoingBroadcastReceiver.class));
        // The off button shows while caller ID is on, so the visible button is the next action the
        // user can take.
        assertEquals(View.VISIBLE, visibility(activity, R.id.caller_id_off_button));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.caller_id_on_button));
        // Writing settings is allowed here, so no dialog asks for it.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void callerIdSwitchTurnsTheIncomingReceiverOffAndOn() {
        MainActivity activity = start();
        activity.findViewById(R.id.caller_id_off_button).performClick();
        // Switching off writes 200 to p_active and switching back on writes 100. The outgoing pair
        // uses 400 and 300 under outgoing_active.
        assertEquals(200, active("p_active"));
        assertEquals("false", PrefsHelper.getString(app, PrefsHelper.KEY_INCOMING_ENABLED, null));
        // DISABLED here, after ENABLED at first run, shows the click changed the component through
        // PackageManager and not only the stored flag.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState(IncomingBroadcastReceiver.class));
        assertEquals(View.VISIBLE, visibility(activity, R.id.caller_id_on_button));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.caller_id_off_button));

        // A new start shows the stored state and leaves the switched-off receiver off.
        MainActivity again = start();
        assertEquals(View.VISIBLE, visibility(again, R.id.caller_id_on_button));
        // The component state persists in the package manager, so this checks that the second
        // start did not set it back to enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState(IncomingBroadcastReceiver.class));

        again.findViewById(R.id.caller_id_on_button).performClick();
        assertEquals(100, active("p_active"));
        assertEquals("true", PrefsHelper.getString(app, PrefsHelper.KEY_INCOMING_ENABLED, null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState(IncomingBroadcastReceiver.class));
        assertEquals(View.INVISIBLE, visibility(again, R.id.caller_id_on_button));
        assertEquals(View.VISIBLE, visibility(again, R.id.caller_id_off_button));
    }

    @Test
    public void outgoingSwitchTurnsTheOutgoingReceiverOffAndOn() {
        MainActivity activity = start();
        activity.findViewById(R.id.outgoing_off_button).performClick();
        assertEquals(400, active("outgoing_active"));
        assertEquals("false", PrefsHelper.getString(app, PrefsHelper.KEY_OUTGOING_ENABLED, null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState(OutgoingBroadcastReceiver.class));
        assertEquals(View.VISIBLE, visibility(activity, R.id.outgoing_on_button));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.outgoing_off_button));

        MainActivity again = start();
        assertEquals(View.VISIBLE, visibility(again, R.id.outgoing_on_button));

        again.findViewById(R.id.outgoing_on_button).performClick();
        assertEquals(300, active("outgoing_active"));
        assertEquals("true", PrefsHelper.getString(app, PrefsHelper.KEY_OUTGOING_ENABLED, null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState(OutgoingBroadcastReceiver.class));
        assertEquals(View.VISIBLE, visibility(again, R.id.outgoing_off_button));
    }

    @Test
    public void eachSwitchKeepsItsOwnStateAcrossStarts() {
        MainActivity activity = start();
        // Both switches go off in one activity before the restart. If they shared a key, or one
        // write replaced the other, one on button would stay hidden.
        activity.findViewById(R.id.caller_id_off_button).performClick();
        activity.findViewById(R.id.outgoing_off_button).performClick();

        MainActivity again = start();
        assertEquals(View.VISIBLE, visibility(again, R.id.caller_id_on_button));
        assertEquals(View.VISIBLE, visibility(again, R.id.outgoing_on_button));
    }

    @Test
    public void backOpensMoreAppsAndFinishes() {
        MainActivity activity = start();
        // Called directly. The test expects MoreApps to be the next started activity and this one
        // to be finishing.
        activity.onBackPressed();
        assertEquals(MoreApps.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlineTheAdLoadsAndOneInterstitialShowsPerProcess() {
        MainActivity activity = start();
        assertEquals(View.INVISIBLE, visibility(activity, R.id.offlineText));
        assertEquals(View.VISIBLE, visibility(activity, R.id.admob_adView));
        // A background proves the banner's load ran, because the AdView stub sets its grey
        // background only inside its posted load, which start() idles through.
        assertTrue(activity.findViewById(R.id.admob_adView).getBackground() != null);
        // The second start runs in the same test process, so the count below must still be one.
        start();
        int interstitials = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The InterstitialAd stub shows a plain Dialog, while the permission prompt is an
            // AlertDialog subclass, so an exact class match counts only interstitials.
            if (dialog.getClass() == Dialog.class)
                interstitials++;
        }
        assertEquals(1, interstitials);
    }

    @Test
    public void offlineTheAdHidesAndNothingRegisters() throws Exception {
        // A null active network reports the device as offline. It must be set before start()
        // builds the activity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = start();
        assertEquals(View.INVISIBLE, visibility(activity, R.id.admob_adView));
        assertEquals(View.VISIBLE, visibility(activity, R.id.offlineText));
        // No background means the banner's load never ran, since the AdView stub sets one on every
        // load.
        assertNull(activity.findViewById(R.id.admob_adView).getBackground());
        assertNull(ShadowDialog.getLatestDialog());
        // Gives any registration sent from a background thread time to reach the local server
        // before the list is read.
        Thread.sleep(300);
        // StoreServer adds each appname posted to its registration path, so an empty list means
        // nothing arrived.
        assertTrue(store.registrations.isEmpty());
    }

    @Test
    public void withoutWriteSettingsADialogAsksAndAsksAgain() {
        // MODE_ERRORED for OPSTR_WRITE_SETTINGS makes the write-settings check fail for this app's
        // uid. The first-run test, left on the default mode, sees no prompt.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity activity = start();
        // The cast requires the first dialog shown in this test to be the permission AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("need WRITE_SETTINGS permission", ((TextView) dialog.findViewById(android.R.id.message)).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's handling run before the started activity is read.
        shadowOf(getMainLooper()).idle();
        // The activity must use startActivityForResult, so that receiveResult below can return an
        // answer to it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.getAction());

        // Result code 0 is Activity.RESULT_CANCELED, as when the user returns without granting. A
        // new dialog with a "try again" button is then expected.
        shadowOf(activity).receiveResult(request, 0, null);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("try again", again.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }
}
