/*
 * Filters all wallpapers live as the user types: the ALL JSON is loaded once in onCreate, and
 * every change to the search box refilters it and puts a new adapter on the three-column grid.
 */
package com.obdavel.pokeminimalwallpaper.sample;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.settings.WallpaperLoader;
import model.WallpaperItem;

import com.obdavel.pokeminimalwallpaper.sample.adapters.WallpaperListAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Searches every wallpaper by its search text. The grid starts with all of them (an empty query
 * matches every item) and is narrowed on each change of the search box.
 */
public class SearchList extends AppCompatActivity {
    RecyclerView recyclerView;
    EditText searchText;
    /**
     * Loaded once per screen; each query filters this same object rather than reading the asset
     * again.
     */
    JSONObject jsonObject;

    /**
     * Builds a new adapter for each query; filtering is literal and ignores case, so 'MINIMAL'
     * finds the same items as 'minimal'.
     */
    private void showResults(String text) {
        ArrayList<WallpaperItem> results = WallpaperLoader.filterWallpapers(jsonObject, text, this);
        recyclerView.setAdapter(new WallpaperListAdapter(this, results, "ALL"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        jsonObject = WallpaperLoader.loadJson(this, "ALL");

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));

        searchText = findViewById(R.id.edtSearch);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming turns a query of only spaces into the empty query, which matches every
                // wallpaper.
                showResults(s.toString().trim());
            }
        });

        findViewById(R.id.txtBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs after the grid has its layout manager, so the full list is shown before anything is
        // typed.
        showResults("");
    }
}
