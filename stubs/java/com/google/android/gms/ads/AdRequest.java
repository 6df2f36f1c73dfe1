// Stand-in for Google Mobile Ads (AdMob): an ad service, not rebuilt. A request carries nothing the
// stand-in uses; test devices only matter to the real ad server. ERROR_CODE_NO_FILL is the code
// (3, as the real SDK numbers it) that every load of the stand-in fails with.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
