// Stand-in for Facebook Audience Network: an ad service, not rebuilt. The error every load of the
// stand-in reports: no fill.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdError {
    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }

    /** Tells the listener, if there is one, on the main looper that the ad had no fill. */
    static void reportNoFill(Ad ad, AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onError(ad, NO_FILL);
            }
        });
    }
}
