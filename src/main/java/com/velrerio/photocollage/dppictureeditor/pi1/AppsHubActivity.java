/*
 * Shows a tabbed hub of promoted apps together with a pulsing ad tile that opens a full-screen
 * promo dialog. On create, the store list is fetched with Retrofit. A good reply is parsed with
 * Gson, drives the tabs and is written to a cache file, while a failed, empty or offline fetch
 * falls back to that file through loadCachedAds. setupPager turns the parsed data into fixed tabs
 * followed by one tab per category and hands them to HubPagerAdapter. On each resume one entry of
 * the shared full-ad list is picked in round-robin order into adData, which the tile, the promo
 * dialog and the dialog's clicks all use.
 */
package com.velrerio.photocollage.dppictureeditor.pi1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velrerio.receiver.ConnectivityChangeReceiver;
import com.velrerio.rest.ApiClient;
import com.velrerio.rest.ApiInterface;
import com.velrerio.rest.model.HomeAdsData;
import com.velrerio.rest.model.StoreAdsData;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class AppsHubActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Public and static, so the last parsed store data outlives this activity instance and can be
     * reached from other classes; each fetch or cache read replaces it.
     */
    public static StoreAdsData storeAdsData;
    /**
     * Titles in tab order; index i here names the fragment built at position i in setupPager, so
     * the two must grow together.
     */
    private final ArrayList<String> tabTitles = new ArrayList<>();
    /**
     * Running number of tabs, kept equal to the size of tabTitles; it starts at zero and is only
     * ever added to.
     */
    private int tabCount;
    private ViewPager viewPager;
    private ProgressBar progressBar;
    private TextView noDataText;
    private TabLayout tabLayout;
    private Activity activity;
    /**
     * The ad picked in onResume; it feeds the tile image, the promo dialog contents and the
     * package opened by the dialog's clicks, so all of them refer to the same app until the next
     * resume.
     */
    private HomeAdsData.FullAdsSubData adData;
    /**
     * Kept as a field so the close case of onClick can dismiss the dialog built earlier in the ad
     * case.
     */
    private Dialog promoDialog;
    /**
     * Shared by every image load here, with memory and disk caching, so a URL loaded for the tile
     * and again for the dialog can be served from cache.
     */
    private DisplayImageOptions imageOptions;
    RelativeLayout adLayout;
    ImageView adImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_hub);
        // The full-screen flag hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Held for use as a context inside anonymous callbacks, where this would refer to the
        // callback object.
        activity = this;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading_full)
                .showImageForEmptyUri(R.drawable.no_image_full)
                .showImageOnFail(R.drawable.no_image_full).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        findViewById(R.id.img_home).setOnClickListener(this);
        findViewById(R.id.img_likeApp).setOnClickListener(this);

        // The full-screen ad opens on top of the hub whenever full ad data is already loaded, on
        // a fresh start only, not when the hub is recreated from a saved state.
        if (savedInstanceState == null && UpdateUtils.fullAdData != null)
            startActivity(new Intent(activity, FullScreenAdActivity.class));

        // Both animations are loaded once and reused, since the end listener of each one restarts
        // the other.
        final Animation zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_out_img_animation);
        final Animation zoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in_img_animation);

        adLayout = findViewById(R.id.llAdView);
        adImage = findViewById(R.id.imgAd);
        adImage.setOnClickListener(this);
        // Only the first zoom-in is started here; the listeners set below take over from its end,
        // before it has finished running.
        adLayout.startAnimation(zoomInAnimation);

        // Alternate zoom-in and zoom-out endlessly on the ad view
        zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                adLayout.startAnimation(zoomOutAnimation);
            }
        });

        zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                adLayout.startAnimation(zoomInAnimation);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        noDataText = findViewById(R.id.textNoData);
        viewPager = findViewById(R.id.viewpagerApps);
        tabLayout = findViewById(R.id.tabViewPagerApps);

        // The service is created up front but used only when a connection is reported.
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        if (ConnectivityChangeReceiver.isConnected()) {
            Call<ResponseBody> call = apiService.getStoreAdsData();

            if (call != null)
                call.enqueue(new retrofit2.Callback<ResponseBody>() {
                    // Retrofit on Android delivers this callback on the main thread, so views can
                    // be updated directly.
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.body() != null) {
                                // An OkHttp body can be read only once, so the text is kept in
                                // responseString for both parsing and caching.
                                String responseString = response.body().string();
                                storeAdsData = new Gson().fromJson(responseString, StoreAdsData.class);
                                // A null result, as Gson gives for empty text, shows the no-data
                                // state instead of building tabs.
                                if (storeAdsData != null)
                                    setupPager(viewPager);
                                else
                                    showNoData();

                                // The raw text, not the parsed object, is cached so loadCachedAds
                                // can parse it the same way later; it is written even when parsing
                                // gave null.
                                FileUtil.saveFileToSdCard(FileUtil.getStoreAdFile(activity), responseString);
                            } else
                                // An error status has no body: the cache is read instead.
                                loadCachedAds();

                        } catch (Exception e) {
                            // Any failure while reading, parsing or saving falls back to the
                            // cached copy.
                            e.printStackTrace();
                            loadCachedAds();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network or conversion failure also falls back to the cache.
                        loadCachedAds();
                    }
                });
        } else
            loadCachedAds();

        // This runs before an asynchronous reply sets the adapter; TabLayout follows later adapter
        // changes on the pager, so the tabs appear once setupPager runs. On the offline path the
        // cache has already set the adapter by this point.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onResume() {
        // Visibility is only ever set to GONE in this method and its callbacks, so once hidden the
        // tile stays hidden for the rest of this activity's life.
        super.onResume();
        // Any exception thrown in this block is swallowed and leaves the tile as it was.
        try {
            if (ConnectivityChangeReceiver.isConnected()) {
                if (UpdateUtils.homeAdsData == null) {
                    adLayout.setVisibility(View.GONE);
                } else {
                    if (UpdateUtils.fullAdData != null) {
                        // blinkAdsCount is a shared index into fullAdData that persists across
                        // resumes.
                        adData = UpdateUtils.fullAdData.get(AdsConfig.blinkAdsCount);
                    } else {
                        adLayout.setVisibility(View.GONE);
                        return;
                    }

                    // Rotate to the next ad, wrapping around at the end of the list
                    AdsConfig.blinkAdsCount = AdsConfig.blinkAdsCount + 1;
                    // With three ads and the index at 2, ad 2 is picked, the index becomes 3,
                    // equals the size and resets to 0, so the next resume picks ad 0.
                    if (AdsConfig.blinkAdsCount == UpdateUtils.fullAdData.size())
                        AdsConfig.blinkAdsCount = 0;

                    if (adData != null) {
                        // An empty icon name skips loading and leaves the tile's current image in
                        // place.
                        if (!adData.getAppIcon().isEmpty()) {
                            String imageUrl = "http://ads-host.example/" + adData.getAppIcon();

                            try {
                                // loadImage returns at once; the bitmap arrives later in the
                                // listener, which sets it as the tile's background rather than its
                                // image source.
                                ImageLoader.getInstance().loadImage(imageUrl, imageOptions, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        try {
                                            adImage.setBackground(new BitmapDrawable(getResources(), loadedImage));

                                        } catch (Exception e) {
                                            // A bitmap that cannot be wrapped hides the tile
                                            // rather than leaving it blank.
                                            adLayout.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        // A failed download hides the tile as well.
                                        adLayout.setVisibility(View.GONE);
                                    }
                                });
                            } catch (OutOfMemoryError | Exception er) {
                                // OutOfMemoryError is an Error, not an Exception, so it has to be
                                // named separately to be caught.
                                adLayout.setVisibility(View.GONE);
                            }
                        }
                    } else
                        adLayout.setVisibility(View.GONE);
                }
            } else
                adLayout.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reloads store data from the file saved after the last successful fetch. A missing,
     * unreadable or empty file shows the no-data state.
     */
    private void loadCachedAds() {
        BufferedReader reader = null;
        StringBuilder sb = null;
        try {
            // FileReader throws FileNotFoundException, an IOException, when no fetch has been
            // cached yet, which leads to the catch below.
            reader = new BufferedReader(new FileReader(FileUtil.getStoreAdFile(activity)));
            String line;
            sb = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so one newline is added back per line; JSON parsing
                // treats it as whitespace.
                sb.append(line).append("\n");
            }

            storeAdsData = new Gson().fromJson(sb.toString(), StoreAdsData.class);
            if (storeAdsData != null)
                setupPager(viewPager);
            else
                showNoData();

        } catch (IOException e) {
            e.printStackTrace();
            showNoData();
        } finally {
            // Closed in finally so the file handle is released whether parsing succeeded or
            // reading failed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tabs are built in a fixed order: Home, Top and New, each only when its list is non-null and
     * non-empty, then one tab per category name. With every list filled and two categories, the
     * titles become Home, Top, New and the two names, and tabCount is 5.
     */
    private void setupPager(ViewPager viewPager) {
        int mustFragmentCount = 0;

        if (storeAdsData != null) {
            if (storeAdsData.getStoreHomeList() != null && storeAdsData.getStoreHomeList().size() != 0) {
                tabTitles.add("Home");
                tabCount = tabCount + 1;
            }
            if (storeAdsData.getStoreTopList() != null && storeAdsData.getStoreTopList().size() != 0) {
                tabTitles.add("Top");
                tabCount = tabCount + 1;
            }
            if (storeAdsData.getStoreNewList() != null && storeAdsData.getStoreNewList().size() != 0) {
                tabTitles.add("New");
                tabCount = tabCount + 1;
            }
            // mustFragmentCount holds the number of fixed tabs. With Home and New present and three
            // categories, it is 2 and tabCount is 5, so positions 2 to 4 are category tabs.
            mustFragmentCount = tabCount;
            if (storeAdsData.getCategoryList() != null && storeAdsData.getCategoryList().size() != 0) {
                for (int i = 0; i < storeAdsData.getCategoryList().size(); i++)
                    tabTitles.add(storeAdsData.getCategoryList().get(i).getCatName());

                tabCount = tabCount + storeAdsData.getCategoryList().size();
            }
        }
        // No tab at all, for example data whose lists are all empty, takes the no-data path.
        if (tabCount != 0) {
            HubPagerAdapter adapter = new HubPagerAdapter(getSupportFragmentManager());

            // Each fragment gets its position, its title and the fixed-tab count, so positions
            // from mustFragmentCount onward can be told apart as category tabs.
            for (int i = 0; i < tabCount; i++)
                adapter.addFragment(AppsHubFragment.newInstance(i, tabTitles.get(i), mustFragmentCount), tabTitles.get(i));

            // Setting the adapter replaces the loading spinner and the no-data text with the
            // pages.
            viewPager.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
            noDataText.setVisibility(View.GONE);

        } else
            showNoData();
    }

    /**
     * Hides the spinner, tabs and pager and shows the no-data text; it is reached from an empty or
     * unreadable reply, an empty or missing cache, or data that yields no tabs.
     */
    private void showNoData() {
        progressBar.setVisibility(View.GONE);
        noDataText.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment appends to together, so
     * position i gives both the page and its tab title. Being an inner class, it holds a reference
     * to the activity.
     */
    final class HubPagerAdapter extends FragmentPagerAdapter {
        final ArrayList<Fragment> fragments = new ArrayList<>();
        final ArrayList<String> titles = new ArrayList<>();

        HubPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for an item only when its fragment manager does not
            // already hold the fragment for that position; the list returns the instance made in
            // setupPager.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    @Override
    public void onClick(View v) {
        // Serves both the activity's own buttons and every clickable view of the promo dialog,
        // since each of those registers this activity as its listener.
        switch (v.getId()) {
            case R.id.img_home:
                onBackPressed();
                break;
            case R.id.img_likeApp:
                // The like button passes this app's own package; the dialog cases below pass the
                // picked ad's package to the same helper.
                RequestUtils.selectRateUs(activity, getPackageName());
                break;
            case R.id.imgAd: {
                // A new dialog is built on each tap of the ad tile; it cannot be cancelled by the
                // back key or by touches outside it, so imgClose is the way out.
                promoDialog = new Dialog(activity, android.R.style.Theme_Light);
                promoDialog.setCancelable(false);
                // requestWindowFeature has to come before setContentView, since window features
                // cannot be requested once content is added.
                promoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                promoDialog.setContentView(R.layout.promo_dialog_layout);

                if (promoDialog.getWindow() != null) {
                    promoDialog.getWindow().setBackgroundDrawableResource(R.color.color_promo_background);
                    promoDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                View llAdLayout = promoDialog.findViewById(R.id.llDialog);
                llAdLayout.setOnClickListener(this);

                final ImageView imgAppBanner = promoDialog.findViewById(R.id.imgAppBanner);
                imgAppBanner.setOnClickListener(this);

                final ImageView imgAppIcon = promoDialog.findViewById(R.id.imgAppIcon);
                imgAppIcon.setOnClickListener(this);

                View imgClose = promoDialog.findViewById(R.id.imgClose);
                imgClose.setOnClickListener(this);

                TextView txtAppName = promoDialog.findViewById(R.id.txtAppName);
                txtAppName.setOnClickListener(this);

                TextView txtDescription = promoDialog.findViewById(R.id.txtDescription);
                txtDescription.setOnClickListener(this);

                final View btnInstall = promoDialog.findViewById(R.id.btnInstall);
                btnInstall.setOnClickListener(this);

                // With no ad picked yet, the dialog opens showing only the layout's own contents.
                if (adData != null) {
                    if (!adData.getAppIcon().isEmpty()) {
                        String imageUrl = "http://ads-host.example/" + adData.getAppIcon();

                        try {
                            ImageLoader.getInstance().loadImage(imageUrl, imageOptions, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    try {
                                        imgAppIcon.setBackground(new BitmapDrawable(getResources(), loadedImage));
                                    } catch (Exception e) {
                                    }
                                }

                                // A failed icon load is ignored and leaves the dialog's default
                                // view in place.
                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }
                            });
                        } catch (OutOfMemoryError | Exception ignored) {
                        }

                    }

                    if (!adData.getAppName().isEmpty()) {
                        txtAppName.setText(adData.getAppName());
                    }
                    if (!adData.getAppBanner().isEmpty()) {
                        String imageUrl = "http://ads-host.example/" + adData.getAppBanner();

                        try {
                            ImageLoader.getInstance().loadImage(imageUrl, imageOptions, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    try {
                                        imgAppBanner.setBackground(new BitmapDrawable(getResources(), loadedImage));
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }
                            });
                        } catch (OutOfMemoryError | Exception ignored) {
                        }
                    }

                    if (!adData.getAppDescription().isEmpty()) {
                        // split takes a regex, so the dot is escaped; only the text before the
                        // first period is shown, so "Edit photos fast. Many frames." gives "Edit
                        // photos fast".
                        String[] data = adData.getAppDescription().split("\\.");
                        if (!data[0].isEmpty())
                            txtDescription.setText(data[0]);
                    }
                }

                promoDialog.show();
            }
            break;
            case R.id.imgClose:
                // The check covers a tap arriving when no dialog has been built yet or when it is
                // already gone.
                if (promoDialog != null && promoDialog.isShowing())
                    promoDialog.dismiss();
                break;
            case R.id.llDialog:
            case R.id.imgAppIcon:
            case R.id.imgAppBanner:
            case R.id.txtAppName:
            case R.id.txtDescription:
            case R.id.btnInstall:
                // Any tap inside the dialog content opens the picked ad's package; nothing here
                // dismisses the dialog, so it stays open.
                if (adData != null) {
                    if (adData.getAppPackage() != null) {
                        RequestUtils.selectRateUs(activity, adData.getAppPackage());
                    }
                }

                break;

        }
    }

    /**
     * Both the back key and the home button end here, closing only this activity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
