/*
 * Lists the wallpapers that match a tag from the searchName extra in a three-column grid, titled
 * with a leading '#', with a back label.
 */
package com.obdavel.pokeminimalwallpaper.sample;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.settings.WallpaperLoader;
import model.WallpaperItem;

import com.obdavel.pokeminimalwallpaper.sample.adapters.WallpaperListAdapter;

import java.util.ArrayList;

/**
 * Shows every wallpaper whose search text contains the tapped tag (extra "searchName").
 */
public class SearchTagActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);

        String searchName = getIntent().getStringExtra("searchName");
        ((TextView) findViewById(R.id.txtTitle)).setText("#" + searchName);

        // The ALL list is loaded and filtered once here, so unlike SearchList the results stay
        // fixed while the screen is open; matching is literal and case-blind, so '#Minimal' and
        // '#minimal' show the same items.
        ArrayList<WallpaperItem> results = WallpaperLoader.filterWallpapers(
                WallpaperLoader.loadJson(this, "ALL"), searchName, this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new WallpaperListAdapter(this, results, "ALL"));

        findViewById(R.id.txtBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
