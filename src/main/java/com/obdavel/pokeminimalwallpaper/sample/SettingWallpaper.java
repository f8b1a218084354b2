/*
 * Shows one chosen wallpaper and lets the user save it to external storage, share it or go back
 * home. onCreate reads the image details from Intent extras. It then decodes the image into
 * bitmap, from a file path when the type is "fav" and from the app assets otherwise. Sharing
 * re-encodes that bitmap into the cache and hands it out through a FileProvider URI. Saving copies
 * the source file, or the asset, into the download folder after the storage permission is granted.
 * A banner ad is requested unless WallpaperLoader.isMuteSoundGlobal returns true.
 */
package com.obdavel.pokeminimalwallpaper.sample;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import app.settings.WallpaperLoader;

import com.obdavel.pokeminimalwallpaper.sample.gestureview.GestureImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This activity take the responsibility of showing the current selected wallpaper.
 * Also it gives the privilege to user to save the wallpaper in storage.
 * on the top it shows the share button with the help of share API user can share the current wallpaper
 * on the home button click we create a new instance of main activity
 * For ads layout we need to pull the adds
 *
 */


public class SettingWallpaper extends AppCompatActivity implements View.OnClickListener {
    AppCompatTextView downloadButton;
    AppCompatTextView homeButton;
    ImageView backButton;
    /**
     * Decoded in onCreate and stays null if decoding fails. shareImage compresses it.
     */
    private Bitmap bitmap;
    private AdView adView;
    /**
     * For "fav" images this holds a file path: saveWallpaper copies from it and keeps only the
     * part after the last '/'. For other images it is appended to the target path as the file
     * name.
     */
    String imageName;
    ImageView shareButton;
    /**
     * An asset path, or for "fav" a file path, decoded in onCreate.
     */
    String imageUrl;
    String credits;
    String imagePath, artistUrl, artistName;
    /**
     * Played on the ad view when an ad loads. It must be loaded before setupAds runs.
     */
    private Animation adAnimation;
    Handler handler;

    /**
     * Read from the Intent and compared with "fav", so it must be present or equals throws.
     */
    String imageType;

