/*
 * Drives both call screens under Robolectric. Each test sends the platform broadcast, checks that
 * the receiver started the expected screen, builds that screen from the started intent and
 * inspects its views. setUp installs a contacts provider holding one number with a name and a
 * photo, so known and unknown callers can be compared. The telecom shadow counts ended calls. The
 * background test goes through the settings screen and the picker, and the stored choice carries
 * over to the call screens opened afterwards.
 */
package com.tordetix.dialer.icaller.pstr;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordetix.dialer.icaller.pstr.utils.CallUtils;
import com.tordetix.dialer.icaller.pstr.utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.DeviceProvider;

/**
 * Registering the shadow in Config replaces TelecomManager, so CallUtils.endCall reaches the
 * counter below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallScreensTest.CountingTelecomManager.class)
public class CallScreensTest {

    /** The phone's telecom service, counting the calls it is asked to end. */
    @Implements(TelecomManager.class)
    public static class CountingTelecomManager extends ShadowTelecomManager {
        /**
         * Static so the tests can read it without a shadow instance; setUp resets it.
         */
        static int endedCalls;

        @Implementation
        @Override
        public boolean endCall() {
            // Only counts, so each decline or end-call click raises the count by one.
            endedCalls++;
            return true;
        }
    }

    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The counter is static, so it must be cleared here or an earlier test's count would carry
        // over.
        CountingTelecomManager.endedCalls = 0;
        // DeviceProvider is registered under the contacts authority, so the phone-lookup queries
        // from CallUtils reach the table created below.
        DeviceProvider contacts = Robolectric.setupContentProvider(DeviceProvider.class, ContactsContract.AUTHORITY);
        // display_name and photo_uri are the names of the PhoneLookup columns that CallUtils
        // requests.
        contacts.db.execSQL("CREATE TABLE phone_lookup (number, display_name, photo_uri)");
        // The photo is an android.resource URI to the launcher icon, so the screens can load it
        // and the test can compare it by resource ID.
        contacts.db.execSQL("INSERT INTO phone_lookup VALUES ('5551234', 'Ada Lovelace', ?)",
                new Object[]{"android.resource://" + app.getPackageName() + "/" + R.mipmap.ic_launcher});
    }

    /** Sends the phone's broadcast and opens the screen that the app's receiver starts. */
    private Activity screenFor(Intent broadcast, Class<? extends Activity> screen) {
        // The manifest receiver runs on the main looper; idling it lets onReceive execute before
        // the started intent is read.
        app.sendBroadcast(broadcast);
        shadowOf(getMainLooper()).idle();
        // Null if no activity was started; asserting its class confirms which screen the receiver
        // chose.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so the screen reads the
        // extras and fills its views.
        Activity activity = Robolectric.buildActivity(screen, started).setup().get();
        // Idle again so work the screen posted runs before the checks.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Ringing state with the number, expected to open IncomingCallActivity.
     */
    private Activity ringing(String number) {
        return screenFor(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number), IncomingCallActivity.class);
    }

    /**
     * New-outgoing-call broadcast with the number, expected to open OutgoingCallActivity.
     */
    private Activity dialled(String number) {
        return screenFor(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
                OutgoingCallActivity.class);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int imageResource(Activity activity, int id) {
        // getCreatedFromResId gives the resource a drawable was loaded from, so images are
        // compared by ID rather than by pixels.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int backgroundResource(Activity activity, int id) {
        // Same comparison for a view's background drawable.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void ringingOpensTheIncomingScreenWhichDeclinesAndAnswers() throws Exception {
        // 5551234 is the stored contact, so the name and the photo come from the lookup.
        Activity incoming = ringing("5551234");
        assertEquals("5551234", text(incoming, R.id.caller_number));
        assertEquals("Ada Lovelace", text(incoming, R.id.caller_name));
        assertEquals(R.mipmap.ic_launcher, imageResource(incoming, R.id.caller_image));
        // No background has been chosen in this test, so index 0, the first drawable of the list,
        // shows.
        assertEquals(R.drawable.call_background_1, backgroundResource(incoming, R.id.background_layout));
        assertEquals(View.VISIBLE, incoming.findViewById(R.id.ad_banner_container).getVisibility());

        incoming.findViewById(R.id.calling_decline_button).performClick();
        // Decline ends the call exactly once.
        assertEquals(1, CountingTelecomManager.endedCalls);

        // Answering runs the device's `input` tool on a worker thread, then opens the call screen.
        incoming.findViewById(R.id.calling_answer_button).performClick();
        // Polls up to 100 times 50 ms, about five seconds, since the answer work runs on another
        // thread and the screen finishes only after it.
        for (int i = 0; i < 100 && !incoming.isFinishing(); i++)
            Thread.sleep(50);
        assertTrue(incoming.isFinishing());
        // Answering hands the same number to OutgoingCallActivity.
        Intent answered = shadowOf(incoming).getNextStartedActivity();
        assertEquals(OutgoingCallActivity.class.getName(), answered.getComponent().getClassName());
        assertEquals("5551234", answered.getStringExtra(CallUtils.EXTRA_PHONE_NUMBER));
    }

    @Test
    public void aPhoneStateOtherThanRingingOpensNothing() {
        // Off-hook state: the incoming receiver must start nothing.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        shadowOf(getMainLooper()).idle();
        // Null means no activity was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dialledNumberOpensTheOutgoingScreenWithItsControls() {
        Activity outgoing = dialled("5551234");
        assertEquals("5551234", text(outgoing, R.id.tv_numberText));
        assertEquals("Ada Lovelace", text(outgoing, R.id.tv_nameText));
        assertEquals(R.mipmap.ic_launcher, imageResource(outgoing, R.id.iv_avatarImage));
        assertEquals(R.drawable.call_background_1, backgroundResource(outgoing, R.id.fl_backgroundLayout));
        assertEquals(View.VISIBLE, outgoing.findViewById(R.id.adLayoutFrame).getVisibility());

        View timer = outgoing.findViewById(R.id.ch_callTimer);
        // Reads the timer view's private started flag, since its running state is checked through
        // that field.
        assertTrue((Boolean) ReflectionHelpers.getField(timer, "mStarted"));
        outgoing.findViewById(R.id.ib_endCall).performClick();
        assertEquals(1, CountingTelecomManager.endedCalls);
        // Ending the call stops the timer.
        assertFalse((Boolean) ReflectionHelpers.getField(timer, "mStarted"));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Speaker toggles: the first click turns it on and swaps the icon, the second turns it off
        // and swaps it back.
        outgoing.findViewById(R.id.iv_speakerImage).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(R.mipmap.speakeron, imageResource(outgoing, R.id.iv_speakerImage));
        outgoing.findViewById(R.id.iv_speakerImage).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(R.mipmap.speakeroff, imageResource(outgoing, R.id.iv_speakerImage));

        // Mute toggles the microphone and its icon the same way.
        outgoing.findViewById(R.id.iv_muteImage).performClick();
        assertTrue(audio.isMicrophoneMute());
        assertEquals(R.mipmap.micoff, imageResource(outgoing, R.id.iv_muteImage));
        outgoing.findViewById(R.id.iv_muteImage).performClick();
        assertFalse(audio.isMicrophoneMute());
        assertEquals(R.mipmap.mic, imageResource(outgoing, R.id.iv_muteImage));

        // The dial button opens the dialer; the people button opens a contact picker filtered by
        // phone type.
        outgoing.findViewById(R.id.iv_dialImage).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(outgoing).getNextStartedActivity().getAction());
        outgoing.findViewById(R.id.iv_peopleImage).performClick();
        Intent pick = shadowOf(outgoing).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.getType());
    }

    @Test
    public void anUnknownCallerShowsTheNumberAndTheDefaultPictures() {
        // 5559999 is not in the table, so the lookups find nothing: the name shows empty and each
        // screen shows its own default picture.
        Activity incoming = ringing("5559999");
        assertEquals("5559999", text(incoming, R.id.caller_number));
        assertEquals("", text(incoming, R.id.caller_name));
        assertEquals(R.drawable.profile_icon, imageResource(incoming, R.id.caller_image));
        Activity outgoing = dialled("5559999");
        assertEquals("", text(outgoing, R.id.tv_nameText));
        assertEquals(R.mipmap.default_avatar, imageResource(outgoing, R.id.iv_avatarImage));
    }

    @Test
    public void theChosenBackgroundShowsOnBothCallScreens() {
        // No active network; with it the picker's ads area is expected to be gone.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity settings = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settings screen's background button starts the picker, whose intent is then built
        // directly.
        settings.findViewById(R.id.call_background_button).performClick();
        Intent pickerIntent = shadowOf(settings).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(ChangeBackgroundActivity.class, pickerIntent).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, picker.findViewById(R.id.lyt_ads).getVisibility());

        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.background_recyclerview);
        // Four items, the four drawables CallUtils.loadBackgrounds adds.
        assertEquals(4, grid.getAdapter().getItemCount());
        // Tapping position 2 stores "2" as the index.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("2", PrefsHelper.getString(app, PrefsHelper.KEY_BACKGROUND_INDEX, null));

        // Both call screens then show the drawable at index 2, the third one.
        assertEquals(R.drawable.call_background_3, backgroundResource(ringing("5551234"), R.id.background_layout));
        assertEquals(R.drawable.call_background_3, backgroundResource(dialled("5551234"), R.id.fl_backgroundLayout));
    }
}
