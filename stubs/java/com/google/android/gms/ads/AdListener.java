// Stand-in for Google Mobile Ads (AdMob): an ad service, not rebuilt. Like the real one, a class
// with empty callbacks, so the app's subclasses override only the ones they need; the stand-in
// only ever calls onAdFailedToLoad (no fill).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
