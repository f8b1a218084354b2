package com.obdavel.pokeminimalwallpaper.sample.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.settings.WallpaperLoader;

import com.obdavel.pokeminimalwallpaper.sample.R;
import com.obdavel.pokeminimalwallpaper.sample.adapters.FavoritesAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists the files in the favourites folder on external storage, newest first, in a three-column
 * grid. It reloads on create, after the storage permission is granted, and on resume when
 * WallpaperLoader.favouritesChanged is set.
 */
public class Favourites extends AppCompatActivity {

    /**
     * This list is static so it can be reached without this instance. onCreate and every reload
     * replace it with a new empty list.
     */
    public static ArrayList<String> filePaths;
    RecyclerView recyclerView;
    File folder;
    private FavoritesAdapter adapter;
    private ArrayList<String> fileNames;
    TextView emptyText;

    private class FavouritesLoader extends AsyncTask<Void, Void, Void> {

        public FavouritesLoader() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return loadFavourites(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showFavourites(aVoid);
        }

        /**
         * Runs on the background thread and only fills the two lists. The no-card toast is posted
         * back through runOnUiThread because a toast cannot be shown from this thread.
         */
        protected Void loadFavourites(Void... params) {
            loadFiles();

            return null;
        }

        /**
         * Runs on the UI thread after loading finishes. A new adapter is built over the shared
         * lists on every reload. The empty text is hidden first and shown again only when
         * adapter.getItemCount() returns 0.
         */
        protected void showFavourites(Void result){
            GridLayoutManager layoutManager =  new GridLayoutManager(Favourites.this, 3, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new FavoritesAdapter(Favourites.this, filePaths, fileNames);
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            if(emptyText.getVisibility() == View.VISIBLE){
                emptyText.setVisibility(View.GONE);
            }
            if(adapter.getItemCount() == 0){
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true when loading may start now. On Android M and later without the grant, it
     * requests the permission with request code 1 and returns false. Loading then starts from
     * onRequestPermissionsResult instead. Below M, the grant is taken as given.
     */
    private boolean ensureStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                return false;
            }
        }
        return true;
    }

    private void loadFiles() {
        // Both lists are replaced together so that paths and names stay aligned by index. They are
        // new lists, not cleared ones, because the adapter on screen keeps reading the old lists
        // on the UI thread until showFavourites builds a new adapter.
        filePaths = new ArrayList<>();
        fileNames = new ArrayList<>();
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Favourites.this, getResources().getString(R.string.no_sdcard_found), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            folder = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.favorite_folder));
            // The result of mkdirs is ignored. The isDirectory check below covers the case where
            // the folder could not be made.
            folder.mkdirs();

            if (folder.isDirectory()) {
                // listFiles returns null on an I/O error. That case and an empty folder both leave
                // the lists empty.
                File[] listOfFiles = folder.listFiles();
                if (listOfFiles != null && listOfFiles.length > 0) {

                    // Newest files first
                    Arrays.sort(listOfFiles, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            long first = f1.lastModified();
                            long second = f2.lastModified();
                            // Sorts by lastModified in descending order. Comparing directly avoids
                            // casting a long difference to int. For example, comparing a file at
                            // 1000 with one at 2000 returns 1, so the file at 2000 comes first.
                            return first < second ? 1 : (first > second ? -1 : 0);
                        }
                    });

                    for (int i = 0; i < listOfFiles.length; i++) {
                        filePaths.add(listOfFiles[i].getAbsolutePath());
                        fileNames.add(listOfFiles[i].getName());
                    }
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gridview_favorite);

        recyclerView = findViewById(R.id.favorite_recyclerview);
        emptyText = findViewById(R.id.noFavoriteFound);

        filePaths = new ArrayList<>();
        fileNames = new ArrayList<>();

        if(ensureStoragePermission()){
            new FavouritesLoader().execute();
        }

        findViewById(R.id.favoriteBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code is not checked. Only the first result is read, which matches the single
        // permission that was requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new FavouritesLoader().execute();
        } else {
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        if(WallpaperLoader.favouritesChanged){
            // The flag is reset before reloading, so later resumes skip the reload until something
            // sets it again.
            WallpaperLoader.favouritesChanged = false;
            new FavouritesLoader().execute();
        }
        super.onResume();
    }
}
