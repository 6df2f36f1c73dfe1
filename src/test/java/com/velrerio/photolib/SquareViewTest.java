package com.velrerio.photolib;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;

import com.velrerio.squareview.SquareImageButton;
import com.velrerio.squareview.SquareImageButtonPadded;
import com.velrerio.squareview.SquareImageSwitcher;
import com.velrerio.squareview.SquareImageSwitcherUnPadded;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The menu's square controls on a 1080x1920 and a wider 1080x1800 display; the padding
 * resource is 4dp, 12px at xxhdpi.
 */
@RunWith(RobolectricTestRunner.class)
public class SquareViewTest {

    private Context display(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Measures the view in a space x space area and returns its side.
     */
    private static int measure(View view, int space) {
        int spec = MeasureSpec.makeMeasureSpec(space, MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        assertEquals(view.getMeasuredWidth(), view.getMeasuredHeight());
        return view.getMeasuredWidth();
    }

    @Test
    public void squaresFollowTheDisplay() {
        Context context = display("w360dp-h640dp-xxhdpi");
        // (1920 - 1080) / 3.6 whatever the space.
        assertEquals(233, measure(new SquareImageButton(context), 500));
        assertEquals(233, measure(new SquareImageSwitcherUnPadded(context), 100));
        // Below ratio 0.5635 the target is 1080 / 4.2 = 257: a 200 square gets 28 a side.
        View padded = new SquareImageButtonPadded(context);
        assertEquals(256, measure(padded, 200));
        assertEquals(28, padded.getPaddingTop());
        // A 300 square is past the target, so the resource padding applies.
        View switcher = new SquareImageSwitcher(context);
        assertEquals(324, measure(switcher, 300));
        assertEquals(12, switcher.getPaddingTop());
        // On a wider display (ratio 0.6) the space is scaled to 90% and the target is 1080 / 4.5.
        View wide = new SquareImageButtonPadded(display("w360dp-h600dp-xxhdpi"));
        assertEquals(240, measure(wide, 200));
        assertEquals(30, wide.getPaddingTop());
        // In landscape (1920x1080) the sizes come from the space and the shorter side.
        Context landscape = display("w640dp-h360dp-xxhdpi");
        assertEquals(250, measure(new SquareImageButton(landscape), 500));
        assertEquals(281, measure(new SquareImageSwitcherUnPadded(landscape), 100));
    }
}
