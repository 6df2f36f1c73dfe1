/*
 * Decodes the photo named in the intent, shows a row of colour-effect cells whose thumbnails are
 * built on background threads, and applies the tapped effect to the full-size decode. Each effect
 * is a 4x5 colour matrix applied pixel by pixel in applyColorMatrix, always to originalBitmap, so
 * effects replace one another instead of stacking. editedBitmap holds what is shown and what save
 * writes.
 */
package com.velrerio.beautylib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrerio.collagelib.Utility;
import com.velrerio.photoactivity.ImageLoader;
import com.velrerio.photocollage.dppictureeditor.pi1.EffectAndFilterItemView;
import com.velrerio.photocollage.dppictureeditor.pi1.R;

import java.io.File;

/**
 * Applies one of a few colour effects to the photo and saves it; the saved path comes back to the
 * caller with RESULT_OK.
 */
public class BeautyActivity extends AppCompatActivity {

    public static final String EXTRA_SAVED_IMAGE_PATH = "savedImagePath";

    /**
     * Effect names, in the order of EFFECTS.
     */
    static final int[] EFFECT_NAMES = {R.string.photolib_effect_original, R.string.photolib_effect_gray,
            R.string.photolib_effect_sepia, R.string.photolib_effect_invert};
    /**
     * 4x5 colour matrices as android.graphics.ColorMatrix lays them out; the first is the original.
     */
    static final float[][] EFFECTS = {new ColorMatrix().getArray(), grayMatrix(), sepiaMatrix(),
            {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}};

    /**
     * Set only in onCreate, so every effect starts from the same decode.
     */
    String selectedImagePath;
    Bitmap originalBitmap;
    /**
     * What is shown and saved; the same object as originalBitmap until an effect is tapped.
     */
    Bitmap editedBitmap;
    ImageView imageView;

    private static float[] grayMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        return matrix.getArray();
    }

    /**
     * Saturation is removed first, then green and blue are scaled by 0.95 and 0.82 while red and
     * alpha keep 1; postConcat makes the tint act after the greying.
     */
    private static float[] sepiaMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        ColorMatrix tint = new ColorMatrix();
        tint.setScale(1f, 0.95f, 0.82f, 1f);
        matrix.postConcat(tint);
        return matrix.getArray();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photolib_beauty);
        selectedImagePath = getIntent().getStringExtra("selectedImagePath");
        // The size bound passed to the decoder is 950 when the caller gives none.
        int maxSize = getIntent().getIntExtra("MAX_SIZE", 950);
        try {
            originalBitmap = ImageLoader.decodeFile(this, selectedImagePath, maxSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A thrown decode and a null result end the same way; the return stops onCreate before the
        // null bitmap reaches the views.
        if (originalBitmap == null) {
            Toast.makeText(this, R.string.photolib_open_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        editedBitmap = originalBitmap;
        imageView = findViewById(R.id.photolib_beauty_image);
        imageView.setImageBitmap(editedBitmap);
        addEffectCells();
        findViewById(R.id.photolib_beauty_save).setOnClickListener(v -> save());
    }

    /**
     * One cell for each effect; its thumbnail is made off the main thread while the cell's
     * progress bar shows.
     */
    private void addEffectCells() {
        LinearLayout effectsRow = findViewById(R.id.photolib_beauty_effects);
        int itemSize = getResources().getDimensionPixelSize(R.dimen.photolib_effect_item_size);
        // One thumbnail serves every effect: itemSize wide, height keeping the aspect ratio in
        // integer maths, at least 1 px; itemSize 100 and a 950x500 photo give 100x52.
        Bitmap thumbnail = Bitmap.createScaledBitmap(originalBitmap, itemSize,
                Math.max(1, itemSize * originalBitmap.getHeight() / originalBitmap.getWidth()), true);
        for (int i = 0; i < EFFECTS.length; i++) {
            final int effect = i;
            final EffectAndFilterItemView cell = new EffectAndFilterItemView(this, itemSize);
            cell.resId = EFFECT_NAMES[i];
            ((TextView) cell.findViewById(R.id.photolib_effect_name)).setText(cell.resId);
            cell.setOnClickListener(v -> applyEffect(effect));
            effectsRow.addView(cell);
            // The threads only read the shared thumbnail and each builds a new bitmap; the result
            // is handed to the cell on the UI thread, where views may be changed.
            new Thread(() -> {
                Bitmap effectThumbnail = applyColorMatrix(thumbnail, EFFECTS[effect]);
                runOnUiThread(() -> {
                    ((ImageView) cell.findViewById(R.id.photolib_effect_image)).setImageBitmap(effectThumbnail);
                    cell.mItemProgress.setVisibility(View.INVISIBLE);
                });
            }).start();
        }
    }

    void applyEffect(int effect) {
        // Runs on the main thread over the full-size decode; index 0 is the identity matrix, so it
        // gives an unchanged copy.
        editedBitmap = applyColorMatrix(originalBitmap, EFFECTS[effect]);
        imageView.setImageBitmap(editedBitmap);
    }

    /**
     * Applies a 4x5 colour matrix to every pixel, the way ColorMatrixColorFilter does: each new
     * channel is the row's weights times R, G, B, A plus its offset, kept within 0..255.
     */
    static Bitmap applyColorMatrix(Bitmap source, float[] m) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Unsigned shift for alpha, since c is negative whenever alpha is 128 or more; the
            // other channels are masked.
            int a = c >>> 24;
            int r = (c >> 16) & 0xFF;
            int g = (c >> 8) & 0xFF;
            int b = c & 0xFF;
            // With the invert matrix, red 200 becomes -1*200 + 255 = 55, while alpha keeps its
            // value through the weight 1 at m[18].
            int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
            int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
            int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
            int na = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]);
            pixels[i] = (na << 24) | (nr << 16) | (ng << 8) | nb;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int clamp(float value) {
        // Rounds to nearest, then limits to 0..255, so -10.4 gives 0 and 300.6 gives 255.
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    private void save() {
        try {
            File file = Utility.saveToAppFolder(this, editedBitmap, "Beauty_");
            // The result is set and the screen closed only after a successful save; a failure
            // leaves the screen open with a toast.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_SAVED_IMAGE_PATH, file.getAbsolutePath()));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.photolib_save_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
