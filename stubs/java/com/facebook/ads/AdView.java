// Stand-in for Facebook Audience Network: an ad service, not rebuilt. A banner is an empty View
// that can be added to a layout; every load reports no fill to its listener, posted on the main
// looper to the listener set when it loads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.reportNoFill(this, listener);
    }
}
