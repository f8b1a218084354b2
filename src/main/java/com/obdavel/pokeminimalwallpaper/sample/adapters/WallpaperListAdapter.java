/*
 * Binds WallpaperItem entries to gridview_item thumbnail cells in a RecyclerView with a single
 * view type. Each bind either loads an image through Glide, from flagFile or from the category's
 * asset folder, or clears the cell when url is empty. It then adds a click that starts
 * WallpaperDetailActivity carrying the item's url, file name, artist fields, credits, title and
 * search value. The context given to the constructor drives both image loading and the activity
 * launch.
 */
package com.obdavel.pokeminimalwallpaper.sample.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import model.WallpaperItem;

import com.bumptech.glide.Glide;
import com.obdavel.pokeminimalwallpaper.sample.R;
import com.obdavel.pokeminimalwallpaper.sample.WallpaperDetailActivity;

import java.util.List;

public class WallpaperListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<WallpaperItem> items;
    public Context context;
    private String category;

    public WallpaperListAdapter(Context context, List<WallpaperItem> itemList, String category) {
        this.context = context;
        items = itemList;
        this.category = category;
    }

    public static class ListThumbnailHolder extends ListBaseHolder {
        public ListThumbnailHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.phone);
        }
    }

    public abstract static class ListBaseHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        /**
         * The private constructor allows only classes nested in WallpaperListAdapter to extend
         * this holder, and they must fill thumbnail.
         */
        private ListBaseHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so viewType is not read when creating holders.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.gridview_item, parent, false);
        return new ListThumbnailHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe cast, since onCreateViewHolder only returns ListThumbnailHolder.
        bindItem((ListBaseHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // The list is the same object passed to the constructor, so its size is read live on each
        // call.
        return items.size();
    }

    private void bindItem(ListBaseHolder holder, final int position) {
        // Items with an empty path load no image, but they still get a click listener. Their
        // recycled holder is cleared so that it does not keep the previous item's image.
        if (items.get(position).url.length() > 0) {
            String pics;
            // Outside the "ALL" category the images come from the bundled asset folder of that category
            if (category.equals("ALL")) {
                // With ALL, flagFile is used directly as the Glide source.
                pics = items.get(position).flagFile;
            } else {
                pics = "file:///android_asset/" + category + "/" + items.get(position).flagFile;
            }

            // The image is scaled to 200 by 300 pixels, center-cropped, and faded in.
            Glide.with(context).load(pics).override(200, 300).centerCrop().crossFade().into(holder.thumbnail);
        } else {
            Glide.clear(holder.thumbnail);
        }

        // A new listener replaces the old one on each bind, tied to this position.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = items.get(position).url;
                Intent intent = new Intent(context, WallpaperDetailActivity.class);
                intent.putExtra("type", "abc");
                // For example, a/b/d.png gives d.png, and a path with no slash stays whole because
                // lastIndexOf gives -1.
                intent.putExtra("name", path.substring(path.lastIndexOf('/') + 1));
                intent.putExtra("phone", path);
                intent.putExtra("artist_name", items.get(position).artistName);
                intent.putExtra("artist_url", items.get(position).artistUrl);
                intent.putExtra("credits", items.get(position).credits);
                intent.putExtra("title", items.get(position).title);
                intent.putExtra("search", items.get(position).search);
                context.startActivity(intent);
            }
        });
    }
}
