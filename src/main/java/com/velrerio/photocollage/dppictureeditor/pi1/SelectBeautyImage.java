/*
 * Drives the app's start screen. It asks for storage read permission, checks a server version list
 * to offer a one-time update prompt, and fills a four-column grid of promoted apps from a server
 * feed or from its copy cached on disk. Parsed promo data goes into the static fields of
 * UpdateUtils. applyHomeAdsData also resets the shared AdsConfig indexes and adds separators to
 * the back-press list, and that list later decides whether back opens ExitActivity. Interstitial
 * and native ads load as the activity is created and started, and the native container is emptied
 * on stop.
 */
package com.velrerio.photocollage.dppictureeditor.pi1;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.google.gson.Gson;
import com.garvatra.activities.GalleryView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velrerio.beautylib.BeautyActivity;
import com.velrerio.collagelib.CollageHelper;
import com.velrerio.collagelib.Utility;
import com.velrerio.gallerylib.GalleryFragment;
import com.velrerio.photoactivity.PhotoActivity;
import com.velrerio.receiver.ConnectivityChangeReceiver;
import com.velrerio.rest.ApiClient;
import com.velrerio.rest.ApiInterface;
import com.velrerio.rest.model.HomeAdsData;
import com.velrerio.rest.model.VersionData;
import com.zenbemex.wrapface.SavedHistoryActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectBeautyImage extends PhotoActivity {

    public static Bitmap bitmap;
    public static int width;
    public static int height;
    @SuppressLint("StaticFieldLeak")
    public static SelectBeautyImage localActivity;
    /**
     * When true, back restarts this screen with a cleared top instead of going to the exit screen
     * or finishing.
     */
    boolean restartOnBack = false;
    /**
     * Local version threshold. The update prompt appears only when the server's first listed
     * version code is greater than this: a server value of 3 shows it, a value of 1 does not.
     */
    int currentVersionCode = 1;
    /**
     * Shared image options for the bottom grid icons, built in onCreate before any adapter can
     * bind.
     */
    private DisplayImageOptions displayOptions;
    /**
     * Built in the version callback and shown through showUpdateDialog; both button handlers
     * dismiss it if it exists.
     */
    AlertDialog updateDialog;
    InterstitialAd interstitialAd;
    private RelativeLayout nativeAdContainer;

    Gson gson;

    /**
     * Creates an interstitial and requests it. The listener shows it as soon as loading completes,
     * and load errors are dropped without a retry.
     */
    public void fbInterAds() {
        interstitialAd = new InterstitialAd(SelectBeautyImage.this, "YOUR_PLACEMENT_ID");
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Show the ad when it's done loading.
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // loading of the ad
        interstitialAd.loadAd();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The container is looked up on every start because onStop empties it. Any exception
            // here is swallowed, so an ad problem cannot stop the activity from starting.
            nativeAdContainer = findViewById(R.id.nativeView);
            nativeAdContainer.setVisibility(View.VISIBLE);
            if (ConnectivityChangeReceiver.isConnected()) {
                loadFbNativeAd(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only a true argument requests an ad. The error callback calls back with false, which returns
     * at once, so a failed native ad is not retried until the next onStart.
     */
    private void loadFbNativeAd(boolean load) {
        if (load) {
            try {
                AdsConfig.getInstance(localActivity).setFbNative(localActivity, nativeAdContainer, new
                        NativeAdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                loadFbNativeAd(false);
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

                            @Override
                            public void onMediaDownloaded(Ad ad) {

                            }
                        });
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Drops the native ad views so the next onStart loads a fresh ad into an empty
            // container.
            nativeAdContainer.removeAllViews();
        } catch (Exception e) {
        }
    }

    private RecyclerView bottomAdsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permits disk and network work on the main thread. The offline path relies on this when
        // readHomeAdsFromFile parses the cached file synchronously in onCreate. The VM policy is
        // replaced with one that detects nothing.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android 6 on, storage read access is a runtime permission. Request code 2
            // routes the answer to the retry branch of onRequestPermissionsResult.
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
            }
        }

        // Assigned before any ad or network call below, since all of them go through this static
        // reference.
        localActivity = this;
        gson = new Gson();
        if (ConnectivityChangeReceiver.isConnected()) {
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            // The version endpoint path is built from this app's package name, so each package
            // gets its own version list.
            apiInterface.getVersionDataFromServer("http://ads.example/api/public/" +
                    getPackageName() + "/Version").enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.body() != null) {
                            String responseString = response.body().string();
                            VersionData versionData = gson.fromJson(responseString, VersionData.class);
                            ArrayList<VersionData.VersionCode> versionCodeArrayList = versionData.getListVersion();
                            // Only the first list entry is compared, and a missing or empty list
                            // means no update prompt.
                            if (versionCodeArrayList != null && versionCodeArrayList.size() != 0 && versionCodeArrayList.get(0).getVersionCode() > currentVersionCode) {
                                // The static flag limits the prompt to one showing per process,
                                // even when the activity is recreated and this request runs again.
                                if (!VersionData.isShownUpdateDialog) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SelectBeautyImage.this, R.style
                                            .AppCompatAlertDialogStyle2);
                                    builder.setTitle(R.string.update_title);
                                    builder.setMessage(getResources().getString(R.string.getUpdateData));
                                    builder.setPositiveButton("Update", SelectBeautyImage.this::onUpdateClicked);
                                    builder.setNegativeButton("No Thanks", SelectBeautyImage.this::onLaterClicked);
                                    try {
                                        updateDialog = builder.create();
                                        // Showing is posted to the UI thread, and showUpdateDialog
                                        // sets the shown flag only when a dialog exists to show.
                                        runOnUiThread(SelectBeautyImage.this::showUpdateDialog);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }
        // Icons show a loading drawable while fetching and a placeholder on an empty URI or a
        // failure. Memory and disk caching avoid downloading again when grid cells are rebound.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();


        fbInterAds();

        bottomAdsView = findViewById(R.id.recyclerViewAdBottom);
        // Four columns of promoted apps; applyHomeAdsData makes the grid visible once entries
        // exist.
        bottomAdsView.setLayoutManager(new GridLayoutManager(localActivity, 4));
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        if (ConnectivityChangeReceiver.isConnected()) {
            // On success the raw JSON is both applied and written to the cache file, so later
            // offline starts can replay it. A parse exception, a null parse, a network failure and
            // being offline all fall back to that file, while a response with no body does
            // neither.
            apiInterface.getHomeAdsData(localActivity.getPackageName()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.body() != null) {
                            String responseString = response.body().string();
                            HomeAdsData tmpHomeAdsData = new Gson().fromJson(responseString, HomeAdsData.class);
                            // Stored before the null check, so a null parse also clears earlier
                            // data before the file is tried.
                            UpdateUtils.homeAdsData = tmpHomeAdsData;
                            if (tmpHomeAdsData != null) {
                                applyHomeAdsData();
                                File jsonFile = FileUtil.getHomeAdFile(localActivity);
                                FileUtil.saveFileToSdCard(jsonFile, responseString);
                            } else {
                                readHomeAdsFromFile();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        readHomeAdsFromFile();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        t.printStackTrace();
                    } catch (Exception ignored) {
                    }
                    readHomeAdsFromFile();
                }
            });
        } else {
            readHomeAdsFromFile();
        }
    }

    /**
     * Rebuilds the promo data from the file last written by a successful fetch, joining lines with
     * newlines before parsing. A missing or unreadable file hides the bottom grid, and the reader
     * is closed in finally on every path.
     */
    private void readHomeAdsFromFile() {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(FileUtil.getHomeAdFile(localActivity)));
            String line;
            StringBuilder text = new StringBuilder();
            line = bufferedReader.readLine();
            while (line != null) {
                text.append(line).append("\n");
                line = bufferedReader.readLine();
            }
            HomeAdsData tmpHomeAdsData = new Gson().fromJson(text.toString(), HomeAdsData.class);
            UpdateUtils.homeAdsData = tmpHomeAdsData;
            if (tmpHomeAdsData != null) {
                applyHomeAdsData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                bottomAdsView.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requires UpdateUtils.homeAdsData to be non-null, which both callers check first. Each of the
     * three lists is used only when present and non-empty, so an empty list in the feed leaves the
     * matching earlier state untouched.
     */
    private void applyHomeAdsData() {
        if (UpdateUtils.homeAdsData.getFullAdsSubList() != null &&
                UpdateUtils.homeAdsData.getFullAdsSubList().size() != 0) {
            // Full-screen promo list, read elsewhere through the rotating indexes in AdsConfig.
            UpdateUtils.fullAdData = UpdateUtils.homeAdsData.getFullAdsSubList();
            // The shared promo indexes start again at 0 where a shorter list ends before them.
            if (AdsConfig.blinkAdsCount >= UpdateUtils.fullAdData.size()) {
                AdsConfig.blinkAdsCount = 0;
            }
            if (AdsConfig.qctRandomCount >= UpdateUtils.fullAdData.size()) {
                AdsConfig.qctRandomCount = 0;
            }
        }
        if (UpdateUtils.homeAdsData.getAdvDetail() != null && UpdateUtils.homeAdsData.getAdvDetail().size() != 0) {
            // The adapter keeps a reference to the server list rather than a copy. The grid is
            // made visible only here, so a grid hidden by a failed file read stays hidden unless
            // data arrives.
            BottomAdsAdapter adapter = new BottomAdsAdapter(localActivity, UpdateUtils.homeAdsData.getAdvDetail());
            bottomAdsView.setAdapter(adapter);
            bottomAdsView.setVisibility(View.VISIBLE);
        }
        if (UpdateUtils.homeAdsData.getAdvBackDetails() != null && UpdateUtils.homeAdsData.getAdvBackDetails().size() != 0) {
            // Insert a separator item (view type 2) after every four ads
            ArrayList<HomeAdsData.AdsSubData> tmpList = new ArrayList<>();
            int count = 0;
            // The counter adds a separator before the fifth, ninth and later ads, never after the
            // last one. For example, 9 ads give a1..a4, separator, a5..a8, separator, a9, which is
            // 11 items, while exactly 4 ads give no separator.
            for (int i = 0; i < UpdateUtils.homeAdsData.getAdvBackDetails().size(); i++) {
                if (count == 4) {
                    count = 0;
                    HomeAdsData.AdsSubData subData = new HomeAdsData.AdsSubData();
                    subData.setViewType(2);
                    tmpList.add(subData);
                }
                count++;
                HomeAdsData.AdsSubData subData = UpdateUtils.homeAdsData.getAdvBackDetails().get(i);
                // The original objects are marked as ad items in place. The built list then
                // replaces the server list, and onBackPressed later checks that list for being
                // non-empty.
                subData.setViewType(1);
                tmpList.add(subData);
            }
            UpdateUtils.homeAdsData.setAdvBackDetails(tmpList);
        }
    }

    /**
     * Adapter for the bottom grid; every row uses one layout because view types are not consulted.
     */
    final class BottomAdsAdapter extends RecyclerView.Adapter {

        private final ArrayList<HomeAdsData.AdsSubData> adsList;
        private final Context context;

        BottomAdsAdapter(Context context, ArrayList<HomeAdsData.AdsSubData> links) {
            this.context = context;
            adsList = links;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AdViewHolder(LayoutInflater.from(context).inflate(
                    R.layout.start_bottom_ads_adapter_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            AdViewHolder viewHolder = (AdViewHolder) holder;
            // Icon paths from the server are relative and get the ad host prefix.
            String imgUrl = "http://ads.example/" + adsList.get(position).getAppIcon();
            try {
                // Any load error, including running out of memory while decoding, is swallowed.
                // One bad icon then leaves its cell with the placeholder instead of crashing the
                // list.
                ImageLoader.getInstance().displayImage(imgUrl, viewHolder.appIcon,
                        displayOptions, new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                // After loading, the decoded bitmap is set explicitly as a
                                // drawable on the holder's icon view.
                                if (loadedImage != null) {
                                    try {
                                        viewHolder.appIcon.
                                                setImageDrawable(new BitmapDrawable(localActivity.getResources(), loadedImage));
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
            } catch (OutOfMemoryError | Exception error) {
            }
            viewHolder.appName.setText(adsList.get(position).getAppName());
            viewHolder.adLayout.setOnClickListener((v) -> onAdItemClicked(viewHolder, v));
        }

        private void onAdItemClicked(AdViewHolder viewHolder, View v) {
            // Reads the position at click time rather than the bound one, so the right entry opens
            // even if items moved after binding. The app link is passed to
            // RequestUtils.selectRateUs.
            String packageName = adsList.get(viewHolder.getAdapterPosition()).getAppLink();
            RequestUtils.selectRateUs(localActivity, packageName);
        }

        @Override
        public int getItemCount() {
            return adsList.size();
        }

        final class AdViewHolder extends RecyclerView.ViewHolder {
            final ImageView appIcon;
            private final TextView appName;
            private final RelativeLayout adLayout;

            AdViewHolder(View adView) {
                super(adView);
                appIcon = adView.findViewById(R.id.imageAppIcon);
                appName = adView.findViewById(R.id.txtAppName);
                adLayout = adView.findViewById(R.id.layoutAd);
            }
        }
    }

    /**
     * Dismisses the prompt and calls RequestUtils.selectRateUs with this app's own package name.
     */
    private void onUpdateClicked(DialogInterface dialogInterface, int which) {
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        RequestUtils.selectRateUs(localActivity, getPackageName());
    }

    private void onLaterClicked(DialogInterface dialogInterface, int which) {
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
    }

    private void showUpdateDialog() {
        if (updateDialog != null) {
            updateDialog.show();
            VersionData.isShownUpdateDialog = true;
        }
    }

    @Override
    public void startShaderActivity() {
        // The size from Utility.maxSizeForDimension is passed as MAX_SIZE, together with the
        // chosen path and isSession set to false. The result returns with request code 45.
        int maxSize = Utility.maxSizeForDimension(context, 1, 950.0F);
        Intent intent = new Intent(getApplicationContext(), BeautyActivity.class);
        intent.putExtra("selectedImagePath", imageLoader.selectedImagePath);
        intent.putExtra("isSession", false);
        intent.putExtra("MAX_SIZE", maxSize);
        Utility.logFreeMemory(context);
        startActivityForResult(intent, 45);
    }


    @Override
    public int getLayoutResourceId() {
        return R.layout.main;
    }

    @Override
    public void myClickHandler(View view) {
        // Each id maps to one destination, and ids not listed are ignored.
        int id = view.getId();
        if (id == R.id.colmir_mirror) {

            openGallery(117);

        } else if (id == R.id.beauty_collage) {
            openCollage(false, false, false);

        } else if (id == R.id.beauty_shape) {
            // Same entry point as the plain collage button, but with different flags passed to
            // openCollage.
            openCollage(true, false, true);
        } else if (id == R.id.funny_face) {
            // Opens a system chooser over image pickers, and the pick returns through
            // onActivityResult with request code 9072.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)),
                    9072);
        } else if (id == R.id.mosaic_photo) {

            startActivity(new Intent(getApplicationContext(), GalleryView.class));

        } else if (id == R.id.rateapp) {
            final String appPackageName = getPackageName();
            // The store page address is the configured base URL followed by this package name.
            String url = AppConstantSever.APP_BASE_URL + appPackageName;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else if (id == R.id.apps_hub) {
            startActivity(new Intent(getApplicationContext(), AppsHubActivity.class));
        } else if (id == R.id.saved_history) {
            startActivity(new Intent(getApplicationContext(), SavedHistoryActivity.class));
        }
    }

    @Override
    public void onBackPressed() {

        // An open gallery fragment handles back first, so back closes the picker before anything
        // leaves this screen.
        GalleryFragment galleryFragment = CollageHelper.getGalleryFragment(this);
        if (galleryFragment != null && galleryFragment.isVisible()) {
            galleryFragment.onBackPressed();

        } else {
            if (restartOnBack) {
                startActivity(new Intent(this, SelectBeautyImage.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

            } else {
                // When back-press promos are loaded, back opens ExitActivity without finishing
                // this one. When there are none, the default handling applies.
                if (UpdateUtils.homeAdsData != null && UpdateUtils.homeAdsData.getAdvBackDetails() != null
                        && UpdateUtils.homeAdsData.getAdvBackDetails().size() != 0) {
                    startActivity(new Intent(this, ExitActivity.class));
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        // An interrupted request delivers no results and counts as cancelled.
        if (grantResults.length == 0) {
            return;
        }
        // Code 2 comes from the first request in onCreate, and code 5 from the single retry below.
        switch (requestCode) {
            case 5: {
                // The second refusal is final: asking again would loop while the system refuses
                // at once.
                break;
            }
            case 2: {
                // Only a refused first request is retried, and only while the permission is still
                // missing. It uses code 5 so that the next answer ends the chain.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean isShowCaseActive() {
        // Always reports the showcase as active to the base PhotoActivity.
        return true;
    }

    @Override
    public int galleryFragmentContainerId() {
        // View id that the base activity uses to host the gallery fragment.
        return R.id.beauty_gallery_fragment_container;
    }

}
