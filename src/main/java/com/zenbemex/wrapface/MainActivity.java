/*
 * Hosts the face-warp editor. The photo left in PhotoActivity.bitmap goes to a WarpView, four tool
 * buttons switch its mode, and a compare button shows the untouched image while it is held. Most
 * tool clicks first call showInterAds, which needs the interstitial that loadInterAds builds at
 * the start of onCreate. A banner is added to the ad layout in onStart and removed in onStop. Save
 * snapshots the warp view, writes a PNG on a worker thread and hands the path to SaveImageActivity
 * once the progress dialog is dismissed. Back and the back key show a promo dialog from
 * UpdateUtils.fullAdData when it exists, and that dialog's views route back into onClick.
 */
package com.zenbemex.wrapface;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velrerio.imagesavelib.SaveImageActivity;
import com.velrerio.photoactivity.PhotoActivity;
import com.velrerio.photocollage.dppictureeditor.pi1.AdsConfig;
import com.velrerio.photocollage.dppictureeditor.pi1.R;
import com.velrerio.photocollage.dppictureeditor.pi1.RequestUtils;
import com.velrerio.photocollage.dppictureeditor.pi1.UpdateUtils;
import com.velrerio.receiver.ConnectivityChangeReceiver;
import com.velrerio.rest.model.HomeAdsData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Current warp tool as passed to WarpView.setMode: 0 pull, 1 push, 2 move, 3 erase, per the
     * onClick cases. It starts at 2 to match the move tool selected in onCreate.
     */
    int mode = 2;
    private WarpView warpView;
    Bitmap photoBitmap;
    Button compareButton;
    ImageView mainImageView, insideImageView, outsideImageView;
    private AdRequest adRequest;
    RelativeLayout imageLayout;
    RelativeLayout adViewLayout;
    /**
     * Written by the save thread and read by the dismiss listener; it is null after a failed save.
     */
    String savedImagePath;
    private Dialog fullAdDialog;
    /**
     * Promo entry picked by the last showFullScreenAd call; the install-style clicks in onClick
     * read its package.
     */
    private HomeAdsData.FullAdsSubData currentFullAd;
    /**
     * The four tool views that setSelected colours, filled in onCreate as pull, move, push, erase.
     * setSelected matches by view id, so the order has no meaning.
     */
    private View[] toolButtons = new View[4];
    InterstitialAd interstitialAd;

    /**
     * Creates the interstitial and keeps it reloading after every close or failed load. Must run
     * before any showInterAds call, because showInterAds reads interstitialAd directly. Errors here
     * are only printed.
     */
    public void loadInterAds() {
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adRequest = new AdRequest.Builder().addTestDevice("").build();
            interstitialAd.loadAd(this.adRequest);
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public final void onAdClosed() {
                    super.onAdClosed();
                    // A fresh request after each close means the next showInterAds can find a
                    // loaded ad.
                    adRequest = new AdRequest.Builder().addTestDevice("").build();
                    interstitialAd.loadAd(adRequest);
                }

                @Override
                public final void onAdFailedToLoad(int error) {
                    super.onAdFailedToLoad(error);
                    // Retries with the most recently built request, which is the one made in
                    // onAdClosed if a close came first.
                    interstitialAd.loadAd(adRequest);
                }

                @Override
                public final void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public final void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public final void onAdOpened() {
                    super.onAdOpened();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the interstitial only when one has finished loading; otherwise the caller's action
     * goes on with no ad, and reloading is left to the listener set in loadInterAds.
     */
    public void showInterAds() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            adViewLayout = findViewById(R.id.adView);
            adViewLayout.setVisibility(View.VISIBLE);
            // A banner is requested only when ConnectivityChangeReceiver reports a connection.
            // Otherwise, or when building the banner throws, the ad layout is hidden so it takes
            // no space.
            if (ConnectivityChangeReceiver.isConnected()) {
                try {
                    adViewLayout.addView(AdsConfig.getInstance(this).setFbBanner(this, new com.facebook.ads.AdListener() {
                        @Override
                        public final void onAdLoaded(Ad ad) {
                        }

                        @Override
                        public final void onError(Ad ad, AdError error) {
                            // A banner that fails to load collapses its container instead of
                            // leaving an empty strip.
                            adViewLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public final void onAdClicked(Ad ad) {
                        }

                        @Override
                        public final void onLoggingImpression(Ad ad) {
                        }
                    }));
                } catch (Exception e) {
                    adViewLayout.setVisibility(View.GONE);
                }
            } else {
                adViewLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Clearing the container here means the next onStart adds one fresh banner instead of
            // stacking a second one on the first.
            adViewLayout.removeAllViews();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.funny_activity_main);
        // Runs before any click listener is attached, because most tool clicks call
        // showInterAds.
        loadInterAds();
        this.mainImageView = findViewById(R.id.image1);
        this.imageLayout = findViewById(R.id.lay_reltv);
        this.warpView = this.findViewById(R.id.signature_canvas);

        // The photo is handed over through the static PhotoActivity.bitmap, which must be set
        // before this activity starts. Its pixel size becomes the image layout's size, so a
        // 720×960 bitmap gives a 720 by 960 layout.
        this.photoBitmap = PhotoActivity.bitmap;
        
        int width = photoBitmap.getWidth();
        int height = photoBitmap.getHeight();
        imageLayout.getLayoutParams().height = height;
        imageLayout.getLayoutParams().width = width;
        
        this.compareButton = this.findViewById(R.id.compare);
        insideImageView = findViewById(R.id.img_inside);
        outsideImageView = findViewById(R.id.img_outside);
        
        RelativeLayout pull = findViewById(R.id.lay_pull);
        RelativeLayout push = findViewById(R.id.lay_push);
        RelativeLayout erase = findViewById(R.id.lay_erase);
        RelativeLayout move = findViewById(R.id.lay_move);
        ImageButton restore = findViewById(R.id.btn_restore);
        Button backButton = findViewById(R.id.back);
        Button saveButton = findViewById(R.id.save);
        
        pull.setOnClickListener(MainActivity.this);
        push.setOnClickListener(MainActivity.this);
        erase.setOnClickListener(MainActivity.this);
        move.setOnClickListener(MainActivity.this);
        restore.setOnClickListener(MainActivity.this);
        backButton.setOnClickListener(MainActivity.this);
        saveButton.setOnClickListener(MainActivity.this);

        // Starts in move mode, matching mode's initial 2 and the move button highlighted below.
        this.warpView.setMode(2);
        
        this.compareButton.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View view, MotionEvent event) {
                // Pressing shows the untouched photo and hides the warp; releasing swaps them
                // back. Returning true consumes the touch, so the later ACTION_UP still reaches
                // this listener.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mainImageView.setVisibility(View.VISIBLE);
                        warpView.setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_UP:
                        warpView.setVisibility(View.VISIBLE);
                        mainImageView.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }

                return true;
            }
        });
        
        this.toolButtons[0] = pull;
        this.toolButtons[1] = move;
        this.toolButtons[2] = push;
        this.toolButtons[3] = erase;

        this.setSelected(R.id.lay_move);
        
        // Queued on the UI thread so the bitmap reaches the warp view after onCreate returns and
        // the view is attached.
        this.warpView.post(new Runnable() {
            public final void run() {
                warpView.setWarpBitmap(photoBitmap);
                // mainImageView keeps the unwarped bitmap for the compare button.
                mainImageView.setImageBitmap(photoBitmap);
                warpView.invalidate();
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Each tool case shows a ready interstitial, highlights its button and passes its mode
            // number to the warp view.
            case R.id.lay_pull:
                showInterAds();
                this.setSelected(R.id.lay_pull);
                mode = 0;
                this.warpView.setMode(mode);
                break;
            case R.id.lay_push:
                showInterAds();
                mode = 1;
                this.setSelected(R.id.lay_push);
                this.warpView.setMode(mode);
                break;
            case R.id.lay_erase:
                showInterAds();
                mode = 3;
                this.setSelected(R.id.lay_erase);
                this.warpView.setMode(mode);
                break;
            case R.id.lay_move:
                showInterAds();
                mode = 2;
                this.setSelected(R.id.lay_move);
                this.warpView.setMode(mode);
                break;
            case R.id.btn_restore:
                showInterAds();
                // Restore leaves the current mode and highlighted button unchanged.
                this.warpView.restore();
                break;
            case R.id.back:
                // Same route as the back key: the promo dialog when promo data exists, where exit
                // finishes the activity; otherwise the activity finishes at once.
                if (UpdateUtils.fullAdData != null) {
                    showFullScreenAd();
                } else {
                    this.finish();
                }
                break;
            case R.id.save:
                showInterAds();
                // The drawing cache is on just long enough to snapshot what the warp view draws
                // now, so the saved image holds the warped result rather than the source photo.
                this.warpView.setDrawingCacheEnabled(true);
                final Bitmap bitmap = Bitmap.createBitmap(this.warpView.getDrawingCache());
                this.warpView.setDrawingCacheEnabled(false);
                // Not cancelable, so the user cannot close it early and fire the dismiss listener
                // before the worker has set savedImagePath.
                final ProgressDialog progressDialog = ProgressDialog.show(this, "", this.getString(R.string.saving_image), true);
                progressDialog.setCancelable(false);
                new Thread(new Runnable() {
                    public final void run() {
                        try {
                            // Saves in a folder named after app_name at the root of external
                            // storage, which is the folder SavedHistoryActivity lists.
                            File imagePath = new File(Environment.getExternalStorageDirectory(), "/" + getResources().getString(R.string.app_name));
                            boolean success = true;
                            if (!imagePath.exists()) {
                                // If mkdirs returns false, success stays false, the write is
                                // skipped and the failure is reported through a null path.
                                success = imagePath.mkdirs();
                            }

                            if (success) {
                                long dateTaken = System.currentTimeMillis();
                                String imageName = "Photo_" + dateTaken + ".png";
                                // The app name is joined with no separator to Photo_<millis>.png.
                                // With app_name X and time 1234, the path is
                                // <storage>/X/XPhoto_1234.png.
                                savedImagePath = imagePath.getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + imageName;
                                File imageFile = new File(savedImagePath);

                                try {
                                    if (!imageFile.exists()) {
                                        imageFile.createNewFile();
                                    }

                                    try (FileOutputStream fout = new FileOutputStream(imageFile)) {
                                        // compress reports failure by returning false, so the code
                                        // throws an IOException to reach the catch that clears the
                                        // path. PNG is lossless, so the quality value of 100 has
                                        // no effect.
                                        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout)) {
                                            throw new IOException("Can't write " + imageFile);
                                        }
                                        fout.flush();
                                    }

                                    // Asks the media scanner to index the new file so that it
                                    // shows up in gallery apps.
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    savedImagePath = null;
                                }

                                // Keeps the dialog up for at least one second. Dismissing it fires
                                // the listener below, which is the only path to SaveImageActivity.
                                // savedImagePath is set before this point, or null when the write
                                // failed.
                                Thread.sleep(1000L);
                                progressDialog.dismiss();
                            } else {
                                savedImagePath = null;
                                progressDialog.dismiss();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }).start();
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public final void onDismiss(DialogInterface dialog) {
                        // savedImagePath is written by the worker thread before it dismisses the
                        // dialog; null means the save failed.
                        if (savedImagePath == null) {
                            Toast.makeText(getApplicationContext(), R.string.photolib_save_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.saved) + " " + savedImagePath, Toast.LENGTH_SHORT).show();
                        // Only a successful save opens SaveImageActivity. It passes the file path,
                        // share texts from resources and a flag asking that activity to show an
                        // interstitial.
                        Intent intent = new Intent(MainActivity.this, SaveImageActivity.class);
                        intent.putExtra("imagePath", savedImagePath);
                        intent.putExtra("urlFacebookLike", MainActivity.this.getString(R.string.facebook_like_url));
                        intent.putExtra("proVersionUrl", "");
                        intent.putExtra("folder", MainActivity.this.getString(R.string.directory));
                        intent.putExtra("twitter_message", MainActivity.this.getString(R.string.hashtag_twitter) + " ");
                        intent.putExtra("show_inter_ad", true);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.imgAppBanner:
            case R.id.imgAppIcon:
            case R.id.txtAppName:
            case R.id.txtDescription1:
            case R.id.txtInstall:
                // A click on any part of the promo except cancel and exit passes the promoted
                // package to RequestUtils.selectRateUs and then closes the dialog. With no current
                // ad or no package, the click does nothing.
                if (this.currentFullAd != null && this.currentFullAd.getAppPackage() != null) {
                    RequestUtils.selectRateUs(this, this.currentFullAd.getAppPackage());
                    this.fullAdDialog.dismiss();
                }
                break;
            case R.id.txtCancel:
                // Cancel only closes the promo and keeps the user in the editor.
                this.fullAdDialog.dismiss();
                break;
            case R.id.txtExit:
                // Exit is the only promo choice that leaves the activity.
                this.fullAdDialog.dismiss();
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Does not call the default back handling, so with promo data present, leaving goes through
     * the promo dialog.
     */
    public void onBackPressed() {
        if (UpdateUtils.fullAdData != null) {
            this.showFullScreenAd();
        } else {
            this.finish();
        }

    }

    /**
     * Gives the view with the matching id the colorBack colour and clears the other three. An id
     * not in toolButtons leaves all four clear.
     */
    public void setSelected(int id) {
        for (int i = 0; i < this.toolButtons.length; ++i) {
            if (this.toolButtons[i].getId() == id) {
                this.toolButtons[i].setBackgroundColor(this.getResources().getColor(R.color.colorBack));
            } else {
                this.toolButtons[i].setBackgroundColor(Color.TRANSPARENT);
            }
        }

    }

    private void showFullScreenAd() {
        // A new dialog is built on each call and replaces the one referenced by fullAdDialog.
        this.fullAdDialog = new Dialog(this, android.R.style.Theme_Light);
        this.fullAdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key cannot close it; only cancel, exit or a click on the
        // promo does.
        this.fullAdDialog.setCancelable(false);
        this.fullAdDialog.setContentView(R.layout.full_screen_dialog_ad);
        if (this.fullAdDialog.getWindow() != null) {
            this.fullAdDialog.getWindow().setBackgroundDrawableResource(R.color.color_promo_background);
            this.fullAdDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Picks promos in turn using the shared AdsConfig.qctRandomCount, which wraps to 0 after
        // the last index. With three entries it goes 0, 1, 2, 0. The list must not be empty, and
        // the counter must already be below its size.
        this.currentFullAd = UpdateUtils.fullAdData.get(AdsConfig.qctRandomCount);
        ++AdsConfig.qctRandomCount;
        if (AdsConfig.qctRandomCount > UpdateUtils.fullAdData.size() - 1) {
            AdsConfig.qctRandomCount = 0;
        }

        final ImageView iconView = this.fullAdDialog.findViewById(R.id.imgAppIcon);
        // Every view in the dialog uses this activity as its listener, so its clicks land in
        // onClick's promo cases.
        iconView.setOnClickListener(this);
        final TextView titleView = this.fullAdDialog.findViewById(R.id.txtAppName);
        titleView.setOnClickListener(this);
        final TextView descriptionView = this.fullAdDialog.findViewById(R.id.txtDescription1);
        descriptionView.setOnClickListener(this);
        final ImageView bannerView = this.fullAdDialog.findViewById(R.id.imgAppBanner);
        bannerView.setOnClickListener(this);
        TextView installView = this.fullAdDialog.findViewById(R.id.txtInstall);
        installView.setOnClickListener(this);
        TextView cancelView = this.fullAdDialog.findViewById(R.id.txtCancel);
        cancelView.setOnClickListener(this);
        TextView exitView = this.fullAdDialog.findViewById(R.id.txtExit);
        exitView.setOnClickListener(this);
        // Shared by both image loads: a loading placeholder, a fallback for an empty URI or a
        // failure, and caching in memory and on disk.
        DisplayImageOptions displayImageOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading_full).showImageForEmptyUri(R.drawable.no_image_full)
                .showImageOnFail(R.drawable.no_image_full).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        if (this.currentFullAd != null) {
            // The icon and banner are names joined to a fixed base URL and loaded asynchronously.
            // On success the bitmap becomes the view's background; a failed load or an error,
            // including running out of memory, leaves the view as it was.
            if (!this.currentFullAd.getAppIcon().isEmpty()) {
                String iconURL = "http://ads.example/" + this.currentFullAd.getAppIcon();
                try {
                    ImageLoader.getInstance().loadImage(iconURL, displayImageOption, new SimpleImageLoadingListener() {
                                public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                }

                                public final void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                                    try {
                                        iconView.setBackground(new BitmapDrawable(getResources(), loadedImage));
                                    } catch (Exception ignored) {
                                    }

                                }
                            });
                } catch (OutOfMemoryError | Exception ignored) {
                }
            }

            // An empty text leaves whatever the layout sets for that field.
            if (!this.currentFullAd.getAppName().isEmpty()) {
                titleView.setText(this.currentFullAd.getAppName());
            }

            if (!this.currentFullAd.getAppBanner().isEmpty()) {
                String bannerURL = "http://ads.example/" + this.currentFullAd.getAppBanner();
                try {
                    ImageLoader.getInstance().loadImage(bannerURL, displayImageOption, new SimpleImageLoadingListener() {
                                public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                }

                                public final void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                                    try {
                                        bannerView.setBackground(new BitmapDrawable(getResources(), loadedImage));
                                    } catch (Exception ignored) {
                                    }

                                }
                            });
                } catch (OutOfMemoryError | Exception ignored) {
                }
            }

            if (!this.currentFullAd.getAppDescription().isEmpty()) {
                descriptionView.setText(this.currentFullAd.getAppDescription());
            }
        }

        this.fullAdDialog.show();
    }
}
