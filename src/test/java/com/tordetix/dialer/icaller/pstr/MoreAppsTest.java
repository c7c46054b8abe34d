/*
 * Tests the more-apps screen against StoreServer. setUp creates a temporary folder and a server on
 * it, points AppConfig at the server, clears the cached items so each test fetches again, and sets
 * fetchMoreApps to true. Tests write more-apps.json into the folder and open MoreApps by pressing
 * back on the settings screen. Results are then awaited by advancing the main looper and sleeping,
 * since fetches and image loads run on other threads.
 */
package com.tordetix.dialer.icaller.pstr;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    File folder;
    StoreServer store;

    @Before
    public void setUp() throws Exception {
        folder = Files.createTempDirectory("store").toFile();
        store = new StoreServer(0, folder);
        AppConfig.storeUrl = store.url();
        // The AppConfig fields are static, so cached items from an earlier test would otherwise
        // skip the fetch.
        AppConfig.items = null;
        AppConfig.fetchMoreApps = true;
    }

    @After
    public void tearDown() {
        // Stops the server created for this test in setUp.
        store.stop();
    }

    private void storeList(String json) throws Exception {
        // Writes the list as UTF-8 under the file name the app fetches.
        Files.write(new File(folder, "more-apps.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Back on the settings screen opens MoreApps. */
    private MoreApps openFromSettings() {
        MainActivity settings = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back on the settings screen starts MoreApps instead of just closing.
        settings.onBackPressed();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(MoreApps.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MoreApps.class, intent).setup().get();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 100 rounds: each advances the main looper by 50 ms and sleeps 50 ms of real time,
        // so both posted callbacks and worker threads make progress; the final assert fails if the
        // condition never held.
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    private static int resourceOf(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theStoreListShowsThreeToARowWithThumbnailsAndLinks() throws Exception {
        // Three entries; the second names a logo that is not put in the folder.
        storeList("{\"frontlink\":[{\"logo\":\"a.png\",\"link_path\":\"http://apps.example/a\"},"
                + "{\"logo\":\"missing.png\",\"link_path\":\"http://apps.example/b\"},"
                + "{\"logo\":\"a.png\",\"link_path\":\"http://apps.example/c\"}]}");
        // Only a.png exists in the folder, copied from the app's launcher icon.
        Files.copy(Paths.get("src/main/res/mipmap/ic_launcher.png"), new File(folder, "a.png").toPath());
        final MoreApps moreApps = openFromSettings();
        final RecyclerView grid = (RecyclerView) moreApps.findViewById(R.id.more_apps_recycler_view);
        // Waits until the adapter is set and the third row has been laid out.
        waitFor(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(2) != null);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());

        final ImageView first = (ImageView) grid.findViewHolderForAdapterPosition(0).itemView;
        ImageView second = (ImageView) grid.findViewHolderForAdapterPosition(1).itemView;
        // The first row shows its loaded image; the second stays on the no_preview placeholder
        // because its file is missing.
        waitFor(() -> first.getDrawable() != null && resourceOf(first) != R.mipmap.no_preview);
        assertEquals(R.mipmap.no_preview, resourceOf(second));

        second.performClick();
        // A tap opens the entry's link with an ACTION_VIEW intent.
        Intent view = shadowOf(moreApps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://apps.example/b", view.getDataString());
        // Back does not finish this screen; only the close button does.
        moreApps.onBackPressed();
        assertFalse(moreApps.isFinishing());
        moreApps.findViewById(R.id.more_apps_close_btn).performClick();
        assertTrue(moreApps.isFinishing());

        // A second visit shows the cached list without asking the store again.
        store.stop();
        // Built without an intent and with the server stopped, it still shows three rows, taken
        // from the cached AppConfig.items.
        MoreApps again = Robolectric.buildActivity(MoreApps.class).setup().get();
        assertEquals(3, ((RecyclerView) again.findViewById(R.id.more_apps_recycler_view)).getAdapter().getItemCount());
        // The home button starts the settings screen and finishes this one.
        again.findViewById(R.id.more_apps_home_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void anEntryWithoutLogoShowsNothing() throws Exception {
        // The second entry has no logo key at all.
        storeList("{\"frontlink\":[{\"logo\":\"a.png\",\"link_path\":\"http://apps.example/a\"},"
                + "{\"link_path\":\"http://apps.example/b\"}]}");
        MoreApps moreApps = openFromSettings();
        // Afterwards items stay null and the grid gets no adapter, so one entry without a logo
        // keeps the whole list from showing.
        waitFor(() -> AppConfig.fetchMoreApps);
        assertNull(AppConfig.items);
        assertNull(((RecyclerView) moreApps.findViewById(R.id.more_apps_recycler_view)).getAdapter());
    }

    @Test
    public void theFirstStartRegistersWithTheStoreOnce() throws Exception {
        // The first start registers with the store once.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> store.registrations.size() == 1);
        // A second start must not register again; the sleep gives a late request time to arrive.
        Robolectric.buildActivity(MainActivity.class).setup();
        Thread.sleep(500);
        assertEquals(1, store.registrations.size());
        // The recorded registration carries a non-empty value.
        assertNotEquals("", store.registrations.get(0));
    }
}
