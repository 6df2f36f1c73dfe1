/*
 * Runs a photo picker screen. onCreate sets a full-screen layout, starts a looping zoom animation
 * on an ad strip, and calls initialize, which adds a ListFragment and wires the Finish and Next
 * buttons around the shared selection in Const.horizontalList and Const.count. onResume takes the
 * next entry from UpdateUtils.fullAdData in round-robin order through AdsConfig.blinkAdsCount and
 * loads its icon into the strip. Tapping the strip opens a full-screen promo dialog whose views
 * all route back to onClick. A read-storage grant is saved in preferences and posted through the
 * handler, which calls initialize again.
 */
package com.garvatra.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatra.fragments.ListFragment;
import com.garvatra.fragments.Preference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velrerio.photocollage.dppictureeditor.pi1.AdsConfig;
import com.velrerio.photocollage.dppictureeditor.pi1.R;
import com.velrerio.photocollage.dppictureeditor.pi1.RequestUtils;
import com.velrerio.photocollage.dppictureeditor.pi1.SelectBeautyImage;
import com.velrerio.photocollage.dppictureeditor.pi1.UpdateUtils;
import com.velrerio.receiver.ConnectivityChangeReceiver;
import com.velrerio.rest.model.HomeAdsData;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the ad image and for every view in the promo dialog, and
 * onClick dispatches on the view id.
 */
public class GalleryView extends FragmentActivity implements View.OnClickListener {

    /**
     * Built when the activity is instantiated, so its messages run on that thread's looper;
     * message 0 from onRequestPermissionsResult reaches PermissionMessageHandler.
     */
    Handler handler = new Handler(new PermissionMessageHandler());
    TextView finishButton;
    ImageButton nextButton;
    /**
     * Public, unlike the other views; initialize fills it with the text Selected Photos (n),
     * taking n from Const.count.
     */
    public TextView selectedCountLabel;
    Intent editIntent;
    RelativeLayout adLayout;
    ImageView adImage;
    /**
     * Ad entry chosen in onResume and null until then; onClick reads it both to fill the promo
     * dialog and to get the package for taps on the dialog's content.
     */
    private HomeAdsData.FullAdsSubData adData;
    /**
     * Recreated on every tap of the ad image; imgClose dismisses whichever instance is current.
     */
    private Dialog promoDialog;
    Preference preferences;
    /**
     * Built in onCreate before any load; every ad image load passes it, so placeholders show while
     * loading and on failure, with memory and disk caching.
     */
    private DisplayImageOptions imageOptions;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgAd:
                // A fresh dialog is built for each tap and is not cancelable, so the back key does
                // not close it and only imgClose dismisses it.
                promoDialog = new Dialog(this, android.R.style.Theme_Light);
                promoDialog.setCancelable(false);
                promoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                promoDialog.setContentView(R.layout.promo_dialog_layout);
                if (promoDialog.getWindow() != null) {
                    promoDialog.getWindow().setBackgroundDrawableResource(R.color.color_promo_background);
                    promoDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                // Every content view, including the llDialog container, is wired to this activity,
                // so a tap anywhere except imgClose falls through to the package case below.
                promoDialog.findViewById(R.id.llDialog).setOnClickListener(this);

                final ImageView bannerView = promoDialog.findViewById(R.id.imgAppBanner);
                bannerView.setOnClickListener(this);

                final ImageView iconView = promoDialog.findViewById(R.id.imgAppIcon);
                iconView.setOnClickListener(this);
                promoDialog.findViewById(R.id.imgClose).setOnClickListener(this);
                TextView nameView = promoDialog.findViewById(R.id.txtAppName);
                nameView.setOnClickListener(this);
                TextView descriptionView = promoDialog.findViewById(R.id.txtDescription);
                descriptionView.setOnClickListener(this);
                promoDialog.findViewById(R.id.btnInstall).setOnClickListener(this);
                // When no ad has been chosen yet, the dialog still shows with its layout defaults.
                if (adData != null) {
                    if (!(adData.getAppIcon().isEmpty())) {
                        String iconPath = "http://ads.example/" + adData.getAppIcon();
                        try {
                            // Loads asynchronously and sets the bitmap as the background only on
                            // completion; a failed load leaves the layout's icon in place. Errors
                            // thrown while starting the load, including OutOfMemoryError, are
                            // swallowed so the dialog still opens.
                            ImageLoader.getInstance().loadImage(iconPath, imageOptions, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    try {
                                        iconView.setBackground(new BitmapDrawable(getResources(), loadedImage));
                                    } catch (Exception ignored) {
                                    }
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }
                            });
                        } catch (OutOfMemoryError | Exception ignored) {
                        }
                    }

