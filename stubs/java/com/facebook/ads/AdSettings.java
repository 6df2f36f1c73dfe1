// Stand-in for Facebook Audience Network: an ad service, not rebuilt. Test devices only matter to
// the real ad server, so registering one does nothing.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
    }
}
