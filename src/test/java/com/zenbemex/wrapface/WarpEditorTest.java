/*
 * Robolectric tests of the warp editor. Each test puts a blank 120x120 bitmap in
 * PhotoActivity.bitmap, starts MainActivity, selects a tool by clicking its button and sends one
 * synthetic touch gesture to the warp view. Results are read by capturing the vertex array the
 * view passes to Canvas.drawBitmapMesh and comparing it with the untouched grid. The static open
 * and save helpers are shared with SavedHistoryTest, and tearDown clears the static promo data one
 * test sets.
 */
package com.zenbemex.wrapface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.velrerio.imagesavelib.SaveImageActivity;
import com.velrerio.photoactivity.PhotoActivity;
import com.velrerio.photocollage.dppictureeditor.pi1.AdsConfig;
import com.velrerio.photocollage.dppictureeditor.pi1.R;
import com.velrerio.photocollage.dppictureeditor.pi1.UpdateUtils;
import com.velrerio.rest.model.HomeAdsData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * The photo is 120x120, so the 20x20 mesh has a point every 6 px and the brush radius is 30 px.
 */
@RunWith(RobolectricTestRunner.class)
public class WarpEditorTest {
    /**
     * With 20 cells per side the mesh has 21 points per row and column, so point (gx, gy) starts
     * at (gx * 6, gy * 6).
     */
    static final int SIZE = 120;
    MainActivity activity;
    WarpView warp;
    Bitmap photo;

    @After
    public void tearDown() {
        // Static state set by the back-button test; clearing it keeps promo data from reaching
        // later tests.
        UpdateUtils.fullAdData = null;
    }

    static MainActivity open() {
        // Must be set before the activity is built: the editor's original image shows this same
        // bitmap, as editorShowsThePickedPhoto checks.
        PhotoActivity.bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work that setup posted to the main looper before any test looks at the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    void start() {
        activity = open();
        photo = PhotoActivity.bitmap;
        warp = activity.findViewById(R.id.signature_canvas);
    }

    /** The mesh as the view hands it to the canvas. */
    static float[] mesh(WarpView view) {
        // A one-element array lets the anonymous Canvas hand the vertices out; they are cloned so
        // the snapshot stays fixed even if the array passed is one that later drags change.
        final float[][] drawn = new float[1][];
        view.draw(new Canvas() {
            @Override
            public void drawBitmapMesh(Bitmap bitmap, int w, int h, float[] verts, int vo, int[] colors, int co, Paint paint) {
                drawn[0] = verts.clone();
            }
        });
        // Null if drawing never called drawBitmapMesh.
        return drawn[0];
    }

    /**
     * The tool click comes first so the gesture uses that tool; the gesture is a single down, one
     * move straight to (x1, y1), then up there.
     */
    void drag(int tool, float x0, float y0, float x1, float y1) {
        activity.findViewById(tool).performClick();
        warp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        warp.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, x1, y1, 0));
        warp.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** x of the mesh point that starts at (gx * 6, gy * 6). */
    static float x(float[] mesh, int gx, int gy) {
        // Row-major with two floats per point; for example (10, 10) is at index (210 + 10) * 2 =
        // 440, the point starting at (60, 60).
        return mesh[(gy * 21 + gx) * 2];
    }

    /** Every point farther than the radius from (cx, cy) is where the grid put it. */
    static void assertUntouchedAway(float[] grid, float[] mesh, float cx, float cy) {
        for (int i = 0; i < grid.length; i += 2) {
            // Points exactly on the radius are included, so the grid point (90, 60) must stay put
            // for a brush at (60, 60).
            if (Math.hypot(grid[i] - cx, grid[i + 1] - cy) >= 30) {
                assertEquals(grid[i], mesh[i], 0f);
                assertEquals(grid[i + 1], mesh[i + 1], 0f);
            }
        }
    }

    @Test
    public void editorShowsThePickedPhoto() {
        start();
        assertEquals(View.VISIBLE, warp.getVisibility());
        ImageView original = activity.findViewById(R.id.image1);
        assertSame(photo, ((BitmapDrawable) original.getDrawable()).getBitmap());
        float[] grid = mesh(warp);
        // The last vertex is the bottom-right corner, 20 * 6 = 120, so the mesh spans the whole
        // photo.
        assertEquals(SIZE, grid[grid.length - 2], 0f);
        assertEquals(SIZE, grid[grid.length - 1], 0f);
    }

    @Test
    public void moveCarriesThePointUnderTheFingerAlong() {
        start();
        float[] grid = mesh(warp);
        // The press lands exactly on grid point (10, 10) at (60, 60) and moves by (6, 4), so that
        // point must end at (66, 64).
        drag(R.id.lay_move, 60, 60, 66, 64);
        float[] moved = mesh(warp);
        assertEquals(66, x(moved, 10, 10), 1e-4);
        // The y coordinate sits right after x in the array.
        assertEquals(64, moved[(10 * 21 + 10) * 2 + 1], 1e-4);
        assertUntouchedAway(grid, moved, 60, 60);
    }

