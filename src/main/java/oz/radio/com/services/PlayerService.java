/*
 * Runs station playback as a foreground service. onStartCommand or playStation takes a station
 * JSON and looks up its streams in the local database, and playRadio starts one MyPlayer for every
 * playable stream URL at once. The first player to become ready wins: it plays, the static playing
 * flag is set, and every other candidate is released through limpiarLista. A player that fails
 * removes itself; once no candidate is left, endServiceError broadcasts the failure, reports the
 * station to a server and stops the service. A phone-state listener stops the players when a call
 * rings and retries them when the line goes idle.
 */
package oz.radio.com.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import oz.radio.com.MainActivity;
import oz.radio.com.R;
import oz.radio.com.models.Stream;
import oz.radio.com.player.MyPlayer;
import oz.radio.com.util.Stations;

public class PlayerService extends Service
{

	/**
	 * Channel id used by every notification this service builds; getNotification creates the
	 * channel on Android O and later.
	 */
	final String CHANNEL_NOTIFICATION = "com.radioz.channel_player";

	TelephonyManager telephonyManager;

	/**
	 * Set to the candidate that first reached the ready state; stays null while every candidate is
	 * still loading.
	 */
	MyPlayer player;

	/**
	 * Last station requested; endServiceError reads it to report a failure.
	 */
	JSONObject station;

	Context context;

	/**
	 * Static, so isPlaying works without a bound instance; it is true from the first ready player
	 * until a new station starts or every candidate fails.
	 */
	private static boolean playing = false;

	/**
	 * Every startForeground call uses this id, so the loading, listening and error texts replace
	 * one another in one notification.
	 */
	public static final int ID = 51244;

	private final IBinder binderPlayer = new BinderPlayer();

	LinkedList<Listener> listeners;

	OkHttpClient client;

	/**
	 * True from the start of playRadio until a player becomes ready or endServiceError runs;
	 * playRadio checks it before reporting that no stream worked.
	 */
	boolean cargandoStation = false;

	/**
	 * Candidate players for the current station, all prepared in parallel; entries are removed
	 * only in limpiarLista.
	 */
	ArrayList<MyPlayer> multiplemp = new ArrayList<>();

	PhoneStateListener phoneStateListener;

	public PlayerService()
	{
		listeners = new LinkedList<>();
	}

	public void onCreate()
	{
		super.onCreate();
	}

	int asyncTasks = 0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		context = getApplicationContext();
		client = new OkHttpClient.Builder()
				.readTimeout(20, TimeUnit.SECONDS)
				.build();

