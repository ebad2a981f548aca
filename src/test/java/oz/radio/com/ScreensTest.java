/*
 * Drives the app's screens under Robolectric through the Phone helper. Each test builds
 * MainActivity with open and moves between drawer screens with nav or screen. It then taps views
 * and checks the views, the shared preferences, the station database and the alarms the app
 * scheduled. Pages of the home pager are reached through their tags in the home fragment's child
 * manager. phone.run after a tap lets posted work and started services finish before the asserts.
 * Alarm and sleep tests fire the scheduled intents by calling the receivers' onReceive directly
 * instead of waiting for the clock.
 */
package oz.radio.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import java.util.Calendar;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import oz.radio.com.fragments.RateAppDialogFragment;
import oz.radio.com.fragments.StationsFragment;
import oz.radio.com.observable.SleepObservable;
import oz.radio.com.receivers.SleepReceiver;
import oz.radio.com.receivers.TriggerReceiver;
import oz.radio.com.services.PlayerService;
import oz.radio.com.util.Favorite;
import oz.radio.com.util.Stations;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    Phone phone;
    /**
     * The app's preferences file; favourites, the alarm station and the sleep minutes are read
     * from it under their oz.radio.radioz keys.
     */
    SharedPreferences pref;
    /**
     * Shadow of the alarm manager: peek leaves the next scheduled alarm queued and get removes it,
     * so later checks see only alarms set afterwards.
     */
    ShadowAlarmManager alarms;
    MainActivity main;

    @Before
    public void setUp() {
        // A fresh Phone per test; its constructor also resets DbService.running.
        phone = new Phone();
        pref = phone.app.getSharedPreferences(phone.app.getString(R.string.preferences), Context.MODE_PRIVATE);
        alarms = shadowOf((AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Puts stations "Radio 1".."Radio n" (ids 1..n) in the database and opens the main screen. */
    private void open(int n) {
        // With n of 0 nothing is loaded, so the list holds only stations a test loaded before
        // calling open.
        if (n > 0)
            phone.loadNumbered("Radio ", n);
        // setup takes the activity through create, start and resume; run(50) then lets its posted
        // work and list loading finish.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        phone.run(50);
    }

    /**
     * Fires the drawer item the way a tap does, then runs 50 ms so the fragment transaction and
     * its views settle.
     */
    private void nav(int item) {
        ((NavigationView) main.findViewById(R.id.navgation)).getMenu().performIdentifierAction(item, 0);
        phone.run(50);
    }

    /** Picks the drawer item; its screen must be in R.id.pages. */
    private Fragment screen(int item, String tag) {
        nav(item);
        // A wrong tag gives null here, which makes getId throw rather than fail the assert.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertEquals(R.id.pages, fragment.getId());
        assertTrue(fragment.isResumed());
        return fragment;
    }

    /** Detaches and attaches the fragment, as its manager does when it recreates its view. */
    private void recreateView(Fragment f) {
        // commitNow runs each transaction at once, so the view is torn down and rebuilt before the
        // method returns.
        f.getParentFragmentManager().beginTransaction().detach(f).commitNow();
        f.getParentFragmentManager().beginTransaction().attach(f).commitNow();
        phone.run(50);
    }

    /** Page i of the home pager: 0 the stations, 1 the favourites. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(int i) {
        // The tag is android:switcher:, the pager id, a colon and the position, so position 1
        // finds the favourites page; a position with no page yields null.
        return (T) main.getSupportFragmentManager().findFragmentByTag("home_fragment").getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
    }

    private static View row(Fragment f, int list, int position) {
        // The holder is null for a row not laid out, so rows beyond the screen must be scrolled to
        // and run first, as the test for id 150 does.
        return ((RecyclerView) f.getView().findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(Fragment f, int id, int times) {
        for (int i = 0; i < times; i++)
            f.getView().findViewById(id).performClick();
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static String time(Fragment alarm) {
        // Joins the hour and minute views as they display them, so midnight reads 00:00.
        return text(alarm, R.id.alarm_hora) + ":" + text(alarm, R.id.alarm_min);
    }

    private static String time(long ms) {
        // Unpadded day of year, hour and minute: 7:05 on day 123 gives "123 7:5"; the day tells
        // tomorrow's alarm apart from today's.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(ms);
        return at.get(Calendar.DAY_OF_YEAR) + " " + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE);
    }

    private static int visibility(Fragment f, int id) {
        return f.getView().findViewById(id).getVisibility();
    }

    /** The visibility of the first banner in the fragment's views, -1 if none. */
    private static int banner(Fragment f) {
        return banner(f.getView());
    }

    private static int banner(View v) {
        // Depth first: an AdView reports its own visibility; otherwise children are searched until
        // one returns something other than -1, so only the first banner counts.
        int found = v instanceof AdView ? v.getVisibility() : -1;
        for (int i = 0; found == -1 && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            found = banner(((ViewGroup) v).getChildAt(i));
        return found;
    }

    private JSONArray favourites() throws Exception {
        // A missing key reads as an empty array.
        return new JSONArray(pref.getString("oz.radio.radioz.Favorites", "[]"));
    }

    private static int favourite(long id) {
        // The favourite flag in the station database: 1 when marked, 0 when not, as the tests
        // assert.
        return Stations.getInstance().getStationDb(id).getFavorite();
    }

    /** The app asked to start PlayerService with the named station. */
    private void assertPlays(String name) {
        // peek leaves the start request queued, so Phone can still run the service later.
        Intent play = shadowOf(phone.app).peekNextStartedService();
        assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
        // The station extra holds JSON, so the name is matched with its quotes: "Radio 1" in
        // quotes does not match a stored "Radio 10".
        assertTrue(play.getStringExtra("station").contains("\"" + name + "\""));
    }

    @Test
    public void theHeartTogglesAFavouriteWhichThePageListsAndPlays() throws Exception {
        // Two stations; row 1 of page 0 is Radio 2, id 2.
        open(2);
        recreateView(page(1));
        View heart = row(page(0), R.id.list_stations, 1).findViewById(R.id.item1);
        assertEquals(View.VISIBLE, visibility(page(1), R.id.list_empty));
        // One tap marks the station in three places checked below: the heart's selected state, the
        // JSON list in preferences and the database flag; the favourites page must follow without
        // being reopened.
        heart.performClick();
        phone.run(50);
        assertTrue(heart.isSelected());
        assertEquals("Radio 2", favourites().getJSONObject(0).getString("name"));
        assertEquals(1, favourite(2));
        assertEquals(View.GONE, visibility(page(1), R.id.list_empty));
        View listed = row(page(1), R.id.list_stations, 0);
        assertEquals("Radio 2", ((TextView) listed.findViewById(R.id.item0)).getText().toString());
        // Tapping the listed favourite asks for PlayerService with that station.
        listed.findViewById(R.id.group_station).performClick();
        assertPlays("Radio 2");
        // A second tap on the same heart undoes all three and brings back the empty view.
        heart.performClick();
        phone.run(50);
        assertEquals(0, favourites().length());
        assertEquals(0, favourite(2));
        assertEquals(View.VISIBLE, visibility(page(1), R.id.list_empty));
    }

    @Test
    public void addFavTogglesAddsAgainAfterTheListEmptiedAndKeepsTheOthers() throws Exception {
        open(2);
        // Plain buttons tagged with database stations call Favorite.addFav directly, without going
        // through the list.
        View a = new ImageButton(main), b = new ImageButton(main);
        a.setTag(Stations.getInstance().getStationDb(1));
        b.setTag(Stations.getInstance().getStationDb(2));
        Favorite.addFav(a, pref);
        assertEquals(1, favourites().length());
        Favorite.addFav(a, pref);
        // Removing the only favourite stores the literal empty array rather than dropping the key.
        assertEquals("[]", pref.getString("oz.radio.radioz.Favorites", null));
        assertEquals(0, favourite(1));
        // Adding works again after the list was emptied; with a and b stored, toggling a removes
        // only a and leaves id 2 marked.
        Favorite.addFav(a, pref);
        Favorite.addFav(b, pref);
        assertEquals(2, favourites().length());
        Favorite.addFav(a, pref);
        assertEquals(1, favourites().length());
        assertEquals(2, favourites().getJSONObject(0).getLong("id"));
        assertEquals(1, favourite(2));
    }

    @Test
    public void unfavouritingFromTheFavouritesPageClearsTheHeartInTheListBeyondId127() throws Exception {
        // 150 stations put the toggled station, id 150, above 127; its row 149 is the last and
        // must be scrolled into view first.
        open(150);
        StationsFragment stations = page(0);
        ((RecyclerView) stations.getView().findViewById(R.id.list_stations)).scrollToPosition(149);
        phone.run(50);
        row(stations, R.id.list_stations, 149).findViewById(R.id.item1).performClick();
        phone.run(50);
        assertEquals(150L, (long) stations.adapter.stations.get(149).getId());
        assertEquals(1, stations.adapter.stations.get(149).getFavorite());
        // Unfavouriting from row 0 of the favourites page must also clear the flag in the stations
        // page's adapter list.
        row(page(1), R.id.list_stations, 0).findViewById(R.id.item1).performClick();
        phone.run(50);
        assertEquals(0, favourites().length());
        assertEquals(0, favourite(150));
        assertEquals(0, stations.adapter.stations.get(149).getFavorite());
    }

    @Test
    public void theDrawerSwitchesScreensSharesRatesAndBackKeepsTheAppRunning() {
        open(1);
        // Each drawer item must put its screen in R.id.pages and resume it.
        screen(R.id.to_games, "games_fragment");
        screen(R.id.to_alarm, "alarm_fragment");
        screen(R.id.to_sleep, "sleep_fragment");
        screen(R.id.to_home, "home_fragment");

        nav(R.id.to_shared);
        // The share item starts a chooser wrapping the real share intent, whose text is the store
        // link.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=oz.radi.uk", share.getStringExtra(Intent.EXTRA_TEXT));

        nav(R.id.to_rate);
        // The rate dialog sits in the platform fragment manager, not the support one, under an
        // empty tag.
        RateAppDialogFragment rate = (RateAppDialogFragment) main.getFragmentManager().findFragmentByTag("");
        ((AlertDialog) rate.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // run lets the click handling start the store intent before it is read.
        phone.run(20);
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=oz.radi.uk", market.getDataString());

        // Back on the main screen moves the task to the back instead of finishing the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void gamesShowFourCoversAndAGameLoadsItsPageAndShowsAnInterstitial() {
        open(0);
        Fragment games = screen(R.id.to_games, "games_fragment");
        RecyclerView list = games.getView().findViewById(R.id.list_games);
        assertEquals(4, list.getAdapter().getItemCount());
        // Each row is scrolled to and run before its cover is checked, since a row not laid out
        // has no holder.
        for (int i = 0; i < 4; i++) {
            list.scrollToPosition(i);
            phone.run(20);
            assertNotNull(((ImageView) row(games, R.id.list_games, i).findViewById(R.id.game_image_id)).getDrawable());
        }
        recreateView(games);
        assertEquals(4, ((RecyclerView) games.getView().findViewById(R.id.list_games)).getAdapter().getItemCount());
        // Row 1 starts GameActivity with the game's page as the url extra; peek keeps that intent
        // so phone.open can build the activity from it.
        row(games, R.id.list_games, 1).performClick();
        String url = "file:///android_asset/hextris/index.html";
        assertEquals(url, shadowOf(phone.app).peekNextStartedActivity().getStringExtra("url"));
        GameActivity game = phone.open(GameActivity.class);
        WebView web = game.findViewById(R.id.webviewgame);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        ((GameActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android_dev")).showAd();
        phone.run(50);
        assertTrue(shadowOf(web).wasClearCacheCalled());
    }

    @Test
    public void theAlarmPlaysTheChosenFavouriteAtItsTimeEveryDay() {
        open(1);
        // Radio 1 is made a favourite first, so the alarm screen has a station row to choose.
        row(page(0), R.id.list_stations, 0).findViewById(R.id.item1).performClick();
        Fragment alarm = screen(R.id.to_alarm, "alarm_fragment");
        // Activating with no station chosen shows the error toast and schedules nothing.
        click(alarm, R.id.activar_alarma, 1);
        assertEquals(main.getString(R.string.mensaje_error_alarma), ShadowToast.getTextOfLatestToast());
        assertNull(alarms.peekNextScheduledAlarm());

        // The clock starts at 00:00, so 7 hour steps and 5 minute steps set 07:05.
        click(alarm, R.id.arriba_hora, 7);
        click(alarm, R.id.arriba_min, 5);
        row(alarm, R.id.lista_alarma, 0).performClick();
        assertTrue(pref.getString("oz.radio.radioz.StationAlarm", "").contains("Radio 1"));
        click(alarm, R.id.activar_alarma, 1);
        assertEquals(View.GONE, visibility(alarm, R.id.lista_alarma));
        // get removes this alarm from the shadow queue, so the next peek sees only alarms set
        // later.
        ScheduledAlarm scheduled = alarms.getNextScheduledAlarm();
        assertTrue(scheduled.getTriggerAtMs() > System.currentTimeMillis());
        // endsWith ignores the day: the trigger must just be in the future at 7:05.
        assertTrue(time(scheduled.getTriggerAtMs()).endsWith(" 7:5"));
        Intent fired = shadowOf(scheduled.operation).getSavedIntent();
        assertEquals(TriggerReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("7:5", fired.getIntExtra("hora", -1) + ":" + fired.getIntExtra("minuto", -1));

        // Firing the receiver by hand plays the chosen station and schedules the same time again;
        // 86400000 ms is 24 hours, so its day of year is tomorrow's.
        new TriggerReceiver().onReceive(phone.app, fired);
        assertPlays("Radio 1");
        String tomorrow = time(System.currentTimeMillis() + 86400000L).split(" ")[0];
        assertEquals(tomorrow + " 7:5", time(alarms.peekNextScheduledAlarm().getTriggerAtMs()));

        // Another tap deactivates: no alarm remains and the station list shows again.
        click(alarm, R.id.activar_alarma, 1);
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(View.VISIBLE, visibility(alarm, R.id.lista_alarma));
    }

    @Test
    public void alarmHoursAndMinutesWrapAroundTheDay() {
        open(0);
        Fragment alarm = screen(R.id.to_alarm, "alarm_fragment");
        // From 00:00 one minute down borrows from the hour to 23:59 and one up carries back to
        // 00:00; the hour buttons wrap on their own.
        click(alarm, R.id.abajo_min, 1);
        assertEquals("23:59", time(alarm));
        click(alarm, R.id.arriba_min, 1);
        assertEquals("00:00", time(alarm));
        click(alarm, R.id.abajo_hora, 1);
        assertEquals("23", text(alarm, R.id.alarm_hora));
        click(alarm, R.id.arriba_hora, 1);
        assertEquals("00", text(alarm, R.id.alarm_hora));
        // 60 minute steps from 00:00 carry once into the hour, giving 01:00.
        click(alarm, R.id.arriba_min, 60);
        assertEquals("01:00", time(alarm));
    }

    @Test
    public void theSleepTimerStopsPlaybackWhenItsAlarmFires() {
        open(0);
        Fragment sleep = screen(R.id.to_sleep, "sleep_fragment");
        click(sleep, R.id.activar_alarma, 1);
        assertEquals(main.getString(R.string.sleep_in_zero), ShadowToast.getTextOfLatestToast());
        assertNull(alarms.peekNextScheduledAlarm());

        // Three steps of five give 15 minutes; now is read just before activating, so the trigger
        // must lie within a second of now plus 900000 ms.
        click(sleep, R.id.aumentar, 3);
        long now = System.currentTimeMillis();
        click(sleep, R.id.activar_alarma, 1);
        ScheduledAlarm scheduled = alarms.peekNextScheduledAlarm();
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, scheduled.getWindowLengthMs());
        assertEquals(now + 15 * 60000, scheduled.getTriggerAtMs(), 1000);
        assertEquals(15, pref.getInt("oz.radio.radioz.Sleep", 0));
        // While the timer runs the increase button is hidden but keeps its space.
        assertEquals(View.INVISIBLE, visibility(sleep, R.id.aumentar));
        // A second tap cancels, clearing both the alarm and the stored minutes.
        click(sleep, R.id.activar_alarma, 1);
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(pref.contains("oz.radio.radioz.Sleep"));

        // A third tap schedules again with the minutes still set; its intent goes to
        // SleepReceiver, fired here by hand.
        click(sleep, R.id.activar_alarma, 1);
        Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SleepReceiver.class.getName(), fired.getComponent().getClassName());
        new SleepReceiver().onReceive(phone.app, fired);
        // The receiver asks to stop PlayerService and clears the stored minutes, and the screen
        // returns to its idle controls and text.
        assertEquals(PlayerService.class.getName(), shadowOf(phone.app).getNextStoppedService().getComponent().getClassName());
        assertFalse(pref.contains("oz.radio.radioz.Sleep"));
        for (int id : new int[] {R.id.aumentar, R.id.disminuir, R.id.reset})
            assertEquals(View.VISIBLE, visibility(sleep, id));
        assertEquals(main.getString(R.string.desactivado), text(sleep, R.id.activar_alarma));
        // Leaving the sleep screen must remove exactly one observer from SleepObservable.
        int observers = SleepObservable.getInstance().countObservers();
        screen(R.id.to_home, "home_fragment");
        assertEquals(observers - 1, SleepObservable.getInstance().countObservers());
    }

    @Test
    public void aStationWithNoCityOrCategoryShowsInTheListAndTheAlarm() {
        // A station with an empty city and category, loaded before the screen opens.
        phone.load(new JSONArray().put(Phone.station("talk", "", "", "http://127.0.0.1:1/talk")));
        open(0);
        View listed = row(page(0), R.id.list_stations, 0);
        // The list shows the name with its first letter capitalised and an empty city.
        assertEquals("Talk", ((TextView) listed.findViewById(R.id.item0)).getText().toString());
        assertEquals("", ((TextView) listed.findViewById(R.id.city)).getText().toString());
        // Hearting it makes it row 0 of the alarm screen, whose category must also be empty.
        listed.findViewById(R.id.item1).performClick();
        View alarmRow = row(screen(R.id.to_alarm, "alarm_fragment"), R.id.lista_alarma, 0);
        assertEquals("", ((TextView) alarmRow.findViewById(R.id.category)).getText().toString());
    }

    @Test
    public void sleepMinutesStepByFiveFromZeroToThreeHoursAndReset() {
        open(0);
        Fragment sleep = screen(R.id.to_sleep, "sleep_fragment");
        // Decreasing at zero stays at 00:00; the text shows the timer as hours:minutes.
        click(sleep, R.id.disminuir, 1);
        assertEquals("00:00", text(sleep, R.id.minutos));
        click(sleep, R.id.aumentar, 1);
        assertEquals("00:05", text(sleep, R.id.minutos));
        // 41 steps would give 205 minutes, but the value stops at 180, shown as 03:00; one step
        // down gives 175, shown as 02:55.
        click(sleep, R.id.aumentar, 40);
        assertEquals("03:00", text(sleep, R.id.minutos));
        click(sleep, R.id.disminuir, 1);
        assertEquals("02:55", text(sleep, R.id.minutos));
        click(sleep, R.id.reset, 1);
        assertEquals("00:00", text(sleep, R.id.minutos));
    }

    @Test
    public void bannersStayHiddenOnHomeGamesAlarmAndSleep() {
        open(0);
        // Each screen's first banner must be GONE; -1, meaning no AdView was found, fails too.
        assertEquals(View.GONE, banner(main.getSupportFragmentManager().findFragmentByTag("home_fragment")));
        assertEquals(View.GONE, banner(screen(R.id.to_games, "games_fragment")));
        assertEquals(View.GONE, banner(screen(R.id.to_alarm, "alarm_fragment")));
        assertEquals(View.GONE, banner(screen(R.id.to_sleep, "sleep_fragment")));
    }
}
