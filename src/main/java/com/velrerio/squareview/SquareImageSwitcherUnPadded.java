/*
 * Sizes an image switcher as an unpadded square set entirely by the display size read at
 * construction. After the normal ImageSwitcher measure, onMeasure derives the edge from the
 * display's short side, or from the height-width gap on a display taller than wide, and sets no
 * padding.
 */
package com.velrerio.squareview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageSwitcher;

public class SquareImageSwitcherUnPadded extends ImageSwitcher {
    public final String TAG = "SquareSwitcherUnPadded";

    int displayHeight;
    int displayWidth;

    public SquareImageSwitcherUnPadded(Context context) {
        super(context);
        readDisplaySize(context);
    }

    public SquareImageSwitcherUnPadded(Context context, AttributeSet attrs) {
        super(context, attrs);
        readDisplaySize(context);
    }

    @SuppressLint("NewApi")
    private void readDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        displayWidth = size.x;
        displayHeight = size.y;

    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int availableWidth = MeasureSpec.getSize(widthSpec);
        int availableHeight = MeasureSpec.getSize(heightSpec);

        float fMin = 0;
        if (displayHeight > 0 && displayWidth > 0) {
            fMin = Math.min(displayWidth, displayHeight);
        }
        // This value survives only when the display is not taller than wide, since the branch
        // below replaces it. For example, 2000x1200 gives 1200 / 3.8434165 = 312, and an unknown
        // display size gives 0.
        int squareDimensions = (int) (fMin / 3.8434165F);
        // With a display taller than wide, the size is (height - width) / 3.6. For example,
        // 1080x1920 gives 233, regardless of the measure specs.
        if (displayHeight > displayWidth) {
            squareDimensions = (int) ((displayHeight - displayWidth) / 3.6f);
        }
        setMeasuredDimension(squareDimensions, squareDimensions);
    }
}
