/*
 * Shows favorite wallpapers from two parallel raw ArrayLists, image paths and names, matched by
 * position. The number of cells comes from imagePaths alone. Each cell loads its path through
 * Glide. A click opens WallpaperDetailActivity with type fav, the name at that position, and the
 * path sent as title.
 */
package com.obdavel.pokeminimalwallpaper.sample.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obdavel.pokeminimalwallpaper.sample.R;
import com.obdavel.pokeminimalwallpaper.sample.WallpaperDetailActivity;

import java.util.ArrayList;

public class FavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList imagePaths;
    ArrayList names;
    /**
     * appContext is static, so building any FavoritesAdapter replaces the context that every
     * instance uses for Glide and for starting the activity.
     */
    public static Context appContext;

    public FavoritesAdapter(Context appContext, ArrayList imagePaths, ArrayList names){
        this.appContext = appContext;
        this.imagePaths = imagePaths;
        this.names = names;
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one cell kind, so every position is type 0.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.gridview_item, parent, false);
        return new FavoriteHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates FavoriteHolder.
        bindItem((FavoriteHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        // names is not counted, so a click at position p needs names to have more than p entries.
        return imagePaths.size();
    }

    private void bindItem(FavoriteHolder holder, final int position) {
        // Elements are untyped, so toString turns each path entry into the string Glide loads.
        // Unlike the other adapters, nothing is skipped for empty paths and there is no crossFade.
        Glide.with(appContext)
                .load(imagePaths.get(position).toString())
                .override(200, 300)
                .centerCrop()
                .into(holder.thumbnail);

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(appContext, WallpaperDetailActivity.class);
                intent.putExtra("type", "fav");
                intent.putExtra("name", names.get(position).toString());
                // The title extra carries the image path, not a display title, alongside the type
                // fav.
                intent.putExtra("title", imagePaths.get(position).toString());
                appContext.startActivity(intent);
            }
        });
    }

    public static class FavoriteHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public FavoriteHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.phone);
        }
    }

}
