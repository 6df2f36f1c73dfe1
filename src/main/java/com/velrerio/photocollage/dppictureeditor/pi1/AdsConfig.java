/*
 * Builds Facebook native and banner ads and AdMob banners from the placement keys inherited from
 * AppConstantSever, and hands them out through one lazily created shared instance. setFbNative
 * starts an asynchronous load and, once it succeeds, inflates a native ad layout into the caller's
 * container, fills it from the ad and registers it for clicks. The two banner methods return their
 * view at once while loading continues, forwarding every SDK callback to the caller's listener.
 * Callers obtain the object through getInstance before calling any of these methods.
 */
package com.velrerio.photocollage.dppictureeditor.pi1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"StaticFieldLeak"})
public class AdsConfig extends AppConstantSever {
    // Created on the first getInstance call; it keeps no Context of its own, since contexts,
    // containers and listeners are passed per call.
    private static AdsConfig instance = null;
    public static int bannerExitCount;
    public static int blinkAdsCount;
    public static int qctRandomCount;

    // Returns nothing; the ad is shown only later, from onAdLoaded, so the container stays
    // unchanged until the load succeeds.
    public void setFbNative(final Context context, final ViewGroup nativeAdContainer, final NativeAdListener listener) {
        final NativeAd nativeAd = new NativeAd(context, fB_NATIVE_KEY);
        nativeAd.setAdListener(new NativeAdListener() {
            // Errors are forwarded to the caller, and any exception the caller's handler throws is
            // swallowed.
            public final void onError(Ad ad, AdError adError) {
                try {
                    listener.onError(ad, adError);
                } catch (Exception ignored) {
                }
            }

            public final void onAdLoaded(Ad ad) {
                try {
                    if (nativeAd != ad) {
                        listener.onAdLoaded(ad);
                    }
                    // Drops any earlier view registration of this ad before new views are bound
                    // and registered below.
                    nativeAd.unregisterView();
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View adView = inflater.inflate(R.layout.native_ad_unit, nativeAdContainer, false);
                    // The inflated layout is appended to the container, and the container is made
                    // visible only after this point.
                    nativeAdContainer.addView(adView);
                    nativeAdContainer.setVisibility(View.VISIBLE);
                    LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                    // Index 0 puts the AdChoices view first inside its own container.
                    adChoicesContainer.addView(new AdChoicesView(context, nativeAd, true), 0);
                    AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                    TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                    MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdSponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                    Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    // INVISIBLE rather than GONE keeps the button's space in the layout when the
                    // ad has no call to action.
                    nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdTitle.setText(nativeAd.getAdvertiserName());
                    nativeAdBody.setText(nativeAd.getAdBodyText());
                    nativeAdSponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                    // Only the icon, media view and call-to-action button react to taps; title,
                    // body and labels do not.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdIcon);
                    clickableViews.add(nativeAdMedia);
                    clickableViews.add(nativeAdCallToAction);
                    nativeAd.registerViewForInteraction(nativeAdContainer, nativeAdMedia, nativeAdIcon, clickableViews);
                    // Reached only when every lookup and binding above succeeded; an exception
                    // anywhere earlier is caught and this notification is skipped.
                    listener.onAdLoaded(ad);
                } catch (Exception ignored) {
                }
            }

            // Clicks, impressions and media downloads are not passed on to the caller's listener.
            public final void onAdClicked(Ad ad) {

            }

            public final void onLoggingImpression(Ad ad) {

            }

            public final void onMediaDownloaded(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }

    public AdView setFbBanner(Context context, final AdListener listener) {
        // Fixed 50dp-high banner using the inherited Facebook banner placement key.
        AdView adView = new AdView(context, fB_BANNER_KEY, AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(new AdListener() {
            public final void onError(Ad ad, AdError adError) {
                listener.onError(ad, adError);
            }

            public final void onAdLoaded(Ad ad) {
                listener.onAdLoaded(ad);
            }

            public final void onAdClicked(Ad ad) {
                listener.onAdClicked(ad);
            }

            public final void onLoggingImpression(Ad ad) {
                listener.onLoggingImpression(ad);
            }
        });
        // The view is returned before loading finishes, so the caller must add it to a layout
        // itself; results arrive through the listener.
        adView.loadAd();
        return adView;
    }

    // AdMob counterpart of setFbBanner: a standard BANNER size with the inherited AdMob unit ID,
    // loaded with an empty default request and every callback forwarded unchanged.
    public com.google.android.gms.ads.AdView setAdMobBanner(Context context, final com.google.android.gms.ads.AdListener listener) {
        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        adView.setAdUnitId(adMobBannerKey);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            public final void onAdClosed() {
                listener.onAdClosed();
            }

            public final void onAdFailedToLoad(int errorCode) {
                listener.onAdFailedToLoad(errorCode);
            }

            public final void onAdLeftApplication() {
                listener.onAdLeftApplication();
            }

            public final void onAdOpened() {
                listener.onAdOpened();
            }

            public final void onAdLoaded() {
                listener.onAdLoaded();
            }

            public final void onAdClicked() {
                listener.onAdClicked();
            }

            public final void onAdImpression() {
                listener.onAdImpression();
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    public static AdsConfig getInstance(Activity activity) {
        // Lazy creation without locking; the test-device registration runs only on the first call.
        if (instance == null) {
            instance = new AdsConfig();
            AdSettings.addTestDevice("YOUR_FB_TEST_DEVICE_ID_1");
        }
        return instance;
    }
}
