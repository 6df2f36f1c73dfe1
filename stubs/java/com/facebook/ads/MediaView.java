// Stand-in for Facebook Audience Network: an ad service, not rebuilt. The media slot of a native ad
// layout: an empty View, inflated from XML.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
