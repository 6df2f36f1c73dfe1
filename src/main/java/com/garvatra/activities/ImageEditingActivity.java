/*
 * Runs a photo-mosaic editor. The images in Const.horizontalList are shrunk to 200×200 thumbnails
 * and drawn at random into a 1000×1000 grid, which becomes the background of imageFitLayout; the
 * first image is shown in mainImage at half opacity. Every toolbar, canvas and promo-dialog click
 * goes through onClick, which hides the other panels before it toggles its own, opens the gallery
 * picker or opens the text editor. Sticker assets become StickerView1 overlays inside imageLayout,
 * and text that arrives with the "sendfont" broadcast is added to stickerView, with each text's
 * alpha kept in the static textDraws list. Saving captures imageLayout as a PNG, records it in the
 * media store and opens the share screen; leaving the screen may first show a promo dialog, and
 * interstitial and banner ads are loaded alongside.
 */
package com.garvatra.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.garvatra.fragments.Sticker;
import com.garvatra.fragments.StickerView;
import com.garvatra.fragments.TextDraw;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velrerio.imagesavelib.SaveImageActivity;
import com.velrerio.photocollage.dppictureeditor.pi1.AdsConfig;
import com.velrerio.photocollage.dppictureeditor.pi1.R;
import com.velrerio.photocollage.dppictureeditor.pi1.RequestUtils;
import com.velrerio.photocollage.dppictureeditor.pi1.UpdateUtils;
import com.velrerio.receiver.ConnectivityChangeReceiver;
import com.velrerio.rest.model.HomeAdsData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * The activity is its own click listener, so one switch on view ids in onClick serves the toolbar,
 * the canvas, the back button and every clickable view in the promo dialog.
 */
public class ImageEditingActivity extends AppCompatActivity implements OnClickListener {

    /**
     * The sticker overlay that is currently selected. It is static, so the adapters and listeners
     * reach it, and every instance of this screen shares it. Each newly added sticker replaces it,
     * and most taps call setInEdit(false) on it to drop its edit frame.
     */
    public static StickerView1 mCurrentView;
    /**
     * Height and width of the display in pixels, filled once in onCreate from the default
     * display's metrics.
     */
    public static int screenHeight;
    public static int screenWidth;

    /**
     * One icon per sticker category tab. CategoryAdapter takes its item count from the length of
     * this array, seven, and uses the same position to index symbolCategories, so a tab with no
     * matching asset folder ends in the click handler's catch and does nothing.
     */
    private static int[] stickerIcons = new int[]{
            R.drawable.ic_sticker,
            R.drawable.ic_couple,
            R.drawable.ic_dot,
            R.drawable.ic_extra,
            R.drawable.ic_feathers,
            R.drawable.ic_heart,
            R.drawable.ic_stroke,
    };
    /**
     * Highlighted icons, parallel to stickerIcons in both order and length; the tab at
     * selectedStickerIndex shows the entry from here.
     */
    private static int[] selectedStickerIcons = new int[]{
            R.drawable.ic_sticker_selected,
            R.drawable.ic_couple_selected,
            R.drawable.ic_dot_selected,
            R.drawable.ic_extra_selected,
            R.drawable.ic_feathers_selected,
            R.drawable.ic_heart_selected,
            R.drawable.ic_stroke_selected,
    };
    /**
     * Static and shared across instances. Each TextDraw is added at index textDraws.size(), and
     * that same number is passed to stickerView.setDrawable as its id, so a tapped sticker's
     * getid() selects its entry here.
     */
    static ArrayList<TextDraw> textDraws = new ArrayList<TextDraw>();
    CategoryAdapter categoryAdapter;
    RecyclerView categoryRecycler;
    /**
     * Number of cells per side of the 1000 px collage. It starts at 10 and is recomputed from the
     * size bar when the user lets go of it.
     */
    public int cellCount;
    /**
     * Pixel step between collage cells, 1000 / cellCount with integer division; it starts at 100.
     */
    public int cellSize;
    DisplayMetrics displayMetrics;
    /**
     * Alpha of mainImage, from 0 to 1. The opacity bar sets it to progress / 255, and the size
     * button applies it again.
     */
    float imageAlpha = 0.5f;
    /**
     * Its background holds the generated collage bitmap.
     */
    RelativeLayout imageFitLayout;
    /**
     * Hosts the sticker overlays, and saveRunnable captures it as the saved image.
     */
    RelativeLayout imageLayout;
    /**
     * Array copy of imagePathList, used both for decoding and as the range for the random tile
     * picks.
     */
    String[] imagePaths;
    InterstitialAd interstitialAd;
    private AdRequest adRequest;
    ImageView mainImage;
    RelativeLayout opacityAdapterLayout;
    TextView opacityButton;
    TextView patternButton;
    LinearLayout opacityLayout;
    TextView sizeButton;
    LinearLayout sizeLayout;
    /**
     * Size-bar progress plus 5, so 5 to 55 once the user moves the bar. It stays 0 until then, and
     * cropCenter treats 0 with its default branch.
     */
    int sizeProgress = 0;
    TextView stickerButton;
    RelativeLayout stickerAdapterLayout;
    RecyclerView stickerList;
    /**
     * Hosts the opacity bar for the selected image sticker, rebuilt in onTop.
     */
    RelativeLayout stickerOpacityLayout;
    /**
     * Holds the text stickers added by FontReceiver.
     */
    StickerView stickerView;
    /**
     * Hosts the opacity bar for a tapped text sticker, rebuilt in Ontap.
     */
    RelativeLayout textSeekBarLayout;
    Button doneButton;
    TextView textButton;
    SeekBar opacitySeekBar;
    SeekBar sizeSeekBar;
    Button saveButton;
    RelativeLayout parentLayout;

    BroadcastReceiver fontReceiver;
    final int baseValue = 1;
    /**
     * Image-sticker overlays that have been added; onDeleteClick removes from this list.
     */
    ArrayList<View> stickerViews = new ArrayList<>();

    ArrayList<String> imagePathList = new ArrayList<String>();

    boolean saving = false;
    /**
     * Category tab shown as selected. It starts at 0, which matches the first folder the sticker
     * button loads.
     */
    int selectedStickerIndex = 0;
    /**
     * Every image sticker ever added; no shown code removes entries.
     */
    ArrayList<StickerView1> stickerViewList = new ArrayList<StickerView1>();

    /**
     * The promo entry currently shown in the dialog; onClick reads its package name when one of
     * the dialog's app views is tapped.
     */
    private HomeAdsData.FullAdsSubData fullAd;
    private Dialog fullAdDialog;

    /**
     * The receiver is only created here. onCreate registers it and onDestroy unregisters it.
     */
    public ImageEditingActivity() {
        this.fontReceiver = new FontReceiver();
    }


