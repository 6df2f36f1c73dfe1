package com.velrerio.photocollage.dppictureeditor.pi1;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.internal.Util;

/**
 * Paths for cached ad data, kept in the app's private files directory.
 */
public class FileUtil {
    public static File getHomeAdFile(Context context) {
        return new File(context.getFilesDir().getPath(), "HomeAdData");
    }

    public static File getStoreAdFile(Context context) {
        return new File(context.getFilesDir().getPath(), "StoreAdData");
    }

    /**
     * Overwrites the file with the UTF-8 bytes of content. An IOException is printed and
     * swallowed, so the caller gets no failure signal; the stream is closed either way.
     */
    public static void saveFileToSdCard(File file, String content) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(content.getBytes(Util.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
