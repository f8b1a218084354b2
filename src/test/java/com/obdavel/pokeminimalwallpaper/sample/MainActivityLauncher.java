/*
 * Launches MainActivity from a launcher intent and pumps the main looper so background image loads
 * land. It then prints the tab strip and the current page's counts, and draws the whole window
 * into a PNG.
 */
package com.obdavel.pokeminimalwallpaper.sample;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdavel.pokeminimalwallpaper.sample.adapters.WallpaperPagerAdapter;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app in Robolectric, its host here, as a device does: prints what the home screen shows
 * and writes a screenshot to target/home.png. Left out of the test run; start it with
 * mvn test -Dtest=MainActivityLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityLauncher {

    @Test
    public void start() throws Exception {
        // Set before setup() so that code run during launch already sees mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.obdavel.pokeminimalwallpaper.sample", MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Glide decodes on background threads and posts the results to the main looper.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        TabLayout tabs = activity.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The selected tab is bracketed, for example 'Gen 1 Gen 2 Gen 3 [All] Gen 4 ...'.
            titles.append(i == tabs.getSelectedTabPosition() ? "[" + tabs.getTabAt(i).getText() + "] "
                    : tabs.getTabAt(i).getText() + " ");
        }
        int page = activity.viewPager.getCurrentItem();
        View pageView = ((WallpaperPagerAdapter) activity.viewPager.getAdapter()).getCachedFragment(page).getView();
        RecyclerView grid = pageView.findViewById(R.id.recycler_view);
        System.out.println("Tabs: " + titles.toString().trim());
        System.out.println("Selected tab: " + tabs.getTabAt(page).getText() + ", "
                + grid.getAdapter().getItemCount() + " wallpapers, " + grid.getChildCount() + " thumbnails on screen");

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; at xhdpi's 2x density, 360x640 dp is
        // 720 by 1280 pixels.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, so target/ must exist; try-with-resources
        // closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }
}
