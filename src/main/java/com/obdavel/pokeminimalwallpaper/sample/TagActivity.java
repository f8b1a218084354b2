/*
 * Shows one drawer category in a three-column grid under the title from the activity extra. The
 * position extra is mapped to a category name, which picks both the JSON to load and the
 * full/<category> folder the image urls come from.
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

import com.obdavel.pokeminimalwallpaper.sample.adapters.CategoryAdapter;

import java.util.ArrayList;

/**
 * Shows one category from the drawer: extra "activity" is the title, extra "position" picks the
 * category (1 starter, 7 egg, 8 fusion).
 */
public class TagActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);

        ((TextView) findViewById(R.id.txtTitle)).setText(getIntent().getStringExtra("activity"));

        String category;
        // A missing extra defaults to 1, and any position other than 7 or 8 falls to starter; for
        // example, 8 gives 'fusion' and the folder 'full/fusion'.
        switch (getIntent().getIntExtra("position", 1)) {
            case 7:
                category = "egg";
                break;
            case 8:
                category = "fusion";
                break;
            default:
                category = "starter";
                break;
        }

        // The category also names the folder for flag file names, so each entry is paired with
        // files from its own category.
        ArrayList<WallpaperItem> items = WallpaperLoader.loadWallpapers(
                WallpaperLoader.loadJson(this, category), this, category, "full/" + category);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new CategoryAdapter(this, items, category));

        findViewById(R.id.txtBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
