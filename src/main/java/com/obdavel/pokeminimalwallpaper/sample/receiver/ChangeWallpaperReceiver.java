/*
 * Picks a random file from a folder on external storage, sets it as the system wallpaper, and
 * re-arms an exact alarm that sends this same broadcast again. onReceive stores the Context in a
 * field, schedules the next alarm, and then calls one of two folder pickers based on the stored
 * option. Each picker sets the shared wallpaperDir field and passes a chosen path to setWallpaper.
 * setWallpaper decodes, crops and applies the bitmap on a worker thread, then posts a counter
 * increment back through a Handler. onReceive must set the context field before setWallpaper or
 * cropToScreen run.
 */
package com.obdavel.pokeminimalwallpaper.sample.receiver;

import app.settings.WallpaperLoader;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.obdavel.pokeminimalwallpaper.sample.R;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class ChangeWallpaperReceiver extends BroadcastReceiver {

    /**
     * Holds the folder from the last picker call; when storage is not mounted it keeps its old
     * value, and the check after the if/else reads whatever it holds.
     */
    File wallpaperDir;
    /**
     * Set in onReceive and read by cropToScreen and setWallpaper, including from the worker
     * thread.
     */
    Context context;

    // Scales the bitmap so it covers the screen, then crops the centred part.
    private Bitmap cropToScreen(Bitmap bitmap) {
        int screenWidth = WallpaperLoader.getScreenWidth(context),
                screenHeight = WallpaperLoader.getScreenHeight(context);
        float screenRatio = (float) screenWidth / screenHeight,
                imageRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        int scaledWidth, scaledHeight;
        // Example: a 1080x1920 screen (ratio 0.5625) and a 1000x1000 image (ratio 1.0) take the
        // else branch, which scales the image to 1920x1920 so the height fits and the width
        // overflows.
        if (screenRatio > imageRatio) {
            scaledWidth = screenWidth;
            scaledHeight = (int) (screenWidth / imageRatio);
        } else {
            scaledHeight = screenHeight;
            scaledWidth = (int) (screenHeight * imageRatio);
        }
        bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        // Halving the overflow centres the crop: in the example above gapX is (1920-1080)/2 = 420
        // and gapY is 0, so the crop spans x 420 to 1500.
        int bitmapGapX = (int) ((scaledWidth - screenWidth) / 2f);
        int bitmapGapY = (int) ((scaledHeight - screenHeight) / 2f);
        Log.i("ChangeWallpaperReceiver", "bitmapGapX " + bitmapGapX);
        Log.i("ChangeWallpaperReceiver", "bitmapGapY " + bitmapGapY);
        bitmap = Bitmap.createBitmap(bitmap, bitmapGapX, bitmapGapY, screenWidth, screenHeight);
        return bitmap;
    }

    private void setRandomFromDownloads(Context context) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, "Error! No SDCARD Found!", Toast.LENGTH_LONG)
                    .show();
        } else {
            File path = new File(Environment.getExternalStorageDirectory() + File.separator
                    + context.getResources().getString(R.string.download_folder));
            // Creates the folder if it is missing so the isDirectory check can pass; an empty
            // folder yields no files and no wallpaper change.
            path.mkdirs();
            wallpaperDir = path;
        }
        if (wallpaperDir != null && wallpaperDir.isDirectory()) {
            File[] files = wallpaperDir.listFiles();
            if (files != null && files.length > 0) {
                Random r = new Random();
                // The bound is exclusive, so n runs from 0 to length minus 1, and the length check
                // above keeps the bound positive as nextInt requires.
                int n = r.nextInt(files.length);
                setWallpaper(files[n].getPath());
            }
        }
    }

    /**
     * Same steps as setRandomFromDownloads, but with the favourite folder name.
     */
    private void setRandomFromFavorites(Context context) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, "Error! No SDCARD Found!", Toast.LENGTH_LONG)
                    .show();
        } else {
            File path = new File(Environment.getExternalStorageDirectory() + File.separator
                    + context.getResources().getString(R.string.favorite_folder));
            path.mkdirs();
            wallpaperDir = path;
        }
        if (wallpaperDir != null && wallpaperDir.isDirectory()) {
            File[] files = wallpaperDir.listFiles();
            if (files != null && files.length > 0) {
                Random r = new Random();
                int n = r.nextInt(files.length);
                setWallpaper(files[n].getPath());
            }
        }
    }

    public void setWallpaper(final String path) {
        // Nothing is applied unless the auto-change setting is on, though onReceive has already
        // rescheduled the alarm by this point.
        if (WallpaperLoader.isAutoChange(context)){
            // Created on the calling thread, so the posted runnables run on that thread's looper
            // and not on the worker.
            final Handler handler = new Handler();
            // Decoding, cropping and setBitmap run here, so onReceive returns without waiting for
            // them.
            Thread t = new Thread() {
                @Override
                public void run() {
                    WallpaperManager wm = WallpaperManager.getInstance(context);
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        // A file that is not an image decodes to null.
                        if (bitmap == null) {
                            throw new IOException("Not an image: " + path);
                        }
                        wm.setBitmap(cropToScreen(bitmap));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The stored counter is read and written on the handler's thread,
                                // adding one for each wallpaper applied.
                                int current = WallpaperLoader.getCurrentWallpaper(context);
                                WallpaperLoader.setCurrentWallpaper(context, current + 1);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                }
            };
            t.start();
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(this.context, ChangeWallpaperReceiver.class);
        int intent_id = 125897;
        // Request code 125897 and this explicit Intent match those in Receiver, so both yield the
        // same PendingIntent, and setExact replaces any pending alarm rather than adding a second
        // one.
        PendingIntent pi = PendingIntent.getBroadcast(this.context, intent_id, i, 0);
        // long milliseconds: 2 hours 30 minutes gives 9,000,000, and 1000 hours do not overflow.
        long alarm_delay = WallpaperLoader.getHours(this.context) * 1000L * 60 * 60 +
                WallpaperLoader.getMinute(this.context) * 1000L * 60;
        // ELAPSED_REALTIME counts from boot, including sleep, but does not wake the device; a due
        // alarm is delivered when the device next wakes.
        am.setExact(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + alarm_delay, pi);
        // Option 1 uses favourites and 2 uses downloads; any other value changes nothing, but the
        // alarm above is still set.
        int option = WallpaperLoader.getOptions(context);
        if (option == 1)
            setRandomFromFavorites(this.context);
        if (option == 2)
            setRandomFromDownloads(this.context);
    }
}