    /**
     * Creates the interstitial, starts its first load and installs a listener that keeps a loaded
     * ad ready. onCreate calls this before any click can reach showInterAds, which reads
     * interstitialAd; any exception is printed and swallowed.
     */
    public void loadInterAds() {
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            adRequest = new AdRequest.Builder()
                    .addTestDevice("").build();
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Loads a fresh ad as soon as one is closed, so the next showInterAds call has
                    // one ready.
                    super.onAdClosed();
                    adRequest = new AdRequest.Builder().addTestDevice("").build();
                    interstitialAd.loadAd(adRequest);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Tries again at once with the last request built, with no delay in between.
                    interstitialAd.loadAd(adRequest);

                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an ad only if one has finished loading; otherwise it does nothing, so the toolbar
     * actions that call it never wait for an ad.
     */
    public void showInterAds() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

    }

    RelativeLayout adContainer;

    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Full-screen is requested before setContentView so the layout is inflated without a
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mosaic_image_editing);

        // Loads the first interstitial before the click listeners are attached below.
        loadInterAds();

        opacityButton = findViewById(R.id.img_opacity);
        patternButton = findViewById(R.id.img_pick);
        sizeButton = findViewById(R.id.img_size);
        stickerButton = findViewById(R.id.img_sticker);
        textButton = findViewById(R.id.img_text);
        mainImage = findViewById(R.id.mainImage);
        imageLayout = findViewById(R.id.imageLayout);
        opacityLayout = findViewById(R.id.seekbarLay);
        sizeLayout = findViewById(R.id.seekbarLaySize);
        stickerOpacityLayout = findViewById(R.id.seekbarlayout);
        stickerAdapterLayout = findViewById(R.id.stickerAdapterLayout);
        opacitySeekBar = findViewById(R.id.seekbar);
        sizeSeekBar = findViewById(R.id.seekbarSize);
        stickerList = findViewById(R.id.stickerRecyclerview);
        categoryRecycler = findViewById(R.id.categoryRecyclerView);
        imageFitLayout = findViewById(R.id.imageFitlayout);
        textSeekBarLayout = findViewById(R.id.seekbarlayoutforText);
        saveButton = findViewById(R.id.save);
        doneButton = findViewById(R.id.back);
        doneButton.setOnClickListener(ImageEditingActivity.this);
        parentLayout = findViewById(R.id.parent_rel);
        stickerView = findViewById(R.id.str);

        opacityButton.setOnClickListener(this);
        patternButton.setOnClickListener(this);
        sizeButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        imageFitLayout.setOnClickListener(this);
        mainImage.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        parentLayout.setOnClickListener(this);

        // Each animation is loaded once and shared by every panel, so several views can start the
        // same Animation object.
        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        // Takes the shared Const.horizontalList itself, not a copy. get(0) needs at least one
        // path, and that image is loaded synchronously on the main thread at up to 500×500.
        imagePathList = Const.horizontalList;

        mainImage.setImageBitmap(ImageLoader.getInstance().loadImageSync("file://" + imagePathList.get(0), new ImageSize(500, 500)));
        mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // mainImage starts at 0.5 alpha. The size bar gets its range of 0 to 50 and its start
        // value before its listener is attached below, so setting the progress does not fire the
        // listener and sizeProgress stays 0.
        mainImage.setAlpha(this.imageAlpha);
        this.sizeSeekBar.setMax(50);
        this.sizeSeekBar.setProgress(25);


        // Copies the paths into an array at this point; later changes to Const.horizontalList do
        // not reach imagePaths.
        this.imagePaths = this.imagePathList.toArray(new String[0]);
        this.thumbnails = new ArrayList<>();

        // The first grid uses 10 cells of 100 px, so 10 × 100 exactly covers the 1000 px canvas.
        this.cellCount = 10;
        this.cellSize =100;


        // A Handler created here posts to the main thread's looper, so 2.5 s after onCreate the
        // first collage, decoding included, is built on the main thread. An exception in the
        // decoding loop lands in the empty outer catch and leaves no background.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                try {
                    for (String path : imagePaths) {

                        // Reading only the bounds fills outWidth and outHeight without decoding
                        // any pixels.
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, bounds);
                        int reqWidth=200;
                        int reqHeight=200;

                        int w = bounds.outWidth;
                        int h = bounds.outHeight;
                        int inSampleSize = 1;
                        // Halves the size until both sides are at most 200. For example, 4000×3000
                        // becomes 2000×1500, 1000×750, 500×375, 250×187 and 125×93, giving
                        // inSampleSize 32. An image already within 200×200 keeps 1.
                        while (w > reqWidth || h > reqHeight) {
                            w = w / 2;
                            h = h / 2;
                            inSampleSize *= 2;
                        }

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = inSampleSize;
                        Bitmap decoded = BitmapFactory.decodeFile(path, options);
                        // Asks for a 200×200 centre crop, so the thumbnails share one square size.
                        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(decoded, reqWidth, reqHeight);
                        // On this first pass, thumbnail i belongs to imagePaths[i], which the
                        // random index below depends on.
                        thumbnails.add(thumbnail);

                    }

                    try {
                        // Fill a 1000x1000 canvas with a grid of randomly chosen thumbnails
                        Bitmap collage = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
                        int usedIndex = 0;
                        Random rand = new Random();
                        Canvas canvas = new Canvas(collage);
                        // Draws cellCount + 5 rows and columns. With the defaults that is 15 × 15
                        // = 225 tiles at 100 px steps; tiles placed at 1000 px or beyond lie
                        // outside the canvas and are clipped.
                        for (int i = 0; i < ImageEditingActivity.this.cellCount + 5; i++) {
                            for (int j = 0; j < ImageEditingActivity.this.cellCount + 5; j++) {
                                // Picks uniformly among indexes 0 to imagePaths.length − 1, with
                                // repeats allowed. A new Random is made for each build, so every
                                // collage comes out differently.
                                usedIndex = rand.nextInt(imagePaths.length);
                                canvas.drawBitmap(cropCenter(thumbnails.get(usedIndex)), (float) (j *  ImageEditingActivity.this.cellSize), (float) (i *  ImageEditingActivity.this.cellSize), null);
                            }
                        }
                        // The view is set directly because this runnable already runs on the main
                        // thread.
                        imageFitLayout.setBackground(new BitmapDrawable(getResources(), collage));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e2) {

                }
            }
        }, 2500);


        // The range is 0 to 255, starting at 125. Like the size bar, this is set before the
        // listener is attached, so imageAlpha keeps 0.5 until the user moves the bar.
        this.opacitySeekBar.setMax(255);
        this.opacitySeekBar.setProgress(125);

        this.opacitySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Logs the alpha from before this change, because the update comes on the next
                // line.
                Log.d("imageAlpha", "..." + imageAlpha);
                // For example, progress 200 gives 200 / 255 ≈ 0.78.
                imageAlpha = ((float) progress) / 255.0f;
                mainImage.setAlpha(imageAlpha);
            }
        });
        this.sizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }


            public void onStopTrackingTouch(SeekBar seekBar) {
                // Worked example: the bar released at progress 25 gives sizeProgress 30, so
                // cellCount = 30 / 4 + 4 = 11 and cellSize = 1000 / 11 = 90. At the top of the
                // range, sizeProgress 55 gives 17 cells of 58 px.
                ImageEditingActivity.this.cellCount = ImageEditingActivity.this.sizeProgress / 4 + 4;
                ImageEditingActivity.this.cellSize = 1000 / ImageEditingActivity.this.cellCount;
                // The collage is rebuilt off the main thread with the new cell values, and every
                // release starts another task.
                new CollageTask().execute(new Void[0]);

                Log.d("Progress...", "cval: " + ImageEditingActivity.this.cellCount + "dval: " + ImageEditingActivity.this.cellSize + "Progress: " + ImageEditingActivity.this.sizeProgress);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps the bar's 0 to 50 range onto 5 to 55; the grid reads this only when the
                // user lets go of the bar.
                sizeProgress = progress + 5;
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        // Listens for the "sendfont" action; onDestroy unregisters the receiver.
        intentFilter.addAction("sendfont");
        registerReceiver(fontReceiver, intentFilter);
    }

    /**
     * Adds a banner on each start, but only while the device is connected. If creating the banner
     * fails or it reports an error, the container is hidden, and any other failure here is
     * swallowed.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            adContainer = findViewById(R.id.adView);
            adContainer.setVisibility(View.VISIBLE);
            if (ConnectivityChangeReceiver.isConnected()) {
                try {
                    View view = AdsConfig.getInstance(ImageEditingActivity.this).setFbBanner(ImageEditingActivity.this, new com.facebook.ads.AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            adContainer.setVisibility(View.GONE);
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
                    });
                    // A banner view is added on every start; onStop removes all children, so start
                    // and stop cycles do not pile up banners.
                    adContainer.addView(view);
                } catch (Exception e) {
                    adContainer.setVisibility(View.GONE);
                }
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Clears the banner so that the next onStart begins with an empty container.
            adContainer.removeAllViews();
        } catch (Exception e) {
        }

    }

    /**
     * Most toolbar cases first clear stickerView's selection lines, hide the text and
     * sticker-opacity panels and drop mCurrentView's edit frame, then do their own action. The
     * img_size, img_text, save and mainImage cases do not call showInterAds.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgAppIcon:
            case R.id.txtAppName:
            case R.id.txtDescription1:
            case R.id.imgAppBanner:
            case R.id.txtInstall:
                // Needs both a current promo entry and its package name; without them the tap does
                // nothing and the dialog stays open.
                if (fullAd != null && fullAd.getAppPackage() != null) {
                    RequestUtils.selectRateUs(ImageEditingActivity.this, fullAd.getAppPackage());
                    fullAdDialog.dismiss();
                }
                break;
            case R.id.txtCancel:
                fullAdDialog.dismiss();
                break;
            // Closes the dialog and then the activity itself.
            case R.id.txtExit:
                fullAdDialog.dismiss();
                finish();
                break;
            // Shows the promo dialog when promo data exists; otherwise the screen just closes.
            case R.id.back:
                if (UpdateUtils.fullAdData != null) {
                    showFullAdDialog();
                } else {
                    finish();
                }
                break;
            // Tapping the collage area closes any open panel with the slide-down animation and
            // drops the selected sticker's edit frame.
            case R.id.imageFitlayout:
                showInterAds();
                this.stickerView.removeAllline();
                this.stickerView.postInvalidate();
                this.stickerView.invalidate();
                if (this.textSeekBarLayout.getVisibility() == View.VISIBLE) {
                    this.textSeekBarLayout.setVisibility(View.INVISIBLE);
                    this.textSeekBarLayout.startAnimation(slideDownAnim);
                }
                if (this.stickerOpacityLayout.getVisibility() == View.VISIBLE) {
                    this.stickerOpacityLayout.setVisibility(View.INVISIBLE);
                    this.stickerOpacityLayout.startAnimation(slideDownAnim);
                }
                if (opacityLayout.getVisibility() == View.VISIBLE) {
                    opacityLayout.setVisibility(View.INVISIBLE);
                    opacityLayout.startAnimation(slideDownAnim);
                }
                if (sizeLayout.getVisibility() == View.VISIBLE) {
                    sizeLayout.setVisibility(View.INVISIBLE);
                    sizeLayout.startAnimation(slideDownAnim);
                }
                // Both branches return, which ends the switch just as break would.
                if (ImageEditingActivity.mCurrentView != null) {
                    ImageEditingActivity.mCurrentView.setInEdit(false);
                    return;
                }
                return;
            case R.id.img_opacity:
                showInterAds();
                // Marks the chosen tool with colorBack and gives the other four tools the same
                // reset color.
                opacityButton.setBackgroundColor(getResources().getColor(R.color.colorBack));
                textButton.setBackgroundColor(4);
                stickerButton.setBackgroundColor(4);
                patternButton.setBackgroundColor(4);
                sizeButton.setBackgroundColor(4);
                stickerView.removeAllline();
                stickerView.postInvalidate();
                stickerView.invalidate();

                if (textSeekBarLayout.getVisibility() == View.VISIBLE) {
                    textSeekBarLayout.setVisibility(View.INVISIBLE);
                }
                if (stickerOpacityLayout.getVisibility() == View.VISIBLE) {
                    stickerOpacityLayout.setVisibility(View.INVISIBLE);
                }
                if (ImageEditingActivity.mCurrentView != null) {
                    ImageEditingActivity.mCurrentView.setInEdit(false);
                }

                sizeLayout.setVisibility(View.INVISIBLE);
                categoryRecycler.setVisibility(View.INVISIBLE);
                stickerAdapterLayout.setVisibility(View.INVISIBLE);


                // Toggles the opacity panel: it opens when hidden and closes when shown. The other
                // panels were hidden just above, so this is the only one that can be left open.
                if (opacityLayout.getVisibility() == View.INVISIBLE) {
                    opacityLayout.startAnimation(slideUpAnim);
                    opacityLayout.setVisibility(View.VISIBLE);
                } else {
                    opacityLayout.startAnimation(slideDownAnim);
                    opacityLayout.setVisibility(View.INVISIBLE);
                }
                return;
            case R.id.img_pick:
                showInterAds();
                patternButton.setBackgroundColor(getResources().getColor(R.color.colorBack));
                textButton.setBackgroundColor(4);
                opacityButton.setBackgroundColor(4);
                stickerButton.setBackgroundColor(4);
                sizeButton.setBackgroundColor(4);
                stickerView.removeAllline();
                stickerView.postInvalidate();
                stickerView.invalidate();

                if (textSeekBarLayout.getVisibility() == View.VISIBLE) {
                    textSeekBarLayout.setVisibility(View.INVISIBLE);
                }
                if (stickerOpacityLayout.getVisibility() == View.VISIBLE) {
                    stickerOpacityLayout.setVisibility(View.INVISIBLE);
                }
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }

                opacityLayout.setVisibility(View.INVISIBLE);
                sizeLayout.setVisibility(View.INVISIBLE);
                categoryRecycler.setVisibility(View.INVISIBLE);
                stickerAdapterLayout.setVisibility(View.INVISIBLE);
                // Request code 1 is the one onActivityResult checks before it replaces the main
                // image.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
                return;
            case R.id.img_size:

                sizeButton.setBackgroundColor(getResources().getColor(R.color.colorBack));
                textButton.setBackgroundColor(4);
                opacityButton.setBackgroundColor(4);
                patternButton.setBackgroundColor(4);
                stickerButton.setBackgroundColor(4);
                stickerView.removeAllline();
                stickerView.postInvalidate();
                stickerView.invalidate();

                if (textSeekBarLayout.getVisibility() == View.VISIBLE) {
                    textSeekBarLayout.setVisibility(View.INVISIBLE);
                }
                if (stickerOpacityLayout.getVisibility() == View.VISIBLE) {
                    stickerOpacityLayout.setVisibility(View.INVISIBLE);
                }
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                // Toggles the size panel. As in the opacity case, the other panels are forced
                // hidden afterwards.
                if (sizeLayout.getVisibility() == View.INVISIBLE) {
                    sizeLayout.setVisibility(View.VISIBLE);
                    sizeLayout.startAnimation(slideUpAnim);
                } else {
                    sizeLayout.setVisibility(View.INVISIBLE);
                    sizeLayout.startAnimation(slideDownAnim);
                }

                // Applies the stored opacity to mainImage again.
                mainImage.setAlpha(imageAlpha);
                opacityLayout.setVisibility(View.INVISIBLE);
                categoryRecycler.setVisibility(View.INVISIBLE);
                stickerAdapterLayout.setVisibility(View.INVISIBLE);
                return;
            case R.id.img_sticker:
                showInterAds();
                stickerButton.setBackgroundColor(getResources().getColor(R.color.colorBack));
                textButton.setBackgroundColor(4);
                opacityButton.setBackgroundColor(4);
                patternButton.setBackgroundColor(4);
                sizeButton.setBackgroundColor(4);
                stickerView.removeAllline();
                stickerView.postInvalidate();
                stickerView.invalidate();

                if (textSeekBarLayout.getVisibility() == View.VISIBLE) {
                    textSeekBarLayout.setVisibility(View.INVISIBLE);
                }
                if (stickerOpacityLayout.getVisibility() == View.VISIBLE) {
                    stickerOpacityLayout.setVisibility(View.INVISIBLE);
                }
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                opacityLayout.setVisibility(View.INVISIBLE);
                sizeLayout.setVisibility(View.INVISIBLE);

                // The category strip and the sticker grid open and close together, keyed on the
                // strip's visibility.
                if(categoryRecycler.getVisibility()==View.INVISIBLE){
                    categoryRecycler.startAnimation(slideUpAnim);
                    stickerAdapterLayout.startAnimation(slideUpAnim);
                    categoryRecycler.setVisibility(View.VISIBLE);
                    stickerAdapterLayout.setVisibility(View.VISIBLE);
                }
                else{
                    categoryRecycler.startAnimation(slideDownAnim);
                    stickerAdapterLayout.startAnimation(slideDownAnim);
                    categoryRecycler.setVisibility(View.INVISIBLE);
                    stickerAdapterLayout.setVisibility(View.INVISIBLE);
                }


                // The category folders are listed again and both adapters are rebuilt on every
                // tap, so the grid always opens on symbolCategories[0]. If listing fails,
                // symbolCategories keeps its earlier value.
                try {
                    symbolCategories = getAssets().list("symbol");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                categoryRecycler.setHasFixedSize(true);
                categoryRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
                categoryAdapter = new CategoryAdapter();
                categoryRecycler.setAdapter(categoryAdapter);
                // Stays null if listing the first category throws.
                String[] stickerNames = null;
                try {
                    stickerNames = getAssets().list("symbol/" + this.symbolCategories[0]);
                } catch (Exception e2) {
                }


                // Four columns, matching the quarter-screen-width tiles that StickerAdapter sizes.
                GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 4);
                layoutManager.setOrientation(GridLayoutManager.VERTICAL);
                stickerList.setLayoutManager(layoutManager);
                stickerList.setAdapter(new StickerAdapter(this.symbolCategories[0], stickerNames));

                return;

            case R.id.img_text:
                textButton.setBackgroundColor(getResources().getColor(R.color.colorBack));
                stickerButton.setBackgroundColor(4);
                opacityButton.setBackgroundColor(4);
                patternButton.setBackgroundColor(4);
                sizeButton.setBackgroundColor(4);
                stickerView.removeAllline();
                stickerView.postInvalidate();
                stickerView.invalidate();

                if (textSeekBarLayout.getVisibility() == View.VISIBLE) {
                    textSeekBarLayout.setVisibility(View.INVISIBLE);
                }
                if (stickerOpacityLayout.getVisibility() == View.VISIBLE) {
                    stickerOpacityLayout.setVisibility(View.INVISIBLE);
                }
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                sizeLayout.setVisibility(View.INVISIBLE);
                opacityLayout.setVisibility(View.INVISIBLE);
                categoryRecycler.setVisibility(View.INVISIBLE);
                stickerAdapterLayout.setVisibility(View.INVISIBLE);
                // No result is awaited here. Text reaches the canvas only when a "sendfont"
                // broadcast arrives and FontReceiver sees Const.fromtext set.
                startActivity(new Intent(getApplicationContext(), TextEditActivityNew.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;

            case R.id.save:
                saving = true;
                stickerView.removeAllline();
                stickerView.postInvalidate();
                stickerView.invalidate();
                if (textSeekBarLayout.getVisibility() == View.VISIBLE) {
                    textSeekBarLayout.setVisibility(View.INVISIBLE);
                }

                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }

                // The capture runs 2.5 s later, after the selection lines and edit frame have been
                // cleared and the redraws requested just above.
                new Handler().postDelayed(saveRunnable, 2500);
                return;
            // Same panel closing as the collage tap, without the interstitial.
            case R.id.mainImage:
                stickerView.removeAllline();
                stickerView.postInvalidate();
                stickerView.invalidate();

                if (textSeekBarLayout.getVisibility() == View.VISIBLE) {
                    textSeekBarLayout.setVisibility(View.INVISIBLE);
                    textSeekBarLayout.startAnimation(slideDownAnim);
                }
                if (stickerOpacityLayout.getVisibility() == View.VISIBLE) {
                    stickerOpacityLayout.setVisibility(View.INVISIBLE);
                    stickerOpacityLayout.startAnimation(slideDownAnim);
                }
                if (opacityLayout.getVisibility() == View.VISIBLE) {
                    opacityLayout.setVisibility(View.INVISIBLE);
                    opacityLayout.startAnimation(slideDownAnim);
                }
                if (sizeLayout.getVisibility() == View.VISIBLE) {
                    sizeLayout.setVisibility(View.INVISIBLE);
                    sizeLayout.startAnimation(slideDownAnim);
                }
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }

                return;
            // Behaves like the collage tap, including the interstitial.
            case R.id.parent_rel:
                showInterAds();
                stickerView.removeAllline();
                stickerView.postInvalidate();
                stickerView.invalidate();
                if (textSeekBarLayout.getVisibility() == View.VISIBLE) {
                    textSeekBarLayout.setVisibility(View.INVISIBLE);
                    textSeekBarLayout.startAnimation(slideDownAnim);
                }
                if (stickerOpacityLayout.getVisibility() == View.VISIBLE) {
                    stickerOpacityLayout.setVisibility(View.INVISIBLE);
                    stickerOpacityLayout.startAnimation(slideDownAnim);
                }
                if (opacityLayout.getVisibility() == View.VISIBLE) {
                    opacityLayout.setVisibility(View.INVISIBLE);
                    opacityLayout.startAnimation(slideDownAnim);
                }
                if (sizeLayout.getVisibility() == View.VISIBLE) {
                    sizeLayout.setVisibility(View.INVISIBLE);
                    sizeLayout.startAnimation(slideDownAnim);
                }
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }

                return;
            default:
                return;
        }
    }

    /**
     * Builds a new full-screen dialog on each call. It is not cancelable, so only its own views
     * close it, and each of them routes its click to this activity's onClick.
     */
    private void showFullAdDialog() {
        fullAdDialog = new Dialog(ImageEditingActivity.this, android.R.style.Theme_Light);
        fullAdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fullAdDialog.setCancelable(false);
        fullAdDialog.setContentView(R.layout.full_screen_dialog_ad);
        if (fullAdDialog.getWindow() != null) {
            fullAdDialog.getWindow().setBackgroundDrawableResource(R.color.color_promo_background);
            fullAdDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Rotates through the promo list. With three entries, successive dialogs show indexes 0,
        // 1, 2 and then 0 again. The counter lives in AdsConfig, so it carries over between
        // screens that use it.
        fullAd = UpdateUtils.fullAdData.get(AdsConfig.qctRandomCount);
        AdsConfig.qctRandomCount++;
        if (AdsConfig.qctRandomCount > UpdateUtils.fullAdData.size() - 1) {
            AdsConfig.qctRandomCount = 0;
        }

        final ImageView appIcon = fullAdDialog.findViewById(R.id.imgAppIcon);
        appIcon.setOnClickListener(this);

        final TextView appName = fullAdDialog.findViewById(R.id.txtAppName);
        appName.setOnClickListener(this);

        final TextView txtDescription = fullAdDialog.findViewById(R.id.txtDescription1);
        txtDescription.setOnClickListener(this);

        final ImageView appBanner = fullAdDialog.findViewById(R.id.imgAppBanner);
        appBanner.setOnClickListener(this);

        TextView txtInstall = fullAdDialog.findViewById(R.id.txtInstall);
        txtInstall.setOnClickListener(this);

        TextView txtCancel = fullAdDialog.findViewById(R.id.txtCancel);
        txtCancel.setOnClickListener(this);

        TextView txtExit = fullAdDialog.findViewById(R.id.txtExit);
        txtExit.setOnClickListener(this);

        // Memory and disk caching make repeat dialogs reuse the images already fetched.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading_full)
                .showImageForEmptyUri(R.drawable.no_image_full)
                .showImageOnFail(R.drawable.no_image_full)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();

        // Every getter used below must return a non-null value, because isEmpty is called on it
        // directly; an empty value skips that field.
        if (fullAd != null) {
            if (!fullAd.getAppIcon().isEmpty()) {
                final String imgUrl = "http://promo.example/" + fullAd.getAppIcon();

                try {
                    // The icon and the banner load asynchronously and are set as view backgrounds
                    // in onLoadingComplete. A failed load leaves the view as the layout defines
                    // it.
                    ImageLoader.getInstance().loadImage(imgUrl, displayImageOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try {
                                final BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), loadedImage);
                                appIcon.setBackground(bitmapDrawable);
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }
                    });
                } catch (OutOfMemoryError | Exception e) {
                }
            }
            if (!fullAd.getAppName().isEmpty()) {
                appName.setText(fullAd.getAppName());
            }
            if (!fullAd.getAppBanner().isEmpty()) {
                final String imgUrl = "http://promo.example/" + fullAd.getAppBanner();
                try {
                    ImageLoader.getInstance().loadImage(imgUrl, displayImageOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try {
                                final BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), loadedImage);
                                appBanner.setBackground(bitmapDrawable);
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }
                    });
                } catch (OutOfMemoryError | Exception e) {
                }
            }
            if (!fullAd.getAppDescription().isEmpty()) {
                txtDescription.setText(fullAd.getAppDescription());
            }
        }

        // The dialog is shown at once, before the images have finished loading.
        fullAdDialog.show();
    }


    Animation slideDownAnim;
    Animation slideUpAnim;
    String selectedImagePath;
    String[] symbolCategories;
    ArrayList<Bitmap> thumbnails;

    /**
     * Horizontal strip of category tabs. Tapping a tab highlights it and fills the sticker grid
     * from that category's asset folder.
     */
    final class CategoryAdapter extends RecyclerView.Adapter {


        public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflating with a null parent means the item's root layout parameters are not
            // applied.
            return new CategoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mosaic_icon_layout, null));
        }

        public void onBindViewHolder(ViewHolder holder, final int position) {
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            // Only the tab at selectedStickerIndex gets the highlighted icon.
            if (ImageEditingActivity.this.selectedStickerIndex == position) {
                categoryViewHolder.icon.setImageResource(selectedStickerIcons[position]);
            } else {
                categoryViewHolder.icon.setImageResource(stickerIcons[position]);
            }
            categoryViewHolder.icon.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // position was captured when the tab was bound; notifyDataSetChanged rebinds
                    // every tab, so the highlight moves to this one.
                    ImageEditingActivity.this.selectedStickerIndex = position;
                    notifyDataSetChanged();
                    stickerAdapterLayout.setVisibility(View.VISIBLE);
                    if (stickerOpacityLayout.getVisibility() == View.VISIBLE) {
                        stickerOpacityLayout.setVisibility(View.INVISIBLE);
                    }
                    if (ImageEditingActivity.mCurrentView != null) {
                        ImageEditingActivity.mCurrentView.setInEdit(false);
                    }
                    try {
                        if (stickerList.getVisibility() == View.INVISIBLE) {
                            stickerList.setVisibility(View.VISIBLE);
                        }
                        // A new adapter is made for each tap, listing symbol/<category>. Any
                        // failure is swallowed, and the grid keeps what it showed before.
                        final StickerAdapter stickerAdapter = new StickerAdapter(symbolCategories[position], getAssets().list("symbol/" + symbolCategories[position]));
                        stickerList.setAdapter(stickerAdapter);
                    } catch (Exception e) {

                    }
                }
            });
        }

        /**
         * The count comes from the icon array, not from the number of asset folders.
         */
        public int getItemCount() {
            return stickerIcons.length;
        }

        final class CategoryViewHolder extends ViewHolder {
            ImageView icon;

            CategoryViewHolder(View view) {
                super(view);
                icon = view.findViewById(R.id.recycleImage);
            }
        }
    }

    /**
     * Grid of sticker images from one asset folder. Tapping a tile closes the panels and adds that
     * image as a new StickerView1 overlay.
     */
    final class StickerAdapter extends RecyclerView.Adapter {
        /**
         * Must be non-null by the time the RecyclerView asks for the item count, because
         * getItemCount reads its length.
         */
        String[] stickers;
        String category;

        StickerAdapter(String category, String[] stickers) {
            this.stickers = stickers;
            this.category = category;
        }

        public int getItemCount() {
            return stickers.length;
        }

        public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new StickerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.stickeradapter, viewGroup, false));
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;
            DisplayMetrics metrics = new DisplayMetrics();
            ImageEditingActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int tileSize = metrics.widthPixels / 4;
            // Four columns of square tiles, each a quarter of the screen width: 270×270 on a
            // 1080 px wide screen.
            stickerViewHolder.stickerContainer.setLayoutParams(new RelativeLayout.LayoutParams(tileSize, tileSize));
            InputStream imgReader = null;
            try {
                // Opens and decodes the full asset on each bind, on the main thread and with no
                // sampling.
                imgReader = ImageEditingActivity.this.getAssets().open("symbol/" + category + "/" + stickers[position]);
                Log.d("sticker", "....." + imgReader);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The stream is closed after decoding, whether or not the decode succeeded.
            stickerViewHolder.stickerImage.setImageBitmap(BitmapFactory.decodeStream(imgReader));
            if (imgReader != null) {
                try {
                    imgReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            stickerViewHolder.stickerContainer.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // Choosing a sticker closes the category strip, the grid and the image-opacity
                    // panel.
                    ImageEditingActivity.this.stickerAdapterLayout.setVisibility(View.INVISIBLE);
                    ImageEditingActivity.this.stickerAdapterLayout.startAnimation(ImageEditingActivity.this.slideDownAnim);
                    ImageEditingActivity.this.categoryRecycler.setVisibility(View.INVISIBLE);
                    ImageEditingActivity.this.categoryRecycler.startAnimation(ImageEditingActivity.this.slideDownAnim);
                    ImageEditingActivity.this.opacityLayout.setVisibility(View.INVISIBLE);
                    // Each tap makes its own overlay view. The listener below keeps a reference to
                    // it as stickerView1.
                    final StickerView1 stickerView1 = new StickerView1(ImageEditingActivity.this.getApplicationContext());
                    stickerView1.setBitmap(getbitmapfromsticker(ImageEditingActivity.this.getApplicationContext(), "symbol/" + category + "/" + stickers[position]));
                    stickerView1.setOperationListener(new StickerView1.OperationListener() {
                        // Belongs to this listener, so each sticker remembers its own opacity
                        // between onTop calls. A value of 0 means it was never set, and the bar
                        // then starts at 100, an alpha of about 0.39.
                        public int savedProgress;

                        @Override
                        public void onDeleteClick() {
                            // stickerViews loses mCurrentView, while imageLayout loses this
                            // listener's own stickerView1.
                            stickerViews.remove(ImageEditingActivity.mCurrentView);
                            imageLayout.removeView(stickerView1);
                            imageLayout.invalidate();
                            imageLayout.requestLayout();
                            imageLayout.postInvalidate();
                            if (stickerOpacityLayout.getVisibility() == View.VISIBLE) {
                                stickerOpacityLayout.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onEdit(StickerView1 stickerView1) {
                            stickerView1.bringToFront();
                            ImageEditingActivity.mCurrentView.setInEdit(false);
                            ImageEditingActivity.mCurrentView = stickerView1;
                            stickerView1.setInEdit(true);
                        }

                        @Override
                        public void onTop(final StickerView1 stickerView1) {
                            if (stickerOpacityLayout.getVisibility() == View.INVISIBLE) {
                                stickerOpacityLayout.setVisibility(View.VISIBLE);
                            }
                            stickerOpacityLayout.removeAllViews();
                            stickerOpacityLayout.invalidate();
                            final Button button = new Button(getApplicationContext());
                            button.setBackgroundColor(Color.TRANSPARENT);
                            final RelativeLayout buttonContainer = new RelativeLayout(getApplicationContext());
                            button.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                            buttonContainer.setBackgroundColor(Color.TRANSPARENT);
                            buttonContainer.addView(button);
                            stickerOpacityLayout.addView(buttonContainer);
                            final LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            linearLayout.setGravity(Gravity.CENTER);
                            TextView txtView = new TextView(getApplicationContext());
                            txtView.setTextColor(Color.WHITE);
                            final LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            labelParams.leftMargin = (int) Const.convertDpToPixel(10.0f, ImageEditingActivity.this.getApplicationContext());
                            txtView.setLayoutParams(labelParams);
                            txtView.setGravity(Gravity.CENTER);
                            txtView.setText(R.string.opacity);
                            linearLayout.addView(txtView);
                            SeekBar seekBar = new SeekBar(getApplicationContext());
                            seekBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                seekBar.setProgressDrawable(ContextCompat.getDrawable(ImageEditingActivity.this.getApplicationContext(), R.drawable.progress_seekbar));
                            }
                            seekBar.setMax(255);
                            // Restores this sticker's last value, or starts at 100 the first time.
                            if (savedProgress > 0) {
                                seekBar.setProgress(savedProgress);
                            } else {
                                seekBar.setProgress(100);
                            }
                            seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                                    savedProgress = progress;
                                    // For example, progress 128 gives alpha 128 / 255 ≈ 0.50 on
                                    // this sticker alone.
                                    stickerView1.setAlpha(progress / 255.0f);
                                }

                                public void onStartTrackingTouch(SeekBar bar) {
                                }

                                public void onStopTrackingTouch(SeekBar bar) {
                                }
                            });
                            linearLayout.addView(seekBar);
                            stickerOpacityLayout.addView(linearLayout);
                        }
                    });
                    // The overlay fills imageLayout and is centred in it.
                    final RelativeLayout.LayoutParams stickerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    stickerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    stickerView1.setLayoutParams(stickerParams);
                    imageLayout.addView(stickerView1);
                    stickerViews.add(stickerView1);
                    stickerViewList.add(stickerView1);
                    imageLayout.invalidate();
                    imageLayout.requestLayout();
                    imageLayout.postInvalidate();
                    // The previous selection loses its frame, and the new sticker becomes current
                    // but starts without one.
                    if (ImageEditingActivity.mCurrentView != null) {
                        ImageEditingActivity.mCurrentView.setInEdit(false);
                    }
                    ImageEditingActivity.mCurrentView = stickerView1;
                    stickerView1.setInEdit(false);
                    stickerList.setVisibility(View.VISIBLE);
                }
            });
        }

        final class StickerViewHolder extends RecyclerView.ViewHolder {
            ImageView stickerImage;
            RelativeLayout stickerContainer;

            StickerViewHolder(View view) {
                super(view);
                stickerImage = view.findViewById(R.id.categoryimg22);
                stickerContainer = view.findViewById(R.id.rel);
            }
        }
    }

    // Saves the edited image layout as a PNG and opens the share screen
    Runnable saveRunnable = new Runnable() {
        public void run() {
            try {
                // The folder is named after app_name at the root of external storage; the result
                // of mkdirs is not checked.
                File file = new File(Environment.getExternalStorageDirectory(), "/" + getResources().getString(R.string.app_name));
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Turning the cache off discards any earlier capture, so buildDrawingCache records
                // the layout as it looks now.
                imageLayout.setDrawingCacheEnabled(false);
                imageLayout.setDrawingCacheEnabled(true);
                imageLayout.buildDrawingCache();
                Bitmap capture = imageLayout.getDrawingCache();
                // Names are Img<milliseconds>.png, so two saves get different names unless they
                // fall in the same millisecond.
                File imagePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/", "Img" + System.currentTimeMillis() + ".png");

                boolean written = false;
                // try-with-resources closes the stream on both success and failure. A null capture
                // throws inside this block and ends in the failure toast.
                try (FileOutputStream fos = new FileOutputStream(imagePath)) {
                    // compress returning false is turned into an IOException, so written stays
                    // false and the share screen is skipped. PNG is lossless, so the quality value
                    // has no effect.
                    if (!capture.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        throw new IOException("Can't write " + imagePath);
                    }
                    // written is set before the gallery insert, so a failing insert still falls
                    // through to the share screen.
                    written = true;
                    addImageToGallery(imagePath.getAbsolutePath(), getApplicationContext());
                    Log.d("Image", "Saved....");
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.e("SAVE_IMAGE", e.getMessage(), e);
                    // Without the file there is nothing to share; a failed gallery entry alone
                    // still goes on to the share screen.
                    if (!written) {
                        Toast.makeText(getApplicationContext(), R.string.photolib_save_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // The share screen gets the absolute file path together with the text resources it
                // uses.
                final Intent intent = new Intent(getApplicationContext(), SaveImageActivity.class);
                intent.putExtra("imagePath", imagePath.getAbsolutePath());
                intent.putExtra("urlFacebookLike", getString(R.string.facebook_like_url));
                intent.putExtra("proVersionUrl", "");
                intent.putExtra("folder", getString(R.string.directory));
                intent.putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ");
                intent.putExtra("show_inter_ad", true);
                startActivity(intent);
            } catch (Exception e2) {
            }
        }
    };

    /**
     * Records the saved file in the media store by its path, with its MIME type and the current
     * time as the date taken; the Uri returned by insert is not used.
     */
    public static void addImageToGallery(String filePath, Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATA, filePath);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Back first closes an open sticker panel. Only when none is open does it show the promo
     * dialog, if data exists, or close the screen.
     */
    public void onBackPressed() {
        if (this.categoryRecycler.getVisibility() == View.VISIBLE) {
            categoryRecycler.startAnimation(slideDownAnim);
            this.stickerAdapterLayout.startAnimation(slideDownAnim);
            this.categoryRecycler.setVisibility(View.INVISIBLE);
            this.stickerAdapterLayout.setVisibility(View.INVISIBLE);
        } else if (UpdateUtils.fullAdData != null) {
            showFullAdDialog();
        } else {
            finish();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Setting the field to null after unregistering means the receiver cannot be unregistered
        // a second time.
        if (fontReceiver != null) {
            unregisterReceiver(fontReceiver);
            fontReceiver = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the picker started with request code 1 and only when it returns a result; a
        // cancelled pick changes nothing.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = new String[]{MediaStore.Images.Media.DATA};
            // Queries the DATA column to turn the returned content Uri into a file path for the
            // image loader.
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                this.selectedImagePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                // Only mainImage changes; the collage is still built from the original imagePaths.
                mainImage.setImageBitmap(ImageLoader.getInstance().loadImageSync("file://" + this.selectedImagePath, new ImageSize(500, 500)));
                cursor.close();
                return;
            }
        }
    }


    /**
     * Returns null if the asset cannot be opened or read; the stream is closed either way.
     */
    public static Bitmap getbitmapfromsticker(Context context, String imagename) {
        Bitmap bitmap = null;
        try (InputStream in = context.getAssets().open(imagename)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Rebuilds the collage on a background thread after the size bar is released; only the final
     * background swap goes back to the UI thread.
     */
    final class CollageTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            return buildCollage();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        /**
         * Repeats the decoding and tiling steps from onCreate. The new thumbnails are added to the
         * same thumbnails list, and random picks still come only from indexes 0 to
         * imagePaths.length − 1.
         */
        private Void buildCollage() {

            try {
                for (String path : imagePaths) {

                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, bounds);
                    int reqWidth=200;
                    int reqHeight=200;

                    int w = bounds.outWidth;
                    int h = bounds.outHeight;
                    int inSampleSize = 1;
                    while (w > reqWidth || h > reqHeight) {
                        w = w / 2;
                        h = h / 2;
                        inSampleSize *= 2;
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = inSampleSize;
                    Bitmap decoded = BitmapFactory.decodeFile(path, options);
                    Bitmap thumbnail = ThumbnailUtils.extractThumbnail(decoded, 200, 200);

                    thumbnails.add(thumbnail);
                }


                try {
                    // A 1000×1000 ARGB_8888 bitmap takes 1000 × 1000 × 4 = 4,000,000 bytes.
                    Bitmap collage = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
                    int usedIndex = 0;

                    Random rand = new Random();
                    Canvas canvas = new Canvas(collage);
                    // cellCount and cellSize are read from the activity as they are at this
                    // moment. For example, with 11 cells this draws 16 × 16 = 256 tiles at a 90 px
                    // step.
                    for (int i = 0; i < ImageEditingActivity.this.cellCount + 5; i++) {
                        for (int j = 0; j < ImageEditingActivity.this.cellCount + 5; j++) {
                            usedIndex = rand.nextInt(imagePaths.length);
                            canvas.drawBitmap(cropCenter(thumbnails.get(usedIndex)), (float) (j * ImageEditingActivity.this.cellSize), (float) (i * ImageEditingActivity.this.cellSize), null);
                        }
                    }
                    // Views may only be changed on the UI thread, so the new background is posted
                    // there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            imageFitLayout.setBackground(new BitmapDrawable(getResources(), collage));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {

            }

            return null;
        }

    }

    // Crops a square from the thumbnail's center; the square's side depends on the chosen tile size
    public Bitmap cropCenter(Bitmap bitmap) {

        // For a 200×200 thumbnail the default side is 100. That applies to sizeProgress 0, meaning
        // the bar was never moved, and to 26 through 44.
        int side = Math.min(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        Log.d("dimen", "dimen : " + side + " Progress: " + sizeProgress);
        // Worked examples on 200×200 thumbnails: sizeProgress 10 gives side 200 on a 166 px step;
        // 20 gives 133 on a 111 px step; 30 gives 100 on a 90 px step; 50 gives 66 on a 62 px
        // step. Each tile is drawn side px wide, so a tile wider than the step overlaps its
        // neighbour.
        if (sizeProgress >= 5 && sizeProgress <= 15) {
            side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Log.d("dimen", "under if.. : " + side + " Progress: " + sizeProgress);
        }
        else if (sizeProgress >= 16 && sizeProgress <= 25) {
            side = Math.min(bitmap.getWidth() * 2 / 3, bitmap.getHeight() * 2 / 3);
            Log.d("dimen", "under if.. : " + side + " Progress: " + sizeProgress);
        }  else if (sizeProgress >= 45) {
            side = Math.min(bitmap.getWidth() / 3, bitmap.getHeight() / 3);
            Log.d("dimen", "under if.. : " + side + " Progress: " + sizeProgress);
        }
        return ThumbnailUtils.extractThumbnail(bitmap, side, side);
    }

    /**
     * Turns "sendfont" broadcasts into text stickers on stickerView, but only while Const.fromtext
     * is set.
     */
    final class FontReceiver extends BroadcastReceiver {


        public void onReceive(Context context, Intent intent) {
            if (Const.fromtext) {
                stickerView.removeCurrentSticker();
                // The id passed to setDrawable is textDraws.size() from before the add, so the
                // first text gets id 0 and each id equals its index in textDraws.
                final TextDraw opText = new TextDraw();
                opText.setText(Const.textstring);
                stickerView.setDrawable(opText, Const.textstring, textDraws.size());
                textDraws.add(opText);
                // A new listener is installed with every text that is added.
                stickerView.setOnStickerOperationListener(new StickerOperationHandler());
                // The style flags go back to false after each text is added.
                Const.bold = false;
                Const.italic = false;
                Const.underline = false;
                Const.shadow = false;
            }
        }

        /**
         * Only Ontap, onStickerDeleted and onDoubletap act; the other callbacks do nothing.
         */
        final class StickerOperationHandler implements StickerView.OnStickerOperationListener {

            public void onStickerFlipped(Sticker sticker) {
            }

            /**
             * Rebuilds the text opacity panel for the tapped sticker. The bar starts at the alpha
             * of the TextDraw whose index equals the sticker's id, and stays at the SeekBar
             * default of 0 if no index matches.
             */
            public void Ontap(final Sticker sticker) {
                textSeekBarLayout.removeAllViews();
                textSeekBarLayout.invalidate();
                final LinearLayout container = new LinearLayout(getApplicationContext());
                container.setOrientation(LinearLayout.VERTICAL);
                final LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                container.setLayoutParams(containerParams);
                container.setGravity(Gravity.CENTER);

                final TextView txtView=new TextView(getApplicationContext());
                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                txtView.setGravity(Gravity.CENTER);
                txtView.setText(R.string.opacity);
                txtView.setTextColor(Color.WHITE);
                labelParams.leftMargin = Const.dpToPx(10);
                txtView.setLayoutParams(labelParams);
                container.addView(txtView);
                final SeekBar textSeekBar=new SeekBar( getApplicationContext());
                final LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                containerParams.gravity = Gravity.CENTER;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    textSeekBar.setProgressDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.progress_seekbar));
                }

                textSeekBar.setLayoutParams(seekBarParams);
                textSeekBar.setMax(255);
                for (int i = 0; i < textDraws.size(); i++) {
                    if (i == sticker.getid()) {
                        textSeekBar.setProgress(textDraws.get(i).getAlpha());
                    }
                }

                textSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    // Writes the new alpha, from 0 to 255, to the matching TextDraw and then
                    // invalidates stickerView so that the text is redrawn.
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        for (int i = 0; i < ImageEditingActivity.textDraws.size(); i++) {
                            if (i == sticker.getid()) {
                                ImageEditingActivity.textDraws.get(i).setAlpha(progress);
                            }
                        }
                        stickerView.invalidate();
                    }
                });
                container.addView(textSeekBar);
                textSeekBarLayout.addView(container);
                textSeekBarLayout.setVisibility(View.VISIBLE);
                textSeekBarLayout.invalidate();
            }

            public void onStickerClicked(Sticker sticker) {
            }

            /**
             * Deleting a text sticker also closes its opacity panel.
             */
            public void onStickerDeleted(Sticker sticker) {

                if (textSeekBarLayout.getVisibility() == View.VISIBLE) {
                    textSeekBarLayout.setVisibility(View.INVISIBLE);
                }
            }

            public void onStickerZoomFinished(Sticker sticker) {
            }

            public void onStickerDragFinished(Sticker sticker) {
            }

            public void onDoubletap(Sticker sticker) {
                // Only stickers that carry text reopen the editor, with Const.booleantext set and
                // Const.textstring holding the current text.
                if (sticker.gettext() != null) {
                    Const.booleantext = true;
                    Const.textstring = sticker.gettext();
                    startActivity(new Intent(getApplicationContext(), TextEditActivityNew.class));
                }
            }

            public void onStickerDoubleTapped(Sticker sticker) {
            }

            public void removeline() {

            }
        }
    }

}
