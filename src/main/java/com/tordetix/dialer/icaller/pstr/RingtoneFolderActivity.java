/*
 * Lists the audio albums on external storage in a RecyclerView, next to a native express ad.
 * onCreate binds the list and loads the ad when a network is connected, or hides the ad's layout
 * otherwise. It then queries MediaStore for album ids and names and hands the cursor to
 * AlbumCursorAdapter, which supplies the rows.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.tordetix.dialer.icaller.pstr.adapter.AlbumCursorAdapter;

public class RingtoneFolderActivity extends AppCompatActivity {
    RecyclerView albumList;
    NativeExpressAdView adView;
    LinearLayout adLayout;

    private void setup() {

    }

    private void bindViews(RingtoneFolderActivity activity) {
        albumList = (RecyclerView) activity.findViewById(R.id.album_list);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Needs an active network that is both available and connected; with no active network,
        // getActiveNetworkInfo returns null and the result is false.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_folder);
        bindViews(this);
        setup();
        adView=(NativeExpressAdView)findViewById(R.id.adView);
        adLayout=(LinearLayout)findViewById(R.id.ad_Layout_folder);
        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // Start loading the ad in the background.
            adView.loadAd(adRequest);

        }else {
            // GONE removes the ad layout from the layout pass, so the album list takes its space.
            adLayout.setVisibility(View.GONE);
        }

        // Fetches only the album id and album name columns. No selection or sort order is given,
        // so the provider returns every album in its default order.
        String projection[]= {MediaStore.Audio.Albums._ID,MediaStore.Audio.Albums.ALBUM};
        Cursor cursor=getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,projection,null,null,null);

        // Tells the RecyclerView that changes to its items do not change its own size, so it can
        // skip a full relayout.
        albumList.setHasFixedSize(true);
        albumList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        AlbumCursorAdapter albumCursorAdapter =new AlbumCursorAdapter(cursor);
        albumList.setAdapter(albumCursorAdapter);

    }

}
