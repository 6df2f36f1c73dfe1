/*
 * Sizes an image switcher as a padded square using the same display-aspect rules as the padded
 * button. The display size is read in the constructors. onMeasure lets ImageSwitcher measure
 * normally, then replaces the recorded size with the computed square and sets equal padding on all
 * four sides.
 */
package com.velrerio.squareview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageSwitcher;

import com.velrerio.photocollage.dppictureeditor.pi1.R;

@SuppressWarnings("all")
public class SquareImageSwitcher extends ImageSwitcher {

	public final String TAG = "SquareImageSwitcher";

	int displayHeight;
	int displayWidth;

	public SquareImageSwitcher(Context context) {
		super(context);
		readDisplaySize(context);
	}

	public SquareImageSwitcher(Context context, AttributeSet attrs) {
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
		// The parent measure runs first so the child views are measured, and the
		// setMeasuredDimension call below then overwrites the size it recorded.
		super.onMeasure(widthSpec, heightSpec);
		int availableWidth = MeasureSpec.getSize(widthSpec);
		int availableHeight = MeasureSpec.getSize(heightSpec);

		int squareDimensions = availableWidth > availableHeight ? availableHeight : availableWidth;

		float ratio = 1f;
		float typeDivider = 5f;
		float fMin = 0;
		if (displayHeight > 0 && displayWidth > 0) {
			fMin = Math.min(displayWidth, displayHeight);
			float max = Math.max(displayHeight, displayWidth);
			float min = fMin / max;
			if (min < 0.5635f) {
				typeDivider = 4.2f;
			} else {
				ratio = 0.90f;
				if (min < 0.6010f) {
					typeDivider = 4.5f;
				}
			}
		}
		squareDimensions = (int) (squareDimensions * (ratio > 1 ? 1 : ratio));
		// Example: a 1080x1800 display gives aspect 0.6, so the divider is 4.5 and the ratio is
		// 0.9. A 300 spec side becomes 270, padValue becomes (240 - 270) / 2 = -15, and the
		// resource padding is used instead.
		int padValue = (int) (fMin / typeDivider - squareDimensions);
		padValue /= 2;
		if(padValue <= 0) padValue = (int) getResources().getDimension(R.dimen.square_main_square_button_padding);
		squareDimensions += padValue * 2;

		setMeasuredDimension(squareDimensions, squareDimensions);
		setPadding(padValue, padValue, padValue, padValue);
	}
}
