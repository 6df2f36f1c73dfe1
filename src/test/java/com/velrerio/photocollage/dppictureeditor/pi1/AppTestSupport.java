package com.velrerio.photocollage.dppictureeditor.pi1;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.velrerio.promostub.PromoServer;
import com.velrerio.rest.model.VersionData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does, with the promo stand-in server, and resets the state the
 * app keeps in static fields between tests.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static PromoServer server;

    public static void reset() {
        UpdateUtils.homeAdsData = null;
        UpdateUtils.fullAdData = null;
        VersionData.isShownUpdateDialog = false;
        AppsHubActivity.storeAdsData = null;
        AdsConfig.bannerExitCount = 0;
        AdsConfig.blinkAdsCount = 0;
        AdsConfig.qctRandomCount = 0;
        // View animations run on frames, as on a device, not at once on the looper.
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void startServer(java.io.File data) throws Exception {
        server = new PromoServer(data).start();
    }

    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** The launcher activity of the manifest, built and shown. */
    public static ActivityController<SelectBeautyImage> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(SelectBeautyImage.class, intent).setup();
    }

    /**
     * Starts an activity up to resumed without showing its window: the apps hub's promo strip
     * zooms in and out for ever, and a shown window would keep the idling main looper drawing.
     */
    public static <T extends android.app.Activity> T startHidden(ActivityController<T> controller) {
        return controller.create().start().postCreate(null).resume().get();
    }

    /** Idles the main looper until the condition holds, for callbacks of real HTTP requests. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** Waits until the app's HTTP requests are answered and their callbacks have run. */
    public static void waitForRequests() {
        okhttp3.Dispatcher dispatcher = ((okhttp3.OkHttpClient) com.velrerio.rest.ApiClient.getClient().callFactory()).dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a view out on a phone-sized screen, so that lists create their rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 480, view.getMeasuredHeight());
    }

    /** Adds a MediaStore image, writes the picture as a PNG at its path and returns the path. */
    public static String addPhoto(Bitmap photo) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File file = new File(cursor.getString(0));
        cursor.close();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
