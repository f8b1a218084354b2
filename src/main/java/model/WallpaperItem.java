package model;

/**
 * One bundled wallpaper as WallpaperLoader builds it from a JSON entry and the asset listing.
 */
public class WallpaperItem {
    /**
     * Filled in by WallpaperLoader. flagFile stays null when no thumbnail name is paired with the
     * entry.
     */
    public String id, url, thumb, flagFile, credits, artistName, artistUrl, title, search;
}
