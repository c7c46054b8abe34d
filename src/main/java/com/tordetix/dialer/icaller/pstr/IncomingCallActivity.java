/*
 * Incoming-call screen for the number passed in the launching intent. It shows the contact's name,
 * photo and number over a chosen background, with answer and decline buttons and an optional
 * banner ad. onCreate reads the number, wires the views and ad, fills the background list and
 * registers a call-state listener. onResume rereads the caller details and background each time
 * the screen returns, and onDestroy unregisters the listener. Answer presses the headset hook, by
 * one of two routes depending on the Android version, and then moves to OutgoingCallActivity with
 * the same number; decline goes through CallUtils.endCall.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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

public class IncomingCallActivity extends AppCompatActivity implements View.OnClickListener{

    ImageView declineButton, answerButton;
    CircleImageView callerImage;
    TextView callerName, callerNumber;
    LinearLayout buttonLayout;
    FrameLayout backgroundLayout;
    Uri photoUri = null;
    String phoneNumber;
    /**
     * Filled by CallUtils.loadBackgrounds in onCreate, then indexed in onResume by the stored
     * background index.
     */
    private ArrayList<Integer> backgroundIds = new ArrayList<>();

    /**
     * Holds the banner: loadAd adds the AdView into it, and the handler's callback sets it
     * visible.
     */
    FrameLayout adContainer;
    Handler adHandler;
    AdView adView;
    PhoneStateListener callStateListener;

    private void setClickListeners() {
        declineButton.setOnClickListener(this);
        answerButton.setOnClickListener(this);
    }

    /**
     * Builds a banner AdView in code and adds it to the given container at wrap-content size,
     * centred horizontally. The handler is shared with BannerAdListener, and its callback sets the
     * container visible for a message whose what is 121. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    private void loadAd(FrameLayout container) {
        adHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 121:
                        IncomingCallActivity.this.adContainer.setVisibility(View
                                .VISIBLE);
                }
                return false;
            }
        });
        this.adView = new AdView(IncomingCallActivity.this);
        // The ad unit id comes from the admob_banner string resource.
        this.adView.setAdUnitId(getResources().getString(R.string.admob_banner));
        this.adView.setAdSize(AdSize.BANNER);
        this.adView.setAdListener(new BannerAdListener(this, adHandler));
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        container.addView(this.adView, layoutParam);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        System.out.println("admob called");
        Log.e("error", "admob called");
    }

    private void initViews(IncomingCallActivity activity) {
        declineButton = (ImageView)activity.findViewById(R.id.calling_decline_button);
        answerButton = (ImageView)activity.findViewById(R.id.calling_answer_button);
        callerImage = (CircleImageView)activity.findViewById(R.id.caller_image);
        callerName = (TextView)activity.findViewById(R.id.caller_name);
        callerNumber = (TextView)activity.findViewById(R.id.caller_number);
        buttonLayout = (LinearLayout)activity.findViewById(R.id.calling_buttons);
        backgroundLayout = (FrameLayout)activity.findViewById(R.id.background_layout);
    }

    /**
     * Gives true only for an active network that is both available and connected; with no active
     * network the info is null and the result is false.
     */
    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable()
                && activeNetworkInfo.isConnected();
    }

    @Override
    public void onClick(View view) {
        // Only the two call buttons are registered in setClickListeners, so only these ids reach
        // this switch.
        switch (view.getId())
        {
            case R.id.calling_decline_button:
                CallUtils.endCall(this);
                break;
            case R.id.calling_answer_button:
                // From Lollipop on, the key event is injected with the shell input command on a
                // separate thread, off the main thread. The screen switch runs in that thread only
                // after exec returns without throwing. Any Throwable is swallowed, so if exec
                // fails the screen stays as it is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Simulates a headset hook key press to answer the call
                                Runtime.getRuntime().exec("input keyevent " +
                                        KeyEvent.KEYCODE_HEADSETHOOK);
                                Intent intent = new Intent(getApplicationContext(), OutgoingCallActivity.class);
                                intent.putExtra(CallUtils.EXTRA_PHONE_NUMBER, phoneNumber);
                                startActivity(intent);
                                finish();
                            } catch (Throwable th) {
                            }
                        }
                    }).start();
                } else {
                    // Sends a headset hook press and release to answer the call
                    Intent send = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    // A down and then an up make one full press. Only receivers holding
                    // CALL_PRIVILEGED get these ordered broadcasts.
                    send.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_HEADSETHOOK));
                    sendOrderedBroadcast(send, "android.permission.CALL_PRIVILEGED");
                    Intent up = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    up.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,
                            KeyEvent.KEYCODE_HEADSETHOOK));
                    sendOrderedBroadcast(up, "android.permission.CALL_PRIVILEGED");
                    // Both broadcasts go out without waiting for any result, and then the screen
                    // changes straight away.
                    Intent intent = new Intent(this, OutgoingCallActivity.class);
                    intent.putExtra(CallUtils.EXTRA_PHONE_NUMBER, phoneNumber);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_incoming_call);
        Intent intent = getIntent();
        // The launching intent must carry extras, because getExtras() is not checked for null
        // here.
        phoneNumber = intent.getExtras().getString(CallUtils.EXTRA_PHONE_NUMBER);
        initViews(this);
        this.adContainer = (FrameLayout) findViewById(R.id.ad_banner_container);
        // The banner is requested only when connected; otherwise the container is left as the
        // layout defines it.
        if (isNetworkAvailable()) {
            loadAd(adContainer);
        }
        setClickListeners();
        // The list must be filled here because onResume indexes into it.
        CallUtils.loadBackgrounds(backgroundIds);
        try {
            TelephonyManager telephonyManager = null;
            // The listener only logs ringing, idle and off-hook. Any exception during setup is
            // swallowed, so the screen still shows without it.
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
            telephonyManager = (TelephonyManager) this.getSystemService(android.content.Context
                    .TELEPHONY_SERVICE);
            if (telephonyManager != null)
                telephonyManager.listen(callStateListener, PhoneStateListener
                        .LISTEN_CALL_STATE);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Done in onResume rather than onCreate, so the name and photo are looked up again each
        // time the screen comes back.
        callerNumber.setText(phoneNumber);
        callerName.setText(CallUtils.getContactName(phoneNumber, this));
        photoUri = CallUtils.getContactPhotoUri(phoneNumber, this);
        // A contact with no photo falls back to the profile_icon drawable.
        if(photoUri == null)
            callerImage.setImageResource(R.drawable.profile_icon);
        else
            callerImage.setImageURI(photoUri);
        // The index is stored as a string and parsed here. The default "0" picks the first
        // background, and a stored "3" picks backgroundIds.get(3). A non-numeric value throws
        // NumberFormatException, and an index at or past the list size throws
        // IndexOutOfBoundsException.
        backgroundLayout.setBackgroundResource(backgroundIds.get(Integer.parseInt
                (PrefsHelper.getString(getApplicationContext(), PrefsHelper.KEY_BACKGROUND_INDEX, "0"))));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the listener registered in onCreate, so the finished screen gets no more
        // callbacks.
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(android.content
                .Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
    }

}
