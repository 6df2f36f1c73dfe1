/*
 * Builds one tab of an app store screen from the static AppsHubActivity.storeAdsData. The tab
 * title picks the home, top or new list, and any other title picks a category by tab position. The
 * first entry of that list supplies a clickable banner and the ads shown under it. onCreate must
 * run before onCreateView, since it reads the arguments and builds the image options used there.
 * setupAds shuffles one ad list and splits it over three recyclers through
 * RecyclerViewGridAdapter, whose offsets map each recycler's rows to its own slice of that list.
 * An exception while filling the view switches the tab to its no-data text.
 */
package com.velrerio.photocollage.dppictureeditor.pi1;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velrerio.rest.model.StoreAdsData;
import com.twotoasters.jazzylistview.recyclerview.JazzyRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.Collections;

public class AppsHubFragment extends Fragment {

    private CardView adListCard;
    /**
     * Assigned in onCreateView only when the banner is shown, and always before setupAds reads
     * them.
     */
    private RecyclerView gridTopRecycler, adListRecycler, gridBottomRecycler;
    private Activity activity;
    private DisplayImageOptions imageOptions;
    /**
     * Tab index; for category tabs, mustFragmentCount is subtracted from it to find the category.
     */
    private int position = 0;

    /**
     * Kept empty until entry 0 of the chosen list fills them; the banner is shown only if all
     * three are non-empty.
     */
    private String appPackage = "", appImage = "", appName = "";
    private String fragmentTitle = "";
    private int mustFragmentCount;
    private LinearLayout mainLayout;
    private TextView noDataText;

    public AppsHubFragment() {
        // Required empty public constructor
    }

