package com.velrerio.squareview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageButton;

@SuppressWarnings("all")
public class SquareImageButton extends ImageButton {

	int displayHeight;
	int displayWidth;

	public SquareImageButton(Context context, AttributeSet defStyleAttr) {
		super(context, defStyleAttr);
		readDisplaySize(context);
	}

	public SquareImageButton(Context context) {
		super(context);
		readDisplaySize(context);
	}

	@SuppressLint("NewApi")
	private void readDisplaySize(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Display.getSize exists only from API 13, so older devices read width and height
		// directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			displayWidth = display.getWidth();
			displayHeight = display.getHeight();
		} else {
			Point size = new Point();
			display.getSize(size);
			displayWidth = size.x;
			displayHeight = size.y;
		}

	}

	@Override
	public void onMeasure(int widthSpec, int heightSpec) {
		int availableWidth = MeasureSpec.getSize(widthSpec);
		int availableHeight = MeasureSpec.getSize(heightSpec);

		// pick the minimal size of those two which insure that the view size is
		// max available but still square
		int squareDimensions = availableWidth > availableHeight ? availableHeight
				: availableWidth;

		// The ratio is chosen from the short side divided by the long side. For example, 1080x1920
		// gives 0.5625, which falls in the second band, so the ratio is 0.5.
		float ratio = 1f;
		if (displayHeight > 0 && displayWidth > 0) {
			float min = Math.min(displayWidth, displayHeight);
			float max = Math.max(displayHeight, displayWidth);
			min = min / max;
			if (min < 0.56155556f) ratio = 0.4f;
			else if (min < 0.5685f) ratio = 0.5f;
			else if (min < 0.606f) ratio = 0.6f;

		}
		squareDimensions = (int) (squareDimensions * ratio);
		// Whenever the display is taller than wide, this replaces the ratio-based size with (height
		// - width) / 3.6. For example, 1080x1920 gives 233. The result then depends only on the
		// display, not on the measure specs.
		if (displayHeight > displayWidth) {
			squareDimensions = (int) ((displayHeight - displayWidth) / 3.6f);
		}
		setMeasuredDimension(squareDimensions, squareDimensions);
	}

}
