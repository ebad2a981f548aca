/*
 * Does the database and notification work for the loading services. The constructor opens the
 * greenDAO database "stations-db" once and keeps one session for all writes. A loader calls
 * clearDB, then updateDB once per page with the count already stored. sendBroadcastSplash reports
 * "size" and "cursor" progress on one action string, and stopService sends the final intent and
 * stops the owning service. leerArchivo supplies asset text, and getNotification builds the
 * foreground notification that opens the splash screen.
 */
package oz.radio.com.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import oz.radio.com.R;
import oz.radio.com.SplashScreenActivity;
import oz.radio.com.models.DaoMaster;
import oz.radio.com.models.DaoSession;
import oz.radio.com.models.Station;
import oz.radio.com.models.StationDao;
import oz.radio.com.models.Stream;
import oz.radio.com.models.StreamDao;

public class HandlerService {
  private SQLiteDatabase db;
  private DaoMaster.DevOpenHelper helper;
  private DaoSession daoSession;
  private Service service;

  public HandlerService(Context context, Service service){
    this.service = service;
    helper = new DaoMaster.DevOpenHelper(context, "stations-db", null);
    db = helper.getWritableDatabase();
    daoSession = new DaoMaster(db).newSession();
  }
  /**
   * Writes one page in a single transaction; totalDb only shifts the reported cursor. An empty
   * array throws NullPointerException and writes nothing.
   */
  public void updateDB(JSONArray jsonStations,int totalDb){
    if(jsonStations.length() > 0) {
      StationDao stationDao = daoSession.getStationDao();
      StreamDao streamDao = daoSession.getStreamDao();
      Station station;
      JSONArray jsonArrayCategories;
      String category="";
      JSONObject jsonObjectStation;
      JSONArray jsonArrayStreams;
      JSONObject jsonObjectStream;
      Stream stream;
      int total = jsonStations.length();
      db.beginTransaction();
      for(int index=0;index < total;index++){
        // Each station has its own try. A station missing a key is skipped with a printed trace,
        // and the rest of the page still commits. A station that fails after its insert, say on a
        // missing "streams" key, stays without streams.
        try {
          jsonObjectStation = jsonStations.getJSONObject(index);
          station = new Station();
          station.setName(jsonObjectStation.getString("name"));
          station.setFavorite(0);
          station.setCity(jsonObjectStation.getString("city"));
          jsonArrayCategories = jsonObjectStation.getJSONArray("categories");
          // Only the first category is kept; an empty list stores an empty string.
          if (jsonArrayCategories.length() > 0)
            category = jsonArrayCategories.get(0).toString();
          else
            category = "";
          station.setCategory(category);
          station.setCountry(jsonObjectStation.getString("country"));
          station.setUpdatedAt(jsonObjectStation.getString("updated_at"));
          station.setCreatedAt(jsonObjectStation.getString("created_at"));
          // Inserting first gives the station its row id, which createStream copies into every
          // stream's station_id.
          stationDao.insert(station);
          jsonArrayStreams=jsonObjectStation.getJSONArray("streams");
          int totalStreams = jsonArrayStreams.length();
          if(totalStreams == 1){
            jsonObjectStream = jsonArrayStreams.getJSONObject(0);
            stream = createStream(station,jsonObjectStream);
            streamDao.insert(stream);
          } else {
            for (int i = 0; i < totalStreams; i++) {
              jsonObjectStream = jsonArrayStreams.getJSONObject(i);
              stream = createStream(station, jsonObjectStream);
              streamDao.insert(stream);
            }
          }
          // The cursor is zero-based across pages: with totalDb 120 and 80 stations, the
          // broadcasts run from 120 to 199.
          sendBroadcastSplash("cursor", String.valueOf(index+totalDb));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      // Without marking success, endTransaction would roll back the whole page.
      db.setTransactionSuccessful();
      db.endTransaction();
    }
    else{
      throw new NullPointerException("Station without entities");
    }
  }

  public void stopService(Intent intent){
    service.sendBroadcast(intent);
    service.stopSelf();
  }
  /**
   * Dropping and recreating every table also discards the favorite flag of each station.
   */
  public void clearDB(){
    DaoMaster.dropAllTables(helper.getWritableDb(), true);
    DaoMaster.createAllTables(helper.getWritableDb(), true);
  }
  public void sendBroadcastSplash(String key,String value) {
    Intent SendMessage = new Intent();
    SendMessage.setAction("oz.radi.com.radioz.dbservice.string");
    SendMessage.putExtra(key, value);
    service.sendBroadcast(SendMessage);
  }

  /**
   * Any missing stream key throws a JSONException, which updateDB catches per station.
   */
  public  Stream createStream(Station station,JSONObject jsonObjectStream) throws JSONException {
    Stream stream;
    stream = new Stream();
    stream.setPlaylist(jsonObjectStream.getString("playlist"));
    stream.setUrl(jsonObjectStream.getString("url"));
    stream.setCodec(jsonObjectStream.getString("codec"));
    stream.setContent_type(jsonObjectStream.getString("content_type"));
    stream.setStation_id(station.getId());
    return stream;
  }

  /**
   * Reads the whole asset as UTF-8 text; a file that cannot be opened or read yields an empty
   * string.
   */
  public  String leerArchivo(String file, AssetManager assets) {
    String text = "";
    InputStream is;
    try {
      is = assets.open(file);
      int size = is.available();
      byte[] buffer = new byte[size];
      is.read(buffer);
      is.close();
      text = new String(buffer, "UTF-8");
    } catch (IOException e) {
      e.printStackTrace();
    }
    return text;
  }
  /**
   * On Android O and later, the low-importance channel is registered first, which is harmless when
   * it already exists. If the notification manager is missing, the service stops itself, but a
   * notification is still built. Tapping it opens SplashScreenActivity in a new task.
   */
  public static Notification getNotification(Service service,String titulo,String mensaje,int resId){
    Bitmap icon = BitmapFactory.decodeResource(service.getResources(), R.mipmap.ic_launcher);
    Intent intent;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
      NotificationChannel notificationChannel = new NotificationChannel("com.radioz.loading_radiostations", "load stations", NotificationManager.IMPORTANCE_LOW);
      if(notificationManager !=null)
        notificationManager.createNotificationChannel(notificationChannel);
      else
        service.stopSelf();
    }
    NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "com.radioz.loading_radiostations")
            .setSmallIcon(resId)
            .setLargeIcon(icon)
            .setContentTitle(titulo)
            .setContentText(mensaje);

    intent = new Intent(service,SplashScreenActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    PendingIntent contentIntent = PendingIntent.getActivity(service,0,intent,0);
    builder.setContentIntent(contentIntent);

    return builder.build();
  }
}
