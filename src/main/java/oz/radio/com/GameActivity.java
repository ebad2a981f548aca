/*
 * Hosts a WebView that loads the page named by the launching intent's "url" extra, with
 * JavaScript, DOM storage, database and file access turned on. Page script can call showAd on the
 * object exposed as "Android_dev". That call arrives off the main thread, so it only posts an
 * empty message to a main-looper Handler, which then shows an interstitial through Ads and clears
 * the WebView cache.
 */
package oz.radio.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import oz.radio.com.ads.Ads;
import oz.radio.com.ads.InterstitialListener;

public class GameActivity extends Activity {

    private Ads ads;
    WebView webview;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        ads = new Ads(this);


        // Bound to the main looper so that showAds and clearCache run on the UI thread; the
        // message's what value is never read.
        handler = new Handler(Looper.getMainLooper() ) {
            @Override
            public void handleMessage(Message inputMessage) {
                showAds();
                webview.clearCache(true);
            }
        };
        Intent i = getIntent();
        webview = findViewById(R.id.webviewgame);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setAllowContentAccess(true);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setAllowFileAccessFromFileURLs(true);

        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);

        // Below KitKat the database path is set explicitly, built from the package name under the
        // app's private data directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String databasePath = "/data/data/" + webview.getContext().getPackageName() + "/databases/";
            webview.getSettings().setDatabasePath(databasePath);
        }

        webview.addJavascriptInterface(new WebAppInterface(this), "Android_dev");
        webview.loadUrl(i.getStringExtra("url"));

    }


    public void showAds() {

        // Both callbacks are empty, so nothing here waits on the ad's outcome.
        ads.setListener(new InterstitialListener() {
            @Override
            public void onLoaded() {

            }

            @Override
            public void onError() {

            }
        });
        ads.showRaw();

    }

    public void enviarMensaje() {
        handler.sendEmptyMessage(1);

    }

    class WebAppInterface {
        GameActivity context;
        WebAppInterface(GameActivity c) {
            this.context = c;
        }

        /**
         * Reachable from page script only because of the annotation.
         */
        @JavascriptInterface
        public void showAd() {
            context.enviarMensaje();
        }

    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first, then the WebView is destroyed.
        super.onBackPressed();
        this.webview.destroy();
    }
}
