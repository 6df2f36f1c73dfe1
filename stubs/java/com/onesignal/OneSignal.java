// Stand-in for OneSignal (push notifications, SDK version 3, which is not served): a plain stand-in
// of the push service. It receives nothing, so the handlers set on the builder are never called;
// clearOneSignalNotifications cancels the app's shown notifications on the context given to
// startInit.
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;

public class OneSignal {
    private static Context appContext;

    public enum LOG_LEVEL {
        WARN, VERBOSE
    }

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public static class Builder {
        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public void init() {
        }
    }

    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
    }

    public static Builder startInit(Context context) {
        appContext = context;
        return new Builder();
    }

    public static void clearOneSignalNotifications() {
        if (appContext == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
