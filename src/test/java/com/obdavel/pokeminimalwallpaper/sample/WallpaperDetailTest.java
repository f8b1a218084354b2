/*
 * Robolectric tests for browsing and using wallpapers: the search and category grids, tag chips,
 * thumbnail binding, the favourite, download and share buttons, permission results, setting the
 * wallpaper through SingleItemView and then SettingWallpaper, banner visibility, and what a loaded
 * or missing image reveals. The helpers build the extras a grid adapter sends, start an activity
 * and drain the main looper, lay out a grid so its rows exist, and tap a row or view and return
 * the intent it started. setUp empties FileProvider's static root cache, mounts storage and grants
 * both storage permissions. Files the app writes are checked at the storage root plus a folder
 * string plus the name.
 */
package com.obdavel.pokeminimalwallpaper.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.settings.WallpaperLoader;
import model.WallpaperItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obdavel.pokeminimalwallpaper.sample.adapters.CategoryAdapter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots (the first test's cache dir) in a static map.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, hence the reflection. Emptying it makes the provider rebuild its
        // roots from this test's directories, so the content URIs checked in
        // assertSharesReadableContent can be opened.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() runs the activity through create, start and resume. The idle that follows runs
     * anything those steps posted to the main looper.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    // The extras the grid adapters put for ALL's gen1_02 entry (or a file of that name).
    private Intent detailIntent(String file) {
        // phone holds the asset URL, title the display title, and search the space-separated words
        // that become the tag chips.
        return new Intent(ctx, WallpaperDetailActivity.class).putExtra("type", "abc").putExtra("name", file)
                .putExtra("phone", "file:///android_asset/full/gen1/" + file)
                .putExtra("artist_name", "Tobi Okafor").putExtra("artist_url", "https://example.com/artists/tobi-okafor")
                .putExtra("credits", "Artwork by Tobi Okafor").putExtra("title", "Gen 1 No. 2")
                .putExtra("search", "gen1 red dark cute");
    }

    private static WallpaperDetailActivity detail(Intent intent) {
        return start(WallpaperDetailActivity.class, intent);
    }

    // Glide decodes off the main thread: idle until the view shows (bounded).
    private static int settle(View view) throws InterruptedException {
        for (int i = 0; i < 40 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        return view.getVisibility();
    }

    /**
     * Returns null when the click started nothing.
     */
    private static Intent click(Activity activity, View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent click(Activity activity, int id) {
        return click(activity, activity.findViewById(id));
    }

    /**
     * A RecyclerView creates no view holders until it is measured and laid out. An exact 1080 by
     * 1920 pass makes findViewHolderForAdapterPosition return holders for the rows that fit.
     */
    private static RecyclerView grid(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    private static Intent tapItem(Activity activity, int position) {
        // The position must be one of the rows laid out by grid(); otherwise the holder is null.
        View item = grid(activity).findViewHolderForAdapterPosition(position).itemView;
        return click(activity, item.findViewById(R.id.phone));
    }

    /**
     * folder is a string resource id. The path joins root, folder string and name with no
     * separators added, so the folder string supplies them.
     */
    private File stored(int folder, String name) {
        return new File(Environment.getExternalStorageDirectory() + ctx.getString(folder) + name);
    }

    /**
     * read() returns -1 only at end of stream, so a result of 0 or more shows the file behind the
     * URI exists, is not empty and can be read through the provider.
     */
    private void assertSharesReadableContent(Intent chooser) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.pokeminimal.fileprovider", uri.getAuthority());
        try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void searchNarrowsTheGridToMatchingWallpapersAndOpensTheTappedOne() {
        SearchList search = start(SearchList.class, new Intent(ctx, SearchList.class));
        EditText box = search.findViewById(R.id.edtSearch);
        // With no query the grid holds the whole list of 59 entries.
        assertEquals(59, grid(search).getAdapter().getItemCount());
        box.setText("zebra");
        // Setting the text alone refilters the grid; no button is pressed.
        assertEquals(0, grid(search).getAdapter().getItemCount());
        // "cute" is only in the search text (not in titles), in 20 entries, first fusion_03.
        box.setText("CuTe");
        assertEquals(20, grid(search).getAdapter().getItemCount());
        // Row 0 of the filtered grid is the first match in list order.
        Intent detail = tapItem(search, 0);
        assertEquals(WallpaperDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("file:///android_asset/full/fusion/fusion_03.png", detail.getStringExtra("phone"));
        assertEquals("fusion grey cute nature", detail.getStringExtra("search"));
    }

    // A tag chip under a wallpaper, and the drawer's three categories (starter, egg, fusion).
    @Test
    public void tagsAndDrawerCategoriesShowTheirGrids() {
        WallpaperDetailActivity detail = detail(detailIntent("gen1_02.png"));
        LinearLayout tags = detail.findViewById(R.id.searchTagLinearLayout);
        // The search extra "gen1 red dark cute" has four words, giving four chips; chip 1 reads
        // "#red".
        assertEquals(4, tags.getChildCount());
        assertEquals("#red", ((TextView) tags.getChildAt(1)).getText().toString());
        Intent tag = click(detail, tags.getChildAt(1));
        // The chip's intent carries the word without the hash, in searchName.
        assertEquals("red", tag.getStringExtra("searchName"));
        SearchTagActivity tagScreen = start(SearchTagActivity.class, tag);
        assertEquals(4, grid(tagScreen).getAdapter().getItemCount());

        // Parallel arrays: drawer position, expected item count, and the asset path of the first
        // entry.
        int[] positions = {1, 7, 8};
        int[] counts = {23, 4, 4};
        String[] first = {"starter/starter_23", "egg/egg_04", "fusion/fusion_04"};
        for (int i = 0; i < 3; i++) {
            TagActivity category = start(TagActivity.class, new Intent(ctx, TagActivity.class)
                    .putExtra("activity", "Category").putExtra("position", positions[i]));
            assertEquals(counts[i], grid(category).getAdapter().getItemCount());
            assertEquals("file:///android_asset/full/" + first[i] + ".png", tapItem(category, 0).getStringExtra("phone"));
        }
    }

    // A recycled thumbnail bound to an item with no path shows no image, not the previous one's.
    @Test
    public void itemWithoutPathClearsTheRecycledThumbnail() throws Exception {
        WallpaperItem shown = new WallpaperItem(), blank = new WallpaperItem();
        // A file of this test's own: Glide's engine still holds other tests' unfinished loads.
        File png = new File(ctx.getCacheDir(), "thumb.png");
        ImageIO.write(new BufferedImage(20, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // Both url and flagFile point at the real PNG.
        shown.url = shown.flagFile = png.getPath();
        blank.url = "";
        CategoryAdapter adapter = new CategoryAdapter(ctx, Arrays.asList(shown, blank), "ALL");
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(ctx), 0);
        ImageView thumbnail = holder.itemView.findViewById(R.id.phone);
        adapter.onBindViewHolder(holder, 0);
        // Up to 100 × 50 ms for Glide to put a drawable into the view.
        for (int i = 0; i < 100 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(thumbnail.getDrawable() != null);
        // Rebinding the same holder to the item with an empty url must leave no drawable at all.
        adapter.onBindViewHolder(holder, 1);
        idle();
        assertNull(thumbnail.getDrawable());
    }

    @Test
    public void detailShowsTheWallpaperAndFavouritesDownloadsAndSharesIt() throws Exception {
        WallpaperDetailActivity detail = detail(detailIntent("gen1_02.png"));
        // The title extra is shown upper-cased.
        assertEquals("GEN 1 NO. 2", ((TextView) detail.findViewById(R.id.txtImageName)).getText().toString());
        // The artist line is "Artist: " followed by artist_name.
        assertEquals("Artist: Tobi Okafor", ((TextView) detail.findViewById(R.id.txtArtistName)).getText().toString());

        File favourite = stored(R.string.favorite_folder, "gen1_02.png");
        // The first tap stores the asset under favourites, 270 bytes long; the second tap deletes
        // it.
        click(detail, R.id.imgFavorites);
        assertEquals(270, favourite.length());
        click(detail, R.id.imgFavorites);
        assertFalse(favourite.exists());

        // Download writes the same bytes into the download folder and confirms with the
        // save_sucess_image toast.
        click(detail, R.id.txtDownload);
        assertEquals(270, stored(R.string.download_folder, "gen1_02.png").length());
        assertEquals(ctx.getString(R.string.save_sucess_image), ShadowToast.getTextOfLatestToast());

        assertSharesReadableContent(click(detail, R.id.imgShare));
    }

    // A grant resumes the action tapped last: a download after a denied share saves and shares
    // nothing. On the set screen an interrupted request (no results) counts as denied.
    @Test
    public void grantResumesTheLastTappedAction() {
        // With write denied, each storage action asks for the permission, and the test delivers
        // the results by hand with request code 1.
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(write);
        WallpaperDetailActivity detail = detail(detailIntent("gen1_02.png"));
        // The share is refused. The download is then tapped and granted, so only the download may
        // resume.
        click(detail, R.id.imgShare);
        detail.onRequestPermissionsResult(1, write, new int[] {PackageManager.PERMISSION_DENIED});
        click(detail, R.id.txtDownload);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(write);
        detail.onRequestPermissionsResult(1, write, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(270, stored(R.string.download_folder, "gen1_02.png").length());
        // No activity started proves the earlier, denied share was not carried out on the later
        // grant.
        assertNull(shadowOf(detail).getNextStartedActivity());

        // name is gen1_03.png here, so a file under that name would show whether the interrupted
        // request led to a save.
        SettingWallpaper setting = start(SettingWallpaper.class, new Intent(ctx, SettingWallpaper.class)
                .putExtra("BitmapImageurl", "full/gen1/gen1_02.png").putExtra("type", "abc").putExtra("name", "gen1_03.png"));
        setting.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertFalse(stored(R.string.download_folder, "gen1_03.png").exists());
    }

    @Test
    public void setWallpaperSetsItThenSettingWallpaperDownloadsSharesAndGoesHome() throws Exception {
        WallpaperManager wallpapers = WallpaperManager.getInstance(ctx);
        WallpaperDetailActivity detail = detail(detailIntent("gen1_02.png"));
        // txtSetWallpaper starts SingleItemView. Setting that activity up sets the system
        // wallpaper and then starts SettingWallpaper.
        Intent single = click(detail, R.id.txtSetWallpaper);
        SingleItemView setter = Robolectric.buildActivity(SingleItemView.class, single).setup().get();
        Bitmap wallpaper = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(90, wallpaper.getWidth());
        assertEquals(160, wallpaper.getHeight());
        Intent next = shadowOf(setter).getNextStartedActivity();
        assertEquals(SettingWallpaper.class.getName(), next.getComponent().getClassName());

        SettingWallpaper setting = start(SettingWallpaper.class, next);
        click(setting, R.id.txtDownload);
        File downloaded = stored(R.string.download_folder, "gen1_02.png");
        assertEquals(270, downloaded.length());
        assertSharesReadableContent(click(setting, R.id.imgShare));
        Intent home = click(setting, R.id.txtHome);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags must be exactly these two, so home starts a new task and clears the existing
        // one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());

        // From a favourite: the file path travels in "title".
        assertTrue(downloaded.delete());
        // The earlier download was deleted, so the final length check shows the favourite route
        // produced a new file. This tap stores the wallpaper under favourites first.
        click(detail, R.id.imgFavorites);
        String path = stored(R.string.favorite_folder, "gen1_02.png").getPath();
        WallpaperDetailActivity favourite = detail(new Intent(ctx, WallpaperDetailActivity.class)
                .putExtra("type", "fav").putExtra("name", "gen1_02.png").putExtra("title", path));
        // The wallpaper id must change, which shows that setting from a favourite's file path
        // replaced the system wallpaper.
        int before = wallpapers.getWallpaperId(WallpaperManager.FLAG_SYSTEM);
        setter = Robolectric.buildActivity(SingleItemView.class, click(favourite, R.id.txtSetWallpaper)).setup().get();
        assertNotEquals(before, wallpapers.getWallpaperId(WallpaperManager.FLAG_SYSTEM));
        setting = start(SettingWallpaper.class, shadowOf(setter).getNextStartedActivity());
        click(setting, R.id.txtDownload);
        // The download from this SettingWallpaper rewrites the file with the same 270 bytes.
        assertEquals(270, downloaded.length());
    }

    // Banners on the detail and set-wallpaper screens; the server's part is played through the listeners.
    @Test
    public void adsShowBannerOrPlaceholderAndNothingWhenAdFree() {
        Intent intent = detailIntent("gen1_02.png");
        WallpaperDetailActivity detail = detail(intent);
        View offline = detail.findViewById(R.id.offlineAdContainer);
        View tryOut = detail.findViewById(R.id.tryoutthisapp_bar);
        AdView banner = detail.findViewById(R.id.wallpaperDetailBannerAd);
        // Before any ad event, the offline placeholder shows and the try-out bar stays hidden;
        // tapping the placeholder opens a dialog.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.adsContainer).getVisibility());
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(View.GONE, tryOut.getVisibility());
        offline.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Drawable icon = ((ImageView) detail.findViewById(R.id.pkmIcon)).getDrawable();
        // The listener is called directly. A loaded banner replaces the placeholder, shows the
        // try-out bar and swaps the icon drawable.
        banner.getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals(View.VISIBLE, tryOut.getVisibility());
        assertNotSame(icon, ((ImageView) detail.findViewById(R.id.pkmIcon)).getDrawable());

        Intent set = new Intent(ctx, SettingWallpaper.class).putExtra("BitmapImageurl", "full/gen1/gen1_02.png")
                .putExtra("type", "abc").putExtra("name", "gen1_02.png");
        SettingWallpaper setting = Robolectric.buildActivity(SettingWallpaper.class, set).setup().get();
        AdView big = setting.findViewById(R.id.lastScreenBigBanner);
        // On the set screen, a load shows belowDownload and a later failure hides it again.
        big.getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.belowDownload).getVisibility());
        big.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        assertEquals(View.GONE, setting.findViewById(R.id.belowDownload).getVisibility());

        // With this setting on, both screens are expected to hide their banners and attach no
        // listener.
        WallpaperLoader.setMuteSoundGlobal(ctx, true);
        detail = detail(intent);
        assertEquals(View.GONE, detail.findViewById(R.id.adsContainer).getVisibility());
        // A null listener shows that no ad was requested for the banner.
        assertNull(((AdView) detail.findViewById(R.id.wallpaperDetailBannerAd)).getAdListener());
        setting = start(SettingWallpaper.class, set);
        assertEquals(View.GONE, setting.findViewById(R.id.lastScreenBigBanner).getVisibility());
        assertNull(((AdView) setting.findViewById(R.id.lastScreenBigBanner)).getAdListener());
    }

    // Glide's result: a loaded image shows the buttons, a missing asset reveals reportLink instead.
    @Test
    public void loadedImageShowsButtonsAndMissingOneRevealsReportLink() throws Exception {
        WallpaperDetailActivity loaded = detail(detailIntent("gen1_02.png"));
        // A loaded image makes the share button visible and keeps reportLink hidden.
        assertEquals(View.VISIBLE, settle(loaded.findViewById(R.id.imgShare)));
        assertEquals(View.GONE, loaded.findViewById(R.id.reportLink).getVisibility());
        // gen1_99.png has no asset. The load fails, reportLink appears and share stays INVISIBLE
        // rather than GONE.
        WallpaperDetailActivity missing = detail(detailIntent("gen1_99.png"));
        assertEquals(View.VISIBLE, settle(missing.findViewById(R.id.reportLink)));
        assertEquals(View.INVISIBLE, missing.findViewById(R.id.imgShare).getVisibility());
    }
}
