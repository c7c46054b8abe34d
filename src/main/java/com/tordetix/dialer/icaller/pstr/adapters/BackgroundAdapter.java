/*
 * Shows drawable resource IDs from a list as thumbnails and, on a tap, stores the tapped position
 * as a string under the background index key. The list's order is what the stored index refers to,
 * so position 2 selects the third drawable that CallUtils.loadBackgrounds added, and the call
 * screens then show that drawable.
 */
package com.tordetix.dialer.icaller.pstr.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tordetix.dialer.icaller.pstr.R;
import com.tordetix.dialer.icaller.pstr.utils.PrefsHelper;

import java.util.ArrayList;

/**
 * Shows each call background as a thumbnail; a tap stores its index as the chosen background.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {

    ArrayList<Integer> backgroundIds;

    public BackgroundAdapter(ArrayList<Integer> backgroundIds) {
        this.backgroundIds = backgroundIds;
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_background, parent, false);
        return new BackgroundViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, final int position) {
        // Each list entry is a drawable resource ID, set directly as the thumbnail image.
        holder.thumbnail.setImageResource(backgroundIds.get(position));
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved as text because PrefsHelper stores only strings; a tap on position 2
                // stores "2". The position is the one captured at bind time.
                PrefsHelper.putString(v.getContext(), PrefsHelper.KEY_BACKGROUND_INDEX, String.valueOf(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is counted directly, so it must be non-null from construction on.
        return backgroundIds.size();
    }

    public class BackgroundViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;

        public BackgroundViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_background);
        }
    }
}
