/*
 * Fills the station database from JSON files bundled in the assets. After going foreground with a
 * loading notification, a worker thread wipes the tables and then reads stations.json,
 * stations1.json, stations2.json and so on. Each file's "stations" array is inserted after the
 * ones already loaded, and the running total is broadcast as "size". The first parse failure after
 * the first file ends the run: updating and running are cleared, the "cargado" broadcast is sent
 * and the service stops.
 */
package oz.radio.com.services;

import android.app.Notification;
import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import oz.radio.com.R;

public class DbServiceFile extends DbService  {

  @Override
  public void start(Intent intent, DbService dbService) {
    Log.d("DbService",  "Inicia file");
    Notification notification = HandlerService.getNotification(this, getString(R.string.app_name), getString(R.string.cargando), R.drawable.ic_play_circle_filled_black_48dp);
    startForeground(ID, notification);

    new Thread( new Runnable() {
      @Override
      public void run() {
        Intent loadNotifyIntent = new Intent();
        loadNotifyIntent.setAction("oz.radi.com.radioz.dbservice.string");
        loadNotifyIntent.putExtra("cargado", true);
        JSONObject jsonObjectJSONStations;
        JSONArray jsonArrayStations;
        handlerService.clearDB();
        setUpdating(true);
        int page=0;
        int totalStations = 0;
        int newTotalStations = 0;
        // Reads stations.json, stations1.json, ... until a file is missing or invalid
        while(true){
          try {
            String jsonString;

            if(page > 0)
              jsonString = handlerService.leerArchivo("stations" + page+".json",getAssets());
            else
              jsonString = handlerService.leerArchivo("stations.json",getAssets());
            
            jsonObjectJSONStations = new JSONObject(jsonString);
            //Actualizar la base de datos con el .json
            jsonArrayStations = jsonObjectJSONStations.getJSONArray("stations");
            // Offsets accumulate: files of 120 and 80 stations broadcast size 120 then 200, and
            // call updateDB with offsets 0 then 120.
            newTotalStations = totalStations + jsonArrayStations.length();
            handlerService.sendBroadcastSplash("size",newTotalStations+"");
            handlerService.updateDB(jsonArrayStations,totalStations);
            totalStations = newTotalStations;
            page++;
          } catch (JSONException e) {
            // A missing asset reads as "" and fails to parse, which is how the loop ends. A
            // failure on stations.json alone is skipped, and reading moves on to stations1.json.
            if(page > 0) {
              setUpdating(false);
              running = false;
              handlerService.stopService(loadNotifyIntent);
              e.printStackTrace();
              return;
            }
            page++;
          }
        }
      }
       }).start();
  }
}
