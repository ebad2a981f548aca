/*
 * Loads and shows one Google Mobile Ads interstitial at a time and reports the outcome to an
 * InterstitialListener. requestNewInterstitial starts an asynchronous load with the ad unit id
 * taken from string resources. On success, the loaded ad is kept in interstitial and given a
 * full-screen callback. show displays that ad if one is ready; otherwise it starts a fresh load
 * and reports onLoaded at once. A listener must be set through setInterstitial before show does
 * anything.
 */
package oz.radio.com.ads;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import oz.radio.com.R;

public class InterstitialAdmob implements MyInterstitialAd {

    private Activity context;
    private InterstitialListener listener;
    InterstitialAd interstitial;

    public InterstitialAdmob(Activity context) {
        this.context = context;
    }

    @Override
    public void requestNewInterstitial() {

        AdRequest adRequestInterstitial = new AdRequest.Builder().build();

        String unitId = context.getResources().getString(R.string.intersticial_admob);
        InterstitialAd.load(context, unitId, adRequestInterstitial, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        interstitial = interstitialAd;
                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                listener.onError();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                listener.onError();

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // A shown ad cannot be shown again, so the reference is dropped
                                // and the next load starts right away; onLoaded tells the listener
                                // the ad has been displayed.
                                interstitial = null;
                                listener.onLoaded();
                                requestNewInterstitial();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Clearing the reference makes show take its fallback branch instead of
                        // showing a stale ad.
                        interstitial = null;
                    }


                });
    }

    public void setInterstitial(InterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {

        if (interstitial != null && listener!= null) {
            interstitial.show(context);
        } else if(listener!= null){
            // No ad is ready, so another load begins and onLoaded is still called, letting the
            // caller carry on as if the ad had run.
            requestNewInterstitial();
            listener.onLoaded();
        }
    }

    @Override
    public void onDestroy() {
    }
}
