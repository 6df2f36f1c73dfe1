/*
 * Shows one promoted app in full screen, with its icon, banner, name, rating, installs and up to
 * two description sentences. onCreate takes the ad from the shared list UpdateUtils.fullAdData at
 * the shared index AdsConfig.qctRandomCount, then advances that index, so successive launches
 * cycle through the list. The close button finishes with the result code passed in the intent. A
 * tap on the ad content first passes the app's package to RequestUtils.selectRateUs and then
 * finishes with the same code. Images load asynchronously and become view backgrounds once they
 * arrive.
 */
package com.velrerio.photocollage.dppictureeditor.pi1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velrerio.rest.model.HomeAdsData;

@SuppressLint("ClickableViewAccessibility")
public class FullScreenAdActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * This value comes from the "resultCode" intent extra and defaults to 0 when there are no
     * extras. It is handed back on every path that closes the screen.
     */
    private int resultCode;
    /**
     * onCreate sets this to the activity itself, and onClick passes it to
     * RequestUtils.selectRateUs.
     */
    private Activity hostActivity;
    private HomeAdsData.FullAdsSubData adData;
    private ImageView appIconView;
    private ImageView appBannerView;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnClose:
                setResult(this.resultCode);
                finish();
                return;
            case R.id.imgAppBanner:
            case R.id.imgAppIcon:
            case R.id.rootView:
            case R.id.txtAppName:
            case R.id.txtDescription1:
            case R.id.txtDescription2:
            case R.id.txtInstalls:
            case R.id.txtRating:
                // Without ad data or a package name the tap does nothing and the screen stays
                // open.
                if (this.adData != null && this.adData.getAppPackage() != null) {
                    RequestUtils.selectRateUs(this.hostActivity, this.adData.getAppPackage());
                    setResult(this.resultCode);
                    finish();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_ad);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.hostActivity = this;
        // Options for the shared ImageLoader: placeholder drawables for the loading, empty and
        // failed states, caching in memory and on disk, and EXIF-aware decoding.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading_full).showImageForEmptyUri(R.drawable.no_image_full).showImageOnFail(R.drawable.no_image_full).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                this.resultCode = extras.getInt("resultCode", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Round robin: with a list of 3 and an index of 2, this shows ad 2, the index becomes 3,
        // and because 3 > 2 it resets to 0 for the next launch.
        this.adData = UpdateUtils.fullAdData.get(AdsConfig.qctRandomCount);
        AdsConfig.qctRandomCount++;
        if (AdsConfig.qctRandomCount > UpdateUtils.fullAdData.size() - 1) {
            AdsConfig.qctRandomCount = 0;
        }
        findViewById(R.id.rootView).setOnClickListener(this);
        this.appIconView = findViewById(R.id.imgAppIcon);
        this.appIconView.setOnClickListener(this);
        TextView appName = findViewById(R.id.txtAppName);
        appName.setOnClickListener(this);
        this.appBannerView = findViewById(R.id.imgAppBanner);
        this.appBannerView.setOnClickListener(this);
        TextView appRating = findViewById(R.id.txtRating);
        appRating.setOnClickListener(this);
        TextView appInstall = findViewById(R.id.txtInstalls);
        appInstall.setOnClickListener(this);
        TextView appDescription1 = findViewById(R.id.txtDescription1);
        appDescription1.setOnClickListener(this);
        TextView appDescription2 = findViewById(R.id.txtDescription2);
        appDescription2.setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);
        String imageUrl;
        if (this.adData != null) {
            // An empty icon path skips the download, so the view keeps the background it has in
            // the layout.
            if (!this.adData.getAppIcon().isEmpty()) {
                imageUrl = "http://cdn.example/" + this.adData.getAppIcon();
                try {
                    ImageLoader.getInstance().loadImage(imageUrl, options, new SimpleImageLoadingListener() {
                        @Override
                        public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            try {
                                // The callback sets the bitmap as the background rather than the
                                // image, and any error there is ignored.
                                appIconView.setBackground(new BitmapDrawable(getResources(), bitmap));

                            } catch (Exception e) {}
                        }

                        @Override
                        public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }
                    });
                } catch (OutOfMemoryError e) {

                } catch (Exception e) {}
            }
            if (!this.adData.getAppName().isEmpty()) {
                appName.setText(this.adData.getAppName());
            }
            if (!this.adData.getAppBanner().isEmpty()) {
                imageUrl = "http://cdn.example/" + this.adData.getAppBanner();
                try {
                    ImageLoader.getInstance().loadImage(imageUrl, options, new SimpleImageLoadingListener() {
                        @Override
                        public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            try {
                                appBannerView.setBackground(new BitmapDrawable(getResources(), bitmap));
                                
                            } catch (Exception e) {}
                        }

                        @Override
                        public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }
                    });
                } catch (OutOfMemoryError e) {

                }
            }
            // Rating and installs are set without an emptiness check, unlike the name and
            // description.
            appRating.setText(this.adData.getAppRating());
            appInstall.setText(this.adData.getAppDownload());
            if (!this.adData.getAppDescription().isEmpty()) {
                // Splitting on literal periods drops trailing empty strings, so "Fast editor. Many
                // filters." gives ["Fast editor", " Many filters"].
                String[] appDescriptionArray = this.adData.getAppDescription().split("\\.");
                if (appDescriptionArray.length == 1) {
                    appDescription1.setText(appDescriptionArray[0]);
                    // Text with no period, or only a trailing one, shows in label 1 and hides
                    // label 2. This return ends onCreate, which has no later steps.
                    appDescription2.setVisibility(View.GONE);
                    return;
                }
                // With two parts, index 0 fills label 1 and index 1 fills label 2. An empty part
                // hides its label, as with ".Many filters", whose first part is empty.
                for (int i = 0; i < appDescriptionArray.length; i++) {
                    if (i == 0) {
                        if (!appDescriptionArray[0].isEmpty()) {
                            appDescription1.setText(appDescriptionArray[0]);
                        } else {
                            appDescription1.setVisibility(View.GONE);
                        }
                    } else if (!appDescriptionArray[1].isEmpty()) {
                        appDescription2.setText(appDescriptionArray[1]);
                    } else {
                        appDescription2.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
