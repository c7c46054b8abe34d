/*
 * Lists the audio tracks of one album from the device media store, sorted by title, in a vertical
 * list backed by AudioAdapter. The album id arrives as an intent extra. onCreate reads it, queries
 * external audio media with it as the only selection argument, and hands the resulting cursor
 * straight to the adapter.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.tordetix.dialer.icaller.pstr.adapters.AudioAdapter;
import com.tordetix.dialer.icaller.pstr.utils.CallUtils;

public class FoldersAudioActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Stays null when the launching intent carries no album id extra.
     */
    String albumId = null;

    private void initialize()
    {

    }

    private void initViews(FoldersAudioActivity activity) {
        recyclerView = (RecyclerView) activity.findViewById(R.id.folders_audio_recyclerView);
    }

    @Override
    protected void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        setContentView(R.layout.folders_audios_layout);
        Intent intent = getIntent();
        // The hasExtra check comes first because getExtras() returns null on an intent that has no
        // extras.
        if(intent.hasExtra(CallUtils.EXTRA_ALBUM_ID))
        {
            albumId = intent.getExtras().getString(CallUtils.EXTRA_ALBUM_ID);
        }
        initViews(this);
        initialize();
        String[] projections = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID, MediaStore
                .Audio.Media.TITLE, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.MIME_TYPE};
        // Supplies the value for the single ? placeholder in the ALBUM_ID selection below.
        String cursorArgs[] = {albumId};
        // Returns path, id, title, display name and MIME type for each track, sorted by TITLE
        // ascending. The adapter receives the open cursor as it is.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projections, MediaStore.Audio.Media.ALBUM_ID + "=?", cursorArgs,
                MediaStore.Audio.Media.TITLE);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        final AudioAdapter adapter = new AudioAdapter(cursor);
        recyclerView.setAdapter(adapter);
    }
}
