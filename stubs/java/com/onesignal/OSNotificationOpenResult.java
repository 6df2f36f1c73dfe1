// Stand-in for OneSignal (push notifications, SDK version 3, which is not served): the result of
// opening a notification. The stand-in receives nothing, so none is ever made.
package com.onesignal;

public class OSNotificationOpenResult {
}
