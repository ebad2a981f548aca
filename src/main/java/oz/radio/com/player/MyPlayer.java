/*
 * Wraps one ExoPlayer instance bound to a single stream URL. The constructor builds the player and
 * picks an HLS or progressive media source over HTTP, but loads nothing. prepareAsync hands that
 * source to the player, and replay or play(false) then start playback. Listeners added through
 * addOnListener receive the player's events, while stop, retry and release pass straight through
 * to the player.
 */
package oz.radio.com.player;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class MyPlayer {
  SimpleExoPlayer player;
  Context context;
  MediaSource mediaSource;
  boolean isStartPrepare = false;

  public MyPlayer(Context context, String url, String mimeType) {
    this.context = context;
    player = new SimpleExoPlayer.Builder(context).build();

    DefaultHttpDataSourceFactory dataSourceFactory;
    dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(context, "Radio"));
    Uri uri = Uri.parse(url);
    // HLS is chosen for the HLS mime types, for an empty mime type with "m3u8" in the URL, or for
    // an rtmp URL. For example, ("", ".../live.m3u8") gives HLS, while ("audio/mpeg",
    // ".../live.mp3") gives progressive. A null mimeType throws here.
    if(mimeType.equals("application/x-mpegURL") ||
            (mimeType.equals("") && url.contains("m3u8")) ||
            mimeType.equals("hls") ||
            url.startsWith("rtmp://")){
      Log.d("HLS","FORMAT");
      mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
              .createMediaSource(uri);
    } else {
      mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(uri);
    }
  }
  public void stop(){
    player.stop();
  }
  public void retry(){
    player.retry();
  }
  public boolean igual(MyPlayer myPlayer){
    if(myPlayer == null)
      return false;
    return player.equals(myPlayer.player);
  }
  public void release(){
    player.release();
  }
  public void replay(){
    player.setPlayWhenReady(true);
  }
  /**
   * With reset false, playback resumes and false is returned. With reset true, the player is
   * stopped and released and true is returned, and this wrapper's player cannot be played again.
   */
  public boolean play(boolean reset){
    if(!reset){
      player.setPlayWhenReady(true);
      return false;
    } else {
      player.stop();
      player.release();
    }
    return true;
  }
  /**
   * Prepares the player through an AsyncTask, on the thread that built it, and skips the call while
   * isStartPrepare is set.
   */
  public void prepareAsync(){
    if(isStartPrepare)
      return;
    AsyncTask task = new AsyncTask<Void, Void, Void>(){
      @Override
      protected Void doInBackground(Void... voids) {
        if(player != null){
          // publishProgress routes the prepare call into onProgressUpdate, which AsyncTask runs on
          // the main thread rather than on the worker.
          publishProgress();
          isStartPrepare = true;
        }
        return null;
      }

      @Override
      protected void onProgressUpdate(Void... values) {
        player.prepare(mediaSource);
      }

      @Override
      protected void onPostExecute(Void result) {
        isStartPrepare = false;
      }
    }.execute();
  }
  public void addOnListener(Player.EventListener listener){
    player.addListener(listener);
  }
}
