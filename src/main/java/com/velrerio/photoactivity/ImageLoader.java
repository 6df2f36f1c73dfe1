package com.velrerio.photoactivity;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the photo picked for the editor and decodes pictures no larger than a given size.
 */
public class ImageLoader {

    /**
     * The path of the photo picked in the gallery, read by startShaderActivity.
     */
    public String selectedImagePath;

    /**
     * Decodes the photo as decodeUri does and turns it upright as its EXIF orientation says, the
     * way the gallery's thumbnails show it.
     */
    public static Bitmap decodeFile(Context context, String path, int maxSize) throws IOException {
        Bitmap bitmap = decodeUri(context, Uri.fromFile(new File(path)), maxSize, maxSize);
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes the picture scaled down, keeping its shape, to fit maxWidth x maxHeight; a smaller
     * picture keeps its size. For example, 1200x800 into 950x950 gives 950x633. Returns null when
     * the data is not a picture.
     */
    public static Bitmap decodeUri(Context context, Uri uri, int maxWidth, int maxHeight) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / options.outWidth,
                (float) maxHeight / options.outHeight));
        int width = Math.max(1, Math.round(options.outWidth * scale));
        int height = Math.max(1, Math.round(options.outHeight * scale));

        // Subsampling by powers of two saves memory while the decoded picture stays at least as
        // large as the wanted size; the exact size comes from the scaling below.
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        in = resolver.openInputStream(uri);
        Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
        in.close();
        if (decoded == null) {
            return null;
        }
        if (decoded.getWidth() != width || decoded.getHeight() != height) {
            decoded = Bitmap.createScaledBitmap(decoded, width, height, true);
        }
        return decoded;
    }
}
