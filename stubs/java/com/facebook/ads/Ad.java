// Stand-in for Facebook Audience Network: an ad service, not rebuilt. Every ad object of the
// stand-in (AdView, NativeAd, InterstitialAd) is an Ad; it is what the listeners are handed.
package com.facebook.ads;

public interface Ad {
}