		// Ringing only stops the players without releasing them, so they stay in multiplemp and
		// can be retried when the line goes idle; the off-hook state is ignored.
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					pause();
				}
				else if(state == TelephonyManager.CALL_STATE_IDLE) {
					//Not in call: Play music
					replay();
				}
			}
		};

		telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		// Undone in onDestroy by listening again with LISTEN_NONE.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		try
		{
			// With START_STICKY the system may restart the service with a null intent; there is no
			// station to play then, so the service stops itself.
			if (intent != null)
			{
				// Malformed JSON in the station extra is caught below, and then nothing is played.
				station = (JSONObject) new JSONTokener(intent.getStringExtra("station")).nextValue();

				// Cleared before playRadio so createPlayer does not return early because of a flag
				// left by an earlier station.
				playing = false;
				playRadio(station);

				Intent b = new Intent();
				b.setAction("oz.radi.com.radioz.broadcast.string");
				b.putExtra("start_service", true);
				sendBroadcast(b);
			} else
			{
				stopSelf();
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binderPlayer;
	}

	public void pause(){
		// Stops each candidate without releasing it or changing the playing flag, so replay can
		// restart the same players.
		for (MyPlayer mp : multiplemp){
			mp.stop();
		}
	}

	public void replay(){
		for (MyPlayer mp : multiplemp){
			mp.retry();
		}
	}

	public void playStation(JSONObject station)
	{
		// A null mp releases every existing candidate; the flag is then reset so createPlayer
		// accepts new players.
		limpiarLista(null, false);
		playing = false;
		this.station = station;
		playRadio(station);
	}

	private void playRadio(JSONObject station)
	{
		cargandoStation = true;
		try
		{
			// The database session must exist before getStationDb runs, so the context is set on
			// every call.
			Stations.getInstance().setContext(getApplicationContext());
			// Streams come from the stored station with this id; only id and name are read from
			// the JSON passed in.
			List<Stream> streams = Stations.getInstance().getStationDb(station.getLong("id")).getStreams();
			String name = station.getString("name");

			// Goes foreground with a loading notification before any player is created.
			startForeground(ID,
			 			  getNotification(name,"Loading",
			 					  R.drawable.ic_play_circle_filled_black_48dp));


			for(int i =0; i < streams.size(); i++){

					Stream s = streams.get(i);

					JSONObject object = new JSONObject();

					object.put("url",s.getUrl());
					object.put("content_type","");

					Log.d("url",s.getUrl());
					if (!checkMms(s.getUrl()))
						createPlayer(object,name);

					// Runs only on the last stream. endServiceError returns at once while any
					// candidate remains in multiplemp, so the error path finishes only when every
					// stream was skipped or its player had already failed. An empty stream list
					// never reaches this check.
					if(streams.size()-1 <= i && isCargandoStation() && !isPlaying()){
						Intent intent = new Intent();
						intent.setAction("oz.radi.com.radioz.broadcast.string");
						intent.putExtra("name",name);
						endServiceError(intent,name);

					}


			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}



	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Releases every player before telling the registered listeners.
		limpiarLista(null,false);
		Iterator iterator = listeners.iterator();

		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

		while (iterator.hasNext())
			((PlayerService.Listener) iterator.next()).onDestroy();
	}


	public synchronized void limpiarLista(MyPlayer mp, boolean mayor)
	{
		// Iterates over a copy so that removing from multiplemp inside the loop does not break the
		// iteration.
		for(MyPlayer p : (ArrayList<MyPlayer>)multiplemp.clone()) {

			// mayor: release only mp; otherwise release everything except mp
			if(mp != null){
				if (mayor && !mp.igual(p)) {
					continue;
				}
				if (!mayor && mp.igual(p)) {
					continue;
				}
			}

			// A removed player is stopped and released, so it must not be used afterward.
			p.stop();
			p.release();
			multiplemp.remove(p);



		}
	}

	public static boolean isPlaying()
	{
		return playing;
	}

	public boolean isCargandoStation() {
		return cargandoStation;
	}

	public JSONObject getStation()
	{
		return station;
	}

	/**
	 * Creating a channel that already exists has no effect, so the channel is built again on every
	 * call. Without a NotificationManager the service stops itself but still returns a
	 * notification.
	 */
	public Notification getNotification(String title, String m, int icon) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel mChannel = new NotificationChannel(
					CHANNEL_NOTIFICATION,
					"load player",
					NotificationManager.IMPORTANCE_LOW);

			if (nm != null)
				nm.createNotificationChannel(mChannel); //send channel to system
			else stopSelf();
		}

		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Tapping the notification opens MainActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		Bitmap icon2 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

		return new NotificationCompat.Builder(getApplicationContext(), CHANNEL_NOTIFICATION)
				.setContentTitle(title)
				.setContentText(m)
				.setSmallIcon(icon)
				.setLargeIcon(icon2)
				.setContentIntent(pendingIntent).build();
	}

	public void createPlayer(JSONObject mmsuri, final String name) throws JSONException {

		// Once a player has won, the remaining streams of the same load create nothing.
		if(playing){
			return;
		}
		final Intent b = new Intent();
		b.setAction("oz.radi.com.radioz.broadcast.string");
		b.putExtra("name",name);

		// playRadio always passes an empty content_type.
		final MyPlayer myPlayer =   new MyPlayer(context,mmsuri.getString("url"),mmsuri.getString("content_type"));
		multiplemp.add(myPlayer);

		final PlayerService self = this;

		myPlayer.addOnListener(new Player.EventListener()
		{
			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
			{
				// Several candidates may become ready. Only the first one seen while playing is
				// false takes over, and the rest are released right after.
				if (!playing) {
					if (Player.STATE_READY == playbackState) {

						// playing is still false at this call, so false is passed.
						myPlayer.play(playing);
						playing = true;
						cargandoStation = false;
						b.putExtra("cancion_cargada", true);

						sendBroadcast(b);
						startForeground(ID,
								getNotification(name,
										getResources().getString(R.string.escuchando),
										R.drawable.ic_play_circle_filled_black_48dp));

						self.player = myPlayer;

						// myPlayer is itself in the list, so this always runs and releases every
						// other candidate while keeping the winner.
						if (multiplemp.size()>=1) {
							limpiarLista(myPlayer, false);
						}
					}
				}

			}

			@Override
			public void onPlayerError(ExoPlaybackException error)
			{
				// Releases only this failed player, then lets endServiceError decide whether any
				// candidate is left.
				limpiarLista(myPlayer,true);
				endServiceError(b,name);

			}

		});

		// Preparation is asynchronous; the listener above decides the outcome later.
		myPlayer.prepareAsync();
	}

	/**
	 * Does nothing while any candidate remains. Otherwise it clears both flags, broadcasts
	 * cancion_no_cargada with the station name, shows the error notification, reports the station
	 * on a background thread and stops the service.
	 */
	public void endServiceError(Intent b, String name){

		if(multiplemp.size() > 0){
			return;
		}
			playing = false;
			cargandoStation = false;
			b.putExtra("cancion_no_cargada", true);
			sendBroadcast(b);
			startForeground(ID,
					getNotification( name,
							getResources().getString(R.string.error_notificacion),
							R.drawable.ic_play_circle_filled_black_48dp));
			// The report is posted on its own thread, as Android allows no network on the main one.
			final JSONObject failed = station;
			new Thread(new Runnable() {
				@Override
				public void run() {
					notifyToApi(failed);
				}
			}).start();
			stopSelf();

	}


	/**
	 * Handed to bound clients; getService gives them this service instance directly.
	 */
	public class BinderPlayer extends Binder
	{
		public PlayerService getService()
		{
			return PlayerService.this;
		}

		/**
		 * Adds the listener to the list that the service's onDestroy notifies; it destroys nothing
		 * itself.
		 */
		public void onDestroy(Listener listener)
		{
			listeners.add(listener);
		}

	}

	public interface Listener
	{
		void onDestroy();
	}

	/**
	 * Blocking POST of the station JSON to the ip_server string resource plus /fails. Any
	 * exception is printed and yields an empty string, and the one caller here ignores the result.
	 */
	private String notifyToApi(JSONObject emisora){
		String ip = getResources().getString(R.string.ip_server);
		String url = ip+"/fails";

		final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

		OkHttpClient client = new OkHttpClient();

		RequestBody body = RequestBody.create(JSON, emisora.toString());
		Request request = new Request.Builder()
				.url(url)
				.post(body)
				.build();

		System.out.println(url);
		System.out.println("STATION" +
				emisora.toString()
		);

		String res = "";
		// try-with-resources closes the response and its body.
		try (Response response = client.newCall(request).execute()) {
			res = response.body().string();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public boolean checkMms (String url){
		return url.startsWith("mms://") ||
				url.startsWith("mmsh://") ||
				url.startsWith("rtsp://") ||
				url.startsWith("rtp://") ||
				url.startsWith("rtmp://") ||
				url.endsWith(".asf");
	}

	public List<String> getUrls (JSONObject station){
		try {
			String[] urlSplit = (station.getString("url")).split("\\:\\/\\/",2);
			List<String> r = new ArrayList<>();
			if (!urlSplit[0].equals("rtmp")){
				r.add("mmsh://" + urlSplit[1]);
				r.add("mmst://" + urlSplit[1]);
				r.add("rtsp://" + urlSplit[1]);
			}
			else{
					r.add("rtmp://" + urlSplit[1]);
			}


			return r;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

}
