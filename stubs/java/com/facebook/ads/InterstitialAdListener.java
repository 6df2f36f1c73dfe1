// Stand-in for Facebook Audience Network: an ad service, not rebuilt. The callbacks of an
// interstitial; the stand-in only ever calls onError (no fill).
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
