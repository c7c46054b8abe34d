/*
 * Lists albums from a media cursor in a RecyclerView. Each bind moves the shared cursor to the
 * row's position and reads the album name and _ID from that row. A tap on the name starts
 * FoldersAudioActivity with that ID as the album extra. A null cursor gives an empty list.
 */
package com.tordetix.dialer.icaller.pstr.adapter;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordetix.dialer.icaller.pstr.FoldersAudioActivity;
import com.tordetix.dialer.icaller.pstr.R;
import com.tordetix.dialer.icaller.pstr.utils.CallUtils;

/**
 * One row per album of the cursor, showing its name; a tap lists that album's audio files.
 */
public class AlbumCursorAdapter extends RecyclerView.Adapter<AlbumCursorAdapter.AlbumViewHolder> {

    Cursor cursor;

    public AlbumCursorAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_row, parent, false);
        return new AlbumViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        // All rows read from the same cursor, so it must be positioned before each read; binding
        // row 1 reads the second album of the query.
        cursor.moveToPosition(position);
        holder.albumName.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM)));
        // Read into a final local at bind time because the click runs later, when the cursor may
        // be sitting on another row; the ID is passed on as a string.
        final String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
        holder.albumName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), FoldersAudioActivity.class);
                intent.putExtra(CallUtils.EXTRA_ALBUM_ID, albumId);
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null cursor, such as from a query that returned none, shows zero rows instead of
        // throwing.
        return cursor == null ? 0 : cursor.getCount();
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        public TextView albumName;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            // item_list_row is also the audio list's row layout; its tv_rowText holds the album
            // name.
            albumName = (TextView) itemView.findViewById(R.id.tv_rowText);
        }
    }
}
