/*
 * Registers the app once with the store server and remembers in shared preferences that it has
 * done so. registerGcm reads a flag stored under the given key, in a preferences file with that
 * same name. When the flag is 0 and a network connection is up, it posts the app name to the
 * server on an AsyncTask and sets the flag to 1. The flag is set right after the task starts, not
 * when the post finishes, so later calls skip the post whatever its outcome. registrationState is
 * static state that registerGcm rewrites on each call.
 */
package com.tordetix.dialer.icaller.pstr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class GcmHelper {

    static int  registrationState;

    private static int readIntPref(String key, Activity activity){
        SharedPreferences prefs;
        prefs= activity.getSharedPreferences(key,Context.MODE_PRIVATE);
        // Returns 0 when nothing has been stored yet, and registerGcm treats 0 as not registered.
        return prefs.getInt(key, 0);
    }

    public static void registerGcm(Activity activity, String key, String  APP_NAME) {
        registrationState=readIntPref(key, activity);
        // Writes back the flag it just read: 0 stays 0, and any other stored value becomes 1.
        if (registrationState==0) {
            writeIntPref(key, 0,activity);
        }
        else {
            writeIntPref(key, 1,activity);
        }
        // When offline with the flag at 0, nothing is sent and the flag stays 0, so the next call
        // tries again.
        if(isOnline(activity)&&registrationState==0){
            sendRegistration(APP_NAME);
            writeIntPref(key, 1,activity);
        }
    }


    private static  void sendRegistration(final String appname) {
        // Posts the app name to the registration endpoint in the background.
        class RegistrationTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {
                List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
                list.add(new BasicNameValuePair("appname", appname));
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost(AppConfig.storeUrl + "gcm/customegcmusers1.php");
                    post.setEntity(new UrlEncodedFormEntity(list));
                    // The response entity is fetched but not read; protocol and I/O errors end in
                    // the empty catch blocks, and the task returns "success" either way.
                    client.execute(post).getEntity();
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                }
                Log.e("GCM Successfully", "GCM Successfully!");
                return "success";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }
        }
        new RegistrationTask().execute(appname);

    }

    private static void writeIntPref(String key, int registrationState,Activity activity){
        SharedPreferences prefs;
        prefs= activity.getSharedPreferences(key,Context.MODE_PRIVATE);
       SharedPreferences.Editor editor=prefs.edit();
        editor.putInt(key,registrationState);
        // commit writes synchronously, so the flag is stored before registerGcm goes on.
        editor.commit();
    }


    private static boolean isOnline(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

                if (netInfo != null && netInfo.isConnected()) {
                    return true;
                }

        return false;
    }
}
