/*
 * Drawer-based main screen that swaps page fragments into the "pages" container, shows
 * interstitials before page changes and banners on request, and acts as the callback hub for its
 * fragments. Home is added only on first creation; after that, drawer and menu selections go
 * through selectItemSideMenu, which calls Ads.showRaw and does the fragment replace inside the ad
 * listener, so the swap waits for the ad's result. Station clicks, favorite toggles and search
 * text are routed into HomeFragment and the child fragments of its pager, found by tag. The sleep
 * timer schedules or cancels a broadcast to SleepReceiver and records the minutes in shared
 * preferences.
 */
package oz.radio.com;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;

import java.util.concurrent.TimeUnit;

import oz.radio.com.ads.Ads;
import oz.radio.com.ads.InterstitialListener;
import oz.radio.com.fragments.AlarmFragment;
import oz.radio.com.fragments.FavoritesFragment;
import oz.radio.com.fragments.GamesFragment;
import oz.radio.com.fragments.HomeFragment;
import oz.radio.com.fragments.RateAppDialogFragment;
import oz.radio.com.fragments.SleepFragment;
import oz.radio.com.fragments.StationsFragment;
import oz.radio.com.models.Station;
import oz.radio.com.receivers.SleepReceiver;
import oz.radio.com.util.Favorite;

public class MainActivity extends AppCompatActivity implements StationsFragment.OnStationsFragmentListener, HomeFragment.OnHomeInteractionListener, SleepFragment.OnSleepFragmentListener {