    @Test
    public void pullDrawsPointsOutAndPushDrawsThemIn() {
        start();
        float[] grid = mesh(warp);
        // Points (12, 10) and (8, 10) start at x 72 and 48, 12 px either side of (60, 60); pulling
        // must move them outward and pushing inward.
        drag(R.id.lay_pull, 54, 60, 60, 60);
        float[] pulled = mesh(warp);
        assertTrue(x(pulled, 12, 10) > 72);
        assertTrue(x(pulled, 8, 10) < 48);
        assertUntouchedAway(grid, pulled, 60, 60);

        // Restore first so the push starts from the plain grid rather than the pulled mesh.
        activity.findViewById(R.id.btn_restore).performClick();
        drag(R.id.lay_push, 54, 60, 60, 60);
        float[] pushed = mesh(warp);
        assertTrue(x(pushed, 12, 10) < 72);
        assertTrue(x(pushed, 8, 10) > 48);
        assertUntouchedAway(grid, pushed, 60, 60);
    }

    @Test
    public void eraseBringsASpotBackAndRestoreBringsAllBack() {
        start();
        float[] grid = mesh(warp);
        // The two brush spots are about 85 px apart, well beyond the 30 px radius, so neither drag
        // touches the other's points.
        drag(R.id.lay_move, 30, 30, 36, 30);
        drag(R.id.lay_move, 90, 90, 96, 90);
        // Erasing near the first moved point brings (5, 5) back to x 30 within half a pixel, while
        // (15, 15), about 85 px away, must keep x 96 exactly.
        drag(R.id.lay_erase, 36, 30, 37, 30);
        float[] erased = mesh(warp);
        assertEquals(30, x(erased, 5, 5), 0.5);
        assertEquals(96, x(erased, 15, 15), 1e-4);

        activity.findViewById(R.id.btn_restore).performClick();
        // After restore every vertex must equal the grid exactly, with no tolerance.
        assertArrayEquals(grid, mesh(warp), 0f);
    }

    @Test
    public void compareShowsTheOriginalWhileHeld() {
        start();
        View compare = activity.findViewById(R.id.compare);
        View original = activity.findViewById(R.id.image1);
        // While held, the original replaces the warp view; after release the original is
        // INVISIBLE, not GONE.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, original.getVisibility());
        assertEquals(View.GONE, warp.getVisibility());
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.INVISIBLE, original.getVisibility());
        assertEquals(View.VISIBLE, warp.getVisibility());
    }

    /** Saves through the save button and returns the intent of the share screen it opens. */
    static Intent save(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.save).performClick();
        Intent started = null;
        // Same polling as openHistory, up to about 5 s; returns null if no activity has started by
        // then.
        for (int i = 0; i < 50 && started == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void saveWritesTheWarpedPictureAndOpensTheShareScreen() throws Exception {
        start();
        drag(R.id.lay_move, 60, 60, 66, 60);
        Intent share = save(activity);
        assertEquals(SaveImageActivity.class.getName(), share.getComponent().getClassName());
        File file = new File(share.getStringExtra("imagePath"));
        // The picture goes into a folder named after the app's name directly under external
        // storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name)),
                file.getParentFile());
        assertTrue(file.getName().endsWith(".png"));
        byte[] head = new byte[4];
        new FileInputStream(file).read(head);
        // 0x89 followed by "PNG" is the start of the standard PNG signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
        // The drawing cache is the warp view, which is laid out at the photo's size.
        Bitmap written = BitmapFactory.decodeFile(file.getPath());
        assertEquals(SIZE, written.getWidth());
        assertEquals(SIZE, written.getHeight());
    }

    /** Saves, waits for the progress dialog to close, and checks no share screen opened. */
    void assertSaveFails() throws InterruptedException {
        activity.findViewById(R.id.save).performClick();
        // Taken right after the click, so this is the progress dialog of this save; the loop waits
        // up to about 3 s for it to close.
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 30 && progress.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Both failure tests expect this same toast.
        assertEquals(activity.getString(R.string.photolib_save_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWhenTheFolderCannotBeMadeClosesTheDialogAndSaysSo() throws Exception {
        start();
        // External storage is pointed at a plain file, so no folder can be made inside it.
        File notAFolder = new File(Environment.getExternalStorageDirectory(), "file");
        notAFolder.createNewFile();
        ShadowEnvironment.setExternalStorageDirectory(notAFolder.toPath());
        assertSaveFails();
    }

    @Test
    public void saveWhenTheFileCannotBeWrittenOpensNoShareScreen() throws Exception {
        start();
        // A plain file takes the app folder's path, so the picture has nowhere to be written.
        new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name)).createNewFile();
        assertSaveFails();
    }

    @Test
    public void backWithPromosShowsTheDialogWhoseCancelStaysAndExitLeaves() {
        start();
        // With one promo entry and a count of 0, the test expects back to show the promo dialog.
        UpdateUtils.fullAdData = new ArrayList<>();
        UpdateUtils.fullAdData.add(new HomeAdsData.FullAdsSubData());
        AdsConfig.qctRandomCount = 0;
        activity.onBackPressed();
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo.isShowing());
        promo.findViewById(R.id.txtCancel).performClick();
        assertFalse(promo.isShowing());
        assertFalse(activity.isFinishing());

        // The layout's back button must show the dialog again, and its exit choice finishes the
        // activity.
        activity.findViewById(R.id.back).performClick();
        promo = ShadowDialog.getLatestDialog();
        promo.findViewById(R.id.txtExit).performClick();
        assertTrue(activity.isFinishing());
    }
}