                    if (!(adData.getAppName().isEmpty())) {
                        nameView.setText(adData.getAppName());
                    }
                    if (!(adData.getAppBanner().isEmpty())) {
                        String bannerPath = "http://ads.example/" + adData.getAppBanner();
                        try {
                            ImageLoader.getInstance().loadImage(bannerPath, imageOptions, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                                              Bitmap loadedImage) {
                                    try {
                                        bannerView.setBackground(new BitmapDrawable(getResources(), loadedImage));
                                    } catch (Exception ignored) {
                                    }
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }
                            });
                        } catch (OutOfMemoryError | Exception ignored) {
                        }
                    }
                    // Only the text before the first period is shown, e.g. Edit photos. Free
                    // forever becomes Edit photos.
                    if (!(adData.getAppDescription().isEmpty())) {
                        String[] descriptionParts = adData.getAppDescription().split("\\.");
                        if (!descriptionParts[0].isEmpty())
                            descriptionView.setText(descriptionParts[0]);
                    }
                }
                // Shown at once; the image loads above may finish after this.
                promoDialog.show();
                break;
            // Any tap on the dialog's content passes the ad's package to
            // RequestUtils.selectRateUs, with SelectBeautyImage.localActivity as the context; a
            // null adData or null package does nothing.
            case R.id.btnInstall:
            case R.id.imgAppBanner:
            case R.id.imgAppIcon:
            case R.id.txtAppName:
            case R.id.llDialog:
            case R.id.txtDescription:
                if (adData != null && adData.getAppPackage() != null)
                    RequestUtils.selectRateUs(SelectBeautyImage.localActivity, adData.getAppPackage());
                break;
            case R.id.imgClose:
                // Skips the dismiss when no dialog has been built or it is no longer showing.
                if (promoDialog != null && promoDialog.isShowing()) {
                    promoDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception in this body is swallowed, and the ad strip keeps whatever visibility it
        // had.
        try {
            // The strip is hidden when offline or when no home ad data has been loaded.
            if (!ConnectivityChangeReceiver.isConnected() || UpdateUtils.homeAdsData == null) {
                adLayout.setVisibility(View.GONE);
                return;
            }
            if (UpdateUtils.fullAdData != null) {
                // Round-robin across resumes: with three entries and blinkAdsCount at 2, this
                // takes index 2, the counter goes to 3 and then wraps to 0. An empty list makes
                // get throw, and the outer catch absorbs it.
                adData = UpdateUtils.fullAdData.get(AdsConfig.blinkAdsCount);
                AdsConfig.blinkAdsCount += 1;
                if (AdsConfig.blinkAdsCount == UpdateUtils.fullAdData.size()) {
                    AdsConfig.blinkAdsCount = 0;
                }
                // A null entry hides the strip; the counter has already advanced, so the next
                // resume tries the following entry.
                if (adData == null) {
                    adLayout.setVisibility(View.GONE);
                    return;
                }
                // An empty icon path skips loading and leaves the strip visible with whatever
                // adImage already shows.
                if (!(adData.getAppIcon().isEmpty())) {
                    String iconPath = "http://ads.example/" + adData.getAppIcon();
                    try {
                        ImageLoader.getInstance().loadImage(iconPath, imageOptions, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                try {
                                    // If setting the background throws, or the load fails, the
                                    // strip is hidden instead of showing an empty ad.
                                    adImage.setBackground(new BitmapDrawable(getResources(), loadedImage));
                                } catch (Exception e) {
                                    adLayout.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                adLayout.setVisibility(View.GONE);
                            }
                        });
                    } catch (OutOfMemoryError | Exception ignored) {
                        adLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                adLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flags are applied before setContentView inflates the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mosaic_gallery_view);
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading_full) // resource or drawable
                .showImageForEmptyUri(R.drawable.no_image_full) // resource or drawable
                .showImageOnFail(R.drawable.no_image_full) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        preferences = new Preference(getApplicationContext());
        // The two animations chain in a loop, since the end of each starts the other, so the ad
        // strip keeps pulsing while the activity lives.
        final Animation zoomOutAnimation = AnimationUtils.loadAnimation(GalleryView.this, R.anim.zoom_out_img_animation);
        final Animation zoomInAnimation = AnimationUtils.loadAnimation(GalleryView.this, R.anim.zoom_in_img_animation);

        adLayout = findViewById(R.id.llAdView);
        adImage = findViewById(R.id.imgAd);
        adImage.setOnClickListener(this);
        // Started before its listener is attached; the listener is set later in this method,
        // before any frame is drawn.
        adLayout.startAnimation(zoomInAnimation);
        zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adLayout.startAnimation(zoomOutAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adLayout.startAnimation(zoomInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Runs after the ad views exist; initialize looks up the Next, Finish and count views
        // itself.
        initialize();
    }

    /**
     * Each call adds another ListFragment to R.id.frame without a back stack entry and reassigns
     * the views. It runs from onCreate and again after a permission grant.
     */
    public void initialize() {
        Fragment fragment = new ListFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // commit only schedules the transaction, so the view lookups below run before the fragment
        // is added.
        ft.add(R.id.frame, fragment);
        ft.commit();
        nextButton = findViewById(R.id.nextbutton);
        selectedCountLabel = findViewById(R.id.name);
        finishButton = findViewById(R.id.finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getSupportFragmentManager();
                // Mirrors onBackPressed: pops one entry if there is one, otherwise clears the
                // shared selection so a later visit starts empty, then finishes.
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                } else {
                    Const.horizontalList.clear();
                    Const.count = 0;
                    finish();
                }
            }
        });
        selectedCountLabel.setTextColor(Color.BLACK);
        // Shows the count as it stands at this moment, e.g. Selected Photos (0) on a fresh start.
        selectedCountLabel.setText("Selected Photos (" + Const.count + ")");

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next refuses an empty selection; otherwise it starts ImageEditingActivity, and
                // the selection stays in Const.horizontalList.
                if (Const.horizontalList.size() == 0) {
                    Toast.makeText(getApplicationContext(), "Please Select At Least One Image..", Toast.LENGTH_SHORT).show();
                } else {
                    editIntent = new Intent(GalleryView.this, ImageEditingActivity.class);
                    startActivity(editIntent);
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void getPermissionToReadStorage() {
        // Starts at 0, the value of PERMISSION_GRANTED, so below Android M the permission counts
        // as granted and nothing is requested.
        int readStoragePermission = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            readStoragePermission = checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        List<String> permissions = new ArrayList<>();
        if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // Request code 5 must match the case in onRequestPermissionsResult, or the result goes to
        // the default branch.
        if (!permissions.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions.toArray(new String[permissions.size()]),
                    5);
        }
        // Reads the stored flag at once, before the user answers the dialog, so this
        // re-initializes only when a grant was saved earlier.
        if (preferences.getBoolean("permission")) {
            initialize();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5:
                // Each granted entry saves the flag and posts message 0; with the single
                // permission requested above this means one post, and a denial changes nothing.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        preferences.setBoolean("permission", true);
                        handler.sendEmptyMessage(0);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Back-stack entries are popped first; only when the stack is empty is the selection reset
        // and the default back handling run.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            Const.horizontalList.clear();
            Const.count = 0;
            super.onBackPressed();
        }
    }

    /**
     * Runs on the handler's thread and checks the saved flag again before calling initialize, so
     * message 0 does nothing when no grant was recorded.
     */
    final class PermissionMessageHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (preferences.getBoolean("permission")) {
                        initialize();
                    }
                    break;
            }
            // Returning false lets Handler also call its own handleMessage, which does nothing by
            // default.
            return false;
        }
    }
}
