package com.velrerio.photocollage.dppictureeditor.pi1;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class RequestUtils {
    /**
     * Opens the store page of the given package.
     */
    public static void selectRateUs(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstantSever.APP_BASE_URL + packageName)));
    }
}
