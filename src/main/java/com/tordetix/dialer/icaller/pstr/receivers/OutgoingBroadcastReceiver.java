/*
 * Starts OutgoingCallActivity for every broadcast it receives, copying the dialled number from the
 * platform's phone-number extra into the app's own extra. It applies no state check.
 */
package com.tordetix.dialer.icaller.pstr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordetix.dialer.icaller.pstr.OutgoingCallActivity;
import com.tordetix.dialer.icaller.pstr.utils.CallUtils;

/**
 * Opens the outgoing-call screen for a number that is being dialled.
 */
public class OutgoingBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent callIntent = new Intent(context, OutgoingCallActivity.class);
        // Required because the receiver's context is not an activity.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.putExtra(CallUtils.EXTRA_PHONE_NUMBER, intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        context.startActivity(callIntent);
    }
}
