/*
 * Home screen of the wallpaper app. It shows a tabbed pager of wallpaper fragments, a navigation
 * drawer, a wallpaper-of-the-day header, and a banner ad that the user can suspend for 24 hours by
 * watching a rewarded video. onCreate builds the views and listeners once. onResume then calls
 * refreshAdState, which reads the stored ad-free flag and expiry string from WallpaperLoader and
 * either hides the ad area or requests the banner and rewarded ads. Opening the drawer runs
 * updateAdFreeBanner, whose button leads to the rewarded video, and onRewarded then stores an
 * expiry one day ahead and hides the ads.
 */
package com.obdavel.pokeminimalwallpaper.sample;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.settings.WallpaperLoader;
import model.WallpaperItem;

import com.bumptech.glide.Glide;
import com.obdavel.pokeminimalwallpaper.sample.adapters.WallpaperPagerAdapter;
import com.obdavel.pokeminimalwallpaper.sample.fragments.AllPokemonFragment;
import com.obdavel.pokeminimalwallpaper.sample.fragments.Favourites;
import com.obdavel.pokeminimalwallpaper.sample.fragments.Gen1Fragment;
import com.obdavel.pokeminimalwallpaper.sample.fragments.Gen2Fragment;
import com.obdavel.pokeminimalwallpaper.sample.fragments.Gen3Fragment;
import com.obdavel.pokeminimalwallpaper.sample.fragments.Gen4Fragment;
import com.obdavel.pokeminimalwallpaper.sample.fragments.Gen5Fragment;
import com.obdavel.pokeminimalwallpaper.sample.fragments.Gen6Fragment;
import com.obdavel.pokeminimalwallpaper.sample.fragments.Gen7Fragment;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.kobakei.ratethisapp.RateThisApp;

import java.util.ArrayList;
import java.util.Calendar;

