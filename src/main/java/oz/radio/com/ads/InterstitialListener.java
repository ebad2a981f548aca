/*
 * Callbacks for interstitial results: onLoaded after showing or skipping, onError on dismissal or
 * failure.
 */
package oz.radio.com.ads;

public interface InterstitialListener {
    void onLoaded();
    void onError();
}
