/*
 * Application subclass that sets up app-wide services once per process: MultiDex in
 * attachBaseContext, then AdMob, vector resource support, the image loader and OneSignal push
 * handling in onCreate. It also stores itself in a static field so other code can reach the
 * application object.
 */
package com.velrerio.photocollage.dppictureeditor.pi1;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

public class Application extends MultiDexApplication {
    /**
     * Assigned in onCreate, so getInstance returns null if called before the application has been
     * created.
     */
    private static Application instance;

    final class OpenedHandler implements OneSignal.NotificationOpenedHandler {
        private OpenedHandler() {
        }

        /**
         * Opening any notification clears every OneSignal notification the app has posted.
         */
        public final void notificationOpened(OSNotificationOpenResult result) {
            OneSignal.clearOneSignalNotifications();
        }
    }

    final class ReceivedHandler implements OneSignal.NotificationReceivedHandler {
        private ReceivedHandler() {
        }

        /**
         * Received notifications get no extra handling here.
         */
        public final void notificationReceived(OSNotification notification) {
        }
    }

    public static synchronized Application getInstance() {
        return instance;
    }

    public void onCreate() {
        super.onCreate();
        instance = this;
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.ad_mob_app_id));
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        initImageLoader(getApplicationContext());
        // First level applies to logcat output, second to on-screen alerts.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.WARN);
        // In-focus display set to Notification shows pushes as system notifications even while the
        // app is in the foreground.
        OneSignal.startInit(this).setNotificationReceivedHandler(new ReceivedHandler()).setNotificationOpenedHandler(new OpenedHandler()).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).init();
    }

    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so classes from secondary dex files can be loaded by the setup code
        // there.
        MultiDex.install(this);
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3);
        // Keeps one decoded size per image in the memory cache instead of several.
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 52428800 bytes is 50 × 1024 × 1024, a 50 MB disk cache.
        config.diskCacheSize(52428800);
        // LIFO makes the most recently requested images load first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
        AdSettings.addTestDevice("YOUR_FB_TEST_DEVICE_ID_2");
    }
}