    /**
     * in this function we set pull the ads in case they need to show
     */
    private void setupAds() {

        // When isMuteSoundGlobal is true, the banner and the belowDownload view are hidden and no
        // ad is requested.
        adView = findViewById(R.id.lastScreenBigBanner);

        if (WallpaperLoader.isMuteSoundGlobal(this)) {
            adView.setVisibility(View.GONE);
            findViewById(R.id.belowDownload).setVisibility(View.GONE);

        } else {

            // belowDownload is shown only after an ad loads and is hidden again if loading fails.
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    findViewById(R.id.belowDownload).setVisibility(View.GONE);
                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdLoaded() {
                    findViewById(R.id.belowDownload).setVisibility(View.VISIBLE);
                    adView.startAnimation(adAnimation);
                }

                @Override
                public void onAdOpened() {

                }
            });
            adView.loadAd(adRequest);
        }
    }

    /**
     * if user click on the save button then we will save it to the memory of device
     * copy the file to the sd card
     */

    private void copyAssetToDownloads() {
        // Creates the download folder under external storage. mkdirs' result is ignored, so a
        // folder that already exists is fine.
        File downloadFolder = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.download_folder) + File.separator);
        downloadFolder.mkdirs();

        AssetManager assetManager = getAssets();
        InputStream in = null;
        OutputStream out = null;


        try {
            in = assetManager.open(imageUrl);
            // The target is the storage root, then a separator, then the download_folder string
            // and imageName, joined with no further separator.
            String newFileName = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.download_folder) + imageName;
            out = new FileOutputStream(newFileName);
            // On success the streams are closed here. On an IOException they are handed to
            // closeQuietly below.
            copyStream(in, out);
            in.close();
            out.flush();
            out.close();
            Toast.makeText(SettingWallpaper.this, getResources().getString(R.string.save_sucess_image), Toast.LENGTH_LONG).show();

        } catch (IOException e) {
            Toast.makeText(SettingWallpaper.this, getResources().getString(R.string.error_occure), Toast.LENGTH_LONG).show();
            Log.e("SettingWallpaper", "error:" + e.getMessage());
            WallpaperLoader.closeQuietly(in, out);
        }
    }

    private void copyStream(InputStream in, OutputStream out)
            throws IOException {
        // Copies in 1024-byte chunks until read returns -1. Only the bytes actually read are
        // written, so 2500 bytes go out as 1024, 1024 and 452.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private void shareImage() {

        try {
            // The file is always cache/images/image.png, so each share replaces the previous one.
            File cachePath = new File(getCacheDir(), "images");
            cachePath.mkdirs();
            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png"); // overwrites this image every time
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Without the file there is nothing, or only an older image, to share.
            Toast.makeText(SettingWallpaper.this, getResources().getString(R.string.error_occure), Toast.LENGTH_LONG).show();
            return;
        }

        File imagePath = new File(getCacheDir(), "images");
        File newFile = new File(imagePath, "image.png");
        // The authority string must match the FileProvider declared for the app, or getUriForFile
        // throws.
        Uri contentUri = FileProvider.getUriForFile(this, "com.pokeminimal.fileprovider", newFile);
        if (contentUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file

            shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The read grant flag lets the chosen app open the content URI without any storage
            // permission of its own.
            shareIntent.setDataAndType(contentUri, "image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_with)));

        }
    }

    /*
      checks for the permission of storage and return the boolean value
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkStoragePermission() {
        // Returns true below API 23. Otherwise it requests WRITE_EXTERNAL_STORAGE with code 1 and
        // returns false, and a grant later reaches onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        return true;

    }

    /**
     * this method will execute when user click on the save button
     * Favourite images are copied from their file,
     * other images are copied from the assets.
     */
    public void saveWallpaper() {
        // "fav" images are copied from the file named by imageName. All other types are copied
        // from assets by copyAssetToDownloads, which shows its own toast.
        if (imageType.equals("fav")) {
            File in = new File(imageName);
            // Keeps only the part of imageName after its last '/'. For example, "/x/y/pic.jpg"
            // becomes "pic.jpg".
            String filename = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    getResources().getString(R.string.download_folder) + imageName.substring(imageName.lastIndexOf('/') + 1);

            File outFile = new File(filename);
            try {
                // The scan below runs whether or not the copy succeeded. The toast then reports
                // copyFile's boolean result.
                Boolean isSaved = WallpaperLoader.copyFile(in, outFile);
                // Asks the media scanner to index the copy so the saved image shows up in
                // galleries.
                MediaScannerConnection.scanFile(this,
                        new String[]{outFile.getPath()},
                        new String[]{"image/jpeg"}, null);
                if (isSaved) {
                    Toast.makeText(SettingWallpaper.this, getResources().getString(R.string.save_sucess_image), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SettingWallpaper.this, getResources().getString(R.string.error_occure), Toast.LENGTH_LONG).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(SettingWallpaper.this, getResources().getString(R.string.error_occure), Toast.LENGTH_LONG).show();
            }
        } else {
            copyAssetToDownloads();

            // Builds the path that the media scanner is asked to index for the asset copy.
            String filename = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    getResources().getString(R.string.download_folder) + imageName;

            File outFile = new File(filename);
            MediaScannerConnection.scanFile(this,
                    new String[]{outFile.getPath()},
                    new String[]{"image/jpeg"}, null);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;

            case R.id.imgShare:
                shareImage();
                break;

            case R.id.txtDownload:
                // When permission still has to be requested, saving resumes from
                // onRequestPermissionsResult.
                if (checkStoragePermission()) {
                    saveWallpaper();
                }

                break;

            case R.id.txtHome:
                // CLEAR_TASK with NEW_TASK removes every activity in the task, so MainActivity
                // starts as the only one. overridePendingTransition(0, 0) turns off the transition
                // animation.
                finish();
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_wall);
        // onAdLoaded starts adAnimation, so the animation is loaded before setupAds requests an
        // ad.
        adAnimation = AnimationUtils.loadAnimation(this, R.anim.nativeadanimation);
        setupAds();
        downloadButton = findViewById(R.id.txtDownload);
        homeButton = findViewById(R.id.txtHome);
        backButton = findViewById(R.id.imgBack);
        shareButton = findViewById(R.id.imgShare);

        downloadButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        handler = new Handler();

        GestureImageView imageView = findViewById(R.id.imageToShow);
        // getExtras() must return non-null here, or this line throws.
        imageUrl = getIntent().getExtras().getString(getResources().getString(R.string.intent_BitmapImageurl));
        imageType = getIntent().getStringExtra(getResources().getString(R.string.intent_type));
        imageName = getIntent().getStringExtra(getResources().getString(R.string.intent_name));
        credits = getIntent().getStringExtra(getResources().getString(R.string.credits));
        imagePath = getIntent().getStringExtra(getResources().getString(R.string.intent_phone));
        artistUrl = getIntent().getStringExtra(getResources().getString(R.string.intent_artist_url));
        artistName = getIntent().getStringExtra(getResources().getString(R.string.intent_artist_name));
        InputStream ims = null;


        // A "fav" image is decoded from the file system path in imageUrl. Any other type is opened
        // as an asset.
        if (imageType.equals("fav")) {
            bitmap = BitmapFactory.decodeFile(imageUrl);

        } else {
            AssetManager assets = this.getAssets();
            try {
                ims = assets.open(imageUrl);
                // load image as Bitmap
                bitmap = BitmapFactory.decodeStream(ims);
                // If opening or decoding fails, the IOException is only printed and bitmap stays
                // null.
                ims.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A null bitmap leaves the view with no image.
        imageView.setImageBitmap(bitmap);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The only permission requested in this activity comes from the download button, so a
        // grant simply resumes the save. An interrupted request delivers no results.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveWallpaper();
        }


    }

}
