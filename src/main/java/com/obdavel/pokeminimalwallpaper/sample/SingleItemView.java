package com.obdavel.pokeminimalwallpaper.sample;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sets the chosen image as the device wallpaper, then hands over to SettingWallpaper. It has no
 * screen of its own. A favourite comes as a file path in "title"; any other image comes as an
 * asset path with the 22-character "file:///android_asset/" prefix in intent_phone.
 */
public class SingleItemView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String imageType = getIntent().getStringExtra(getResources().getString(R.string.intent_type));
        String imageName = getIntent().getStringExtra(getResources().getString(R.string.intent_name));
        String phone = getIntent().getStringExtra(getResources().getString(R.string.intent_phone));
        String imageUrl;

        try {
            InputStream in;
            // A missing intent_type extra throws here, before anything is read.
            if (imageType.equals("fav")) {
                imageUrl = getIntent().getStringExtra("title");
                // SettingWallpaper copies a favourite from the file named by intent_name, so it
                // gets the full path there too.
                imageName = imageUrl;
                in = new FileInputStream(imageUrl);
            } else {
                imageUrl = phone.substring(22);
                in = getAssets().open(imageUrl);
            }
            // The stream is closed whether or not setting the wallpaper succeeds.
            try {
                WallpaperManager.getInstance(this).setStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // On a read or set failure nothing is handed on: a toast shows and the activity
            // closes.
            Toast.makeText(this, getResources().getString(R.string.error_occure), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Reached only after the wallpaper was set.
        Intent intent = new Intent(this, SettingWallpaper.class);
        intent.putExtra(getResources().getString(R.string.intent_BitmapImageurl), imageUrl);
        intent.putExtra(getResources().getString(R.string.intent_type), imageType);
        intent.putExtra(getResources().getString(R.string.intent_name), imageName);
        // The credits go out keyed by the credits string, not by intent_credits.
        intent.putExtra(getResources().getString(R.string.credits),
                getIntent().getStringExtra(getResources().getString(R.string.intent_credits)));
        intent.putExtra(getResources().getString(R.string.intent_phone), phone);
        intent.putExtra(getResources().getString(R.string.intent_artist_url),
                getIntent().getStringExtra(getResources().getString(R.string.intent_artist_url)));
        intent.putExtra(getResources().getString(R.string.intent_artist_name),
                getIntent().getStringExtra(getResources().getString(R.string.intent_artist_name)));
        startActivity(intent);
        finish();
    }
}
