/*
 * Shows a list of other apps as tappable thumbnails in a RecyclerView. The RecyclerView callbacks
 * hand off to inflateViewHolder and bindItem, which read the AppItem at the given position from
 * the list passed to the constructor. Thumbnails load through Picasso from the store address in
 * AppConfig.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ItemViewHolder> {

	Context context;
	ArrayList<AppItem> items = null;

	public AppListAdapter(ArrayList<AppItem> items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	/**
	 * Inflates item_app_list without attaching it to parent, because RecyclerView attaches item
	 * views itself.
	 */
	public ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_list, parent, false);
		return new ItemViewHolder(itemView);
	}

	public void bindItem(ItemViewHolder holder, final int position) {
		// The thumbnail URL is the store's more-apps folder plus the item's image name, with
		// no_preview as the placeholder.
		Picasso.with(context).load(AppConfig.storeUrl + "more-apps/" + items.get(position).getImageName()).placeholder(R.mipmap.no_preview).fit().into(holder.thumbnail);

		holder.thumbnail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position captured when the item was bound picks the item, and its link goes
				// to whatever activity handles ACTION_VIEW for that URI.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(position).getLink())));

			}
		});

	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		bindItem(holder, position);
	}

	@Override
	public int getItemCount() {
		// The constructor keeps the list reference as given, so items must be non-null before the
		// RecyclerView asks for the count.
		return items.size();
	}

	public class ItemViewHolder extends RecyclerView.ViewHolder {

		public ImageView thumbnail;

		public ItemViewHolder(View itemView) {
			super(itemView);

			thumbnail = (ImageView)itemView.findViewById(R.id.iv_appThumbnail);
		}
	}
}
