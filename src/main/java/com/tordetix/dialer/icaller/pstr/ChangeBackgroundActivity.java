/*
 * Shows the call-screen backgrounds in a two-column grid. CallUtils.loadBackgrounds fills a list,
 * and that list is handed to BackgroundAdapter. A native ad sits above the grid and is requested
 * only when a network is connected. onCreate does all the work in order: it inflates the layout,
 * finds the views, decides on the ad, then fills the list and attaches the grid.
 */
package com.tordetix.dialer.icaller.pstr;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.tordetix.dialer.icaller.pstr.adapters.BackgroundAdapter;
import com.tordetix.dialer.icaller.pstr.utils.CallUtils;

import java.util.ArrayList;

public class ChangeBackgroundActivity extends AppCompatActivity {

    /**
     * CallUtils.loadBackgrounds fills this list in place in onCreate, and the adapter is built on
     * this same list object.
     */
    private ArrayList<Integer> backgroundIds = new ArrayList<>();
    NativeExpressAdView adView;
    LinearLayout adLayout;
    RecyclerView recyclerView;

    private void initViews(ChangeBackgroundActivity activity) {
        this.recyclerView = (RecyclerView)activity.findViewById(R.id.background_recyclerview);
    }

    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // The active network must exist, be available and be connected. With no active network the
        // info is null, so the result is false.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable()
                && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        setContentView(R.layout.change_background_layout);
        initViews(this);
        adView= (NativeExpressAdView) findViewById(R.id.admob_adView);
        adLayout= (LinearLayout) findViewById(R.id.lyt_ads);
        // When offline, no ad request is made and the whole ad row is set to GONE, so it takes up
        // no space in the layout.
        if(isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {

            adLayout.setVisibility(View.GONE);
        }
        // The list must be filled before the adapter is built from it on the lines below.
        CallUtils.loadBackgrounds(backgroundIds);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(),2));
        final BackgroundAdapter adapter = new BackgroundAdapter(backgroundIds);
        recyclerView.setAdapter(adapter);
    }
}
