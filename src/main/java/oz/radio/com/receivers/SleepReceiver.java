package oz.radio.com.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import oz.radio.com.R;
import oz.radio.com.observable.SleepObservable;
import oz.radio.com.services.PlayerService;
import oz.radio.com.util.Sleep;

/**
 * Fired when the sleep timer's time is up.
 */
public class SleepReceiver extends BroadcastReceiver {

  /**
   * The sleep timer has run out: playback stops, the stored timer is forgotten and an open
   * SleepFragment returns to inactive.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    context.stopService(new Intent(context, PlayerService.class));
    // commit writes synchronously, so Sleep.LAST is already gone when the observers below read it.
    context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE)
        .edit().remove(Sleep.LAST).commit();
    // Must follow the removal, or a SleepFragment could still show the old timer.
    SleepObservable.getInstance().updateChange();
  }
}
