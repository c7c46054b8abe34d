/*
 * Walks the ringtone path: settings screen, album list, that album's audio list, then a tap that
 * sets the system ringtone. The album test registers DeviceProvider under the media authority and
 * fills its albums and media tables with SQL. The other test registers nothing, so both lists have
 * no data. setUp removes the active network, as in the background test, where that leaves the ads
 * area hidden.
 */
package com.tordetix.dialer.icaller.pstr;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tordetix.dialer.icaller.pstr.utils.CallUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.DeviceProvider;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private Activity open(Class<? extends Activity> screen, Intent intent) {
        // Confirms the started intent targets the expected screen before building it from that
        // intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private RecyclerView.ViewHolder row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position);
    }

    private String rowText(RecyclerView list, int position) {
        return ((TextView) row(list, position).itemView).getText().toString();
    }

    @Test
    public void anAudioFileOfTheTappedAlbumBecomesTheRingtone() {
        DeviceProvider media = Robolectric.setupContentProvider(DeviceProvider.class, MediaStore.AUTHORITY);
        // Album 1 is Jazz, album 2 is Rock.
        media.db.execSQL("CREATE TABLE albums (_id INTEGER, album)");
        media.db.execSQL("INSERT INTO albums VALUES (1, 'Jazz'), (2, 'Rock')");
        media.db.execSQL("CREATE TABLE media (_id INTEGER, album_id INTEGER, title, _data, _display_name, mime_type)");
        // Album 2 holds Zeppelin (21) and Anthem (22); album 1 holds only Blue (10).
        media.db.execSQL("INSERT INTO media VALUES (10, 1, 'Blue', 'b.mp3', 'b.mp3', 'audio/mpeg'),"
                + " (21, 2, 'Zeppelin', 'z.mp3', 'z.mp3', 'audio/mpeg'), (22, 2, 'Anthem', 'a.mp3', 'a.mp3', 'audio/mpeg')");

        MainActivity settings = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings.findViewById(R.id.ringtone_button).performClick();
        Activity albums = open(RingtoneFolderActivity.class, shadowOf(settings).getNextStartedActivity());
        RecyclerView albumList = (RecyclerView) albums.findViewById(R.id.album_list);
        assertEquals(2, albumList.getAdapter().getItemCount());
        // Row 1 is Rock, so tapping it should list album 2's files.
        assertEquals("Rock", rowText(albumList, 1));

        row(albumList, 1).itemView.performClick();
        Activity audio = open(FoldersAudioActivity.class, shadowOf(albums).getNextStartedActivity());
        RecyclerView files = (RecyclerView) audio.findViewById(R.id.folders_audio_recyclerView);
        // Only album 2's two files are listed, with Anthem before Zeppelin although Zeppelin was
        // inserted first and has the lower ID.
        assertEquals(2, files.getAdapter().getItemCount());
        assertEquals("Anthem", rowText(files, 0));
        assertEquals("Zeppelin", rowText(files, 1));

        // Row 0 is Anthem, ID 22, so the ringtone setting becomes the external audio URI ending in
        // /22.
        row(files, 0).itemView.performClick();
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 22).toString(),
                Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
    }

    @Test
    public void withNoMediaBothListsAreEmpty() {
        // No media provider is registered here, so the album query finds nothing and the list
        // counts zero.
        Activity albums = Robolectric.buildActivity(RingtoneFolderActivity.class).setup().get();
        assertEquals(0, ((RecyclerView) albums.findViewById(R.id.album_list)).getAdapter().getItemCount());
        // Even with album "2" requested, the audio list is empty because no media exists.
        Activity audio = Robolectric.buildActivity(FoldersAudioActivity.class,
                new Intent().putExtra(CallUtils.EXTRA_ALBUM_ID, "2")).setup().get();
        assertEquals(0, ((RecyclerView) audio.findViewById(R.id.folders_audio_recyclerView)).getAdapter().getItemCount());
    }
}
