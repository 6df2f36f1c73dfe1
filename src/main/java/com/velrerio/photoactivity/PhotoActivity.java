package com.velrerio.photoactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.velrerio.beautylib.BeautyActivity;
import com.velrerio.collagelib.CollageActivity;
import com.velrerio.collagelib.CollageHelper;
import com.velrerio.collagelib.Utility;
import com.velrerio.imagesavelib.SaveImageActivity;
import com.velrerio.photocollage.dppictureeditor.pi1.R;
import com.zenbemex.wrapface.MainActivity;

import java.util.ArrayList;

/**
 * Base of the main menu: the in-app gallery for one photo (the editor) or several (the collage),
 * the system picker result for the face-warp editor and the editor's result for the share screen.
 */
public abstract class PhotoActivity extends AppCompatActivity {

    /**
     * The picture the face-warp editor reads when it starts.
     */
    public static Bitmap bitmap;

    static final int COLLAGE_REQUEST_CODE = 1;
    static final String PREFERENCES_NAME = "photo_activity";
    static final String SHOW_CASE_SHOWN = "show_case_shown";

    protected Context context;
    protected ImageLoader imageLoader;

    private int galleryRequestCode;
    private boolean collageIsShape;
    private boolean collageIsScrapBook;
    private boolean collageIsSquare;

    public abstract void startShaderActivity();

    public abstract int getLayoutResourceId();

    public abstract void myClickHandler(View view);

    public abstract boolean isShowCaseActive();

    public abstract int galleryFragmentContainerId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        imageLoader = new ImageLoader();
        setContentView(getLayoutResourceId());
        if (isShowCaseActive()) {
            showShowCase();
        }
    }

    /**
     * Shows the hint once, on the first start of the menu.
     */
    private void showShowCase() {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (!preferences.getBoolean(SHOW_CASE_SHOWN, false)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.photolib_show_case_hint)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            preferences.edit().putBoolean(SHOW_CASE_SHOWN, true).apply();
        }
    }

    /**
     * Opens the gallery for one photo; the choice goes to imageLoader.selectedImagePath and
     * startShaderActivity runs.
     */
    public void openGallery(int requestCode) {
        galleryRequestCode = requestCode;
        showGallery(false);
    }

    /**
     * Opens the gallery for several photos, then the collage screen with them. The menu passes
     * (false, false, false) for a plain collage and (true, false, true) for a shape collage.
     *
     * @param isShape     each photo is drawn in a circle inside its cell
     * @param isScrapBook the cells touch, with no gap between them
     * @param isSquare    the collage is square instead of 3:4
     */
    public void openCollage(boolean isShape, boolean isScrapBook, boolean isSquare) {
        galleryRequestCode = COLLAGE_REQUEST_CODE;
        collageIsShape = isShape;
        collageIsScrapBook = isScrapBook;
        collageIsSquare = isSquare;
        showGallery(true);
    }

    private void showGallery(boolean multiple) {
        findViewById(galleryFragmentContainerId()).setVisibility(View.VISIBLE);
        CollageHelper.addGalleryFragment(this, galleryFragmentContainerId(), multiple);
    }

    /**
     * Called by the gallery with the chosen paths, after it has closed.
     */
    public void onGalleryDone(ArrayList<String> paths) {
        if (galleryRequestCode == COLLAGE_REQUEST_CODE) {
            Intent intent = new Intent(this, CollageActivity.class);
            intent.putStringArrayListExtra(CollageActivity.EXTRA_PATHS, paths);
            intent.putExtra(CollageActivity.EXTRA_IS_SHAPE, collageIsShape);
            intent.putExtra(CollageActivity.EXTRA_IS_SCRAP_BOOK, collageIsScrapBook);
            intent.putExtra(CollageActivity.EXTRA_IS_SQUARE, collageIsSquare);
            // The collage picture and the photos cut to its cells take about two pictures of
            // memory.
            intent.putExtra("MAX_SIZE", Utility.maxSizeForDimension(context, 2, 1024f));
            startActivity(intent);
        } else {
            imageLoader.selectedImagePath = paths.get(0);
            startShaderActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 9072) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            Bitmap picked = null;
            try {
                picked = ImageLoader.decodeUri(this, data.getData(), metrics.widthPixels, metrics.heightPixels);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (picked == null) {
                Toast.makeText(this, R.string.photolib_open_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            bitmap = picked;
            startActivity(new Intent(this, MainActivity.class));
        } else if (requestCode == 45) {
            openShareScreen(this, data.getStringExtra(BeautyActivity.EXTRA_SAVED_IMAGE_PATH));
        }
    }

    /**
     * Opens the share screen for a saved picture, with the extras every editor passes.
     */
    public static void openShareScreen(Activity activity, String imagePath) {
        Intent intent = new Intent(activity, SaveImageActivity.class);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("urlFacebookLike", activity.getString(R.string.facebook_like_url));
        intent.putExtra("proVersionUrl", "");
        intent.putExtra("folder", activity.getString(R.string.directory));
        intent.putExtra("twitter_message", activity.getString(R.string.hashtag_twitter) + " ");
        intent.putExtra("show_inter_ad", true);
        activity.startActivity(intent);
    }
}
