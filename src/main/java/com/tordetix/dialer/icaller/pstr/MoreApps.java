/*
 * Full-screen grid of other apps, three per row. The list is fetched once per process from the
 * store server and cached in AppConfig.items. AppConfig.fetchMoreApps and AppConfig.items are
 * shared state: onCreate uses them to decide whether to fetch, show the cache or show nothing.
 * loadApps posts the category request and parses the "frontlink" array into AppItem entries.
 * showApps copies the cache into a new list and binds it to AppListAdapter; Back is ignored, so
 * only the home or close button leaves.
 */
package com.tordetix.dialer.icaller.pstr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreApps extends Activity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private AppListAdapter adapter;
    /**
     * A copy of AppConfig.items made in showApps, so the adapter holds its own list rather than
     * the shared cache.
     */
    ArrayList<AppItem> apps;
    ImageView homeButton, closeButton;

    private void loadApps() {
        // A null AppConfig.items means no whole list has been fetched yet in this process. Once
        // the list exists, it is reused without another request.
        if (AppConfig.items == null && isNetworkAvailable()) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("categoryName", "Free Calling Apps");
            // POSTs the categoryName form field to storeUrl plus "more-apps/". A failed request
            // does nothing: items stays null and fetchMoreApps stays false, so this process makes
            // no further fetch attempt.
            client.post(AppConfig.storeUrl + "more-apps/", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    try {
                        JSONArray appsArray = new JSONObject(response).getJSONArray("frontlink");
                        // A new list replaces the cache before parsing.
                        AppConfig.items= new ArrayList<>();
                        // Each entry needs "logo" and "link_path". A missing key throws, and the
                        // catch below drops the partial list so that the next visit fetches again.
                        for (int i = 0; i < appsArray.length(); i++) {
                            JSONObject object = appsArray.getJSONObject(i);
                            AppItem item = new AppItem();
                            item.setImageName(object.getString("logo"));
                            item.setLink(object.getString("link_path"));
                            AppConfig.items.add(item);
                        }
                        // Only a fully parsed list reaches the grid. A parse error jumps to the
                        // catch instead.
                        showApps();
                    } catch (Exception e) {
                        AppConfig.items = null;
                        AppConfig.fetchMoreApps = true;
                    }
                }
            });
        } else if (AppConfig.items != null) {
            showApps();
        }
    }

    /**
     * Requires AppConfig.items to be non-null. Every caller in this class checks that before
     * calling.
     */
    private void showApps() {
        apps = new ArrayList<>();
        for (int i = 0; i < AppConfig.items.size(); i++) {
            apps.add(AppConfig.items.get(i));
        }
        recyclerView = (RecyclerView) findViewById(R.id.more_apps_recycler_view);
        recyclerView.setHasFixedSize(true);
        // Three columns per row, laid out in this activity's context.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new AppListAdapter(apps, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * True only for an active network that is both available and connected; with no active network
     * the info is null and the result is false.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService
                (Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
    }

    /**
     * The empty body skips the base handling, so Back neither finishes nor leaves this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        // Home opens MainActivity and then closes this screen; close only closes it.
        if (view.getId() == R.id.more_apps_home_btn) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        }
        if (view.getId() == R.id.more_apps_close_btn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView, so the title bar is removed
        // first and the fullscreen flag is set next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_more_apps);
        this.homeButton = (ImageView) findViewById(R.id.more_apps_home_btn);
        this.closeButton = (ImageView) findViewById(R.id.more_apps_close_btn);
        this.homeButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        // fetchMoreApps is cleared before loading, so only the first online visit in a process
        // starts the fetch, unless its list fails to parse. Later visits show the cached list if
        // it exists.
        if (AppConfig.fetchMoreApps) {
            if (isNetworkAvailable()) {
                AppConfig.fetchMoreApps = false;
                // loadApps fetches only while AppConfig.items is null. After a parse failure has
                // reset both flags, this branch fetches again on the next online visit.
                loadApps();
            }
        } else if (!isNetworkAvailable() && AppConfig.items != null) {
            showApps();
        } else if (AppConfig.fetchMoreApps) {
            try {
                AppConfig.fetchMoreApps = false;
                loadApps();
            } catch (Exception e) {
            }
        } else {
            // Reached when fetchMoreApps is false and the screen is either online or has no cache.
            // The cache is shown if it exists; otherwise the grid stays empty.
            try {
                if (AppConfig.items != null) {
                    showApps();
                }
            } catch (Exception e2) {
            }
        }
    }
}
