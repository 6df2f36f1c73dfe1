package com.garvatra.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.garvatra.fragments.StickerView;
import com.velrerio.photocollage.dppictureeditor.pi1.AppTestSupport;
import com.velrerio.photocollage.dppictureeditor.pi1.R;
import com.velrerio.photocollage.dppictureeditor.pi1.SelectBeautyImage;
import com.velrerio.photocollage.dppictureeditor.pi1.UpdateUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The mosaic screens as a user reaches them: three photos in Robolectric's MediaStore, the main
 * menu's mosaic button, the picker, next, the editor.
 */
final class Mosaic {
    static final int[][] SIZES = {{300, 200}, {200, 300}, {240, 240}};

    /** Fresh shared state, three photos in MediaStore, and the read permission if granted. */
    static void setUp(boolean granted) throws Exception {
        // The picker's promo strip zooms in and out without end; real view animations run only
        // while it is drawn, and it is hidden offline.
        ShadowView.setUseRealViewAnimations(true);
        Const.horizontalList.clear();
        Const.count = 0;
        Const.bold = Const.italic = Const.underline = Const.shadow = false;
        Const.fromtext = Const.booleantext = false;
        ImageEditingActivity.textDraws.clear();
        ImageEditingActivity.mCurrentView = null;
        UpdateUtils.fullAdData = null;
        UpdateUtils.homeAdsData = null;
        Application app = RuntimeEnvironment.getApplication();
        // Offline: no promo requests, no ads.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        for (int[] size : SIZES) AppTestSupport.addPhoto(Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Follows the last startActivity of the given activity. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("did not start " + cls.getSimpleName() + ": " + intent);
        }
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** The main menu's mosaic button. */
    static GalleryView openPicker() {
        SelectBeautyImage menu = Robolectric.buildActivity(SelectBeautyImage.class).setup().get();
        menu.findViewById(R.id.mosaic_photo).performClick();
        return follow(menu, GalleryView.class);
    }

    /** The photo grid of the newest picker screen. */
    static RecyclerView grid(GalleryView picker) {
        View view = picker.getSupportFragmentManager().getFragments()
                .get(picker.getSupportFragmentManager().getFragments().size() - 1).getView();
        return view.findViewById(R.id.photoGrid);
    }

    /** Picks all three photos, presses next and returns the editor it opens. */
    static ImageEditingActivity openEditor() {
        GalleryView picker = openPicker();
        RecyclerView grid = grid(picker);
        for (int i = 0; i < 3; i++) grid.getChildAt(i).performClick();
        picker.findViewById(R.id.nextbutton).performClick();
        return follow(picker, ImageEditingActivity.class);
    }

    static void touch(View view, int action, float x, float y, long time) {
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view, float x, float y, long time) {
        touch(view, MotionEvent.ACTION_DOWN, x, y, time);
        touch(view, MotionEvent.ACTION_UP, x, y, time + 50);
    }

    static StickerView texts(ImageEditingActivity editor) {
        return editor.findViewById(R.id.str);
    }
}
