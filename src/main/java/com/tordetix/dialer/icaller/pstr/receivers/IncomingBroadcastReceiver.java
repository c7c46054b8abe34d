/*
 * Handles phone-state broadcasts. Only when the state extra equals the ringing state does it start
 * IncomingCallActivity, copying the incoming number into the app's phone-number extra; any other
 * state, such as off-hook, starts nothing.
 */
package com.tordetix.dialer.icaller.pstr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.tordetix.dialer.icaller.pstr.IncomingCallActivity;
import com.tordetix.dialer.icaller.pstr.utils.CallUtils;

/**
 * Opens the incoming-call screen when the phone starts ringing.
 */
public class IncomingBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Comparing from the constant's side makes a missing state extra evaluate to false rather
        // than dereference null.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            Intent callIntent = new Intent(context, IncomingCallActivity.class);
            // A receiver's context is not an activity, so the start needs a new task.
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callIntent.putExtra(CallUtils.EXTRA_PHONE_NUMBER,
                    intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
            context.startActivity(callIntent);
        }
    }
}
