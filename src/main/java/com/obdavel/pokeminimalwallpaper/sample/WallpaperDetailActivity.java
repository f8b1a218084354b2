/*
 * Shows one wallpaper full screen and lets the user save it, share it, add or remove it as a
 * favourite, or open it in a single-item view. onCreate inflates the layout, sets up the banner
 * ad, reads the intent extras in loadImageData and builds tappable tag chips from the search
 * string. Two image sources run through every action. Images of type "fav" are files on external
 * storage whose path arrives as the "title" extra. All others come from imagePath, which Glide
 * loads for display and which is opened from the app's assets, minus its first 22 characters, when
 * saved or shared. Storage actions first call checkStoragePermission, and when that starts a
 * request, pendingAction records which action onRequestPermissionsResult should resume.
 */
package com.obdavel.pokeminimalwallpaper.sample;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.settings.WallpaperLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obdavel.pokeminimalwallpaper.sample.gestureview.GestureImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * Implements View.OnClickListener so that one onClick handles the back, share, favourite, download
 * and set-wallpaper views, all of which loadImageData registers.
 */
public class WallpaperDetailActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView backButton, shareButton, favoriteButton;
    GestureImageView wallpaperImage;
    /**
     * Filled from intent extras in loadImageData. imageType picks between the file branch ("fav")
     * and the asset/Glide branch in nearly every method below.
     */
    String imageName, credits, imagePath, imageType, artistName, artistUrl;
    SharedPreferences prefs;
    /**
     * Editor on the "MyPrefs" preferences, created once in onCreate. When a favourite is removed,
     * toggleFavorite deletes the imageName key through it.
     */
    SharedPreferences.Editor prefsEditor;

    AppCompatTextView downloadTextView, txtSetWallpaperView;
    TextView imageNameView, artistNameView, artistLinkView;

    String searchQuery;
    /**
     * Result of splitting searchQuery in addTagViews. It is kept as a field because each tag's
     * click listener reads tags[position] later.
     */
    String[] tags;
    SharedPreferences favPrefs;

    private AdView adView;

    boolean initialized, finished;
    RelativeLayout reportLinkLayout;
    Button reportImageButton;
    TextView errorTextView;
    /**
     * Bitmap of the current image. For "fav" it is decoded in loadImageData. For other images,
     * shareImage decodes it from assets on the first share and reuses it on later shares.
     */
    private Bitmap cachedBitmap;

    /**
     * Set once a download has been resumed after a permission grant. Any later grant that would
     * resume a download shows the save error toast instead of saving again.
     */
    private boolean permissionRequested = false;
    /**
     * Action to resume after a permission grant: 0 saves, 1 toggles the favourite, 2 shares and 3
     * opens the single item view. onClick sets it before each action.
     */
    private int pendingAction = 0;

    /**
     * Cached result of isFavorite(). Once true, it is returned without touching the file system,
     * and only the removal branch of toggleFavorite sets it back to false.
     */
    private boolean isFavorite = false;
    String title;

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the count actually read, so a
     * short last chunk adds no stale bytes. Neither stream is closed here because the caller owns
     * both.
     */
    private void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[1024];
        int count;
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
        }
    }

    //Function to save the asset file
    private void saveAssetToFolder(String saveLoc, String lastNotification) {
        // Check directory exist or not and create if not
        new File(saveLoc).mkdirs();

        // Declared outside the try so the catch can close whichever of the two streams was opened
        // before the failure.
        InputStream in = null;
        FileOutputStream out = null;
        AssetManager assetManager = getAssets();

        // The asset name is imagePath with its first 22 characters removed, the same rule
        // shareImage uses.
        try {
            in = assetManager.open(imagePath.substring(22));
            // The file name is appended straight to saveLoc, so any separator must already be part
            // of saveLoc.
            out = new FileOutputStream(saveLoc + imageName);
            copyStream(in, out);
            // Streams are closed here only on success. On an IOException, the catch closes them
            // through WallpaperLoader.closeQuietly instead.
            in.close();
            out.flush();
            out.close();

            // Registers the new file with the media scanner so that galleries can list it. The
            // MIME type is always passed as image/jpeg.
            MediaScannerConnection.scanFile(this,
                    new String[] { saveLoc + imageName },
                    new String[] { "image/jpeg" }, null);

            // An empty lastNotification suppresses the success toast. Failures still show the
            // error toast.
            if(!lastNotification.isEmpty()) {
                Toast.makeText(this, lastNotification, Toast.LENGTH_LONG).show();
            }

        } catch (IOException e) {
            Toast.makeText(this, getResources().getString(R.string.error_occure), Toast.LENGTH_LONG).show();
            WallpaperLoader.closeQuietly(in, out);
        }
    }

    /**
     * Builds one clickable "#tag" TextView for each word of searchQuery inside
     * searchTagLinearLayout, and is skipped for "fav" images. It must run after loadImageData,
     * which sets imageType and searchQuery.
     */
    private void addTagViews() {
        if (!imageType.equals("fav")) {
            // getDimension returns pixels, so the text size is applied with COMPLEX_UNIT_PX below
            // to avoid scaling it a second time.
            final float fontSize = this.getResources().getDimension(R.dimen._12sdp);
            final int padding = (int) this.getResources().getDimension(R.dimen._15sdp);
            final int paddingBetweenTag = (int) this.getResources().getDimension(R.dimen._5sdp);
            final float textMargin = this.getResources().getDimension(R.dimen._3sdp);

            final LinearLayout tagLayoutView = findViewById(R.id.searchTagLinearLayout);

            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // Every tag, the first included, gets a left margin of paddingBetweenTag and no other
            // margin. All tags share this one params object.
            textViewParams.setMargins(paddingBetweenTag, 0, 0, 0);

            // Splits on single spaces, so "fire  water" gives "fire", "" and "water". The empty
            // middle entry is skipped below, and its slot in tagsViews stays null.
            tags =  searchQuery.split(" ");
            TextView[] tagsViews = new TextView[tags.length];
            for (int i = 0; i < tags.length; i++) {
                if (!tags[i].isEmpty()) {
                    tagsViews[i] = new TextView(this);
                    tagsViews[i].setText("#" + tags[i]);
                    tagsViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    tagsViews[i].setBackgroundResource(R.drawable.tagselector);
                    tagsViews[i].setPadding(padding, paddingBetweenTag, padding, paddingBetweenTag);
                    tagsViews[i].setTextColor(Color.WHITE);

                    tagLayoutView.addView(tagsViews[i], textViewParams);

                    // Copied to a final local so the anonymous listener can capture the index. A
                    // click sends the bare tag, without the '#', as the "searchName" extra.
                    final int position = i;
                    tagsViews[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(WallpaperDetailActivity.this, SearchTagActivity.class);
                            intent.putExtra("searchName", tags[position]);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    /**
     * Makes the shared adsContainer visible. Both showBannerAd and showOfflineAd call it first and
     * then show exactly one of their two ad views.
     */
    private void showAdsContainer() {
        RelativeLayout adsContainer = findViewById(R.id.adsContainer);
        adsContainer.setVisibility(View.VISIBLE);
    }

    private void showBannerAd() {
        showAdsContainer();

        // Hides the offline placeholder so that only the loaded banner is shown.
        ConstraintLayout offlineAdContainer = this.findViewById(R.id.offlineAdContainer);
        offlineAdContainer.setVisibility(View.GONE);

        adView.setVisibility(View.VISIBLE);
    }

    /**
     * Used when the banner fails to load. It hides adView and shows the offline container, and
     * tapping that container opens a dialog with the toloadvideoad message and a single OK button
     * that only dismisses it.
     */
    private void showOfflineAd() {
        showAdsContainer();

        adView.setVisibility(View.GONE);

        ConstraintLayout offlineAdContainer = this.findViewById(R.id.offlineAdContainer);
        offlineAdContainer.setVisibility(View.VISIBLE);

        offlineAdContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WallpaperDetailActivity.this);
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setTitle("Video Ad").setMessage(WallpaperDetailActivity.this.getString(R.string.toloadvideoad))
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setIcon(R.drawable.medal).show();
            }
        });

    }

    private void hideAdsContainer() {
        RelativeLayout adsContainer = findViewById(R.id.adsContainer);
        adsContainer.setVisibility(View.GONE);
    }

    /**
     * adView is looked up here, before any listener callback can run, because showBannerAd and
     * showOfflineAd both use it. When WallpaperLoader.isMuteSoundGlobal returns true, no ad is
     * requested and the ads container and tryout bar are hidden.
     */
    private void setupAds() {
        adView = this.findViewById(R.id.wallpaperDetailBannerAd);

        if (WallpaperLoader.isMuteSoundGlobal(this)) {
            View tryoutBar = findViewById(R.id.tryoutthisapp_bar);
            tryoutBar.setVisibility(View.GONE);

            hideAdsContainer();
        } else {
            final AdRequest adRequest = new AdRequest.Builder().build();
            // The listener decides which ad area appears. onAdLoaded shows the banner and the
            // tryout bar, and onAdFailedToLoad shows the offline placeholder and hides the bar.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    showBannerAd();

                    View tryoutBar = findViewById(R.id.tryoutthisapp_bar);
                    tryoutBar.setVisibility(View.VISIBLE);

                    //Code to handle Mini icons VISIBLE
                    ImageView pkmIcon = findViewById(R.id.pkmIcon);
                    // nextInt(18) returns 0 to 17. Cases 0 to 16 pick mini_1 to mini_17, and 17
                    // falls to the default, so mini_1 comes up twice as often as each other icon
                    // (2 in 18).
                    Random rand = new Random();
                    int n = rand.nextInt(18);
                    int resId = R.drawable.mini_1;
                    switch (n) {
                        case 0:
                            resId = R.drawable.mini_1;
                            break;
                        case 1:
                            resId = R.drawable.mini_2;
                            break;
                        case 2:
                            resId = R.drawable.mini_3;
                            break;
                        case 3:
                            resId = R.drawable.mini_4;
                            break;
                        case 4:
                            resId = R.drawable.mini_5;
                            break;
                        case 5:
                            resId = R.drawable.mini_6;
                            break;
                        case 6:
                            resId = R.drawable.mini_7;
                            break;
                        case 7:
                            resId = R.drawable.mini_8;
                            break;
                        case 8:
                            resId = R.drawable.mini_9;
                            break;
                        case 9:
                            resId = R.drawable.mini_10;
                            break;
                        case 10:
                            resId = R.drawable.mini_11;
                            break;
                        case 11:
                            resId = R.drawable.mini_12;
                            break;
                        case 12:
                            resId = R.drawable.mini_13;
                            break;
                        case 13:
                            resId = R.drawable.mini_14;
                            break;
                        case 14:
                            resId = R.drawable.mini_15;
                            break;
                        case 15:
                            resId = R.drawable.mini_16;
                            break;
                        case 16:
                            resId = R.drawable.mini_17;
                            break;
                        default:
                            resId = R.drawable.mini_1;
                            break;
                    }

                    pkmIcon.setImageResource(resId);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    showOfflineAd();

                    View tryoutBar = findViewById(R.id.tryoutthisapp_bar);
                    tryoutBar.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when when the user is about to return
                    // to the app after tapping on an ad.
                }
            });
            // The request is sent only after the listener is attached, so the callbacks for this
            // load are received.
            adView.loadAd(adRequest);
        }
    }

    /**
     * Reads the intent extras into fields, binds the views and their click handlers, sets the
     * favourite icon and shows the image. A "fav" image is decoded from the file at title, and any
     * other is loaded through Glide from imagePath. Glide's callbacks use reportLinkLayout,
     * reportImageButton and errorTextView, so onCreate assigns those first.
     */
    private void loadImageData() {
        //pre image sequence
        imageType = getIntent().getStringExtra(getResources().getString(R.string.intent_type));
        imageName = getIntent().getStringExtra(getResources().getString(R.string.intent_name));
        credits = getIntent().getStringExtra(getResources().getString(R.string.intent_credits));
        imagePath = getIntent().getStringExtra(getResources().getString(R.string.intent_phone));
        artistUrl = getIntent().getStringExtra(getResources().getString(R.string.intent_artist_url));
        artistName = getIntent().getStringExtra(getResources().getString(R.string.intent_artist_name));
        title = getIntent().getStringExtra("title");

        // searchQuery is read only for non-favourites, and addTagViews, its only reader, skips
        // "fav" as well.
        if (!imageType.equals("fav")) {
            searchQuery = getIntent().getStringExtra("search");
        }

        backButton = findViewById(R.id.imgBack);
        shareButton = findViewById(R.id.imgShare);
        wallpaperImage = findViewById(R.id.imgWallpaper);
        favoriteButton = findViewById(R.id.imgFavorites);
        downloadTextView = findViewById(R.id.txtDownload);
        txtSetWallpaperView = findViewById(R.id.txtSetWallpaper);

        imageNameView = findViewById(R.id.txtImageName);
        artistNameView = findViewById(R.id.txtArtistName);
        artistLinkView = findViewById(R.id.txtArtistLink);

        // Set text
        if (artistName != null && artistName.equals("Artwork created by us")) {
            // This exact artist value is shown as it stands and the link row is hidden. Any other
            // value is shown as the artist label plus the name, and the link label plus artistUrl.
            artistNameView.setText("Artwork created by us");
            artistLinkView.setVisibility(View.GONE);
        } else {
            artistNameView.setText(getResources().getString(R.string.artist) + " " + artistName);
            artistLinkView.setText(getResources().getString(R.string.link) + " " + artistUrl);
        }

        // All five views share one listener, this activity's onClick, which tells them apart by
        // view id.
        favoriteButton.setOnClickListener(this);
        downloadTextView.setOnClickListener(this);
        txtSetWallpaperView.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // isFavorite() looks in the favourites folder for a file named imageName. For "fav" images
        // the icon is overwritten with fav_delete just below anyway.
        if (isFavorite()) {
            favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.fav_delete));
        } else {
            favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.fav_unselected));
        }

        if (imageType.equals("fav")) {
            // Shows the last path segment in capitals, so a title of "/sdcard/Fav/pika.jpg" gives
            // "PIKA.JPG". A path without '/' makes lastIndexOf return -1, and the whole string is
            // used.
            imageNameView.setText(title.substring(title.lastIndexOf('/') + 1).toUpperCase());
            // Kept in cachedBitmap so that shareImage can reuse it without decoding the file
            // again.
            cachedBitmap = BitmapFactory.decodeFile(title);
            wallpaperImage.setImageBitmap(cachedBitmap);
            artistNameView.setVisibility(View.GONE);
            artistLinkView.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.VISIBLE);
            favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.fav_delete));
        } else {
            imageNameView.setText(title.toUpperCase());

            // The back, share and favourite buttons are made visible in onResourceReady, once
            // Glide has delivered the image.
            Glide.with(this).load(imagePath).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // On a load failure the report row appears. Its button opens an email draft
                    // with the subject "Broken Image" to the listed address.
                    reportLinkLayout.setVisibility(View.VISIBLE);
                    reportImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            errorTextView.setText("Thank you for reporting this image. We will fix it as soon as possible!");
                            String[] TO = {"feedback@mail.example"};
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                            emailIntent.setData(Uri.parse("mailto:"));
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Broken Image");
                            // resolveActivity returns null when no app handles ACTION_SENDTO, and
                            // starting the intent would then throw ActivityNotFoundException, so
                            // the start is skipped.
                            if (emailIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(emailIntent);
                            }
                        }
                    });
                    // Returning false leaves Glide to carry on with its normal failure handling
                    // for the target.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Hides the report row if an earlier failed load made it visible.
                    if (reportLinkLayout.getVisibility() == View.VISIBLE) {
                        reportLinkLayout.setVisibility(View.GONE);
                    }
                    backButton.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.VISIBLE);
                    favoriteButton.setVisibility(View.VISIBLE);
                    // Returning false lets Glide still set the drawable into wallpaperImage
                    // itself.
                    return false;
                }
            }).into(wallpaperImage);
        }
    }

    /**
     * Removes or adds the favourite depending on isFavorite(). Removal drops the imageName key
     * from "MyPrefs", deletes the copy in the favourites folder, rescans that path and resets the
     * icon and the cached flag. Adding copies the asset into that folder and shows the addtofav
     * toast.
     */
    private void toggleFavorite () {

        if (isFavorite()) {
            // commit writes synchronously, so the key is already gone when the file is deleted
            // below.
            prefsEditor.remove(imageName);
            prefsEditor.commit();

            final String sdCardPath = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.favorite_folder) + imageName;
            File favoriteFile = new File(sdCardPath);
            if (favoriteFile.exists()) {
                favoriteFile.delete();
                // Rescanning the deleted path lets the media store drop its entry for the file.
                MediaScannerConnection.scanFile(this,
                        new String[] { sdCardPath },
                        new String[] { "image/jpeg" }, null);
            }
            favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.fav_unselected));
            isFavorite = false;
        } else {
            // The isFavorite field is not set here, so the next isFavorite() call finds the new
            // file on disk. updateFavoriteIcon runs whether or not the copy succeeded.
            saveAssetToFolder(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.favorite_folder), getResources().getString(R.string.addtofav));
            updateFavoriteIcon();
        }
    }

    /**
     * Returns the cached true at once. Otherwise it checks whether the storage root path +
     * favorite_folder + imageName exists and caches that answer.
     */
    private boolean isFavorite () {
        if (isFavorite) {
            return true;
        }

        String destination = Environment.getExternalStorageDirectory().getAbsolutePath() + getResources().getString(R.string.favorite_folder) + imageName;
        isFavorite = (new File(destination)).exists();
        return isFavorite;
    }

    /**
     * Returns true when the caller may go ahead. Below API 23 there are no runtime permissions,
     * and from 23 on both the WRITE and READ external-storage permissions must be granted.
     * Otherwise it starts a request with code 1 and returns false, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean checkStoragePermission() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    ) {
                // Only WRITE_EXTERNAL_STORAGE is requested, so grantResults[0] in
                // onRequestPermissionsResult refers to that permission.
                String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE};
                int requestCode = 1;
                ActivityCompat.requestPermissions(this,
                        permissions,
                        requestCode);
            } else {
                result = true;
            }
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Writes the image as a PNG into the app cache and offers it through FileProvider in a
     * chooser. onClick calls it only for non-favourites and shares "fav" files directly.
     */
    private void shareImage() {
        if (!checkStoragePermission()) {
            return;
        }

        // A bitmap already decoded for display or an earlier share is reused. Otherwise the image
        // is decoded from the file at title or from the assets.
        if (cachedBitmap == null) {
            Bitmap iconBitmap;
            //Decode the image again
            if (imageType.equals("fav")) {
                iconBitmap = BitmapFactory.decodeFile(title);
            } else {
                AssetManager assetManager = getAssets();
                InputStream istr = null;
                try {
                    // Uses the same 22-character prefix strip as saveAssetToFolder. If open fails,
                    // nothing is shared.
                    istr = assetManager.open(imagePath.substring(22));
                    iconBitmap = BitmapFactory.decodeStream(istr);
                    istr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.error_occure), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            cachedBitmap = iconBitmap;
        }

        //caching
        try {
            File cachePath = new File(this.getCacheDir(), "images");
            cachePath.mkdirs(); // don't forget to make the directory
            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png"); // overwrites this image every time
            // PNG is lossless, so compress ignores the quality argument of 100.
            cachedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Without the file there is nothing, or only an older image, to share.
            Toast.makeText(this, getResources().getString(R.string.error_occure), Toast.LENGTH_LONG).show();
            return;
        }

        //implant FileProvider
        File imagePath = new File(this.getCacheDir(), "images");
        File newFile = new File(imagePath, "image.png");
        // The authority must match a FileProvider declared for this app whose shared paths include
        // the cache "images" folder. Otherwise getUriForFile throws IllegalArgumentException.
        Uri contentUri = FileProvider.getUriForFile(this, "com.pokeminimal.fileprovider", newFile);

        if (contentUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
            shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The same content URI is set both as data and as EXTRA_STREAM, which is where
            // ACTION_SEND receivers look for the attachment.
            shareIntent.setDataAndType(contentUri, "image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_with)));
        }
    }

    /**
     * Switches the icon only for non-favourites, because on the "fav" screen loadImageData has
     * already set fav_delete.
     */
    private void updateFavoriteIcon() {
        if (!imageType.equals("fav")) {
            favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.fav_delete));
        }
    }

    /**
     * Forwards the same extras this activity received so that SingleItemView can show the image. A
     * "fav" image sends its file path as "title", and other images send the asset path, credits
     * and artist fields.
     */
    private void openSingleItemView() {
        Intent i;
        if (imageType.equals("fav")) {
            i = new Intent(WallpaperDetailActivity.this, SingleItemView.class);
            i.putExtra(getResources().getString(R.string.intent_type), imageType);
            i.putExtra(getResources().getString(R.string.intent_name), imageName);
            i.putExtra("title", title);
        } else {
            i = new Intent(WallpaperDetailActivity.this, SingleItemView.class);
            i.putExtra(getResources().getString(R.string.intent_type), imageType);
            i.putExtra(getResources().getString(R.string.intent_name), imageName);
            i.putExtra(getResources().getString(R.string.intent_phone), imagePath);
            i.putExtra(getResources().getString(R.string.intent_credits), credits);
            i.putExtra(getResources().getString(R.string.intent_artist_name), artistName);
            i.putExtra(getResources().getString(R.string.intent_artist_url), artistUrl);
        }
        // Navigate to the single item view
        startActivity(i);
    }

    //----------------------------------------------------------------------------------------------
    // Public methods
    //----------------------------------------------------------------------------------------------
    public void saveWallpaper(String lastNotification) {
        if (!checkStoragePermission()) {
            return;
        }
        // Runs only after permission is confirmed. The download click also sets pendingAction, so
        // that a grant that arrives later resumes the save.
        pendingAction = 0;
        // For "fav", the file at title is copied into the download folder under its own name.
        // Otherwise saveAssetToFolder copies the asset there and shows lastNotification.
        if (imageType.equals("fav")) {
            File favorite = new File(title);

            //Create empty image download folder if not exist
            File fileDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.download_folder) + File.separator);
            // mkdirs also creates any missing parent folders, and it simply returns false when the
            // folder already exists.
            fileDirectory.mkdirs();

            // The destination is the storage root + download_folder + the last segment of title,
            // so ".../pika.jpg" is saved as download_folder + "pika.jpg".
            String destination = Environment.getExternalStorageDirectory().getAbsolutePath() + getResources().getString(R.string.download_folder) + title.substring(title.lastIndexOf('/') + 1);
            File file = new File(destination);

            try {
                // copyFile reports success through its Boolean result. An IOException shows the
                // error toast.
                Boolean copied = WallpaperLoader.copyFile(favorite, file);
                // notify the media scanner about the target file, now that the copy exists
                MediaScannerConnection.scanFile(this,
                        new String[] { file.getPath() },
                        new String[] { "image/jpeg" }, null);
                Toast toast;
                // The toast reflects copyFile's result. The media scan above runs either way.
                if (copied) {
                    toast = Toast.makeText(WallpaperDetailActivity.this, getResources().getString(R.string.save_sucess_image), Toast.LENGTH_LONG);
                } else {
                    toast = Toast.makeText(WallpaperDetailActivity.this, getResources().getString(R.string.save_error_image), Toast.LENGTH_LONG);
                }
                toast.show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(WallpaperDetailActivity.this, getResources().getString(R.string.save_error_image), Toast.LENGTH_LONG).show();
            }

        } else {
            final String sdCardPath = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.download_folder);
            saveAssetToFolder(sdCardPath, lastNotification);
        }
    }

    //----------------------------------------------------------------------------------------------
    // OnClickListener methods
    //----------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Closes the activity directly. The on-screen back button calls this method too.
        finish();
    }

    @Override
    public void onClick(View v) {
        // pendingAction is set before each action so that a permission grant arriving later in
        // onRequestPermissionsResult resumes the same action.
        switch (v.getId()) {
            case R.id.imgFavorites:
                pendingAction = 1;
                // On the favourites screen, the button always removes the favourite without a
                // permission check. It then sets WallpaperLoader.favouritesChanged and closes this
                // screen.
                if (imageType.equals("fav")) {
                    toggleFavorite();
                    WallpaperLoader.favouritesChanged = true;
                    WallpaperDetailActivity.this.finish();
                } else {
                    // If permission is missing, the request starts here and toggleFavorite runs
                    // later from onRequestPermissionsResult, with pendingAction 1.
                    if (checkStoragePermission()) {
                        toggleFavorite();
                    }
                }
                break;
            case R.id.txtDownload:
                pendingAction = 0;
                saveWallpaper(getResources().getString(R.string.save_sucess_image));
                break;
            case R.id.txtSetWallpaper:
                // Opens the single item view at once. Setting 3 means a grant that arrives
                // afterwards opens it again.
                pendingAction = 3;
                openSingleItemView();
                break;
            case R.id.imgShare:
                pendingAction = 2;
                if (imageType.equals("fav")) {
                    Intent share = new Intent();
                    Uri uri = Uri.fromFile(new File(title));
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.setType("image/*");
                    startActivity(Intent.createChooser(share, getResources().getString(R.string.share_with)));
                } else {
                    shareImage();
                }
                break;
            case R.id.imgBack:
                onBackPressed();
                break;
        }
    }

    //----------------------------------------------------------------------------------------------
    // Activity overridable methods
    //----------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaperdetail);

        // setupAds runs right after setContentView because it looks up views in that layout.
        setupAds();

        // Glide's callbacks, set up in loadImageData, read these three views, so they must be
        // assigned before it runs.
        errorTextView = findViewById(R.id.txtError);
        reportLinkLayout = findViewById(R.id.reportLink);
        reportImageButton = findViewById(R.id.reportImage);

        initialized = false;
        finished = false;
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // prefsEditor must exist before any click, because toggleFavorite uses it.
        prefsEditor = prefs.edit();

        // loadImageData must come before addTagViews, which reads imageType and searchQuery.
        loadImageData();
        addTagViews();

        favPrefs = getSharedPreferences("pokeminimal_favkey", Context.MODE_PRIVATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant of the first requested permission resumes anything. A denial, or an empty
        // result from a cancelled request, leaves the action undone without a message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // resume the action that asked for the permission
            switch(pendingAction) {
                case 0:
                    // The save resumes only on the first such grant in this activity's lifetime.
                    // permissionRequested stays true afterwards, so every later case 0 shows the
                    // save error toast.
                    if (!permissionRequested) {
                        pendingAction = 0;
                        permissionRequested = true;
                        saveWallpaper(getResources().getString(R.string.save_sucess_image));

                    } else {
                        Toast.makeText(WallpaperDetailActivity.this, getResources().getString(R.string.save_error_image), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    // Repeats the favourite toggle that the permission check in onClick blocked.
                    toggleFavorite();
                    break;
                case 2:
                    // shareImage checks permission again, and the check now passes because access
                    // has been granted.
                    shareImage();
                    break;
                case 3:
                    openSingleItemView();
                    break;
            }
        }
    }
}
