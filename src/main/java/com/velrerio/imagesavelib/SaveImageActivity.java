/*
 * Reads the saved picture's path and texts from the extras openShareScreen puts in, shows the
 * picture no larger than the screen's longer side with its folder, and wires buttons that share it
 * or open links. An interstitial ad loads only when the intent asks for one.
 */
package com.velrerio.imagesavelib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.velrerio.photoactivity.ImageLoader;
import com.velrerio.photocollage.dppictureeditor.pi1.AppConstantSever;
import com.velrerio.photocollage.dppictureeditor.pi1.R;

import java.io.File;

/**
 * Share screen for a saved picture: shows it and its folder, shares it, opens the like page and,
 * when a pro version URL is given, the pro version.
 */
public class SaveImageActivity extends AppCompatActivity {

    /**
     * Extras kept in fields so the click handlers can read them later.
     */
    String imagePath;
    String urlFacebookLike;
    String proVersionUrl;
    String twitterMessage;
    /**
     * Kept in a field so the load listener can show this same ad.
     */
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photolib_save_image);
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("imagePath");
        urlFacebookLike = intent.getStringExtra("urlFacebookLike");
        proVersionUrl = intent.getStringExtra("proVersionUrl");
        twitterMessage = intent.getStringExtra("twitter_message");
        String folder = intent.getStringExtra("folder");

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // A decoding error is only logged, so the screen still opens without a preview.
        try {
            ((ImageView) findViewById(R.id.photolib_saved_image)).setImageBitmap(
                    ImageLoader.decodeFile(this, imagePath, Math.max(metrics.widthPixels, metrics.heightPixels)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.photolib_saved_folder)).setText(
                getString(R.string.photolib_saved_in, folder, new File(imagePath).getParent()));

        findViewById(R.id.photolib_share).setOnClickListener(v -> share());
        findViewById(R.id.photolib_like).setOnClickListener(v -> openUrl(urlFacebookLike));
        View proButton = findViewById(R.id.photolib_pro);
        // isEmpty is true for null and for "", so a missing or empty URL hides the button;
        // openShareScreen always passes "".
        if (TextUtils.isEmpty(proVersionUrl)) {
            proButton.setVisibility(View.GONE);
        } else {
            proButton.setOnClickListener(v -> openUrl(proVersionUrl));
        }
        // Without this extra no ad is requested at all.
        if (intent.getBooleanExtra("show_inter_ad", false)) {
            loadInterAds();
        }
    }

    /**
     * The interstitial is shown as soon as it loads; load errors are ignored.
     */
    public void loadInterAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppConstantSever.adMobInterstitialKey);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void share() {
        Intent share = new Intent(Intent.ACTION_SEND);
        // The type matches the PNG files that saveToAppFolder writes.
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        // The message travels as plain text beside the picture, for apps that accept both.
        share.putExtra(Intent.EXTRA_TEXT, twitterMessage);
        // A chooser asks for the target app each time instead of using a default.
        startActivity(Intent.createChooser(share, getString(R.string.photolib_share)));
    }

    private void openUrl(String url) {
        // ACTION_VIEW lets the system pick an app, such as a browser, for the link.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
