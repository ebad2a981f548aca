/*
 * Robolectric tests that drive the catalogue end to end: loading the bundled or HTTP station data
 * into the database, the splash-to-main start flow, the paged station list and its text filter. A
 * shared Phone helper launches activities, loads stations, advances pending work with run and
 * waits on a condition with until. open builds MainActivity or a subclass and reaches the first
 * pager page's StationsAdapter, which the paging and filter tests inspect directly. The stored
 * code versions are read back from a SharedPreferences file.
 */
package oz.radio.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import oz.radio.com.adapters.StationsAdapter;
import oz.radio.com.fragments.StationsFragment;
import oz.radio.com.models.Station;
import oz.radio.com.services.DbService;
import oz.radio.com.services.DbServiceFile;
import oz.radio.com.services.DbServiceHttp;
import oz.radio.com.util.Stations;
import radioapi.RadioApi;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    final Phone phone = new Phone();
    /**
     * The tests read the stored codeVersion and Stations.CODE_VERSION values from this preferences
     * file.
     */
    final SharedPreferences pref = phone.app.getSharedPreferences("oz.radio.radioz", Context.MODE_PRIVATE);
    MainActivity main;

    private void loadBundled() throws Exception {
        // Reads the real bundled asset from the project path, so these tests depend on its
        // content: 18 stations, BBC Radio 1 first, two classical ones, ten matching London.
        String catalogue = new String(Files.readAllBytes(Paths.get("src/main/assets/stations.json")), StandardCharsets.UTF_8);
        phone.load(new JSONObject(catalogue).getJSONArray("stations"));
    }

    /** Opens the main screen as the given activity class and returns its station list's adapter. */
    private StationsAdapter open(Class<? extends MainActivity> type) {
        main = Robolectric.buildActivity(type).setup().get();
        phone.run(100);
        // The fragment pager tags its pages "android:switcher:<pager id>:<position>", so position
        // 0 is the first tab's StationsFragment.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home_fragment");
        return ((StationsFragment) home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0")).adapter;
    }

    private void filter(StationsAdapter adapter, String query) {
        AtomicBoolean done = new AtomicBoolean();
        // Filter work runs off the main thread. The completion callback sets the flag and until
        // waits on it, so the assertions after this see the filtered list.
        adapter.getFilter().filter(query, count -> done.set(true));
        phone.until("the filter", done::get);
    }

    private static String first(StationsAdapter adapter) {
        // Reads the adapter's current backing list, which paging and filtering replace, not the
        // whole catalogue.
        return adapter.stations.get(0).getName();
    }

    private static String last(StationsAdapter adapter) {
        return adapter.stations.get(adapter.stations.size() - 1).getName();
    }

    @Test
    public void firstStartLoadsTheBundledCatalogueAndOpensTheMainScreen() {
        SplashScreenActivity splash = (SplashScreenActivity) phone.launch();
        phone.until("the main screen", splash::isFinishing);
        // With no stored codeVersion, the splash loads the bundled file and then stores
        // codeVersion 1. The counter text below is compared exactly.
        assertEquals(1, pref.getInt("codeVersion", 0));
        assertEquals("18/17", ((TextView) splash.findViewById(R.id.cantidad_stations)).getText().toString());
        main = phone.open(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.list_stations);
        assertEquals(18, list.getAdapter().getItemCount());
        assertEquals("BBC Radio 1", ((TextView) list.getChildAt(0).findViewById(R.id.item0)).getText().toString());
        assertEquals(2, Stations.getInstance().getStationDb(1).getStreams().size());
        assertEquals(2, Stations.getInstance().getStationsByCategory("classical").size());
        assertEquals("adult_contemporary", Stations.getInstance().getStationsByCity("london").get(0).getCategory());
        assertNull(shadowOf(phone.app).getNextStartedActivity());
    }

    @Test
    public void laterStartsOpenTheMainScreenAfterTwoSecondsWithoutReloading() {
        // Presetting codeVersion 1 makes the splash skip the file load, so no DbServiceFile runs
        // and only the delay stands between launch and the main screen.
        pref.edit().putInt("codeVersion", 1).commit();
        long start = System.currentTimeMillis();
        phone.launch();
        phone.until("the main screen", () -> shadowOf(phone.app).peekNextStartedActivity() != null);
        // Wall-clock check: at least 2000 ms must pass between launch and the start of the next
        // activity.
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertNull(phone.service(DbServiceFile.class));
        phone.open(MainActivity.class);
    }

    @Test
    public void theListShowsTwoHundredStationsThenPagesOfAHundredAndTheButtonGoesBackToTheTop() {
        // With 350 numbered stations, the list holds 200 at first, pages go by 100, and the last
        // page is short, with 50.
        phone.loadNumbered("Station ", 350);
        StationsAdapter adapter = open(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.list_stations);
        assertEquals(200, adapter.getItemCount());
        assertEquals("Pop", ((TextView) list.getChildAt(0).findViewById(R.id.category)).getText().toString());
        // Scrolling up a little and then to the end triggers the next page request. The loop gives
        // up after ten tries or stops once Station 350 is last.
        for (int i = 0; i < 10 && !last(adapter).equals("Station 350"); i++) {
            list.scrollBy(0, -300);
            phone.run(50);
            list.scrollBy(0, 100000);
            phone.run(50);
        }
        assertEquals("Station 350", last(adapter));
        // After the short last page, canRequest is false, so no further page is asked for.
        assertFalse(adapter.canRequest);
        main.findViewById(R.id.f_button_up).performClick();
        phone.run(50);
        assertEquals(0, adapter.page);
        assertEquals(200, adapter.getItemCount());
        assertEquals("Station 1", first(adapter));
    }

    @Test
    public void pagingDropsAndRestoresWholePagesAndStopsAfterAShortPage() {
        phone.loadNumbered("Station ", 350);
        StationsAdapter adapter = open(MainActivity.class);
        adapter.page = 1;
        // Calls scroll directly with a preset page, bypassing the RecyclerView. Forward from page
        // 1 returns -1 and keeps 200 items; page 2 returns 100 with Stations 101–300; page 3
        // returns 50 with 201–350 and turns canRequest off; backward from page 2 with 150 returns
        // 100 with 101–300; backward from page 0 returns -1.
        assertEquals(-1, adapter.scroll(false, 200));
        assertEquals(200, adapter.stations.size());
        adapter.page = 2;
        assertEquals(100, adapter.scroll(false, 200));
        assertEquals("Station 101", first(adapter));
        assertEquals("Station 300", last(adapter));
        assertTrue(adapter.canRequest);
        adapter.page = 3;
        assertEquals(50, adapter.scroll(false, 200));
        assertEquals("Station 201", first(adapter));
        assertEquals("Station 350", last(adapter));
        assertFalse(adapter.canRequest);
        adapter.page = 2;
        assertEquals(100, adapter.scroll(true, 150));
        assertEquals("Station 101", first(adapter));
        assertEquals("Station 300", last(adapter));
        adapter.page = 0;
        assertEquals(-1, adapter.scroll(true, 200));
    }

    /** Records whether the search spinner shows once filtering has started. */
    public static class SearchingActivity extends MainActivity {
        /**
         * Captured inside onStartFiltering, after the super call, because the spinner is hidden
         * again (GONE) by the time the test checks.
         */
        boolean spinnerShown;

        @Override
        public void onStartFiltering() {
            super.onStartFiltering();
            spinnerShown = findViewById(R.id.barra_cargando_buscador).getVisibility() == View.VISIBLE;
        }
    }

    @Test
    public void typingSearchesTheWholeCatalogueWithTheSpinnerShownWhileFiltering() throws Exception {
        loadBundled();
        StationsAdapter adapter = open(SearchingActivity.class);
        ((EditText) main.findViewById(R.id.searchFilter)).setText("London");
        // Setting the text starts the filter by itself; "London" matches ten stations of the
        // bundled catalogue.
        phone.until("the search result", () -> adapter.stations.size() == 10);
        assertTrue(((SearchingActivity) main).spinnerShown);
        assertEquals(View.GONE, main.findViewById(R.id.barra_cargando_buscador).getVisibility());
        ((EditText) main.findViewById(R.id.searchFilter)).setText("Lon");
        // With "Lon", the list goes back to all 18 stations, named the first page here, rather
        // than a narrower match.
        phone.until("the first page", () -> adapter.stations.size() == 18);
    }

    @Test
    public void theFilterMatchesNameCategoryOrCityLiterallyAndIgnoringCase() throws Exception {
        loadBundled();
        StationsAdapter adapter = open(MainActivity.class);
        filter(adapter, "JAZZ");
        assertEquals("Jazz FM", first(adapter));
        assertEquals(1, adapter.stations.size());
        assertTrue(adapter.isFiltering());
        filter(adapter, "classical");
        assertEquals(2, adapter.stations.size());
        filter(adapter, "glasgow");
        assertEquals("Clyde 1", first(adapter));
        // The parenthesis must be matched literally, so the query finds no station instead of
        // failing.
        filter(adapter, "bbc (");
        assertEquals(0, adapter.stations.size());
        // An empty query restores all 18 stations and turns isFiltering off.
        filter(adapter, "");
        assertEquals(18, adapter.stations.size());
        assertFalse(adapter.isFiltering());
    }

    @Test
    public void theHttpCatalogueFillsTheDatabasePageByPageAndStoresItsCodeVersion() throws Exception {
        // The local API is built from the bundled file and the number 5. The size broadcasts
        // checked below report running totals of 5, 10, 15 and 18, so each page adds five and the
        // last adds three.
        RadioApi api = new RadioApi(0, "src/main/assets/stations.json", 5);
        List<String> sizes = new CopyOnWriteArrayList<>();
        phone.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only broadcasts carrying a size extra are recorded; others on the same action
                // are skipped.
                if (intent.getStringExtra("size") != null)
                    sizes.add(intent.getStringExtra("size"));
            }
        }, new IntentFilter(SplashScreenActivity.receiverDbService));
        try {
            Stations.getInstance().setContext(phone.app);
            Stations.getInstance().getContentJsonHttp("http://localhost:" + api.port() + "/catalogue", "");
            // The test treats the stored code version as the sign that the load has ended. run(50)
            // then lets the last size broadcast arrive before it is checked.
            phone.until("the new code version", () -> pref.getString(Stations.CODE_VERSION, null) != null);
            phone.run(50);
            assertEquals("[5, 10, 15, 18]", sizes.toString());
            List<Station> stations = Stations.getInstance().getStationsDb();
            assertEquals(18, stations.size());
            assertEquals(2, stations.get(0).getStreams().size());
            // Once loading ends, the static running flag is cleared and the HTTP service is no
            // longer running.
            assertFalse(DbService.running);
            assertNull(phone.service(DbServiceHttp.class));
        } finally {
            api.stop();
        }
    }

    @Test
    public void theHttpCatalogueKeepsTheOldDataWhenTheServerFailsOrHasNoCodeVersion() throws Exception {
        // These three stored stations are the data that must survive both failed loads.
        phone.loadNumbered("Station ", 3);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The response has a null code_version and one station. The load must not replace the
        // stored stations with it or store a version.
        byte[] body = "{\"code_version\": null, \"stations\": [{\"name\": \"X\"}]}".getBytes(StandardCharsets.UTF_8);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The first URL points at port 1 on loopback, where the request fails. The second
            // reaches the local server, which sends no code version. After each, three stations
            // and no code version must remain.
            for (String url : new String[] {"http://127.0.0.1:1/catalogue", "http://127.0.0.1:" + server.getAddress().getPort() + "/"}) {
                Stations.getInstance().getContentJsonHttp(url, "");
                phone.run(50);
                phone.until("the load to end", () -> !DbService.running);
                phone.run(50);
                assertEquals(3, Stations.getInstance().getStationsDb().size());
                assertNull(pref.getString(Stations.CODE_VERSION, null));
                assertNull(phone.service(DbServiceHttp.class));
            }
        } finally {
            server.stop(0);
        }
    }
}
