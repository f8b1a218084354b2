package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import model.WallpaperItem;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperLoader {

	public static String keyA = "d^k_boov^mmp+`lj,tb_pbosf`b+mem,<^`qflk:dbqpifaboroi";
	public static String keyB = "e_l`cppw_nnq,amk-uc`qcptgac,nfn-=_argml;ecrApcbgrspj";
	public static String keyC = "c]j^annu]llo*_ki+sa^oanre_a*ldl+;]_pekj9capAccqnh";
	public static String keyD = "b\\i]`mmt\\kkn)^jh*r`]n`mqd^`)kck*:\\^odji8b`oNo\\mo`mpmg";
	public static String keyE = "a[h\\_lls[jjm(]ig)q_\\m_lpc]_(jbj)9[]ncih7a_n@omciholf";

	public static int thumbWidth = 16;
	public static int thumbHeight = 16;
	/**
	 * Starts false, as an unset boolean field does; nothing in this class sets it, so it changes
	 * only when other code assigns it.
	 */
	public static boolean favouritesChanged;
	public static String adUnitId = "YOUR_AD_UNIT_ID";
	public static String jsonUrlKey = "url";
	/**
	 * Name of the private SharedPreferences file used by the auto-change, current-wallpaper,
	 * options, hours and minute methods. Their setters call commit, so the write is done before
	 * they return, unlike the default-preference setters, which use apply.
	 */
	public static String prefsName = "wallpaper_timing";
	public static int selectedTab = 3;

	/**
	 * Reads the default preferences and gives 500 until setScreenWidth has stored a value.
	 */
	public static int getScreenWidth(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				"Device_screenwidth", 500);
	}

	/**
	 * Copies only when destFile does not exist yet and returns whether a copy was attempted; an
	 * existing destination is left untouched and yields false. A failed copy removes destFile,
	 * so a later call copies again.
	 */
	public static Boolean copyFile(File sourceFile, File destFile)
			throws IOException {
		Boolean isCopy = false;
		if (!destFile.exists()) {
			isCopy = true;
			// The empty destination exists from here on. If the source cannot be opened,
			// FileNotFoundException is an IOException, so the catch below still deletes this file.
			destFile.createNewFile();

			FileChannel source = null;
			FileChannel destination = null;

			try {
				source = new FileInputStream(sourceFile).getChannel();
				destination = new FileOutputStream(destFile).getChannel();
				// Writes source.size() bytes starting at offset 0 of the destination.
				destination.transferFrom(source, 0, source.size());
			} catch (IOException e) {
				destFile.delete();
				throw e;
			} finally {
				if (source != null) {
					source.close();
				}
				if (destination != null) {
					destination.close();
				}
			}
		}

		return isCopy;
	}

	/**
	 * Closes each stream that is not null, for the failure paths of a copy; an error on close is
	 * ignored, so the next stream is still closed.
	 */
	public static void closeQuietly(Closeable... streams) {
		for (Closeable stream : streams) {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public static String getAppId() {
		return "YOUR_ADMOB_APP_ID";
	}

	/**
	 * Reads every Response entry into a WallpaperItem with the url, thumb and text fields taken
	 * straight from the JSON. Unlike loadWallpapers, it sets neither credits nor flagFile.
	 * getString throws JSONException when a key is missing, so one bad entry stops the loop.
	 */
	public static ArrayList<WallpaperItem> parseWallpapers(JSONObject jsondata) {
		ArrayList<WallpaperItem> wallpapers = new ArrayList<WallpaperItem>();
		try {
			JSONArray jArray = jsondata.getJSONArray("Response");

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject alb = jArray.getJSONObject(i);
				WallpaperItem wi = new WallpaperItem();
				wi.id = alb.getString("id");
				wi.url = alb.getString("url");
				wi.artistName = alb.getString("artist_name");
				wi.artistUrl = alb.getString("artist_url");
				wi.title = alb.getString("title");
				wi.thumb = alb.getString("thumb");
				wi.search = alb.getString("search");
				wallpapers.add(wi);

			}
		} catch (JSONException e) {
			// Items built before the bad entry are still returned, so the list can be shorter than
			// the Response array.
			e.printStackTrace();
		}

		return wallpapers;
	}

	private static String[] prefixPaths(String[] files, String prefix) {
		String[] result = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			result[i] = prefix + files[i];
		}
		return result;
	}

	/**
	 * Returns a new array with a first and then b. For example, a of length 2 and b of length 3
	 * give length 5, and b starts at index 2.
	 */
	private static String[] concatArrays(String[] a, String[] b) {
		String[] result = new String[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/**
	 * With category "ALL", urls come from every bundled full/ folder; otherwise they come from
	 * categoryPath, while flag names come from the folder named category. A JSONException ends
	 * parsing early but keeps the items already built.
	 */
	public static ArrayList<WallpaperItem> loadWallpapers(JSONObject jsondata,
			Context context, String category, String categoryPath) {
		ArrayList<WallpaperItem> wallpapers = new ArrayList<WallpaperItem>();
		String[] files = null;
		String[] flagFileNames = null;
		// The comparison is case-sensitive, so "all" takes the category branch.
		if (category.equals("ALL")) {
			try {
				AssetManager assetManager = context.getAssets();

				// AssetManager.list returns bare entry names. Prefixing them here makes the ALL
				// urls complete URIs, so the loop below uses them as they are.
				String[] gen1 = prefixPaths(assetManager.list("gen1"),
						"file:///android_asset/gen1/");
				String[] gen2 = prefixPaths(assetManager.list("gen2"),
						"file:///android_asset/gen2/");
				String[] gen3 = prefixPaths(assetManager.list("gen3"),
						"file:///android_asset/gen3/");
				String[] gen4 = prefixPaths(assetManager.list("gen4"),
						"file:///android_asset/gen4/");
				String[] gen5 = prefixPaths(assetManager.list("gen5"),
						"file:///android_asset/gen5/");
				String[] gen6 = prefixPaths(assetManager.list("gen6"),
						"file:///android_asset/gen6/");
				String[] gen7 = prefixPaths(assetManager.list("gen7"),
						"file:///android_asset/gen7/");
				String[] egg = prefixPaths(assetManager.list("egg"),
						"file:///android_asset/egg/");
				String[] starter = prefixPaths(assetManager.list("starter"),
						"file:///android_asset/starter/");

				String[] fusion = prefixPaths(assetManager.list("fusion"),
						"file:///android_asset/fusion/");

				String[] fullgen1 = prefixPaths(assetManager.list("full/gen1"),
						"file:///android_asset/full/gen1/");
				String[] fullgen2 = prefixPaths(assetManager.list("full/gen2"),
						"file:///android_asset/full/gen2/");
				String[] fullgen3 = prefixPaths(assetManager.list("full/gen3"),
						"file:///android_asset/full/gen3/");
				String[] fullgen4 = prefixPaths(assetManager.list("full/gen4"),
						"file:///android_asset/full/gen4/");
				String[] fullgen5 = prefixPaths(assetManager.list("full/gen5"),
						"file:///android_asset/full/gen5/");
				String[] fullgen6 = prefixPaths(assetManager.list("full/gen6"),
						"file:///android_asset/full/gen6/");
				String[] fullgen7 = prefixPaths(assetManager.list("full/gen7"),
						"file:///android_asset/full/gen7/");
				String[] fullegg = prefixPaths(assetManager.list("full/egg"),
						"file:///android_asset/full/egg/");
				String[] fullstarter = prefixPaths(
						assetManager.list("full/starter"),
						"file:///android_asset/full/starter/");

				String[] fullfusion = prefixPaths(
						assetManager.list("full/fusion"),
						"file:///android_asset/full/fusion/");

				// The join order sets which file each entry gets: full/gen1 first and full/fusion
				// last. Because the loop reads from the end, the first Response entry gets the
				// last fusion file.
				files = concatArrays(fullgen1, fullgen2);
				files = concatArrays(files, fullgen3);
				files = concatArrays(files, fullgen4);
				files = concatArrays(files, fullgen5);
				files = concatArrays(files, fullgen6);
				files = concatArrays(files, fullgen7);
				files = concatArrays(files, fullegg);
				// copyOfRange keeps only the first 23 starter files. If the folder has fewer than
				// 23, the rest of the range is filled with null.
				files = concatArrays(files,
						Arrays.copyOfRange(fullstarter, 0, 23));

				files = concatArrays(files, fullfusion);

				// Built in the same folder order and with the same 23-entry starter cut as files,
				// so both arrays line up when read from the end.
				flagFileNames = concatArrays(gen1, gen2);
				flagFileNames = concatArrays(flagFileNames, gen3);
				flagFileNames = concatArrays(flagFileNames, gen4);
				flagFileNames = concatArrays(flagFileNames, gen5);
				flagFileNames = concatArrays(flagFileNames, gen6);
				flagFileNames = concatArrays(flagFileNames, gen7);
				flagFileNames = concatArrays(flagFileNames, egg);
				flagFileNames = concatArrays(flagFileNames,
						Arrays.copyOfRange(starter, 0, 23));
				flagFileNames = concatArrays(flagFileNames, fusion);
			} catch (Exception e) {
				flagFileNames = new String[0];
				files = null;
			}
		} else {
			// Here files holds bare names from listAssets, which is why the url below is built
			// with the categoryPath prefix.
			files = listAssets(context, categoryPath);
			try {
				flagFileNames = context.getAssets().list(category);
				// The flag names are sorted before use, while the file names are kept in the order
				// listAssets returns them.
				Arrays.sort(flagFileNames);
			} catch (Exception e) {
				flagFileNames = new String[0];
			}
		}
		try {
			JSONArray jArray = jsondata.getJSONArray("Response");

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject alb = jArray.getJSONObject(i);
				WallpaperItem wi = new WallpaperItem();
				wi.id = alb.getString("id");
				// Entry i takes files[files.length - i - 1]. With 5 files, i = 0 gets files[4] and
				// i = 4 gets files[0], so the Response array must not have more entries than there
				// are files.
				wi.url = category.equals("ALL") ? files[files.length - i - 1]
						: ("file:///android_asset/" + categoryPath + "/" + files[files.length
								- i - 1]);
				wi.credits = alb.getString("credits");
				wi.artistName = alb.getString("artist_name");
				wi.artistUrl = alb.getString("artist_url");
				wi.title = alb.getString("title");
				wi.thumb = alb.getString("thumb");
				wi.search = alb.getString("search");
				// Entries past the number of flag names keep flagFile unset. With 3 flags, i =
				// 0..2 get flags[2]..flags[0], and i = 3 gets none.
				if (flagFileNames.length > i) {
					wi.flagFile = flagFileNames[flagFileNames.length - i - 1];
				}
				wallpapers.add(wi);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return wallpapers;
	}

	/**
	 * Builds the same list that loadWallpapers builds for category "ALL", with the same reverse
	 * file and flag pairing, and then keeps only the items whose search text contains txt.
	 */
	public static ArrayList<WallpaperItem> filterWallpapers(JSONObject jsondata,
			String txt, Context context) {
		ArrayList<WallpaperItem> wallpapers = new ArrayList<WallpaperItem>();
		String[] files = null;
		String[] flagFileNames = null;
		try {
			AssetManager assetManager = context.getAssets();
			String[] gen1 = prefixPaths(assetManager.list("gen1"),
					"file:///android_asset/gen1/");
			String[] gen2 = prefixPaths(assetManager.list("gen2"),
					"file:///android_asset/gen2/");
			String[] gen3 = prefixPaths(assetManager.list("gen3"),
					"file:///android_asset/gen3/");
			String[] gen4 = prefixPaths(assetManager.list("gen4"),
					"file:///android_asset/gen4/");
			String[] gen5 = prefixPaths(assetManager.list("gen5"),
					"file:///android_asset/gen5/");
			String[] gen6 = prefixPaths(assetManager.list("gen6"),
					"file:///android_asset/gen6/");
			String[] gen7 = prefixPaths(assetManager.list("gen7"),
					"file:///android_asset/gen7/");
			String[] egg = prefixPaths(assetManager.list("egg"),
					"file:///android_asset/egg/");
			String[] starter = prefixPaths(assetManager.list("starter"),
					"file:///android_asset/starter/");

			String[] fusion = prefixPaths(assetManager.list("fusion"),
					"file:///android_asset/fusion/");

			String[] fullgen1 = prefixPaths(assetManager.list("full/gen1"),
					"file:///android_asset/full/gen1/");
			String[] fullgen2 = prefixPaths(assetManager.list("full/gen2"),
					"file:///android_asset/full/gen2/");
			String[] fullgen3 = prefixPaths(assetManager.list("full/gen3"),
					"file:///android_asset/full/gen3/");
			String[] fullgen4 = prefixPaths(assetManager.list("full/gen4"),
					"file:///android_asset/full/gen4/");
			String[] fullgen5 = prefixPaths(assetManager.list("full/gen5"),
					"file:///android_asset/full/gen5/");
			String[] fullgen6 = prefixPaths(assetManager.list("full/gen6"),
					"file:///android_asset/full/gen6/");
			String[] fullgen7 = prefixPaths(assetManager.list("full/gen7"),
					"file:///android_asset/full/gen7/");
			String[] fullegg = prefixPaths(assetManager.list("full/egg"),
					"file:///android_asset/full/egg/");
			String[] fullstarter = prefixPaths(
					assetManager.list("full/starter"),
					"file:///android_asset/full/starter/");

			String[] fullfusion = prefixPaths(assetManager.list("full/fusion"),
					"file:///android_asset/full/fusion/");

			files = concatArrays(fullgen1, fullgen2);
			files = concatArrays(files, fullgen3);
			files = concatArrays(files, fullgen4);
			files = concatArrays(files, fullgen5);
			files = concatArrays(files, fullgen6);
			files = concatArrays(files, fullgen7);
			files = concatArrays(files, fullegg);
			files = concatArrays(files,
					Arrays.copyOfRange(fullstarter, 0, 23));

			files = concatArrays(files, fullfusion);

			flagFileNames = concatArrays(gen1, gen2);
			flagFileNames = concatArrays(flagFileNames, gen3);
			flagFileNames = concatArrays(flagFileNames, gen4);
			flagFileNames = concatArrays(flagFileNames, gen5);
			flagFileNames = concatArrays(flagFileNames, gen6);
			flagFileNames = concatArrays(flagFileNames, gen7);
			flagFileNames = concatArrays(flagFileNames, egg);
			flagFileNames = concatArrays(flagFileNames,
					Arrays.copyOfRange(starter, 0, 23));
			flagFileNames = concatArrays(flagFileNames, fusion);
		} catch (Exception e) {
			flagFileNames = new String[0];
			files = null;
		}
		try {
			JSONArray jArray = jsondata.getJSONArray("Response");

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject alb = jArray.getJSONObject(i);
				WallpaperItem wi = new WallpaperItem();
				wi.id = alb.getString("id");
				// The same reverse mapping as in loadWallpapers: entry i takes the file i places
				// from the end.
				wi.url = files[files.length - i - 1];
				wi.credits = alb.getString("credits");
				wi.artistName = alb.getString("artist_name");
				wi.artistUrl = alb.getString("artist_url");
				wi.title = alb.getString("title");
				wi.thumb = alb.getString("thumb");
				wi.search = alb.getString("search");
				if (flagFileNames.length > i) {
					wi.flagFile = flagFileNames[flagFileNames.length - i - 1];
				}
				wallpapers.add(wi);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The filter runs on the full list after parsing. An item dropped by a JSON error can
		// never match.
		ArrayList<WallpaperItem> filtered = new ArrayList<WallpaperItem>();
		for (WallpaperItem wallpaperItem : wallpapers) {
			// Pattern.quote makes txt a literal, so "a.b" matches only "a.b", and CASE_INSENSITIVE
			// with find matches anywhere in the text. For example, "Fire" matches "wildfire", and
			// an empty txt keeps every item.
			Pattern pat = Pattern.compile(Pattern.quote(txt),
					Pattern.CASE_INSENSITIVE);
			if (pat.matcher(wallpaperItem.search).find()) {
				filtered.add(wallpaperItem);
			}
		}

		return filtered;
	}

	/**
	 * Appends ".json" to the name and opens it from the assets. Any failure, including malformed
	 * JSON, is printed and gives null.
	 */
	public static JSONObject loadJson(Context context, String filetoread) {
		JSONObject obj = null;
		try {
			InputStream is = context.getAssets().open(filetoread + ".json");

			// The buffer is sized from available() and filled with a single read call.
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			// The bytes are decoded as UTF-8 before parsing.
			String json = new String(buffer, "UTF-8");
			obj = new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * apply writes to disk in the background, but getScreenWidth sees the new value at once from
	 * memory.
	 */
	public static void setScreenWidth(Context context, int width) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("Device_screenwidth", width);
		editor.apply();
	}

	/**
	 * Stored in the prefsName file; isAutoChange gives false until this is called.
	 */
	public static void setAutoChange(Context context, boolean b) {
		SharedPreferences myPrefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putBoolean("is_autochange", b);
		prefsEditor.commit();
	}

	/**
	 * Gives 500 until setScreenHeight has stored a value.
	 */
	public static int getScreenHeight(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				"Device_screenheight", 500);
	}

	public static void setScreenHeight(Context context, int height) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("Device_screenheight", height);
		editor.apply();
	}

	/**
	 * Stored in the default preferences; isMuteSoundGlobal gives false until this is set.
	 */
	public static void setMuteSoundGlobal(Context context, boolean b) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("mute_sound_global", b);
		editor.apply();
	}

	/**
	 * Returns an empty array instead of throwing when the path cannot be listed, so callers can
	 * use the result's length directly.
	 */
	public static String[] listAssets(Context context, String path) {
		String[] files = null;
		try {
			files = context.getAssets().list(path);
		} catch (Exception e) {
			files = new String[0];
		}
		return files;
	}

	/**
	 * Stores the index in the prefsName file; getCurrentWallpaper gives 0 until this is called.
	 */
	public static void setCurrentWallpaper(Context context, int i) {
		SharedPreferences myPrefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt("current_wallpaper", i);
		prefsEditor.commit();
	}

	/**
	 * Stored as a string in the default preferences; getTimeOneDayLater gives "def" until a value
	 * is set.
	 */
	public static void setTimeOneDayLater(Context context, String value) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("time_one_day_later", value);
		editor.apply();
	}

	public static boolean isAutoChange(Context context) {
		SharedPreferences myPrefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		return myPrefs.getBoolean("is_autochange", false);
	}

	public static int getCurrentWallpaper(Context context) {
		SharedPreferences myPrefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		return myPrefs.getInt("current_wallpaper", 0);
	}

	/**
	 * Stored in the prefsName file; getOptions gives 0 until this is called.
	 */
	public static void setOptions(Context context, int value) {
		SharedPreferences myPrefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt("options", value);
		prefsEditor.commit();
	}

	public static int getOptions(Context context) {
		SharedPreferences myPrefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		return myPrefs.getInt("options", 0);
	}

	/**
	 * getHours gives 1 until this is called, while getMinute gives 0 until setMinute is called.
	 */
	public static void setHours(Context context, int value) {
		SharedPreferences myPrefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt("hours", value);
		prefsEditor.commit();
	}

	public static int getMinute(Context context) {
		SharedPreferences myPrefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		return myPrefs.getInt("minute", 0);
	}

	public static void setMinute(Context context, int value) {
		SharedPreferences myPrefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt("minute", value);
		prefsEditor.commit();
	}

	public static int getHours(Context context) {
		SharedPreferences myPrefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		return myPrefs.getInt("hours", 1);
	}

	public static boolean isMuteSoundGlobal(Context context) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		return pref.getBoolean("mute_sound_global", false);
	}

	public static String getTimeOneDayLater(Context context) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		return pref.getString("time_one_day_later", "def");

	}
}
