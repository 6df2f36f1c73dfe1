// Stand-in for Facebook Audience Network: an ad service, not rebuilt. An interstitial is never
// loaded: every load reports no fill to its listener, posted on the main looper, and show() does
// nothing. (The app's only caller, SelectBeautyImage, does not reload on error, so this cannot
// loop.)
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.reportNoFill(this, listener);
    }

    public void show() {
    }
}
