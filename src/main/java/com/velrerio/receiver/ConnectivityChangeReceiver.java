/*
 * Reports whether the device has a network connection, in two ways. onReceive reads the active
 * network on each broadcast and pushes connected-or-connecting to the listener in the shared
 * static field, while isConnected polls on demand through the Application singleton's context. The
 * push path counts a connecting network as connected; the poll needs it available and connected.
 */
package com.velrerio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrerio.photocollage.dppictureeditor.pi1.Application;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    /**
     * One static slot serves every receiver instance: setting it replaces the earlier listener,
     * and while it is null each broadcast is dropped without notice.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;
    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        assert cm != null;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null
                && activeNetwork.isConnectedOrConnecting();

        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) Application.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
        } else {
            return false;
        }
    }
}
