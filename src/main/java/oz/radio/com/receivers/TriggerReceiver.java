/*
 * Reacts to a scheduled broadcast by restarting PlayerService with the station named in the
 * extras, then scheduling the alarm again with the same hour and minute; with no station it only
 * logs.
 */
package oz.radio.com.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import oz.radio.com.services.PlayerService;
import oz.radio.com.util.Alarma;

public class TriggerReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    System.out.println("Recibio mensaje");
    // Missing extras fall back to an empty station and to hour and minute 0; an intent with no
    // extras bundle throws.
    String defaultStation = intent.getExtras().getString("station", "");
    int hour = intent.getExtras().getInt("hora",0);
    int minute = intent.getExtras().getInt("minuto",0);
    System.out.println(defaultStation);
    if (!defaultStation.equals("")) {
      Intent stopService = new Intent(context,PlayerService.class);
      context.stopService(stopService);
      Intent player = new Intent(context,PlayerService.class);
      player.putExtra("station",defaultStation);
      context.startService(player);
      Alarma.programarAlarma(defaultStation,hour,minute,context,true);
    } else
      System.out.println("No tiene estacion default");
  }
}
