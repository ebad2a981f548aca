/*
 * Checks PlayerService playback end to end. setUp serves a silent WAV over HTTP on a free local
 * port. play stores one station with the given stream URLs and taps it on a fresh MainActivity,
 * and Phone then runs the PlayerService the tap asked for. playing waits until a stream plays;
 * tests then inspect the service's players, the main screen and the notification. Other tests feed
 * streams that cannot play, change the call state, or use the play button and volume bar.
 */
package oz.radio.com.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import oz.radio.com.MainActivity;
import oz.radio.com.Phone;
import oz.radio.com.R;
import radioapi.RadioApi;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Port 1 on this machine, where the tests start no server, so opening this stream fails.
     */
    static final String DEAD = "http://127.0.0.1:1/dead.mp3";
    Phone phone;
    HttpServer audio;
    String wav;
    MainActivity main;

    /**
     * Serves half a minute of silence as a WAV file on this machine: less than ExoPlayer's 50 s
     * buffer, so it loads whole before Robolectric's AudioTrack, which plays at once, runs it dry.
     */
    @Before
    public void setUp() throws IOException {
        phone = new Phone();
        // Mono 16-bit samples at 8000 Hz take 16000 bytes a second, so 30 * 16000 bytes is 30 s;
        // allocate leaves them zero, which is silence.
        int size = 30 * 16000;
        ByteBuffer file = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        // WAV header: the RIFF length counts the file minus its first 8 bytes, hence 36 + size;
        // then a 16-byte PCM format chunk (format 1, one channel, 8000 Hz, 16000 bytes/s, 2-byte
        // frames, 16 bits) and the data length.
        file.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(size);
        // Port 0 lets the system pick a free port, read back below to build the URL.
        audio = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        audio.createContext("/radio.wav", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, file.capacity());
            exchange.getResponseBody().write(file.array());
            exchange.close();
        });
        // A thread pool lets several streams of one station download at once.
        audio.setExecutor(Executors.newCachedThreadPool());
        audio.start();
        wav = "http://127.0.0.1:" + audio.getAddress().getPort() + "/radio.wav";
    }

    @After
    public void tearDown() {
        audio.stop(0);
    }

    private void play(String name, String... urls) {
        phone.load(new JSONArray().put(Phone.station(name, "leeds", "pop", urls)));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // run(100) lets the list load so row 0 has a holder to tap.
        phone.run(100);
        RecyclerView list = main.findViewById(R.id.list_stations);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.group_station).performClick();
    }

    /** Runs until a stream of the started PlayerService plays, and its broadcasts have arrived. */
    private PlayerService playing() {
        // Both must hold: the service has been started by Phone, and its static flag says a stream
        // plays; run(100) then lets its broadcasts reach the screen.
        phone.until("a stream playing", () -> phone.service(PlayerService.class) != null && PlayerService.isPlaying());
        phone.run(100);
        return phone.service(PlayerService.class);
    }

    @Test
    public void tappingAStationPlaysTheFirstStreamReadyAndReleasesTheRest() {
        // The dead stream comes first and two good ones follow, so one ready player must remain
        // and be the service's player.
        play("Test FM", DEAD, wav, wav);
        assertTrue(main.pref.getString("oz.radio.radioz.LastStation", "").contains("Test FM"));
        // The loading bar shows right after the tap, before any stream is ready.
        assertEquals(View.VISIBLE, main.findViewById(R.id.barra_cargando).getVisibility());
        PlayerService service = playing();
        assertEquals(1, service.multiplemp.size());
        assertSame(service.player, service.multiplemp.get(0));
        assertEquals("Test FM", ((TextView) main.findViewById(R.id.cur_station)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.barra_cargando).getVisibility());
        assertEquals(main.getString(R.string.escuchando),
                shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void aStationWithNoWorkingStreamShowsTheFailureAndIsReported() throws Exception {
        // Reports the app sends are collected in api.fails; the finally block stops the API so
        // port 8080 is free for the next test.
        RadioApi api = new RadioApi(8080, "src/main/assets/stations.json", 5);
        try {
            play("Dead FM", DEAD, DEAD);
            phone.run(50);
            PlayerService service = phone.service(PlayerService.class);
            TextView message = main.findViewById(R.id.mensaje);
            phone.until("the failure text", () -> message.getVisibility() == View.VISIBLE);
            assertEquals(main.getString(R.string.message_fail), message.getText().toString());
            assertEquals(View.GONE, main.findViewById(R.id.footer_station_frag).getVisibility());
            assertEquals(main.getString(R.string.error_notificacion),
                    shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
            phone.until("the report", () -> api.fails.size() == 1);
            assertTrue(api.fails.get(0).contains("Dead FM"));
            // After reporting, the service has stopped itself.
            assertNull(phone.service(PlayerService.class));
        } finally {
            api.stop();
        }
    }

    @Test
    public void aStationWithNoStreamToTryFailsAtOnceWhileTheApiHoldsItsReport() throws Exception {
        // A socket bound to 8080 that never accepts leaves the app's report unanswered; closing it
        // ends the test.
        try (ServerSocket api = new ServerSocket(8080)) {
            play("Mms FM", "mms://127.0.0.1/radio");
            long start = System.currentTimeMillis();
            TextView message = main.findViewById(R.id.mensaje);
            phone.until("the failure text", () -> message.getVisibility() == View.VISIBLE);
            // The failure must show within 5 s even though the report gets no answer.
            assertTrue(System.currentTimeMillis() - start < 5000);
        }
    }

    @Test
    public void thePlayButtonStopsAndReplaysTheLastStationAndTheSeekBarSetsTheVolume() {
        play("Test FM", wav);
        playing();
        View button = main.findViewById(R.id.button_play);
        assertTrue(button.isSelected());
        // A tap while playing stops the service; the next tap replays the last station without
        // picking it again.
        button.performClick();
        phone.run(100);
        assertFalse(button.isSelected());
        assertNull(phone.service(PlayerService.class));
        button.performClick();
        playing();
        ((SeekBar) main.findViewById(R.id.barra_vol)).setProgress(3);
        AudioManager audioManager = (AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aRingingPhoneStopsThePlayersAndTheEndOfTheCallRetriesThem() {
        play("Test FM", wav);
        // A copy-on-write list lets the until check read states while player events add to them.
        List<Integer> states = new CopyOnWriteArrayList<>();
        playing().player.addOnListener(new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                states.add(state);
            }
        });
        TelephonyManager telephony = (TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing must leave the player idle after 200 ms; going back to idle must bring it to
        // ready again.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.run(200);
        assertEquals(Player.STATE_IDLE, (int) states.get(states.size() - 1));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        phone.until("the player ready again", () -> states.get(states.size() - 1) == Player.STATE_READY);
    }
}
