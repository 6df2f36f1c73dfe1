// Stand-in for OneSignal (push notifications, SDK version 3, which is not served): a received
// notification. The stand-in receives nothing, so none is ever made.
package com.onesignal;

public class OSNotification {
}
