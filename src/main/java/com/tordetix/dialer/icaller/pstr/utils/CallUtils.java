package com.tordetix.dialer.icaller.pstr.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;

import com.tordetix.dialer.icaller.pstr.R;

import java.util.ArrayList;

/**
 * Intent extras, the call backgrounds, contact look-ups and ending a call.
 */
public class CallUtils {

    public static final String EXTRA_PHONE_NUMBER = "phone_number";
    public static final String EXTRA_ALBUM_ID = "album_id";

    /**
     * Adds the call backgrounds in the order the picker shows them; the stored index points into
     * this order.
     */
    public static void loadBackgrounds(ArrayList<Integer> backgroundIds) {
        // There are four entries, so stored indexes 0 to 3 are valid.
        backgroundIds.add(R.drawable.call_background_1);
        backgroundIds.add(R.drawable.call_background_2);
        backgroundIds.add(R.drawable.call_background_3);
        backgroundIds.add(R.drawable.call_background_4);
    }

    public static String getContactName(String number, Context context) {
        return lookupContact(number, context, ContactsContract.PhoneLookup.DISPLAY_NAME);
    }

    public static Uri getContactPhotoUri(String number, Context context) {
        String photoUri = lookupContact(number, context, ContactsContract.PhoneLookup.PHOTO_URI);
        // A contact without a photo, or no contact at all, gives null.
        return photoUri == null ? null : Uri.parse(photoUri);
    }

    /**
     * Returns one column of the contact that owns the number, or null when no contact does.
     */
    private static String lookupContact(String number, Context context, String column) {
        // The number is URI-encoded so characters such as '+' or '#' reach the lookup intact.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        String value = null;
        if (cursor != null) {
            // Only the first matching contact is used. A null or empty cursor returns null.
            if (cursor.moveToFirst())
                value = cursor.getString(0);
            cursor.close();
        }
        return value;
    }

    public static void endCall(Context context) {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // Ending a call this way requires the ANSWER_PHONE_CALLS permission.
        telecomManager.endCall();
    }
}
