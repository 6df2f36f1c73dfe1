// Stand-in for Google Mobile Ads (AdMob): an ad service, not rebuilt. There is no SDK to set up, so
// initializing does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
