/*
 * Shows the "gen6" wallpaper set as a shuffled three-column grid inside a fragment, using the
 * gridview_recent layout. onCreateView inflates the layout and finds the hint view. initView then
 * hides the hint and calls loadPokemon, which hands WallpaperLoader.loadJson's result to
 * showPokemon. showPokemon builds the list, the grid and the adapter, then calls reshuffle, all
 * synchronously inside onCreateView. reshuffle is public, so the list can be reordered again
 * later.
 */
package com.obdavel.pokeminimalwallpaper.sample.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdavel.pokeminimalwallpaper.sample.R;
import com.obdavel.pokeminimalwallpaper.sample.adapters.WallpaperAdapter;

import app.settings.WallpaperLoader;
import model.WallpaperItem;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class Gen6Fragment extends Fragment {
    private WallpaperAdapter adapter;
    private RecyclerView recyclerView;
    private ArrayList<WallpaperItem> pokemon;
    TextView hintView;
    View rootView;

    /**
     * Kept public and empty because the framework re-creates fragments through a no-argument
     * constructor.
     */
    public Gen6Fragment() {
    }

    private void showPokemon(JSONObject jsonObject) {
        // The "gen6" key is also passed to loadJson and to the adapter, so all three calls must be
        // changed together.
        pokemon = WallpaperLoader.loadWallpapers(jsonObject, getActivity(), "gen6", "full/gen6");
        recyclerView = rootView.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new WallpaperAdapter(getActivity(), pokemon, "gen6");
        recyclerView.setAdapter(adapter);

        // The shuffle must come after the adapter is assigned, because reshuffle calls
        // adapter.notifyDataSetChanged().
        reshuffle();

        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public static Gen6Fragment newInstance() {
        return new Gen6Fragment();
    }

    private void initView(){
        // Init hint view
        hintView.setVisibility(View.GONE);

        loadPokemon();
    }

    private void loadPokemon() {
        showPokemon(WallpaperLoader.loadJson(getActivity(), "gen6"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.gridview_recent, container, false);

        // init hint view
        hintView = rootView.findViewById(R.id.textView2);

        // Runs only after rootView and hintView are assigned, because initView reads hintView and
        // showPokemon reads rootView.
        initView();

        return rootView;
    }

    public void reshuffle() {
        // Does nothing before showPokemon has assigned the list, or when loadWallpapers returned
        // null.
        if (pokemon != null){
            Collections.shuffle(pokemon);
            adapter.notifyDataSetChanged();
        }
    }
}
