/*
 * In-call screen for an outgoing call. It shows the dialed number, the contact's name and photo, a
 * running call timer and a background chosen in preferences, and offers end-call, speaker, keypad,
 * contacts and mute buttons. onCreate reads the number from the starting intent, binds views,
 * loads a banner ad when online, wires the buttons to onClick, fills the background list and
 * registers a call-state listener. onResume then fills the views and starts the timer, and
 * onDestroy unregisters the listener. The speaker and mute buttons change audio state through the
 * system AudioManager and swap their icons to match.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.tordetix.dialer.icaller.pstr.utils.CallUtils;
import com.tordetix.dialer.icaller.pstr.utils.PrefsHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class OutgoingCallActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView endCallButton;

    String phoneNumber;
    Uri avatarUri = null;
    CircleImageView avatarImage;
    TextView nameText;
    TextView numberText;
    Chronometer callTimer;
    LinearLayout containerLayout;
    FrameLayout adContainer;
    AdView adView;
    Handler adHandler;
    PhoneStateListener callStateListener;

    ImageView speakerButton;
    ImageView dialButton;
    ImageView contactsButton;
    ImageView muteButton;

    /**
     * Resource ids that CallUtils.loadBackgrounds fills in onCreate; onResume picks one of them by
     * the index stored in preferences.
     */
    private ArrayList<Integer> backgroundIds = new ArrayList<Integer>();
    FrameLayout backgroundLayout;

    private void setClickListeners() {
        endCallButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        dialButton.setOnClickListener(this);
        contactsButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
    }

    /**
     * Builds a banner AdView in code inside adContainer and gives this handler to its
     * BannerAdListener. Only a message whose what is 121 makes the container visible, and
     * returning false still lets the Handler's own handleMessage run.
     */
    private void loadAd(FrameLayout adContainer) {
        adHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 121) {
                    OutgoingCallActivity.this.adContainer.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });


        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.admob_ad));
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(new BannerAdListener(this, adHandler));
        // Wraps the banner to its own size and centers it horizontally in the frame.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
                ,Gravity.CENTER_HORIZONTAL);
        adContainer.addView(adView,lp);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        System.out.println("admob called");
        Log.e("error", "admob called");
    }

    /**
     * Must run after setContentView, because findViewById searches the layout inflated there.
     */
    private void bindViews(OutgoingCallActivity activity) {
        endCallButton = (ImageView) activity.findViewById(R.id.ib_endCall);
        avatarImage = (CircleImageView) activity.findViewById(R.id.iv_avatarImage);
        nameText = (TextView) activity.findViewById(R.id.tv_nameText);
        numberText = (TextView) activity.findViewById(R.id.tv_numberText);
        callTimer = (Chronometer) activity.findViewById(R.id.ch_callTimer);
        containerLayout = (LinearLayout) activity.findViewById(R.id.ll_outGoingContainer);
        backgroundLayout=(FrameLayout)activity.findViewById(R.id.fl_backgroundLayout);
        speakerButton=(ImageView)activity.findViewById(R.id.iv_speakerImage);
        dialButton=(ImageView)activity.findViewById(R.id.iv_dialImage);
        contactsButton=(ImageView)activity.findViewById(R.id.iv_peopleImage);
        muteButton=(ImageView)activity.findViewById(R.id.iv_muteImage);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Needs an active network that is both available and connected; with no active network,
        // getActiveNetworkInfo returns null and the result is false.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ib_endCall:
                // Stops the on-screen timer before asking CallUtils to end the call.
                callTimer.stop();
                CallUtils.endCall(this);
                break;
            case R.id.iv_speakerImage:
                AudioManager speakerAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Toggles speakerphone from its current state. The mode is set to MODE_IN_CALL in
                // both branches before switching, and the icon shows the new state: for example,
                // speaker off becomes on and shows speakeron.
                if (!speakerAudio.isSpeakerphoneOn()) {
                    speakerAudio.setMode(AudioManager.MODE_IN_CALL);
                    speakerAudio.setSpeakerphoneOn(true);
                    speakerButton.setImageResource(R.mipmap.speakeron);
                } else {
                    speakerAudio.setMode(AudioManager.MODE_IN_CALL);
                    speakerAudio.setSpeakerphoneOn(false);
                    speakerButton.setImageResource(R.mipmap.speakeroff);
                }
                break;
            case R.id.iv_dialImage:
                // Opens the system dialer with no number filled in.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                startActivity(intent);
                break;
            case R.id.iv_peopleImage:
                // Opens a phone-number picker; it is started with startActivity, so no picked
                // contact comes back to this screen.
                Intent intentContact = new Intent(Intent.ACTION_PICK);
                intentContact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivity(intentContact);
                break;
            case R.id.iv_muteImage:
                AudioManager mutePhoneAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Works like the speaker toggle: a muted mic is unmuted and shows mic, otherwise
                // it is muted and shows micoff.
                if (mutePhoneAudio.isMicrophoneMute()) {
                    mutePhoneAudio.setMode(AudioManager.MODE_IN_CALL);
                    mutePhoneAudio.setMicrophoneMute(false);
                    muteButton.setImageResource(R.mipmap.mic);
                } else {
                    mutePhoneAudio.setMode(AudioManager.MODE_IN_CALL);
                    mutePhoneAudio.setMicrophoneMute(true);
                    muteButton.setImageResource(R.mipmap.micoff);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outgoing_call);

        // getExtras() is dereferenced directly, so starting this activity without extras, or
        // without EXTRA_PHONE_NUMBER, throws here or leaves phoneNumber null.
        phoneNumber = getIntent().getExtras().getString(CallUtils.EXTRA_PHONE_NUMBER);
        bindViews(this);
        adContainer=(FrameLayout)findViewById(R.id.adLayoutFrame);
        // When offline, no AdView is created and adContainer keeps the visibility its layout gives
        // it.
        if (isNetworkAvailable()) {
            loadAd(adContainer);
        }
        setClickListeners();
        // Must come before onResume, which indexes backgroundIds.
        CallUtils.loadBackgrounds(backgroundIds);

        try {

            // The listener only logs the ringing, idle and off-hook states and leaves the screen
            // unchanged. Anything thrown while creating or registering it is caught and ignored.
            callStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {

                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        Log.e("State:", "Ring");
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        Log.e("State:", "idle");
                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        Log.e("State:", "off");
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };


            TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (mgr != null) {
                mgr.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the contact name and photo are looked up again when the user
        // returns from the keypad or the contact picker. A null photo URI falls back to
        // default_avatar.
        numberText.setText(phoneNumber);
        nameText.setText(CallUtils.getContactName(phoneNumber, this));
        avatarUri = CallUtils.getContactPhotoUri(phoneNumber, this);
        if (avatarUri == null) {
            avatarImage.setImageResource(R.mipmap.default_avatar);
        } else {
            avatarImage.setImageURI(avatarUri);
        }
        callTimer.start();

        // In the format string, %s stands for the elapsed time, so the timer shows only the time.
        callTimer.setFormat("%s");

        // The stored index is a string parsed to int, with "0" as the default; a stored "2"
        // selects backgroundIds.get(2). A non-numeric value throws NumberFormatException, and an
        // index past the end of the list throws IndexOutOfBoundsException.
        backgroundLayout.setBackgroundResource(backgroundIds.get(Integer.parseInt(PrefsHelper.getString(getApplicationContext(),PrefsHelper.KEY_BACKGROUND_INDEX,"0"))));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the listener registered in onCreate, so the finished screen gets no more
        // callbacks.
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            // LISTEN_NONE stops the call-state callbacks that onCreate registered.
            mgr.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

}
