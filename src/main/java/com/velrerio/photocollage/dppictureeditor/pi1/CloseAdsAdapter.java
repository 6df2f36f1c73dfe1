/*
 * Lists the entries of the static UpdateUtils.homeAdsData.getAdvBackDetails() list, showing type 2
 * entries as banner ad slots and all others as app rows with an icon, name and divider. Count,
 * view type and binding all read that same static list on each call, so they agree only while it
 * stays unchanged. The banner source rotates through the static AdsConfig.bannerExitCount, which
 * each banner bind advances. Clicking an app row passes its link to RequestUtils.selectRateUs.
 */
package com.velrerio.photocollage.dppictureeditor.pi1;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velrerio.rest.model.HomeAdsData;

public class CloseAdsAdapter extends RecyclerView.Adapter {

    private final Activity activity;
    private final DisplayImageOptions imageOptions;

    CloseAdsAdapter(Activity activity) {
        this.activity = activity;
        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only type 2 gets the banner container layout; every other type, including the default 1,
        // gets an app row.
        if (viewType != 2)
            return new AdItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_item_close_ads, parent, false));
        else
            return new NativeAdViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_item_close_ads_native, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // With no data this returns 1, but getItemCount is then 0, so the fallback is never bound.
        if (UpdateUtils.homeAdsData != null && UpdateUtils.homeAdsData.getAdvBackDetails() != null) {
            return UpdateUtils.homeAdsData.getAdvBackDetails().get(position).getViewType();
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (UpdateUtils.homeAdsData != null && UpdateUtils.homeAdsData.getAdvBackDetails() != null) {
            HomeAdsData.AdsSubData adsSubData = UpdateUtils.homeAdsData.getAdvBackDetails().get(position);
            // Only type 2 is bound as a banner slot, as onCreateViewHolder made it.
            if (adsSubData.getViewType() == 2) {
                RelativeLayout layout = ((NativeAdViewHolder) holder).adContainer;
                // A recycled slot drops the banner of its last bind and shows again.
                layout.removeAllViews();
                layout.setVisibility(View.VISIBLE);
                // At counts 0 and 2 a Facebook banner is tried first, with AdMob as the fallback.
                // At count 1 AdMob is used directly.
                if (AdsConfig.bannerExitCount != 1) {
                    try {
                        layout.addView(AdsConfig.getInstance(activity).setFbBanner(activity, new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                loadAdMobBanner(layout);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        }));
                    } catch (Exception exception) {
                        layout.setVisibility(View.GONE);
                    }
                } else {
                    loadAdMobBanner(layout);
                }
                // The counter wraps after 2, so successive banner binds go Facebook, AdMob,
                // Facebook and then start over at 0.
                AdsConfig.bannerExitCount++;
                if (AdsConfig.bannerExitCount > 2)
                    AdsConfig.bannerExitCount = 0;
            } else {
                holder.itemView.setOnClickListener(view -> onAdClick(adsSubData, view));
                try {
                    // The icon URL is the entry's icon value joined to a fixed host prefix.
                    String imageUrl = "http://media.example/" + UpdateUtils.homeAdsData.getAdvBackDetails().get(holder.getAdapterPosition()).getAppIcon();
                    ImageLoader.getInstance().displayImage(imageUrl, ((AdItemViewHolder) holder).appIcon, imageOptions, new SimpleImageLoadingListener() {
                    }, null);
                } catch (OutOfMemoryError ignored) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((AdItemViewHolder) holder).appName.setText(UpdateUtils.homeAdsData.getAdvBackDetails().get(holder.getAdapterPosition()).getAppName());

                // Set both ways because holders are recycled: the last row hides its divider, and
                // any other row must show it again.
                if (position == UpdateUtils.homeAdsData.getAdvBackDetails().size() - 1) {
                    ((AdItemViewHolder) holder).divider.setVisibility(View.GONE);
                } else {
                    ((AdItemViewHolder) holder).divider.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void onAdClick(HomeAdsData.AdsSubData adsSubData, View view) {
        RequestUtils.selectRateUs(activity, adsSubData.getAppLink());
    }

    /**
     * Used as the fallback when the Facebook banner fails, and directly at count 1; the slot is
     * hidden if the AdMob view can't be added or later fails to load.
     */
    final void loadAdMobBanner(RelativeLayout layout) {
        try {
            layout.addView(AdsConfig.getInstance(activity).setAdMobBanner(activity, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    layout.setVisibility(View.GONE);
                }
            }));
        } catch (Exception exception) {
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the data or its list is missing, so nothing is bound.
        if (UpdateUtils.homeAdsData != null && UpdateUtils.homeAdsData.getAdvBackDetails() != null) {
            return UpdateUtils.homeAdsData.getAdvBackDetails().size();
        } else {
            return 0;
        }
    }

    /**
     * App row holder with its icon, name and the divider that onBindViewHolder hides on the last
     * row.
     */
    static final class AdItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView appIcon;
        private final TextView appName;
        private final View divider;

        AdItemViewHolder(View view) {
            super(view);
            appIcon = view.findViewById(R.id.imageAppIcon);
            appName = view.findViewById(R.id.txtAppName);
            divider = view.findViewById(R.id.divider);
        }
    }

    /**
     * Holds the container that a banner view is added to on each bind.
     */
    static final class NativeAdViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout adContainer;

        NativeAdViewHolder(View view) {
            super(view);
            adContainer = view.findViewById(R.id.nativeView);
        }
    }
}
