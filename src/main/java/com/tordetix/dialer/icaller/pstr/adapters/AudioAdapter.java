/*
 * Lists audio files from a media cursor, one title per row. A tap sets the system default ringtone
 * to that file, addressed by the external audio content URI with the row's _ID appended. Binding
 * repositions the shared cursor for each row, and a null cursor gives an empty list.
 */
package com.tordetix.dialer.icaller.pstr.adapters;

import android.content.ContentUris;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordetix.dialer.icaller.pstr.R;

/**
 * One row per audio file of the cursor, showing its title; a tap makes that file the phone's
 * ringtone.
 */
public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {

    Cursor cursor;

    public AudioAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_row, parent, false);
        return new AudioViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {
        // Every row reads from the same cursor, so it is moved to this row before any column is
        // read.
        cursor.moveToPosition(position);
        holder.title.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
        // Captured as a final long so the listener keeps this row's ID after the cursor moves on;
        // for _ID 22 the ringtone URI is the external audio URI ending in /22.
        final long audioId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing the default ringtone needs the write-settings permission.
                RingtoneManager.setActualDefaultRingtoneUri(v.getContext(), RingtoneManager.TYPE_RINGTONE,
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Same null guard as the album list: no cursor means zero rows.
        return cursor == null ? 0 : cursor.getCount();
    }

    public class AudioViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public AudioViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_rowText);
        }
    }
}
