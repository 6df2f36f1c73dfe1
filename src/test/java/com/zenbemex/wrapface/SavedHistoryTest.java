/*
 * Robolectric tests of the saved-history screen: one opens it after the editor has saved a picture
 * through WarpEditorTest's shared open and save helpers, one opens it with nothing saved, and one
 * only presses home. The first two wait in openHistory until the grid has an adapter, then check
 * the item count, the listed path and which empty-state views show.
 */
package com.zenbemex.wrapface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.velrerio.photocollage.dppictureeditor.pi1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedHistoryTest {

    /** Opens the history and waits out its one-second loading dialog. */
    static SavedHistoryActivity openHistory() throws InterruptedException {
        SavedHistoryActivity history = Robolectric.buildActivity(SavedHistoryActivity.class).setup().get();
        GridView grid = history.findViewById(R.id.gridView);
        // Polls up to 50 times, 100 ms apart (about 5 s), idling the main looper each time so
        // posted loading work runs; stops as soon as the grid has an adapter, and if none is ever
        // set the caller's getAdapter().getCount() throws.
        for (int i = 0; i < 50 && grid.getAdapter() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return history;
    }

    @Test
    public void historyListsWhatTheEditorSaved() throws Exception {
        MainActivity editor = WarpEditorTest.open();
        // The share screen's "imagePath" extra is the file the editor wrote, so the history must
        // list exactly that path as its only entry.
        String saved = WarpEditorTest.save(editor).getStringExtra("imagePath");

        SavedHistoryActivity history = openHistory();
        GridView grid = history.findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(saved, history.paths.get(0));
        assertEquals(View.INVISIBLE, history.findViewById(R.id.rel_text).getVisibility());
    }

    @Test
    public void historyShowsItsEmptyTextWhenNothingWasSaved() throws Exception {
        SavedHistoryActivity history = openHistory();
        GridView grid = history.findViewById(R.id.gridView);
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.rel_text).getVisibility());
        assertEquals(View.VISIBLE, history.findViewById(R.id.no_image).getVisibility());
    }

    @Test
    public void homeReturnsResultOk() {
        // No waiting for the grid here, since only the home button's result and the finishing
        // state are checked.
        SavedHistoryActivity history = Robolectric.buildActivity(SavedHistoryActivity.class).setup().get();
        history.findViewById(R.id.btn_home).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
        assertTrue(history.isFinishing());
    }
}
