// Stand-in for Facebook Audience Network: an ad service, not rebuilt. The callbacks of a native ad;
// the stand-in only ever calls onError (no fill).
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
