/*
 * Fills the station database from a server whose URL comes in the start intent. A worker thread
 * posts page numbers 1, 2, 3 and so on and parses each reply. A page is used only while it carries
 * a code_version and a non-empty stations array. The tables are wiped just before the first usable
 * page is written, so a server that returns nothing leaves the old data in place. When paging
 * stops, the last code_version is saved, updating and running are cleared, and the service
 * broadcasts "cargado" and stops itself.
 */
package oz.radio.com.services;

import android.app.Notification;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import oz.radio.com.R;

public class DbServiceHttp extends DbService {
  OkHttpClient client;
  String code_version = "";

  @Override
  public void start(Intent intent, DbService dbService) {
    Log.d("DbService", "Inicia");
    Notification notification = HandlerService.getNotification(this, getString(R.string.app_name), getString(R.string.cargando), R.drawable.ic_play_circle_filled_black_48dp);
    startForeground(ID, notification);
    final String url;
    url = intent.getExtras().getString("url");
    this.code_version = intent.getExtras().getString("code_version");
    client = new OkHttpClient.Builder().build();

    new Thread( new Runnable() {
      @Override
      public void run() {
        Intent loadNotifyIntent = new Intent();
        loadNotifyIntent.setAction("oz.radi.com.radioz.dbservice.string");
        loadNotifyIntent.putExtra("cargado", true);
        JSONObject jsonObjectJSONStations;
        JSONArray jsonArrayStations;
        setUpdating(true);
        int page= 1;
        String new_code_version = "";
        int newTotalStations = 0;
        int oldTotalStations = 0;
        try {
          String responseHttp;
          // Requests pages until the server returns no code_version or no stations
          while (true) {
            responseHttp = httpStations(url, client, page);
            jsonObjectJSONStations = new JSONObject(responseHttp);
            if (responseHttp == "" || jsonObjectJSONStations.isNull("code_version"))
              break;
            if (jsonObjectJSONStations.getJSONArray("stations").length() <= 0) {
              break;
            }
            jsonArrayStations = jsonObjectJSONStations.getJSONArray("stations");
            new_code_version = jsonObjectJSONStations.getString("code_version");
            // Same offset scheme as the asset loader: pages of 50 and 30 stations broadcast size
            // 50 then 80, with updateDB offsets 0 then 50.
            newTotalStations = oldTotalStations + jsonArrayStations.length();
            if (page == 1)
              handlerService.clearDB();
            handlerService.sendBroadcastSplash("size", newTotalStations + "");
            handlerService.updateDB(jsonArrayStations, oldTotalStations);
            oldTotalStations = newTotalStations;
            page++;
          }
          Log.d("ACTUALIZA",new_code_version);
          setUpdating(false);
          running = false;
          dbService.updateCodeVersion(new_code_version);
          handlerService.stopService(loadNotifyIntent);
        } catch (JSONException e) {
          setUpdating(false);
          running = false;
          handlerService.stopService(loadNotifyIntent);
          e.printStackTrace();
        }
      }
             }).start();
  }
  /**
   * Posts the page as form field "p" (page 3 sends p=3) and returns the body text, or "" when the
   * call fails with an IOException.
   */
  public  String httpStations(String url,OkHttpClient client,int page){
    FormBody.Builder builder = new FormBody.Builder();
    String response = "";
    String valores = "" + page;
    FormBody formBody = builder.add("p",valores).build();
    Request request = new Request.Builder().url(url).post(formBody).build();
    try {
      response = client.newCall(request).execute().body().string();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return response;
  }
}
