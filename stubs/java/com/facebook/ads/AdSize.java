// Stand-in for Facebook Audience Network: an ad service, not rebuilt. The one banner size the app
// asks for.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
