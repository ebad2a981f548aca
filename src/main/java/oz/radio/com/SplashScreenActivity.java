/*
 * Splash screen that sends a request to the server, compares the stored "codeVersion" preference
 * with the version passed in, and either reloads the station list or opens MainActivity after two
 * seconds. It also binds to DbService with flags 0, so it connects only once the service is
 * started elsewhere, and when bound it starts the same update unless the service is already
 * updating. Progress and completion come as broadcasts with the receiverDbService action: "size"
 * and "cursor" extras update the count text, and "cargado" true moves on to MainActivity. The
 * receiver is registered only between onResume and onPause.
 */
package oz.radio.com;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import oz.radio.com.services.DbService;
import oz.radio.com.util.Stations;

public class SplashScreenActivity extends AppCompatActivity {

    public static final String receiverDbService = "oz.radi.com.radioz.dbservice.string";


    IntentFilter intentFilter;
    SharedPreferences pref;
    /**
     * Lets the anonymous receiver refer to this activity, where this means the receiver.
     */
    SplashScreenActivity self;
    TextView cantidad;
    /**
     * Last "size" value received, kept to be shown before the slash when a "cursor" update
     * arrives.
     */
    String cantidad_str = "";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    OkHttpClient client;
    /**
     * Delayed-navigation timer; cancelled in onDestroy so it does not open MainActivity after the
     * splash is gone.
     */
    Timer t;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.full_amarillo));
        }
        // The Stations singleton is given this activity as its context before the update task can
        // call into it.
        Stations stations = Stations.getInstance();
        stations.setContext(this);
        pref = this.getSharedPreferences(getString(R.string.preferences), Context.MODE_PRIVATE);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_screen);
        cantidad = findViewById(R.id.cantidad_stations);
        self = this;
        client = new OkHttpClient();
        intentFilter = new IntentFilter();
        intentFilter.addAction(receiverDbService);
        // When the service's static flag says it is not running, the update starts at once instead
        // of waiting for a binding.
        if (!DbService.running) {
            updateStations(1);
        }



    }


    @Override
    protected void onStart() {
        super.onStart();
        // Both onStart and onResume call this; the null check inside means a bind is attempted
        // only while no service is held.
        connectDbService();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must stay paired with the unregister in onPause.
        registerReceiver(broadcastReceiver, intentFilter);
        connectDbService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(connection);
        if (t != null)
            t.cancel();
    }

    public void toMain() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    DbService dbService = null;
    ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            DbService.BinderDbService b = (DbService.BinderDbService) binder;
            dbService = b.getDbService();
            // Skips starting a second update while the service is mid-update.
            if (!dbService.isUpdating()) {
                updateStations(1);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference lets connectDbService bind again.
            dbService = null;
        }
    };

    public void connectDbService() {
        if (dbService == null) {
            Intent intent = new Intent(getApplicationContext(), DbService.class);
            bindService(intent, connection, 0);
            return;
        }

    }

    /**
     * The argument passes through the task unchanged and reaches onPostExecute as the version.
     */
    public void updateStations(int current_version) {
        new AsyncUpdateTask().execute(current_version);
    }

    class AsyncUpdateTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute() {

        }

        /**
         * Posts an empty JSON body and closes the response unread; an IOException is only logged,
         * so the version passed in is returned whatever the server does.
         */
        @Override
        protected Integer doInBackground(Integer[] params) {
            try {
                String ip_server = getResources().getString(R.string.ip_server);
                String url = ip_server + "/stations?country=";
                RequestBody data = RequestBody.create(JSON, "");
                Request request = new Request.Builder()
                        .url(url)
                        .post(data)
                        .build();
                client.newCall(request).execute().close();
            } catch (IOException e) {
                Log.d("No responde", "servidor");
                e.printStackTrace();
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer index) {
            // Example: on first launch the stored 0 differs from 1, so 1 is saved and the list
            // reloads; on a later launch both are 1, so MainActivity opens after 2000 ms.
            int version = pref.getInt("codeVersion", 0);

            if (index != version) {
                pref.edit().putInt("codeVersion", index).commit();
                // No navigation here; moving on waits for the "cargado" broadcast.
                Stations.getInstance().getContentJsonFile();

            } else {
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's thread, not the main thread.
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                };
                t = new Timer();
                t.schedule(task, 2000);
            }
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SplashScreenActivity.receiverDbService)) {
                boolean cargado = intent.getBooleanExtra("cargado", false);
                if (cargado) {
                    // Starting MainActivity and finishing means back will not return to the
                    // splash.
                    Intent intentMain = new Intent(self, MainActivity.class);
                    startActivity(intentMain);
                    finish();
                }
                if ((intent.getStringExtra("size") != null) && (!intent.getStringExtra("size").equals(""))) {
                    cantidad_str = intent.getStringExtra("size");
                }
                // The text is only set when a non-empty "cursor" arrives, combining it with the
                // last stored size.
                if ((intent.getStringExtra("cursor") != null) && (!intent.getStringExtra("cursor").equals(""))) {
                    cantidad.setText(cantidad_str + "/" + intent.getStringExtra("cursor"));
                }
            }

        }
    };
}
