// Stand-in for Google Mobile Ads (AdMob): an ad service, not rebuilt. The one banner size the app
// asks for.
package com.google.android.gms.ads;

public enum AdSize {
    BANNER
}
