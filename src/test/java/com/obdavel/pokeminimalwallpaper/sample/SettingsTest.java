/*
 * Robolectric tests that drive the favourites screen and the settings screen through real clicks,
 * then check the started intents, toasts, stored preferences, scheduled alarms and the boot
 * receiver's enabled state. Each test builds its activities fresh. setUp reports external storage
 * as mounted, grants both storage permissions and resets the static
 * WallpaperLoader.favouritesChanged flag. Favourite files are written at the storage root with the
 * favorite_folder string appended, which is the path the favourites screen is expected to list.
 */
package com.obdavel.pokeminimalwallpaper.sample;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.settings.WallpaperLoader;

import com.obdavel.pokeminimalwallpaper.sample.fragments.Favourites;
import com.obdavel.pokeminimalwallpaper.sample.receiver.ChangeWallpaperReceiver;
import com.obdavel.pokeminimalwallpaper.sample.receiver.Receiver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set in setUp; used for strings, shadows and permission grants.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With storage mounted and both storage permissions granted, the tests can create and read
        // files under the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The flag is static, so a value set by favouritesReloadLeavesTheShownListAlone would
        // otherwise carry into whichever test JUnit runs next.
        WallpaperLoader.favouritesChanged = false;
    }

    // Job 9: newest first; a tap opens the favourite; removing it there reloads the list; empty text.
    @Test
    public void favouritesListOpenAndRemove() throws Exception {
        // The folder string is appended directly to the root path, with no separator added, the
        // same way WallpaperDetailTest.stored builds its paths.
        File dir = new File(Environment.getExternalStorageDirectory() + app.getString(R.string.favorite_folder));
        dir.mkdirs();
        File old = new File(dir, "old.png"), young = new File(dir, "young.png");
        // The files are created empty; only their names and modification times matter here.
        for (File f : new File[] {young, old}) {
            new FileOutputStream(f).close();
        }
        // The timestamps fix the order. young, at 1,500,000,000,000 ms, is newer than old, at
        // 1,000,000,000,000 ms, so a newest-first list puts young at position 0.
        old.setLastModified(1000000000000L);
        young.setLastModified(1500000000000L);
        ActivityController<Favourites> c = Robolectric.buildActivity(Favourites.class,
                new Intent(app, Favourites.class)).setup();
        Favourites fav = c.get();
        RecyclerView list = fav.findViewById(R.id.favorite_recyclerview);
        View empty = fav.findViewById(R.id.noFavoriteFound);
        // Each pass opens row 0 and removes it from the detail screen. The first pass expects
        // young among 2 items; the second expects old as the single item left once young is
        // deleted.
        for (File expected : new File[] {young, old}) {
            // The list loads off the main thread. Poll up to 100 times, sleeping 10 ms and
            // draining the main looper, until an adapter is attached and rows are laid out, which
            // is about one second at most.
            for (int i = 0; i < 100 && (list.getAdapter() == null || list.getChildCount() == 0); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(expected == young ? 2 : 1, list.getAdapter().getItemCount());
            assertEquals(View.GONE, empty.getVisibility());
            // Tapping a row's thumbnail (the phone view) should start the detail screen.
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.phone).performClick();
            Intent open = shadowOf(fav).getNextStartedActivity();
            assertEquals(WallpaperDetailActivity.class.getName(), open.getComponent().getClassName());
            // A favourite's intent carries type "fav", the bare file name in "name" and the
            // absolute path in "title".
            assertEquals("fav", open.getStringExtra("type"));
            assertEquals(expected.getName(), open.getStringExtra("name"));
            assertEquals(expected.getAbsolutePath(), open.getStringExtra("title"));

            // Pausing before the detail screen starts and resuming after it finishes follows the
            // lifecycle of leaving the list and coming back, which is when the reload is expected.
            c.pause();
            WallpaperDetailActivity detail = Robolectric.buildActivity(WallpaperDetailActivity.class, open)
                    .setup().get();
            // On a favourite, the favourite button deletes the file and finishes the detail
            // screen.
            detail.findViewById(R.id.imgFavorites).performClick();
            assertTrue(detail.isFinishing());
            assertFalse(expected.exists());
            // Detaching the adapter makes the next poll wait for the reloaded list rather than
            // read the stale one.
            list.setAdapter(null);
            c.resume();
        }
        // With both files gone, the list has no children, so the wait can only be for an adapter
        // to appear.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    // Job 9: a reload fills new lists; the grid on screen keeps reading its own until the new
    // adapter comes.
    @Test
    public void favouritesReloadLeavesTheShownListAlone() throws Exception {
        // Background tasks are queued instead of run. This lets the test choose when each load
        // runs and inspect the shown adapter between a load finishing and its result reaching the
        // main thread.
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        File dir = new File(Environment.getExternalStorageDirectory() + app.getString(R.string.favorite_folder));
        dir.mkdirs();
        new FileOutputStream(new File(dir, "a.png")).close();
        ActivityController<Favourites> c = Robolectric.buildActivity(Favourites.class,
                new Intent(app, Favourites.class)).setup();
        // The first queued task is the load started during setup. Running it and then idling the
        // looper delivers a one-item adapter.
        loads.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = c.get().findViewById(R.id.favorite_recyclerview);
        RecyclerView.Adapter<?> shown = list.getAdapter();
        assertEquals(1, shown.getItemCount());
        // A second file appears after the first list is already shown.
        new FileOutputStream(new File(dir, "b.png")).close();
        // Raising the flag before pause and resume is what the test expects to queue a second
        // load, which is taken from the list below.
        WallpaperLoader.favouritesChanged = true;
        c.pause().resume();
        // The reload has run but has not been delivered. The adapter on screen must still report
        // one item, so the load has to fill a new list rather than change the one being shown.
        loads.remove(0).run();
        assertEquals(1, shown.getItemCount());
        // A new adapter with both files replaces the old one only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /**
     * Clicks the auto-change row and returns the most recently shown dialog. When auto change is
     * already on, the same click turns it off instead (see autoChangeOnAndOff), so call this only
     * while it is off.
     */
    private Dialog openDialog(SettingActivity s) {
        s.findViewById(R.id.autochangewallpaper_layout).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * radio is a view id; 0 leaves the current selection untouched. Done is pressed last, so
     * validation sees both fields and the radio choice.
     */
    private void done(Dialog d, String hours, String minutes, int radio) {
        ((EditText) d.findViewById(R.id.edtHours)).setText(hours);
        ((EditText) d.findViewById(R.id.edtMinutes)).setText(minutes);
        if (radio != 0) {
            d.findViewById(radio).performClick();
        }
        d.findViewById(R.id.txtDone).performClick();
    }

    // Job 10, the dialog's bounds: each wrong entry shows its message and leaves auto change off.
    @Test
    public void autoChangeDialogBounds() {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Dialog d = openDialog(s);
        // Each row holds hours, minutes and the name of the string expected as the toast. An empty
        // field gives all_fill_val_msg, hours outside 0 to 1000 give hours_msg and minutes outside
        // 0 to 60 give minutes_msg. The last row is in range but has no radio chosen, so it
        // expects set_wall_option.
        String[][] wrong = {{"", "5", "all_fill_val_msg"}, {"2", "", "all_fill_val_msg"},
                {"1001", "5", "hours_msg"}, {"-1", "5", "hours_msg"},
                {"2", "61", "minutes_msg"}, {"2", "-1", "minutes_msg"}, {"1000", "60", "set_wall_option"}};
        for (String[] w : wrong) {
            done(d, w[0], w[1], 0);
            // The expected string is looked up by name, so the table can hold names rather than
            // ids.
            int msg = s.getResources().getIdentifier(w[2], "string", s.getPackageName());
            // The assertion message carries the pair under test, so a failure shows which entry
            // broke.
            assertEquals(w[0] + "/" + w[1], s.getString(msg), ShadowToast.getTextOfLatestToast());
            // A rejected entry keeps the same dialog open, and the next row is typed into it.
            assertTrue(d.isShowing());
            assertFalse(WallpaperLoader.isAutoChange(s));
        }
        // The upper bounds 1000 and 60 are accepted once a radio is chosen. radioSD stores option
        // 2; radioFav in the next test stores option 1.
        done(d, "1000", "60", R.id.radioSD);
        assertEquals(s.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
        assertTrue(WallpaperLoader.isAutoChange(s));
        assertEquals(2, WallpaperLoader.getOptions(s));
        assertEquals(1000, WallpaperLoader.getHours(s));
        assertEquals(60, WallpaperLoader.getMinute(s));
    }

    // Job 10: turning on schedules the alarm and enables the boot receiver; turning off cancels both.
    @Test
    public void autoChangeOnAndOff() {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) s.getSystemService(Context.ALARM_SERVICE));
        ComponentName boot = new ComponentName(s, Receiver.class);
        PackageManager pm = s.getPackageManager();
        CheckBox box = s.findViewById(R.id.chkOnOff);
        // 2 hours 30 minutes with the favourites option, which stores option 1.
        done(openDialog(s), "2", "30", R.id.radioFav);
        assertTrue(box.isChecked());
        assertTrue(WallpaperLoader.isAutoChange(s));
        assertEquals(1, WallpaperLoader.getOptions(s));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        // The trigger is relative to elapsed realtime: (2 × 60 + 30) minutes × 60,000 ms =
        // 9,000,000 ms from now.
        assertEquals(9000000L, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime());
        assertEquals(ChangeWallpaperReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Enabling the boot receiver lets the alarm chain restart after a reboot (see
        // ReceiverTest.bootResumesOnlyWhenOn).
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(boot));

        // With auto change on, the same row click switches it off directly, with no dialog. That
        // must uncheck the box, cancel the alarm and disable the boot receiver.
        s.findViewById(R.id.autochangewallpaper_layout).performClick();
        assertFalse(box.isChecked());
        assertFalse(WallpaperLoader.isAutoChange(s));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(boot));
        // An interrupted permission request delivers no results: denied, nothing toggled.
        s.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertFalse(box.isChecked());
    }

    // Job 10: the credits, privacy and share rows.
    @Test
    public void creditsPrivacyShare() {
        // getNextStartedActivity removes the intent it returns, so each of the three checks reads
        // the intent from its own click, in order.
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        s.findViewById(R.id.layoutCredit).performClick();
        assertEquals(CreditActivity.class.getName(),
                shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        s.findViewById(R.id.layout_privacy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        s.findViewById(R.id.layoutShare).performClick();
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser, and the inner intent travels as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(s.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text must contain the google_play string immediately followed by the package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .contains(s.getString(R.string.google_play) + s.getPackageName()));
    }
}
