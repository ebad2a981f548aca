/*
 * Wraps Google Mobile Ads banner and interstitial calls behind one class. The Activity constructor
 * creates an InterstitialAdmob and starts its first load. setListener, showRaw and onDestroy then
 * forward to that object, and showRaw does nothing until a listener has been set. createAdBanner
 * loads a banner and makes its view visible once the ad arrives.
 */
package oz.radio.com.ads;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Ads {

    private static Ads ads;

    InterstitialAdmob interstitialAd;


    /**
     * Lazily creates one shared instance with the no-argument constructor, which sets up no
     * interstitial.
     */
    public static Ads getInstance(){
        if(ads==null){
            ads = new Ads();
        }
        return ads;
    }

    public Ads(){
    }

    public Ads(Activity activity) {
        InterstitialAdmob admob=  new InterstitialAdmob(activity);
        admob.requestNewInterstitial();
        interstitialAd = admob;
     }

    public void setListener(InterstitialListener listener) {
        interstitialAd.setInterstitial(listener);
    }

    public void showRaw() {
        interstitialAd.show();
    }

    public void createAdBanner(final AdView adview) {

        AdRequest adRequestBanner= new AdRequest.Builder().build();
        adview.loadAd(adRequestBanner);

        adview.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adview.setVisibility(View.VISIBLE);
            }
        });

    }

    public void onDestroy() {
        interstitialAd.onDestroy();
    }

}
