/*
 * Robolectric tests for ChangeWallpaperReceiver, fired as its alarm would fire it, and for the
 * boot Receiver. setUp mounts storage and stores a 700-hour, 0-minute interval. assertNextAlarm
 * checks that exactly one alarm is pending at that interval and then removes it, so the next check
 * counts only the alarm scheduled by the next broadcast. alarmFires sends the broadcast, waits for
 * the wallpaper counter to move, and returns it.
 */
package com.obdavel.pokeminimalwallpaper.sample.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import app.settings.WallpaperLoader;

import com.obdavel.pokeminimalwallpaper.sample.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
    /**
     * 700 × 3,600 × 1,000 = 2,520,000,000 ms, which is above int's maximum of 2,147,483,647.
     * Starting from 700L keeps the expected value exact in long arithmetic.
     */
    private static final long HOURS_700 = 700L * 3600 * 1000;
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // 700 hours overflow int milliseconds (issue 8).
        WallpaperLoader.setHours(app, 700);
        WallpaperLoader.setMinute(app, 0);
    }

    // The next change is due 700 hours from now, aimed at ChangeWallpaperReceiver.
    private void assertNextAlarm() {
        List<ShadowAlarmManager.ScheduledAlarm> all = alarms.getScheduledAlarms();
        assertEquals(1, all.size());
        assertEquals(AlarmManager.ELAPSED_REALTIME, all.get(0).getType());
        assertEquals(HOURS_700, all.get(0).getTriggerAtMs() - SystemClock.elapsedRealtime());
        assertEquals(ChangeWallpaperReceiver.class.getName(),
                shadowOf(all.get(0).operation).getSavedIntent().getComponent().getClassName());
        // Removes the checked alarm, so the size check of 1 on the next call counts only the newly
        // scheduled one.
        alarms.getNextScheduledAlarm();
    }

    // The broadcast as the alarm delivers it; returns the wallpaper counter once it moved, or after 0.5 s.
    private int alarmFires() throws Exception {
        int before = WallpaperLoader.getCurrentWallpaper(app);
        app.sendBroadcast(new Intent(app, ChangeWallpaperReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Up to 50 × 10 ms. When no change is expected, the loop runs out and the unchanged
        // counter is returned.
        for (int i = 0; i < 50 && WallpaperLoader.getCurrentWallpaper(app) == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The next alarm is checked even when no wallpaper was set, since every firing must
        // schedule the next one.
        assertNextAlarm();
        return WallpaperLoader.getCurrentWallpaper(app);
    }

    // Job 11 and the options: 1 a random favourite, 2 a random download, cropped to the screen;
    // another option or auto change off sets nothing; every alarm schedules the next.
    @Test
    public void alarmChangesWallpaperByOption() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File favs = new File(root + app.getString(R.string.favorite_folder));
        File downloads = new File(root + app.getString(R.string.download_folder));
        favs.mkdirs();
        downloads.mkdirs();
        File png = new File(favs, "a.png");
        // A 100 by 100 image. The screen size set next, 90 by 160, is the size the set wallpaper
        // must have.
        ImageIO.write(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB), "png", png);
        WallpaperLoader.setScreenWidth(app, 90);
        WallpaperLoader.setScreenHeight(app, 160);
        WallpaperLoader.setAutoChange(app, true);

        WallpaperLoader.setOptions(app, 1);
        // The first change moves the counter from 0 to 1.
        assertEquals(1, alarmFires());
        Bitmap wall = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(90, wall.getWidth());
        assertEquals(160, wall.getHeight());

        // Only the downloads folder holds an image now.
        assertTrue(png.renameTo(new File(downloads, "a.png")));
        WallpaperLoader.setOptions(app, 2);
        // Option 2 finds the renamed file among the downloads, and the counter moves to 2.
        assertEquals(2, alarmFires());

        // Option 3 is neither favourites nor downloads, so the counter stays at 2 while the alarm
        // is still rescheduled.
        WallpaperLoader.setOptions(app, 3);
        assertEquals(2, alarmFires());
        WallpaperLoader.setOptions(app, 2);
        // A valid option with auto change off sets nothing, yet one alarm is still expected to be
        // pending.
        WallpaperLoader.setAutoChange(app, false);
        assertEquals(2, alarmFires());
    }

    // Job 11: after boot the chain resumes only when auto change is on.
    @Test
    public void bootResumesOnlyWhenOn() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The receiver is called directly with the boot action. With auto change off, no alarm is
        // scheduled; once it is on, one 700-hour alarm is.
        new Receiver().onReceive(app, boot);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        WallpaperLoader.setAutoChange(app, true);
        new Receiver().onReceive(app, boot);
        assertNextAlarm();
    }
}