import net.danlew.android.joda.JodaTimeAndroid;
import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements RewardedVideoAdListener {

    ViewPager viewPager;
    /**
     * Kept so the shuffle button can reach the fragment behind the current tab through
     * getCachedFragment.
     */
    private WallpaperPagerAdapter pagerAdapter;
    private NavigationView navigationView;
    DrawerLayout drawerLayout;
    ImageView headerImage;
    private AdView adBanner;
    private RewardedVideoAd rewardedVideoAd;

    private TextView removeAdsButton, adFreeTimeLeftText, adFreeDescriptionText;
    private ConstraintLayout adFreeTitleLayout;

    /**
     * In-memory copy of the stored ad-free flag. loadRewardedAd and loadBannerAd request nothing
     * while it is true, and onRewardedVideoAdClosed shows the success dialog only when it is true.
     */
    private boolean adFree = false;

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a press with the drawer already shut finishes the
        // activity.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }else {
            finish();
        }
    }

    /**
     * Set after the first onResume so that later resumes skip requesting ads again in
     * refreshAdState unless an ad-free period has just run out.
     */
    private boolean resumed = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised before any DateTime objects are built in refreshAdState, onResume or
        // onRewarded.
        JodaTimeAndroid.init(this);
        // The SDK is initialised with the app id before the rewarded ad instance is fetched and
        // before onResume sends any ad request.
        MobileAds.initialize(this, WallpaperLoader.getAppId());
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(MainActivity.this);
        setContentView(R.layout.activity_main);

        adBanner = findViewById(R.id.homePageAdmobBanner);
        // Must run before onResume, since it registers this activity as the rewarded listener and
        // finds the views that updateAdFreeBanner later changes.
        bindAdViews();
        setupViewPager();
        setupButtons();
        setupDrawerListener();
        setupNavigation();
        setupSearchButton();
        loadWallpaperOfTheDay();

        // Check if ask for rating
        RateThisApp.onCreate(this);
        // RateThisApp.onCreate records this launch, and the config of 5 and 5 sets the install-day
        // and launch-count thresholds that showRateDialogIfNeeded checks before prompting.
        RateThisApp.init(new RateThisApp.Config(5, 5));
        RateThisApp.showRateDialogIfNeeded(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refreshAdState runs before resumed is set, so the first resume reaches the ad loading
        // unless the user is ad-free, while later resumes only recheck the ad-free expiry.
        refreshAdState();
        resumed = true;
    }

    private void setupViewPager(){
        viewPager =  findViewById(R.id.viewpager);
        pagerAdapter = new WallpaperPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current tab alive, so neighbouring fragments stay in
        // memory while the user swipes.
        viewPager.setOffscreenPageLimit(2);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Restores the last selected tab, kept in the static WallpaperLoader.selectedTab, so the
        // tab survives a recreated activity.
        viewPager.setCurrentItem(WallpaperLoader.selectedTab);
        // Only onPageSelected acts, writing each newly chosen position back into
        // WallpaperLoader.selectedTab.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                WallpaperLoader.selectedTab = position;
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
    }

    /**
     * Shared by the hamburger button, the offline ad, the rate and settings menu items and the
     * rewarded-video close, so each of them flips the drawer whichever state it is in.
     */
    private void toggleDrawer(){
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Picks today's entry from the parsed wallpaper-of-the-day JSON and shows its thumbnail in the
     * drawer header; a tap opens WallpaperDetailActivity for the full image.
     */
    private void loadHeaderImage(JSONObject json) {
        NavigationView nav = findViewById(R.id.navigation_view);
        headerImage = nav.getHeaderView(0).findViewById(R.id.imgHeader);
        // Zero-based index: on the 1st the first item is used, and on the 31st the item at index
        // 30.
        final int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
        final ArrayList<WallpaperItem> wallpapers = WallpaperLoader.parseWallpapers(json); // Parse JSON Obj
        // The day of the month (1 to 31), less one, is the list index, so the list needs one item
        // for each day; with 20 items, day 25 throws IndexOutOfBoundsException.
        if (wallpapers.size() > 0){
            final String thumbUrl = wallpapers.get(dayOfMonth).thumb;
            final String imagePath = wallpapers.get(dayOfMonth).url; // Get image URL
            // The header image is still loaded from thumb, but without an image path nothing
            // is set up for a tap.
            if (imagePath == null || imagePath.length()<=0) {
                return;
            }
            Glide.with(this).load(thumbUrl).into(headerImage); // Load with Glide
            headerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Extras carry the full image path and the item's artist, credits, title and
                    // search fields. The "name" extra is the text after the last '/', so
                    // "walls/img1.png" gives "img1.png", and a path with no '/' is passed whole
                    // because lastIndexOf gives -1 and the substring starts at 0.
                    Intent detailIntent =  new Intent(MainActivity.this, WallpaperDetailActivity.class);
                    detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    detailIntent.putExtra("type", "abc");
                    String wallpaperName = imagePath.substring(imagePath.lastIndexOf('/') + 1); // Get file name
                    detailIntent.putExtra("name", wallpaperName);
                    detailIntent.putExtra("phone", imagePath); // Pass image path
                    detailIntent.putExtra("artist_name", wallpapers.get(dayOfMonth).artistName);
                    detailIntent.putExtra("artist_url", wallpapers.get(dayOfMonth).artistUrl);
                    detailIntent.putExtra("credits", wallpapers.get(dayOfMonth).credits);
                    detailIntent.putExtra("title", wallpapers.get(dayOfMonth).title); // Set title of image
                    detailIntent.putExtra("search", wallpapers.get(dayOfMonth).search);
                    startActivity(detailIntent);
                }
            });
        }
    }

    /**
     * Decides on each resume whether ads are shown. If the stored flag is true and the expiry is
     * "def", it returns without loading or hiding anything. If the flag is true and the expiry is
     * still ahead, it hides the ad area and returns. If the flag is true and the expiry has
     * passed, it clears the flag, resets the expiry to "def" and falls through to load both ads.
     * If the flag is false, it loads both ads only on the first resume.
     */
    private void refreshAdState(){
        adFree = WallpaperLoader.isMuteSoundGlobal(this); // Read ad preference
        if (adFree){ // Check with system date and see if it has expired
            String oneDayLaterString = WallpaperLoader.getTimeOneDayLater(this);
            if (oneDayLaterString.equals("def")){ // Indicates first run / no ads
                return;
            }
            DateTime oneDayLater = new DateTime(oneDayLaterString); // Parse One day later String
            // isBeforeNow is false when the expiry equals or follows the current instant, so
            // ad-free holds until the expiry moment itself has passed.
            if (!oneDayLater.isBeforeNow()){ // Check current time > one day later
                hideAdsContainer();
                return;
            }else {
                adFree = false;
                WallpaperLoader.setMuteSoundGlobal(this, false); // Ad free expired
                WallpaperLoader.setTimeOneDayLater(this,  "def"); // Reset back to default
            }
        }else { // If resumed is true, ads are already set up
            if (resumed){
                return;
            }
        }
        // Both loaders check adFree again, so reaching here after an expired period depends on
        // adFree having been set false just above.
        loadRewardedAd();
        loadBannerAd();
    }

    private void bindAdViews(){ // Find all Ad views and bind them to instance vars
        // Registers this activity for the rewarded callbacks below; without it onRewarded would
        // not run and no ad-free period would ever be stored.
        rewardedVideoAd.setRewardedVideoAdListener(this);
        removeAdsButton = findViewById(R.id.removeAdsGetItButton);
        adFreeTimeLeftText = findViewById(R.id.adFreeTimeLeftTextView);
        adFreeDescriptionText = findViewById(R.id.adfreeDescription);
        adFreeTitleLayout = findViewById(R.id.adfreetitleContraintLayout);
    }

    private void loadRewardedAd(){ // Check ad state, load rewarded Ad if not Ad free
        if (!adFree){
            // Skips a new request when an ad is already loaded and waiting, so repeated resumes
            // and closes do not refetch it.
            if (rewardedVideoAd == null || rewardedVideoAd.isLoaded()){
                return;
            }
            rewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build());
        }
    }

    private void updateAdFreeBanner(){ // Check ad state and remove "Go ad free" button if its already ad free
        // Rewrites the stored flag from the hours left rather than trusting it. With adFree true
        // but zero hours remaining, the else branch writes false and shows the offer again, while
        // the adFree field itself is left unchanged.
        int hoursLeft = getAdFreeHoursLeft(); // Store number of hours left in an Int
        if (adFree && hoursLeft > 0){ // If user's currently Ad free, remove the button and display time left
            WallpaperLoader.setMuteSoundGlobal(MainActivity.this,true); // Update global pref
            adFreeTitleLayout.setVisibility(View.GONE);
            adFreeDescriptionText.setVisibility(View.GONE);
            removeAdsButton.setVisibility(View.GONE);
            adFreeTimeLeftText.setVisibility(View.VISIBLE);
            adFreeTimeLeftText.setText("No BannerAd! Time left: " + hoursLeft + " hrs");
        }else {
            WallpaperLoader.setMuteSoundGlobal(MainActivity.this,false); // Ensure change in global pref on ad free expire
            adFreeTitleLayout.setVisibility(View.VISIBLE); // Display titles and buttons
            adFreeDescriptionText.setVisibility(View.VISIBLE);
            removeAdsButton.setVisibility(View.VISIBLE);
            adFreeTimeLeftText.setVisibility(View.GONE);
            removeAdsButton.setBackgroundResource(R.drawable.selectanappselector);
            removeAdsButton.setText("GET IT");
            removeAdsButton.setClickable(true);
            // The button asks for confirmation first. On yes it shows the rewarded video only if
            // one is already loaded; otherwise a second dialog explains that none could be loaded.
            // The first dialog is dismissed in both cases.
            removeAdsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder ask = new AlertDialog.Builder(MainActivity.this);
                    ask.setCancelable(true);
                    ask.setTitle("Stop seeing Banner Ads")
                            .setMessage("Watch a Video Ad and receive BannerAd-free experience in this app for 24 hours. " +
                                    "This does not remove full screen Ads.\n\nAre you sure you want to proceed to watch the Video Ad now?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()){
                                        rewardedVideoAd.show();
                                    }else {
                                        AlertDialog.Builder failAdLoad = new AlertDialog.Builder(MainActivity.this);
                                        failAdLoad.setCancelable(true);
                                        failAdLoad.setTitle("Fail to load video Ad")
                                                .setMessage("Unable to load Video Ad at the moment. Please make sure you have an active internet connection. " +
                                                        "If the problem persists, there may not be a Video Ad available for you currently. " +
                                                        "Try again later.")
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).setIcon(R.drawable.medal).show();
                }
            });
        }
    }

    private int getAdFreeHoursLeft(){ // Get number of hours left of Ad free
        String oneDayLaterString = WallpaperLoader.getTimeOneDayLater(this);
        int hoursLeft = 0;
        if (oneDayLaterString.equals("def")){ // Indicates first run / no ads
            return 0;
        }
        // The expiry string is the ISO-8601 text written by onRewarded, parsed back into a
        // DateTime.
        DateTime oneDayLater = new DateTime(oneDayLaterString); // Parse One day later String
        MutableDateTime oneDayLaterHours = oneDayLater.toMutableDateTime();
        // Counts whole hours by stepping the expiry back one hour until it is no longer in the
        // future, so partial hours round up. With the expiry at 10:30 and the time now 08:00, the
        // steps 09:30, 08:30 and 07:30 give 3. An expiry already past gives 0.
        while (oneDayLaterHours.isAfterNow()){ // If one day later hours has not finished
            oneDayLaterHours.addHours(-1); // Deduct one hour
            hoursLeft += 1; // Add one hour to hours left
        }
        return hoursLeft;
    }

    private void setupSearchButton(){
        ImageView searchButton = findViewById(R.id.homePageSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SearchList.class));
            }
        });
    }

    private void showAdsContainer(){ // Find "adsContainer" RelativeLayout and reveal it
        RelativeLayout adContainer = findViewById(R.id.adsContainer);
        adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Banner and offline placeholder share the ad container; showBannerAd and showOfflineAd each
     * make one visible and hide the other.
     */
    private void showBannerAd(){
        showAdsContainer();
        findViewById(R.id.offlineAdContainer).setVisibility(View.GONE);
        adBanner.setVisibility(View.VISIBLE);
    }

    /**
     * Shown when the banner fails to load. Tapping it toggles the drawer, and opening the drawer
     * runs updateAdFreeBanner with its ad-free offer.
     */
    private void showOfflineAd(){
        showAdsContainer();
        adBanner.setVisibility(View.GONE);
        ConstraintLayout offlineAdContainer = findViewById(R.id.offlineAdContainer);
        offlineAdContainer.setVisibility(View.VISIBLE);
        offlineAdContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDrawer();
            }
        });
    }

    private void hideAdsContainer(){
        RelativeLayout adContainer = findViewById(R.id.adsContainer);
        adContainer.setVisibility(View.GONE);
    }

    private void loadBannerAd() {

        if (adFree) { // If user already ad free
            hideAdsContainer(); // Remove the ad container views
            return;
        }

        // The listener decides what fills the container: a loaded banner shows itself, and a
        // failed load swaps in the offline placeholder. Until either callback runs, the container
        // keeps whatever visibility it had.
        adBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}
            @Override
            public void onAdFailedToLoad(int errorCode) {
                showOfflineAd();
            }
            @Override
            public void onAdOpened() {}
            @Override
            public void onAdLeftApplication() {}
            @Override
            public void onAdLoaded() {
                showBannerAd();
            }
        });

        AdRequest.Builder builder;
        // When the user's location is in the EEA or unknown, the AdMob extra npa set to "1" is
        // attached; otherwise a plain request is built.
        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            // Request non-personalized ads.
            builder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
        } else {
            builder = new AdRequest.Builder();
        }
        AdRequest adRequest = builder.build();
        adBanner.loadAd(adRequest);

    }

    /**
     * Reads the stored "wotd" JSON through WallpaperLoader and hands it to loadHeaderImage.
     */
    private void loadWallpaperOfTheDay(){
        loadHeaderImage(WallpaperLoader.loadJson(this, "wotd"));
    }

    private void setupNavigation(){
        navigationView = findViewById(R.id.navigation_view); // Setup drawer menu
        navigationView.setItemIconTintList(null); // Allow navigation icons to preserve ImageView's color
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Returning false for every item leaves no menu entry marked as checked.
                        // Items that build an intent fall through to the single startActivity
                        // after the switch. Rate and settings start their screen themselves and
                        // also toggle the drawer, while the favourites and tag items leave the
                        // drawer open.
                        Intent intent = null;
                        switch (menuItem.getItemId()) {
                            case R.id.favorite:
                                intent = new Intent(MainActivity.this, Favourites.class);
                                break;
                            case R.id.rate:
                                openAppStorePage();
                                toggleDrawer();
                                return false;
                            case R.id.setting:
                                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                                toggleDrawer();
                                return false;
                            case R.id.tag1:
                                intent = new Intent(MainActivity.this, TagActivity.class);
                                // Tag items pass the tag's string resource and a fixed position
                                // number (1, 7 or 8) for TagActivity to use.
                                intent.putExtra("activity", MainActivity.this.getResources().getString(R.string.tag1));
                                intent.putExtra("position", 1);
                                break;
                            case R.id.tag7:
                                intent = new Intent(MainActivity.this, TagActivity.class);
                                intent.putExtra("activity", MainActivity.this.getResources().getString(R.string.tag7));
                                intent.putExtra("position", 7);
                                break;
                            case R.id.tag8:
                                intent = new Intent(MainActivity.this, TagActivity.class);
                                intent.putExtra("activity", MainActivity.this.getResources().getString(R.string.tag8));
                                intent.putExtra("position", 8);
                                break;
                            default:
                                return false;
                        }
                        startActivity(intent);
                        return false;
                    }
                });
    }

    /**
     * The store address is the google_play string resource followed by this app's package name,
     * opened with ACTION_VIEW in a new task.
     */
    private void openAppStorePage(){
        String packageName = this.getApplicationContext().getPackageName();
        String storeStr = this.getResources().getString(R.string.google_play);
        String playAddress = storeStr + packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(playAddress));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    private void setupButtons(){
        findViewById(R.id.homePageHamburger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });
        findViewById(R.id.homePageShuffle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch assumes the adapter places these fragment classes at these tab
                // positions, with AllPokemonFragment at position 3; a different order makes the
                // cast throw ClassCastException. Positions above 7 do nothing.
                if (viewPager != null && pagerAdapter != null) {
                    switch (viewPager.getCurrentItem()) {
                        case 0:
                            ((Gen1Fragment) pagerAdapter.getCachedFragment(viewPager.getCurrentItem())).reshuffle();
                            break;
                        case 1:
                            ((Gen2Fragment) pagerAdapter.getCachedFragment(viewPager.getCurrentItem())).reshuffle();
                            break;
                        case 2:
                            ((Gen3Fragment) pagerAdapter.getCachedFragment(viewPager.getCurrentItem())).reshuffle();
                            break;
                        case 3:
                            ((AllPokemonFragment) pagerAdapter.getCachedFragment(viewPager.getCurrentItem())).reshuffle();
                            break;
                        case 4:
                            ((Gen4Fragment) pagerAdapter.getCachedFragment(viewPager.getCurrentItem())).reshuffle();
                            break;
                        case 5:
                            ((Gen5Fragment) pagerAdapter.getCachedFragment(viewPager.getCurrentItem())).reshuffle();
                            break;
                        case 6:
                            ((Gen6Fragment) pagerAdapter.getCachedFragment(viewPager.getCurrentItem())).reshuffle();
                            break;
                        case 7:
                            ((Gen7Fragment) pagerAdapter.getCachedFragment(viewPager.getCurrentItem())).reshuffle();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    private void setupDrawerListener(){
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            // Refreshes the ad-free section each time the drawer finishes opening, so the hours
            // left shown are current.
            @Override
            public void onDrawerOpened(View drawerView) {
                updateAdFreeBanner();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerStateChanged(int state) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    /**
     * Runs when the video is dismissed. It requests the next rewarded ad, which is skipped when
     * the user has just become ad-free, and toggles the drawer. It shows the success dialog only
     * when onRewarded has already set adFree.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedAd();
        toggleDrawer();
        if (adFree){
            AlertDialog.Builder success = new AlertDialog.Builder(MainActivity.this);
            success.setCancelable(true);
            success.setTitle("Success!")
                    .setMessage("Successfully removed all Banner Ads in this app for the next 24 hours. " +
                            "Enjoy!")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).setIcon(R.drawable.success).show();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The expiry is exactly one day from now, stored as an ISO-8601 string that refreshAdState
        // and getAdFreeHoursLeft parse back. The flag and expiry are written together so the next
        // resume sees a matching pair.
        String oneDayLater = DateTime.now().plusDays(1).toDateTimeISO().toString();
        adFree = true;
        WallpaperLoader.setTimeOneDayLater(MainActivity.this, oneDayLater); // Set expiry date String
        WallpaperLoader.setMuteSoundGlobal(MainActivity.this, true); // Assign ad free as true
        hideAdsContainer();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

}
