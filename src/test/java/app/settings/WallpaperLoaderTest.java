/*
 * Checks WallpaperLoader against the bundled assets under Robolectric: how JSON entries pair with
 * asset files, the order of the ALL list, literal case-blind search, how a bad entry or a missing
 * JSON is handled, and that copyFile does not overwrite. Expected urls are rebuilt from each title
 * by fileOf.
 */
package app.settings;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import model.WallpaperItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperLoaderTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    // The file an entry names by its title: "Gen 7 No. 4" -> "gen7/gen7_04.png".
    private static String fileOf(WallpaperItem w) {
        // For 'Gen 7 No. 4', lowercasing and joining give 'gen7 no. 4', the split yields 'gen7'
        // and '4', and %02d pads the number to 04.
        String[] p = w.title.toLowerCase().replace("gen ", "gen").split(" no\\. ");
        return String.format("%s/%s_%02d.png", p[0], p[0], Integer.parseInt(p[1]));
    }

    // Each bundled ALL entry gets the full image and thumbnail its title names.
    private static void assertPaired(List<WallpaperItem> items) {
        for (WallpaperItem w : items) {
            assertEquals("file:///android_asset/full/" + fileOf(w), w.url);
            assertEquals("file:///android_asset/" + fileOf(w), w.flagFile);
        }
    }

    @Test
    public void singleFolderPairsEntriesWithFilesFromTheEnd() throws Exception {
        List<WallpaperItem> gen1 = WallpaperLoader.loadWallpapers(
                WallpaperLoader.loadJson(ctx, "gen1"), ctx, "gen1", "full/gen1");
        assertEquals(4, gen1.size());
        for (WallpaperItem w : gen1) {
            assertEquals("file:///android_asset/full/" + fileOf(w), w.url);
            // substring(5) drops 'gen1/', since a single folder gives the flag as a bare file name
            // such as 'gen1_01.png'.
            assertEquals(fileOf(w).substring(5), w.flagFile);
        }
        // 23 entries, urls from full/starter, only gen1's 4 flag names: the rest keep none.
        List<WallpaperItem> items = WallpaperLoader.loadWallpapers(
                WallpaperLoader.loadJson(ctx, "starter"), ctx, "gen1", "full/starter");
        assertEquals(23, items.size());
        // Files are paired counting back from the last: with 23 starter files entry 4 gets
        // starter_19 (23 - 4), and with 4 gen1 files entry 3 gets gen1_01 (4 - 3) while entry 4
        // has none left.
        assertEquals("file:///android_asset/full/starter/starter_19.png", items.get(4).url);
        assertEquals("gen1_01.png", items.get(3).flagFile);
        assertNull(items.get(4).flagFile);
        try {
            // One entry and a folder with no files leave nothing to pair, and the loader lets the
            // index error escape.
            WallpaperLoader.loadWallpapers(
                    new JSONObject("{\"Response\":[{\"id\":\"a\"}]}"), ctx, "gen1", "full/none");
            fail("a Response longer than the folder must throw");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void allListRunsFusionStarterEggThenGen7DownToGen1() {
        List<WallpaperItem> all = WallpaperLoader.loadWallpapers(
                WallpaperLoader.loadJson(ctx, "ALL"), ctx, "ALL", "full/ALL");
        assertEquals(59, all.size());
        // Index 0 is fusion_04 and index 58 is gen1_01, so within each folder the files also run
        // from the highest number down.
        assertEquals("file:///android_asset/full/fusion/fusion_04.png", all.get(0).url);
        assertEquals("file:///android_asset/full/gen1/gen1_01.png", all.get(58).url);
        assertPaired(all);
    }

    @Test
    public void searchIsLiteralAndCaseBlind() {
        JSONObject json = WallpaperLoader.loadJson(ctx, "ALL");
        List<WallpaperItem> found = WallpaperLoader.filterWallpapers(json, "MINIMAL", ctx);
        assertEquals(20, found.size());
        for (WallpaperItem w : found) {
            assertTrue(w.search.contains("minimal"));
        }
        assertPaired(found);
        // '.' and '.*' find nothing, so the query is not read as a regular expression; the empty
        // query keeps all 59.
        assertEquals(0, WallpaperLoader.filterWallpapers(json, ".", ctx).size());
        assertEquals(0, WallpaperLoader.filterWallpapers(json, ".*", ctx).size());
        assertEquals(59, WallpaperLoader.filterWallpapers(json, "", ctx).size());
    }

    @Test
    public void missingKeyEndsParseAndMissingAssetGivesNull() throws Exception {
        JSONObject gen1 = WallpaperLoader.loadJson(ctx, "gen1");
        // Removing 'search' from the second entry stops parsing there, keeping the first entry
        // instead of skipping the bad one.
        gen1.getJSONArray("Response").getJSONObject(1).remove("search");
        assertEquals(1, WallpaperLoader.parseWallpapers(gen1).size());
        List<WallpaperItem> kept = WallpaperLoader.loadWallpapers(gen1, ctx, "gen1", "full/gen1");
        assertEquals(1, kept.size());
        assertEquals("file:///android_asset/full/gen1/gen1_04.png", kept.get(0).url);
        assertNull(WallpaperLoader.loadJson(ctx, "no_such_file"));
    }

    @Test
    public void copyFileCopiesOnlyToANewDestination() throws Exception {
        File dir = ctx.getCacheDir();
        File src = new File(dir, "src.png");
        File dest = new File(dir, "dest.png");
        Files.write(src.toPath(), new byte[] {1, 2, 3});
        assertTrue(WallpaperLoader.copyFile(src, dest));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(dest.toPath()));
        Files.write(src.toPath(), new byte[] {9});
        // An existing destination makes copyFile return false and keep its old bytes, even though
        // the source has changed.
        assertFalse(WallpaperLoader.copyFile(src, dest));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(dest.toPath()));
    }
}