    /**
     * The values go in a Bundle so the framework can hand them back when it recreates the fragment
     * without calling this factory.
     */
    public static AppsHubFragment newInstance(int position, String fragmentTitle, int mustFragmentCount) {
        AppsHubFragment f = new AppsHubFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("fragmentTitle", fragmentTitle);
        args.putInt("mustFragmentCount", mustFragmentCount);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the defaults stay: position 0, mustFragmentCount 0 and an empty title,
        // which falls to the category branch and reads category 0.
        if (getArguments() != null) {
            position = getArguments().getInt("position");
            fragmentTitle = getArguments().getString("fragmentTitle");
            mustFragmentCount = getArguments().getInt("mustFragmentCount");
        }
        activity = getActivity();
        // Shows a loading placeholder while fetching and a fallback image for an empty URI or a
        // failure, and keeps results in memory and on disk for reuse across tabs.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_app_hub, container, false);
        mainLayout = view.findViewById(R.id.layoutMain);
        noDataText = view.findViewById(R.id.layout_noData);
        CardView bannerLayout = view.findViewById(R.id.layout_banner);
        ImageView bannerImage = view.findViewById(R.id.imgBanner);
        TextView bannerName = view.findViewById(R.id.txtAppName);

        try {
            // First pass: take the banner fields from entry 0 of the list chosen by title; a
            // missing or empty list switches to the no-data text instead.
            switch (fragmentTitle) {
                case "Home":
                    if (AppsHubActivity.storeAdsData != null && AppsHubActivity.storeAdsData.getStoreHomeList() != null && AppsHubActivity.storeAdsData.getStoreHomeList().size() != 0) {
                        ArrayList<StoreAdsData.StoreSubData> storeHomeList = AppsHubActivity.storeAdsData.getStoreHomeList();
                        appName = storeHomeList.get(0).getAppName();
                        appImage = storeHomeList.get(0).getAppImage();
                        appPackage = storeHomeList.get(0).getAppPackage();
                    } else {
                        showNoData();
                    }
                    break;
                case "Top":
                    if (AppsHubActivity.storeAdsData != null && AppsHubActivity.storeAdsData.getStoreTopList() != null && AppsHubActivity.storeAdsData.getStoreTopList().size() != 0) {
                        ArrayList<StoreAdsData.StoreSubData> storeTopList = AppsHubActivity.storeAdsData.getStoreTopList();
                        appName = storeTopList.get(0).getAppName();
                        appImage = storeTopList.get(0).getAppImage();
                        appPackage = storeTopList.get(0).getAppPackage();
                    } else {
                        showNoData();
                    }
                    break;
                case "New":
                    if (AppsHubActivity.storeAdsData != null && AppsHubActivity.storeAdsData.getStoreNewList() != null && AppsHubActivity.storeAdsData.getStoreNewList().size() != 0) {
                        ArrayList<StoreAdsData.StoreSubData> storeNewList = AppsHubActivity.storeAdsData.getStoreNewList();
                        appName = storeNewList.get(0).getAppName();
                        appImage = storeNewList.get(0).getAppImage();
                        appPackage = storeNewList.get(0).getAppPackage();
                    } else {
                        showNoData();
                    }
                    break;
                default:
                    if (AppsHubActivity.storeAdsData != null && AppsHubActivity.storeAdsData.getCategoryList() != null && AppsHubActivity.storeAdsData.getCategoryList().size() != 0) {
                        ArrayList<StoreAdsData.CatSubData> categoryList = AppsHubActivity.storeAdsData.getCategoryList();
                        // The tab position is turned into a category index by subtracting the
                        // fixed tab count, e.g. position 5 with mustFragmentCount 3 reads category
                        // 2; an index out of range throws into the outer catch.
                        if (categoryList.get(position - mustFragmentCount).getCatSubList() != null && categoryList.get(position - mustFragmentCount).getCatSubList().size() != 0) {
                            ArrayList<StoreAdsData.StoreSubData> catSubList = categoryList.get(position - mustFragmentCount).getCatSubList();
                            appName = catSubList.get(0).getAppName();
                            appImage = catSubList.get(0).getAppImage();
                            appPackage = catSubList.get(0).getAppPackage();
                        } else {
                            showNoData();
                        }
                    } else {
                        showNoData();
                    }
                    break;
            }
            // If an entry gave null for any of these fields, isEmpty throws and the outer catch
            // shows the no-data text.
            if (!appName.isEmpty() && !appImage.isEmpty() && !appPackage.isEmpty()) {
                bannerName.setText(appName);
                // The stored image value is joined to a fixed host prefix to form the full URL.
                appImage = "http://media.example/" + appImage;
                try {
                    // Load errors, out-of-memory included, are swallowed so the rest of the view
                    // is still built; the options already show a fallback image.
                    ImageLoader.getInstance().displayImage(appImage, bannerImage, imageOptions, new SimpleImageLoadingListener() {
                    });
                } catch (OutOfMemoryError | Exception ignored) {
                }
                bannerLayout.setOnClickListener(this::onRateClick);
                LinearLayout categoryLayout = view.findViewById(R.id.layout_category);
                gridTopRecycler = view.findViewById(R.id.recyclerViewAdGridTop);
                // Two-column grid; nested scrolling is turned off so the recycler moves with its
                // scrolling parent instead of scrolling on its own.
                gridTopRecycler.setLayoutManager(new GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false));
                gridTopRecycler.setNestedScrollingEnabled(false);

                adListCard = view.findViewById(R.id.layout_adList);
                adListRecycler = view.findViewById(R.id.recyclerViewAdList);
                adListRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                adListRecycler.setNestedScrollingEnabled(false);

                gridBottomRecycler = view.findViewById(R.id.recyclerViewAdGridBottom);
                gridBottomRecycler.setLayoutManager(new GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false));
                gridBottomRecycler.setNestedScrollingEnabled(false);

                try {
                    // A single listener instance is attached to all three recyclers, so they share
                    // one transition setting.
                    JazzyRecyclerViewScrollListener jazzyListener = new JazzyRecyclerViewScrollListener();
                    jazzyListener.setTransitionEffect(5);

                    if (gridTopRecycler != null)
                        gridTopRecycler.addOnScrollListener(jazzyListener);
                    if (adListRecycler != null)
                        adListRecycler.addOnScrollListener(jazzyListener);
                    if (gridBottomRecycler != null)
                        gridBottomRecycler.addOnScrollListener(jazzyListener);
                } catch (Exception ignored) {
                }

                // Second pass reads the same list again for the ads under its first entry; an
                // empty ad list hides the category section, and a non-empty one goes to setupAds.
                switch (fragmentTitle) {
                    case "Home":
                        if (AppsHubActivity.storeAdsData != null && AppsHubActivity.storeAdsData.getStoreHomeList() != null && AppsHubActivity.storeAdsData.getStoreHomeList().size() != 0) {
                            ArrayList<StoreAdsData.StoreSubData.AdsSubData> adsList = AppsHubActivity.storeAdsData.getStoreHomeList().get(0).getAppsSubList();
                            if (adsList != null && adsList.size() != 0) {
                                setupAds(adsList);
                            } else {
                                categoryLayout.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case "Top":
                        if (AppsHubActivity.storeAdsData != null && AppsHubActivity.storeAdsData.getStoreTopList() != null && AppsHubActivity.storeAdsData.getStoreTopList().size() != 0) {
                            ArrayList<StoreAdsData.StoreSubData.AdsSubData> adsList = AppsHubActivity.storeAdsData.getStoreTopList().get(0).getAppsSubList();
                            if (adsList != null && adsList.size() != 0) {
                                setupAds(adsList);
                            } else {
                                categoryLayout.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case "New":
                        if (AppsHubActivity.storeAdsData != null && AppsHubActivity.storeAdsData.getStoreNewList() != null && AppsHubActivity.storeAdsData.getStoreNewList().size() != 0) {
                            ArrayList<StoreAdsData.StoreSubData.AdsSubData> adsList = AppsHubActivity.storeAdsData.getStoreNewList().get(0).getAppsSubList();
                            if (adsList != null && adsList.size() != 0) {
                                setupAds(adsList);
                            } else {
                                categoryLayout.setVisibility(View.GONE);
                            }
                        } else {
                            categoryLayout.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        if (AppsHubActivity.storeAdsData != null && AppsHubActivity.storeAdsData.getCategoryList() != null && AppsHubActivity.storeAdsData.getCategoryList().size() != 0) {
                            ArrayList<StoreAdsData.CatSubData> categoryList = AppsHubActivity.storeAdsData.getCategoryList();
                            if (categoryList.get(position - mustFragmentCount).getCatSubList() != null && categoryList.get(position - mustFragmentCount).getCatSubList().size() != 0) {
                                ArrayList<StoreAdsData.StoreSubData.AdsSubData> adsList = categoryList.get(position - mustFragmentCount).getCatSubList().get(0).getAppsSubList();
                                if (adsList != null && adsList.size() != 0) {
                                    setupAds(adsList);
                                } else {
                                    categoryLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                        break;
                }
            } else {
                // Without complete banner data the recyclers are never set up, and only the banner
                // is hidden.
                bannerLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any failure above, such as a bad category index, ends with the whole tab replaced by
            // the no-data text.
            e.printStackTrace();
            showNoData();
        }
        return view;
    }

    private void onRateClick(View v) {
        // Passes the banner entry's package, not a link, to RequestUtils.selectRateUs.
        RequestUtils.selectRateUs(activity, appPackage);
    }

    /**
     * Splits the ads into three slices: the first four go to the top grid, the next six to the
     * list and the rest to the bottom grid. With 13 ads the top grid gets 0 to 3, the list 4 to 9
     * and the bottom grid 10 to 12; with 7 ads the list gets 4 to 6 and the bottom grid is hidden.
     */
    private void setupAds(ArrayList<StoreAdsData.StoreSubData.AdsSubData> adsList) {
        // Shuffling happens before any adapter is built, so all three adapters read one order and
        // their slices never overlap.
        Collections.shuffle(adsList);
        RecyclerViewGridAdapter topRatedAdapter = new RecyclerViewGridAdapter(adsList, true, false);
        gridTopRecycler.setAdapter(topRatedAdapter);
        // Each adapter's getItemCount subtracts its offset, so the list is built only above 4 ads
        // and the bottom grid only above 10, which keeps every count positive.
        if (adsList.size() > 4) {
            RecyclerViewGridAdapter adListAdapter = new RecyclerViewGridAdapter(adsList, false, true);
            adListRecycler.setAdapter(adListAdapter);
            if (adsList.size() > 10) {
                RecyclerViewGridAdapter allAdAdapter = new RecyclerViewGridAdapter(adsList, false, false);
                gridBottomRecycler.setAdapter(allAdAdapter);
            } else {
                gridBottomRecycler.setVisibility(View.GONE);
            }
        } else {
            adListCard.setVisibility(View.GONE);
            gridBottomRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Needs mainLayout and noDataText, which onCreateView assigns before any call here.
     */
    private void showNoData() {
        noDataText.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }

    /**
     * Shows one slice of the shared ad list, chosen by the two flags: top group means the first
     * four, list item means indexes 4 to 9, and neither means index 10 onward.
     */
    public class RecyclerViewGridAdapter extends RecyclerView.Adapter<RecyclerViewGridAdapter.AdViewHolder> {

        private final ArrayList<StoreAdsData.StoreSubData.AdsSubData> items;
        private final boolean isTopGroup;
        private final boolean isListItem;

        RecyclerViewGridAdapter(ArrayList<StoreAdsData.StoreSubData.AdsSubData> items, boolean isTopGroup, boolean isListItem) {
            this.items = items;
            this.isTopGroup = isTopGroup;
            this.isListItem = isListItem;
        }

        @NonNull
        @Override
        public AdViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // List rows and grid cells use different layouts but share one holder type.
            if (isListItem) {
                return new AdViewHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_list_item_ad, viewGroup, false));
            } else {
                return new AdViewHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_grid_item_ad, viewGroup, false));
            }
        }

        private void onAdClick(AdViewHolder adHolder, View v) {
            // Applies the same offsets as onBindViewHolder, so a click opens the entry that row
            // shows, e.g. list row 0 opens item 4.
            int position = adHolder.getAdapterPosition();
            if (isListItem) {
                position += 4;
            }
            if (!isListItem && !isTopGroup) {
                position += 10;
            }

            // Ad clicks pass the entry's link, whereas the banner passes a package.
            String rateUsLink = items.get(position).getAppLink();
            RequestUtils.selectRateUs(activity, rateUsLink);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewGridAdapter.AdViewHolder adHolder, int position) {
            // Shifts the row position to its index in the full list: +4 for the list, +10 for the
            // bottom grid and no shift for the top grid.
            if (isListItem) {
                position += 4;
            }
            if (!isListItem && !isTopGroup) {
                position += 10;
            }

            String imageUrl = "http://media.example/" + items.get(position).getAppImage();
            // Hides the divider on the last list row only; with 8 ads the list shows indexes 4 to
            // 7, and 7 equals 4 plus 4 minus 1.
            if (isListItem && position == (getItemCount() + 4) - 1) {
                adHolder.dividerLayout.setVisibility(View.GONE);
            }
            try {
                ImageLoader.getInstance().displayImage(imageUrl, adHolder.iconImage, imageOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        try {
                            // Sets the loaded bitmap on the icon once the load finishes; any error
                            // raised here is ignored.
                            adHolder.iconImage.setImageDrawable(new BitmapDrawable(getResources(), loadedImage));
                        } catch (Exception ignored) {
                        }
                    }
                });
            } catch (OutOfMemoryError | Exception ignored) {
            }
            adHolder.nameText.setText(items.get(position).getAppName());
            adHolder.adLayout.setOnClickListener(v -> onAdClick(adHolder, v));
        }

        @Override
        public int getItemCount() {
            // The top grid shows at most 4; the list shows size minus 4, at most 6; the bottom
            // grid shows size minus 10, which setupAds only builds above 10 ads.
            if (isTopGroup) {
                if (items.size() <= 4) {
                    return items.size();
                } else {
                    return 4;
                }
            } else if (isListItem) {
                if (items.size() <= 10) {
                    return (items.size()) - 4;
                } else {
                    return 6;
                }
            } else {
                return (items.size()) - 10;
            }
        }

        /**
         * Looks up the icon, name, click area and divider once per inflated row; the divider is
         * only changed for list rows.
         */
        final class AdViewHolder extends RecyclerView.ViewHolder {
            final ImageView iconImage;
            private final TextView nameText;
            private final RelativeLayout adLayout, dividerLayout;

            AdViewHolder(View itemView) {
                super(itemView);
                iconImage = itemView.findViewById(R.id.imageAppIcon);
                nameText = itemView.findViewById(R.id.txtAppName);
                adLayout = itemView.findViewById(R.id.layoutAd);
                dividerLayout = itemView.findViewById(R.id.rel_divider);
            }
        }
    }
}
