// Stand-in for Facebook Audience Network: an ad service, not rebuilt. The callbacks of a banner;
// the stand-in only ever calls onError (no fill).
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
