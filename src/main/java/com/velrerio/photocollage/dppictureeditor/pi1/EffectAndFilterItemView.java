/*
 * Inflates effect_and_filter_item_view into itself and sizes the progress bar as a square whose
 * side is given to the constructor; path and resId are public fields for callers to fill.
 */
package com.velrerio.photocollage.dppictureeditor.pi1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class EffectAndFilterItemView extends LinearLayout {
    private int itemSize;
    public ProgressBar mItemProgress;
    public String path;
    public int resId;

    public EffectAndFilterItemView(Context context, int size) {
        super(context);
        this.itemSize = size;
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.effect_and_filter_item_view, this, true);
        mItemProgress = rootView.findViewById(R.id.item_progress);
        mItemProgress.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));
    }
}
