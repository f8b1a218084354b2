/*
 * Drives MainActivity under Robolectric through its tabs, shuffle, drawer and drawer items, the
 * header's wallpaper of the day, the banner and reward ads, and the rate prompt. start builds a
 * fresh activity and settle pumps the looper and the drawer animation; tests then tap views and
 * read the intents or dialogs they produce. The chosen tab and the ad-free expiry outlast one
 * activity, so a later start() sees them, and the static tab is reset before each test.
 */
package com.obdavel.pokeminimalwallpaper.sample;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.settings.WallpaperLoader;
import com.google.android.gms.ads.AdView;
import com.obdavel.pokeminimalwallpaper.sample.adapters.WallpaperPagerAdapter;
import com.obdavel.pokeminimalwallpaper.sample.fragments.Favourites;
import model.WallpaperItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void resetStatics() {
        // The static survives from test to test in one JVM; 3 is the All tab.
        WallpaperLoader.selectedTab = 3;
    }

    private static MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(a);
        return a;
    }

    // Runs the main looper; computeScroll stands in for the frames that move the drawer.
    private static void settle(MainActivity a) {
        for (int i = 0; i < 10; i++) {
            // Ten 100 ms steps advance the main looper by one second, and computeScroll after each
            // step lets the drawer's scroller run to its end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            a.drawerLayout.computeScroll();
        }
    }

    private static RecyclerView grid(MainActivity a) {
        int page = a.viewPager.getCurrentItem();
        // Reads the grid through the fragment the pager cached for the shown page, so call it only
        // after settle has built that page.
        return ((WallpaperPagerAdapter) a.viewPager.getAdapter()).getCachedFragment(page)
                .getView().findViewById(R.id.recycler_view);
    }

    // Titles of the thumbnails on screen, in order, read from the detail intent each tap sends.
    private static List<String> shownTitles(MainActivity a) {
        RecyclerView g = grid(a);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            // Each click starts a detail activity; getNextStartedActivity takes that intent off
            // the queue, so the next click's intent is read next.
            g.getChildAt(i).findViewById(R.id.phone).performClick();
            titles.add(shadowOf(a).getNextStartedActivity().getStringExtra("title"));
        }
        return titles;
    }

    @Test
    public void homeShowsEightTabsWithTheirWallpapersAndRemembersTheTab() {
        MainActivity a = start();
        TabLayout tabs = a.findViewById(R.id.tabs);
        String[] titles = {"Gen 1", "Gen 2", "Gen 3", "All", "Gen 4", "Gen 5", "Gen 6", "Gen 7"};
        assertEquals(8, tabs.getTabCount());
        assertEquals(3, tabs.getSelectedTabPosition());
        for (int i = 0; i < 8; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            tabs.getTabAt(i).select();
            settle(a);
            // All holds 59 wallpapers and every generation tab holds 4.
            assertEquals(i == 3 ? 59 : 4, grid(a).getAdapter().getItemCount());
        }
        tabs.getTabAt(5).select();
        settle(a);
        // Selecting tab 5 stored the choice, so a second activity opens on it.
        assertEquals(5, ((TabLayout) start().findViewById(R.id.tabs)).getSelectedTabPosition());
    }

    @Test
    public void shuffleReordersTheCurrentGrid() {
        MainActivity a = start();
        List<String> before = shownTitles(a);
        // More than five thumbnails make it very unlikely that a random shuffle leaves the shown
        // order unchanged.
        assertTrue(before.size() > 5);
        a.findViewById(R.id.homePageShuffle).performClick();
        settle(a);
        List<String> after = shownTitles(a);
        assertEquals(before.size(), after.size());
        assertNotEquals(before, after);
    }

    @Test
    public void menuButtonTogglesDrawerAndBackClosesItThenFinishes() {
        MainActivity a = start();
        View menu = a.findViewById(R.id.homePageHamburger);
        menu.performClick();
        settle(a);
        assertTrue(a.drawerLayout.isDrawerOpen(Gravity.START));
        menu.performClick();
        settle(a);
        assertFalse(a.drawerLayout.isDrawerOpen(Gravity.START));
        // The third click opens the drawer again, so the first back press only closes it and the
        // second finishes the activity.
        menu.performClick();
        settle(a);
        a.onBackPressed();
        settle(a);
        assertFalse(a.drawerLayout.isDrawerOpen(Gravity.START));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // Guards the header's index: today's day of the month less one.
    @Test
    public void headerTapOpensTodaysWallpaper() {
        MainActivity a = start();
        WallpaperItem today = WallpaperLoader.parseWallpapers(WallpaperLoader.loadJson(ctx, "wotd"))
                .get(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1);
        a.headerImage.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(WallpaperDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(today.url, detail.getStringExtra("phone"));
        assertEquals(today.title, detail.getStringExtra("title"));
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity a = start();
        NavigationView nav = a.findViewById(R.id.navigation_view);
        // performIdentifierAction runs the item's selection handling as a tap would; each started
        // intent is taken off the queue before the next action.
        nav.getMenu().performIdentifierAction(R.id.favorite, 0);
        assertEquals(Favourites.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.setting, 0);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        int[] ids = {R.id.tag1, R.id.tag7, R.id.tag8};
        int[] positions = {1, 7, 8};
        for (int i = 0; i < 3; i++) {
            nav.getMenu().performIdentifierAction(ids[i], 0);
            Intent tag = shadowOf(a).getNextStartedActivity();
            assertEquals(TagActivity.class.getName(), tag.getComponent().getClassName());
            assertEquals(nav.getMenu().findItem(ids[i]).getTitle(), tag.getStringExtra("activity"));
            // Positions 1, 7 and 8 are the ones TagActivity maps to starter, egg and fusion.
            assertEquals(positions[i], tag.getIntExtra("position", -1));
        }
        nav.getMenu().performIdentifierAction(R.id.rate, 0);
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store link is the google_play string with the package name appended.
        assertEquals(a.getString(R.string.google_play) + a.getPackageName(), rate.getDataString());
    }

    @Test
    public void failedBannerShowsPlaceholderAndLoadedOneShowsBanner() {
        MainActivity a = start();
        AdView banner = a.findViewById(R.id.homePageAdmobBanner);
        View offline = a.findViewById(R.id.offlineAdContainer);
        assertEquals(View.VISIBLE, a.findViewById(R.id.adsContainer).getVisibility());
        // Before any ad loads, the placeholder shows and the banner is gone; calling the
        // listener's onAdLoaded directly swaps them.
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(View.GONE, banner.getVisibility());
        banner.getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, offline.getVisibility());
    }

    @Test
    public void rewardRemovesAdsForADayThenTheyReturn() {
        MainActivity a = start();
        View ads = a.findViewById(R.id.adsContainer);
        View menu = a.findViewById(R.id.homePageHamburger);
        View getIt = a.findViewById(R.id.removeAdsGetItButton);
        TextView left = a.findViewById(R.id.adFreeTimeLeftTextView);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // GET IT with no video loaded explains the failure.
        menu.performClick();
        settle(a);
        getIt.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(a);
        Dialog fail = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) fail.findViewById(android.R.id.message)).getText().toString()
                .startsWith("Unable to load Video Ad"));
        fail.dismiss();
        menu.performClick();
        settle(a);

        // Calling onRewarded directly grants the reward with no video; the ads container hides at
        // once, and the menu then shows 24 hours left.
        a.onRewarded(null);
        assertEquals(View.GONE, ads.getVisibility());
        menu.performClick();
        settle(a);
        assertEquals(View.GONE, getIt.getVisibility());
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals("No BannerAd! Time left: 24 hrs", left.getText().toString());
        menu.performClick();
        settle(a);

        // Ad free without a stored expiry ("def", 0 hours left) offers GET IT again.
        WallpaperLoader.setTimeOneDayLater(ctx, "def");
        menu.performClick();
        settle(a);
        assertEquals(View.VISIBLE, getIt.getVisibility());
        assertEquals(View.GONE, left.getVisibility());
        assertFalse(WallpaperLoader.isMuteSoundGlobal(ctx));

        // The expiry is an hour in the past and sound is muted: the next launch shows ads again,
        // turns mute off and resets the stored expiry to 'def'.
        WallpaperLoader.setTimeOneDayLater(ctx, DateTime.now().minusHours(1).toString());
        WallpaperLoader.setMuteSoundGlobal(ctx, true);
        MainActivity b = start();
        assertEquals(View.VISIBLE, b.findViewById(R.id.adsContainer).getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.offlineAdContainer).getVisibility());
        assertFalse(WallpaperLoader.isMuteSoundGlobal(ctx));
        assertEquals("def", WallpaperLoader.getTimeOneDayLater(ctx));
    }

    // Five launches and five days since the first: launches 1-4 are too few, launch 5 too early.
    @Test
    public void ratePromptOnlyOnceBothCriteriaAreMet() {
        // Launch counts carry over between start() calls, so iteration i is launch i + 1, while
        // install_date is moved back by daysBack[i] days.
        int[] daysBack = {6, 6, 6, 6, 4, 6};
        for (int i = 0; i < daysBack.length; i++) {
            ctx.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit().putLong("install_date",
                    System.currentTimeMillis() - (daysBack[i] * 24 + 1) * 3600_000L).commit();
            start();
            // Launch 5 meets the count but is set back only four days; launch 6 meets both, so
            // only it shows the dialog.
            assertEquals("launch " + (i + 1), i == 5, ShadowAlertDialog.getLatestAlertDialog() != null);
        }
    }
}
