/*
 * Drives an eight-page ViewPager of wallpaper fragments, one per position, with a tab title for
 * each. getItem builds a fresh fragment for a position, and getPageTitle reads the matching string
 * resource through the stored context. instantiateItem and destroyItem keep fragmentCache in step
 * with the fragments the pager currently holds, so getCachedFragment can reach a live page. Pages
 * are not in numeric order: position 3 is AllPokemonFragment, placed between Gen3Fragment and
 * Gen4Fragment.
 */
package com.obdavel.pokeminimalwallpaper.sample.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.obdavel.pokeminimalwallpaper.sample.R;
import com.obdavel.pokeminimalwallpaper.sample.fragments.AllPokemonFragment;
import com.obdavel.pokeminimalwallpaper.sample.fragments.Gen1Fragment;
import com.obdavel.pokeminimalwallpaper.sample.fragments.Gen2Fragment;
import com.obdavel.pokeminimalwallpaper.sample.fragments.Gen3Fragment;
import com.obdavel.pokeminimalwallpaper.sample.fragments.Gen4Fragment;
import com.obdavel.pokeminimalwallpaper.sample.fragments.Gen5Fragment;
import com.obdavel.pokeminimalwallpaper.sample.fragments.Gen6Fragment;
import com.obdavel.pokeminimalwallpaper.sample.fragments.Gen7Fragment;

public class WallpaperPagerAdapter extends FragmentStatePagerAdapter{
    /**
     * This must equal the number of cases handled in getItem and getPageTitle, 0 through 7.
     */
    private final int pageCount = 8;
    private final int pageZero = 0;
    private final int pageOne = 1;
    private final int pageTwo = 2;
    private final int pageThree = 3;
    private final int pageFour = 4;
    private final int pageFive = 5;
    private final int pageSix = 6;
    private final int pageSeven = 7;
    private Context context;
    // Fragments currently attached, keyed by page position
    SparseArray<Fragment> fragmentCache = new SparseArray<>();

    public WallpaperPagerAdapter(Context context, FragmentManager manager) {
        super(manager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case pageZero:
                // Positions 0 to 2 map to Gen1 to Gen3, 3 maps to AllPokemonFragment, and 4 to 7
                // map to Gen4 to Gen7, so page index and generation number differ from position 3
                // onward.
                return Gen1Fragment.newInstance();
            case pageOne:
                return Gen2Fragment.newInstance();
            case pageTwo:
                return Gen3Fragment.newInstance();
            case pageThree:
                return AllPokemonFragment.newInstance();
            case pageFour:
                return Gen4Fragment.newInstance();
            case pageFive:
                return Gen5Fragment.newInstance();
            case pageSix:
                return Gen6Fragment.newInstance();
            case pageSeven:
                return Gen7Fragment.newInstance();
        }

        // Reached only for positions outside 0 to 7, which the pager does not request while
        // getCount returns 8.
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment restored from saved state instead of calling
        // getItem, so caching the returned instance keeps the one actually shown.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentCache.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before the superclass detaches the fragment, so getCachedFragment
        // never returns a destroyed page.
        fragmentCache.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case pageZero:
                return context.getString(R.string.SET1);
            case pageOne:
                return context.getString(R.string.SET2);
            case pageTwo:
                // Titles follow the same position order as getItem, so position 3 shows the
                // all_wallpapers title.
                return context.getString(R.string.tag2);
            case pageThree:
                return context.getString(R.string.all_wallpapers);
            case pageFour:
                return context.getString(R.string.tag3);
            case pageFive:
                return context.getString(R.string.tag4);
            case pageSix:
                return context.getString(R.string.tag5);
            case pageSeven:
                return context.getString(R.string.tag6);
        }
        // Any other position gets an empty title.
        return "";
    }

    public Fragment getCachedFragment(int position) {
        // SparseArray.get returns null for a position that is not currently instantiated, so
        // callers must handle null.
        return fragmentCache.get(position);
    }
}
