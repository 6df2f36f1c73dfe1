// Stand-in for Facebook Audience Network: an ad service, not rebuilt. The error every load of the
// stand-in reports: no fill.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