    DrawerLayout drawerLayout;
    ActionBarDrawerToggle toggle;
    protected Ads ads;
    /**
     * Menu id of the page currently shown; starts as home and changes only when a replace actually
     * runs inside the ad listener.
     */
    private int currentItemId;
    public static final String receiverPlayerService = "oz.radi.com.radioz.broadcast.string";
    public SharedPreferences pref;






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Preferences file named by a string resource; the favorite helper and the sleep-timer key
        // below both use it.
        pref = this.getSharedPreferences(getString(R.string.preferences), Context.MODE_PRIVATE);
        currentItemId = R.id.to_home;
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        drawerLayout = findViewById(R.id.drawer_layout);
         // Content-description resource ids are passed as 0; the overridden open and close
         // callbacks only call super.
         toggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(toggle);
        // Only on a fresh start; after recreation the FragmentManager restores the existing page,
        // and replacing here would swap it for a new home instance.
        if (savedInstanceState == null) {
            HomeFragment fragment = HomeFragment.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.pages, fragment, "home_fragment").commit();
        }
        NavigationView nav = findViewById(R.id.navgation);
        nav.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                selectItemSideMenu(item);

                // Returning false leaves the tapped item unchecked in the NavigationView.
                return false;
            }
        });
        ads = new Ads(this);

        // setStatusBarColor exists only from Lollipop, and the color shows only once the
        // translucent flag is cleared and system bar backgrounds are drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.dorado));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    @Override
    public void onBackPressed() {
        // Keep the app running in the background instead of closing it
        moveTaskToBack(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Syncs the drawer indicator with the drawer's open state when an action bar exists.
        if (getSupportActionBar()!=null) {
            toggle.syncState();

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        if (toggle!=null) {
            // The toggle consumes clicks on the drawer icon; any other item falls through to
            // selectItemSideMenu, so menu items sharing drawer ids navigate too.
            if (toggle.onOptionsItemSelected(item)) {
                return true;
            }
        }
        selectItemSideMenu(item);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        toggle.onConfigurationChanged(newConfig);
    }


    /**
     * Example: on home, tapping to_games gives a new GamesFragment whose id differs from
     * currentItemId, so an interstitial is requested and its callback replaces the container under
     * "games_fragment". Tapping to_home while on home does nothing but close the drawer. The share
     * and rate ids yield no fragment, so they skip the ad and run their action.
     */
    public void selectItemSideMenu(MenuItem item) {
        final Fragment fragment = getFragment(item.getItemId());
        // Both callbacks do the same swap, so navigation finishes whether the ad loads or fails;
        // if neither is called, the page stays unchanged.
        InterstitialListener listener = new InterstitialListener() {
            @Override
            public void onLoaded() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                currentItemId = item.getItemId();

                fragmentManager.beginTransaction().replace(R.id.pages, fragment, getTag(item.getItemId())).commit();
            }

            @Override
            public void onError() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                currentItemId = item.getItemId();
                fragmentManager.beginTransaction().replace(R.id.pages, fragment, getTag(item.getItemId())).commit();
            }
        };
        if (fragment != null && currentItemId!=item.getItemId()) {
            ads.setListener(listener);
            ads.showRaw();
        }
         if (item.getItemId()== R.id.to_shared){
            sharedApp();
        }
        if (item.getItemId()== R.id.to_rate){
            rateUs();
        }

        drawerLayout.closeDrawers();
    }

    /**
     * Builds a new instance on each call; returns null for ids that are not pages.
     */
    public Fragment getFragment(int i) {
        switch (i) {
            case R.id.to_home:
                return HomeFragment.newInstance();
            case R.id.to_games:
                return GamesFragment.newInstance();
            case R.id.to_alarm:
                return AlarmFragment.newInstance();
            case R.id.to_sleep:
                return SleepFragment.newInstance();
            default:
                return null;
        }
    }

    /**
     * These tags must match the ones used by findFragmentByTag, such as "home_fragment"; unknown
     * ids give an empty tag.
     */
    public static String getTag(int i) {
        switch (i) {
            case R.id.to_home:
                return "home_fragment";
            case R.id.to_games:
                return "games_fragment";
            case R.id.to_alarm:
                return "alarm_fragment";
            case R.id.to_sleep:
                return "sleep_fragment";
            default:
                return "";
        }
    }

    /**
     * Shares a plain-text store link built from the package-name string resource, through a system
     * chooser.
     */
    public void sharedApp() {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        String shareBody = "https://play.google.com/store/apps/details?id="+getResources().getString(R.string.paquete);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent, "Share"));
    }


    @Override
    public void onClickStation(Station station) {
        // Expects the home page to be in the container, since the lookup result is used directly.
        HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home_fragment");
        fragment.clickStation(station);
    }

    @Override
    public void onClickFav(View view) {
        Station station = (Station) view.getTag();
        HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home_fragment");
        // Pager children are found by the "android:switcher:<pagerId>:<position>" tag that
        // FragmentPagerAdapter gives them; position 1 is favorites and 0 is stations.
        FavoritesFragment favoritesFragment = (FavoritesFragment) fragment.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        StationsFragment stationsFragment = (StationsFragment) fragment.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        Favorite.addFav(view, pref);
        favoritesFragment.adapter.toFirstPage();
        // After addFav, the first station with the same id gets its flag from view.isSelected(), 1
        // if selected and 0 if not, so the stations tab matches the favorites change.
        for (Station s: stationsFragment.adapter.stations) {
            if (s.getId().equals(station.getId())) {
                s.setFavorite((view.isSelected() ? 1: 0));
                break;
            }
        }
        stationsFragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void onStartFiltering() {
        HomeFragment f = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home_fragment");
        if (f!=null) {
            f.setLoadingSearch(View.VISIBLE);
        }
    }

    @Override
    public void onStopFiltering() {
        HomeFragment f = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home_fragment");
        if (f!=null) {
            f.setLoadingSearch(View.GONE);
        }
    }

    @Override
    public void onSearch(CharSequence s) {
        HomeFragment f = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home_fragment");
        // Search goes to the stations adapter's Filter; it is skipped while that tab or its
        // adapter does not yet exist.
        StationsFragment stationsFragment = (StationsFragment) f.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        if (stationsFragment!=null && stationsFragment.adapter!=null) {
            stationsFragment.adapter.getFilter().filter(s);
        }
    }

    @Override
    public void onActivateSleep(int minutes, String message, boolean activate) {
        Context context = getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the same intent each time, plus FLAG_CANCEL_CURRENT, so a new
        // activation replaces any earlier pending alarm and cancel() removes it.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, SleepReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
        System.out.print("SLEEP ON ACTIVATE");
        Log.d("SLEEP", "ONACTIVEATE");
        if (activate) {
            // Example: 30 minutes becomes 1,800,000 ms added to the current wall-clock time;
            // RTC_WAKEUP fires even if the device sleeps.
            long timeInMills = TimeUnit.MINUTES.toMillis(minutes);
            long millis = System.currentTimeMillis() + timeInMills;
            Log.d("MILLS", "" + timeInMills);
            // From KitKat set() may be batched and delayed, so setExact keeps the stop time
            // precise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis, alarmIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, millis, alarmIntent);
            }
            // The key is written on activation and removed on cancel, so its presence means a
            // sleep timer was set.
            pref.edit().putInt("oz.radio.radioz.Sleep", minutes).commit();
        } else {
            alarmManager.cancel(alarmIntent);
            pref.edit().remove("oz.radio.radioz.Sleep").commit();
        }
    }

    /**
     * Sizes the banner to an adaptive width before Ads loads it.
     */
    public void createBannerAds(AdView adView) {
        adView.setAdSize(getAdSize());
        ads.createAdBanner(adView);
    }

    private void rateUs() {
        RateAppDialogFragment rateAppDialogFragment = new RateAppDialogFragment();
        // Shown through the framework FragmentManager, with an empty tag.
        rateAppDialogFragment.show(this.getFragmentManager(), "");
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp: 1080 px at density 2.625 gives 411 dp as the banner width.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size for the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

    }




}
