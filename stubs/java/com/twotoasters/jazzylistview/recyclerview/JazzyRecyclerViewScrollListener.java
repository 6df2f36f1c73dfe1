// Stand-in for JazzyListView's JazzyRecyclerViewScrollListener (com.twotoasters.jazzylistview,
// not served): a small working replacement. Items that scroll into view for the first time are
// animated with the effect set; items already on screen when a list is first laid out, and items
// coming back into view, are not. One listener may serve several RecyclerViews (the apps hub shares
// one among three), so the range of positions seen is kept per RecyclerView.
// Effects, by the number given to setTransitionEffect (only the two the app uses are done):
//   2 - slide in from the side the list is scrolling from (right when scrolling forward, left
//       when scrolling back);
//   5 - fade and scale in (from transparent at 80% size).
// Any other number: no animation.
package com.twotoasters.jazzylistview.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class JazzyRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    private static final int EFFECT_SLIDE_IN = 2;
    private static final int EFFECT_FADE_SCALE_IN = 5;
    private static final long DURATION = 600;

    private int transitionEffect;
    // Lowest and highest adapter position seen so far in each RecyclerView.
    private final Map<RecyclerView, int[]> seenRanges = new WeakHashMap<>();

    public void setTransitionEffect(int transitionEffect) {
        this.transitionEffect = transitionEffect;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int[] seen = seenRanges.get(recyclerView);
        // A call with dx and dy both 0 comes from a layout, not a scroll: its items are recorded
        // as seen without animation, as are the items of the first call for a RecyclerView.
        boolean scrolling = seen != null && (dx != 0 || dy != 0);
        if (seen == null) {
            seen = new int[]{Integer.MAX_VALUE, Integer.MIN_VALUE};
            seenRanges.put(recyclerView, seen);
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || (position >= seen[0] && position <= seen[1])) {
                continue;
            }
            if (scrolling) {
                animate(child, position > seen[1] ? 1 : -1);
            }
            seen[0] = Math.min(seen[0], position);
            seen[1] = Math.max(seen[1], position);
        }
    }

    private void animate(View item, int direction) {
        switch (transitionEffect) {
            case EFFECT_SLIDE_IN:
                item.setTranslationX(direction * item.getWidth());
                item.animate().translationX(0).setDuration(DURATION).start();
                break;
            case EFFECT_FADE_SCALE_IN:
                item.setAlpha(0f);
                item.setScaleX(0.8f);
                item.setScaleY(0.8f);
                item.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(DURATION).start();
                break;
            default:
                break;
        }
    }
}
