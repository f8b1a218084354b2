/*
 * Re-arms the wallpaper-change alarm after boot, because alarms do not survive a reboot, using the
 * same request code, target and delay formula as ChangeWallpaperReceiver.
 */
package com.obdavel.pokeminimalwallpaper.sample.receiver;

import app.settings.WallpaperLoader;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Other actions are ignored; a null action throws here and the catch swallows it, so
            // nothing is scheduled.
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                if (WallpaperLoader.isAutoChange(context)) {
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    PendingIntent pi = PendingIntent.getBroadcast(context, 125897,
                            new Intent(context, ChangeWallpaperReceiver.class), 0);
                    // Delay in milliseconds: 1 hour and 15 minutes gives 3,600,000 + 900,000 =
                    // 4,500,000.
                    long hours = (WallpaperLoader.getHours(context) * 1000L) * 3600;
                    long min = (WallpaperLoader.getMinute(context) * 1000L) * 60;
                    long delay = hours + min;
                    am.setExact(AlarmManager.ELAPSED_REALTIME,
                            SystemClock.elapsedRealtime() + delay, pi);
                }
            }
        } catch (Exception e) {

        }
    }
}
