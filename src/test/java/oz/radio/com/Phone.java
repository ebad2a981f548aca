package oz.radio.com;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import oz.radio.com.services.DbService;
import oz.radio.com.services.DbServiceFile;
import oz.radio.com.services.HandlerService;
import oz.radio.com.services.PlayerService;
import oz.radio.com.util.Stations;

/**
 * Plays the part of Android that the app asks for under Robolectric: it runs the services the app
 * starts and destroys those it stops, opens the activities it starts and lets the clock run.
 * The app binds with flag 0 only to follow a service that already runs; here those bindings stay
 * unconnected, and the app talks to its services through intents and broadcasts.
 */
public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    public Phone() {
        ShadowApplication shadow = shadowOf(app);
        // Declared unbindable so bindService never hands the app a connection; the app then sees
        // these services only through the intents and broadcasts they send.
        shadow.declareComponentUnbindable(new ComponentName(app, DbService.class));
        shadow.declareComponentUnbindable(new ComponentName(app, PlayerService.class));
        // A static field outlives the previous test, so it is reset here and each Phone starts
        // with DbService not running.
        DbService.running = false;
    }

    /** Lets the clock run for about ms milliseconds, as fast as real time, with the app's threads working. */
    public void run(long ms) {
        // The clock runs in 10 ms steps, rounding up: run(15) runs two steps, or 20 ms. Zero or a
        // negative ms runs nothing.
        for (long t = 0; t < ms; t += 10) {
            // Services asked for in the previous step are created before the looper runs, so their
            // work is handled in this step.
            runServices();
            try {
                // The real sleep gives the player and database threads wall time, while idleFor
                // moves the main looper's clock by the same 10 ms, so the two clocks keep pace.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(10, MILLISECONDS);
        }
    }

    /** Runs the clock until the condition holds, failing after 30 s of real time. */
    public void until(String what, BooleanSupplier condition) {
        // The deadline is measured in wall time, not on the looper's clock.
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked before any time passes, so if it already holds, the clock does
        // not move.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            run(10);
        }
    }

    /** The running service of that type, once the starts and stops the app has asked for are done. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        // Pending stops and starts are drained first: a service just asked to start is returned,
        // and one just stopped gives null.
        runServices();
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : (T) controller.get();
    }

    /** Starts the app from its launcher, as the phone's home screen does. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Stores stations, given in the catalogue's JSON form, through the app's own HandlerService. */
    public void load(JSONArray stations) {
        new HandlerService(app, Robolectric.buildService(DbServiceFile.class).get()).updateDB(stations, 0);
        Stations.getInstance().setContext(app);
    }

    /** Stores stations named prefix 1 .. prefix count (ids 1 .. count), each with one dead stream. */
    public void loadNumbered(String prefix, int count) {
        JSONArray stations = new JSONArray();
        for (int i = 1; i <= count; i++)
            stations.put(station(prefix + i, "leeds", "pop", "http://127.0.0.1:1/" + i));
        load(stations);
    }

    /** A station in the catalogue's JSON form, with one stream for each url. */
    public static JSONObject station(String name, String city, String category, String... urls) {
        try {
            JSONArray streams = new JSONArray();
            for (String url : urls)
                streams.put(new JSONObject().put("playlist", "").put("url", url).put("codec", "mp3").put("content_type", "audio/mpeg"));
            return new JSONObject().put("name", name).put("city", city).put("country", "uk")
                    .put("categories", new JSONArray().put(category)).put("created_at", "").put("updated_at", "").put("streams", streams);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens the next activity the app started, which must be of the given type. */
    public <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        run(100);
        return activity;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void runServices() {
        ShadowApplication shadow = shadowOf(app);
        Intent intent;
        // Stops are handled before starts. If a stop and a start are queued in the same round, a
        // fresh instance ends up running.
        while ((intent = shadow.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            // A stop for a service that was never started here is ignored.
            if (controller != null)
                controller.destroy();
        }
        while ((intent = shadow.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController controller = services.get(name);
            // Only the first start creates the service. Later starts deliver another
            // onStartCommand to the same instance, as Android does.
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
                services.put(name, controller);
            }
            // Every start is delivered with flags 0 and start id 1.
            controller.withIntent(intent).startCommand(0, 1);
        }
        // The keys are copied so that removing entries inside the loop does not break the
        // iteration.
        for (String name : services.keySet().toArray(new String[0])) {
            // A service that called stopSelf is destroyed, as Android would destroy it.
            if (shadowOf(services.get(name).get()).isStoppedBySelf())
                services.remove(name).destroy();
        }
    }
}
