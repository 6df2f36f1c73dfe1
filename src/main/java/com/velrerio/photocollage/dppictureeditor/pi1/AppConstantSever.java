/*
 * Holds the store URL prefixes, developer name, server address and ad unit and placement keys as
 * static constants; AdsConfig extends this class to use the ad keys unqualified.
 */
package com.velrerio.photocollage.dppictureeditor.pi1;

public class AppConstantSever {
    /**
     * Prefix for a store listing; an application ID is appended after the trailing "id=".
     */
    public static final String APP_BASE_URL = "https://play.google.com/store/apps/details?id=";
    public static String DEV_NAME = "SampleStudio";
    public static final String DEV_PRE_URL = "https://play.google.com/store/apps/developer?id=";
    public static final String SERVER_BASE_URL = "http://server.example/";
    public static final String TEST_ID = "";
    public static final String adMobBannerKey = "YOUR_ADMOB_BANNER_UNIT_ID";
    public static final String adMobInterstitialKey = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    public static final String fB_BANNER_KEY = "YOUR_FB_BANNER_PLACEMENT_ID";
    public static final String fB_INTERSTITIAL_KEY = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    public static final String fB_NATIVE_KEY = "YOUR_FB_NATIVE_PLACEMENT_ID";
}
