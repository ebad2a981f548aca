/*
 * Base for the services that fill the station database. onStartCommand raises the static running
 * flag, builds a HandlerService bound to this service, hands the intent to the subclass's start,
 * and asks to be restarted if killed. Bound clients reach the instance through BinderDbService to
 * read isUpdating.
 */
package oz.radio.com.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import oz.radio.com.R;

public abstract class DbService extends Service {
  public static boolean running = false;
  private final IBinder binder = new BinderDbService();
  final int ID = 753739707;
  protected boolean updating = false;
  HandlerService handlerService;

  public DbService() { super();}

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    running = true;
    handlerService = new HandlerService(getApplicationContext(), this);
    start(intent,this);
    return Service.START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  abstract public void start(Intent intent,DbService dbService);

  public class BinderDbService extends Binder {
    public DbService getDbService(){
      return DbService.this;
    }
  }
  /**
   * An empty version is ignored, so a load that accepted no page keeps the stored value.
   */
  public void updateCodeVersion(String code_version){
    if(!code_version.equals("")){
      SharedPreferences prefs = getSharedPreferences(getString(R.string.preferences),MODE_PRIVATE);
      prefs.edit().putString("oz.radio.radioz.CodeVersion",code_version).commit();
    }
  }
  public boolean isUpdating(){
    return updating;
  }
  public void setUpdating(boolean stage){
    this.updating = stage;
  }
}
