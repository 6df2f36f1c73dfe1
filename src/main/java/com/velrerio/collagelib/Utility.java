package com.velrerio.collagelib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.velrerio.photocollage.dppictureeditor.pi1.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utility {

    private static final String TAG = "Utility";

    /**
     * The longest side at which count square pictures of 4 bytes a pixel fit in a quarter of the
     * memory the app may use, never above limit. For example, a 16 MB memory class gives 1024 for
     * one picture and 591 for three.
     */
    public static int maxSizeForDimension(Context context, int count, float limit) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long memory = Math.min(activityManager.getMemoryClass() * 1024L * 1024L, Runtime.getRuntime().maxMemory());
        double pixels = memory / 4.0 / 4.0 / count;
        return (int) Math.min(Math.sqrt(pixels), limit);
    }

    public static void logFreeMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        Runtime runtime = Runtime.getRuntime();
        long free = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        Log.d(TAG, "free heap " + free / 1024 + " KB of " + runtime.maxMemory() / 1024
                + " KB, device available " + memoryInfo.availMem / 1024 + " KB");
    }

    /**
     * Writes the picture as a PNG in the app's folder on external storage, named
     * prefix + time + ".png", and asks the media scanner to list it.
     */
    public static File saveToAppFolder(Context context, Bitmap picture, String prefix) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("Can't create directory " + folder);
        }
        File file = new File(folder, prefix + System.currentTimeMillis() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
        return file;
    }
}
