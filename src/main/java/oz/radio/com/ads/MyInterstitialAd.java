/*
 * Load, show and clean-up operations that an interstitial implementation such as InterstitialAdmob
 * provides.
 */
package oz.radio.com.ads;

public interface MyInterstitialAd  {
    void requestNewInterstitial();
    void show();
    void onDestroy();
}
