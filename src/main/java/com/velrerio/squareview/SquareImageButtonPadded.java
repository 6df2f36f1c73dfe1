/*
 * Sizes an image button as a square whose edge and inner padding depend on the display's shape.
 * The constructors read the default display size once, and onMeasure then takes the smaller
 * measure-spec side, scales it by a ratio, and pads it out toward a fraction of the display's
 * short side. Padding and measured size are set together, so the image is drawn inside the final
 * square.
 */
package com.velrerio.squareview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;

import com.velrerio.photocollage.dppictureeditor.pi1.R;

@SuppressWarnings("all")
public class SquareImageButtonPadded extends AppCompatImageButton {

	int displayHeight;
	int displayWidth;

	public SquareImageButtonPadded(Context context) {
		super(context);
		readDisplaySize(context);
	}

	public SquareImageButtonPadded(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readDisplaySize(context);
	}

	public SquareImageButtonPadded(Context context, AttributeSet attrs) {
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
			// The short/long aspect picks the target: below 0.5635 it is short side / 4.2 at full
			// scale; below 0.6010 it is / 4.5 at 90%; otherwise / 5 at 90%.
			if (min < 0.5635f) {
				typeDivider = 4.2f;
			} else {
				ratio = 0.90f;
				if (min < 0.6010f) typeDivider = 4.5f;
			}
		}
		squareDimensions = (int) (squareDimensions * (ratio>1? 1: ratio));
		// Example: a 1080x1920 display gives aspect 0.5625, so the divider is 4.2. With a 200 spec
		// side, padValue is (int)(257.14 - 200) = 57, halved to 28, and the square becomes 200 +
		// 56 = 256.
		int padValue = (int) (fMin / typeDivider - squareDimensions);
		padValue /= 2;
		// If the spec side already meets the target, or the display size was unknown so fMin is 0,
		// padValue falls back to the dimension resource and the square grows by twice that amount.
		if(padValue <= 0) padValue = (int) getResources().getDimension(R.dimen.square_main_square_button_padding);
		squareDimensions += padValue * 2;
		setMeasuredDimension(squareDimensions, squareDimensions);
		setPadding(padValue, padValue, padValue, padValue);
	}
}
