// Stand-in for Google Mobile Ads (AdMob): an ad service, not rebuilt. An interstitial is never
// loaded: isLoaded() is false and show() does nothing. The first load of an InterstitialAd reports
// no fill (onAdFailedToLoad(3)) to its listener, posted on the main looper (the app sets the
// listener after calling loadAd, so the listener is read when the post runs). Later loads of the
// same instance report nothing and it simply stays unloaded, as a real SDK holding back repeated
// requests would: the app's listeners call loadAd again from onAdFailedToLoad, and a failure on
// every load would re-post forever and spin the main looper whenever a test idles it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;
    private boolean failureReported;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        if (failureReported) {
            return;
        }
        failureReported = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
