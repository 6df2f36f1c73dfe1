/*
 * Drives the mosaic editor end to end under Robolectric, using the static helpers imported from
 * Mosaic. Before each test, the static state left by earlier tests is cleared, three photos go
 * into MediaStore, and the editor is reached through the main menu and the picker. Tests click
 * toolbar buttons, move seek bars and dispatch synthetic taps. They then read back what views drew
 * from recorded canvases, or check view properties and started intents. Background work is
 * finished by idling or advancing the main looper before asserting, and addSticker and addText
 * return only once their view is attached or the text screen has closed.
 */
package com.garvatra.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvatra.fragments.StickerView;
import com.velrerio.imagesavelib.SaveImageActivity;
import com.velrerio.photocollage.dppictureeditor.pi1.AdsConfig;
import com.velrerio.photocollage.dppictureeditor.pi1.R;
import com.velrerio.photocollage.dppictureeditor.pi1.UpdateUtils;
import com.velrerio.rest.model.HomeAdsData;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.garvatra.activities.Mosaic.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * The one editor every helper and test works on, built anew before each test.
     */
    ImageEditingActivity editor;
    /**
     * Holds the photo and the stickers, so its child count shows a sticker being added or removed.
     */
    ViewGroup image;

    @Before
    public void open() throws Exception {
        // Must run before openEditor: the picker lists the photos this adds, and true grants the
        // read permission without which the grid stays empty.
        setUp(true);
        editor = openEditor();
        image = editor.findViewById(R.id.imageLayout);
    }

    /**
     * Depth-first search that checks each child before descending into it and returns the first
     * SeekBar found, or null when the group holds none; the fade panels nest their bar at depths
     * the tests do not name.
     */
    static SeekBar seekBarIn(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SeekBar) return (SeekBar) child;
            SeekBar inner = child instanceof ViewGroup ? seekBarIn((ViewGroup) child) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** What a view draws, as Canvas records it. */
    static ShadowCanvas drawn(View view) {
        // The bitmap takes the view's laid-out size, so the view must already have a nonzero width
        // and height or createBitmap throws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The shadow keeps the draw calls made on this canvas, so tests count text and circle
        // draws instead of reading pixels.
        return shadowOf(canvas);
    }

    /**
     * Opens the sticker picker, clicks category row `category` and then its first sticker,
     * asserting 7 categories and 3 stickers along the way; the new sticker is appended, so it sits
     * at the old child count.
     */
    StickerView1 addSticker(int category) {
        editor.findViewById(R.id.img_sticker).performClick();
        idle();
        // Robolectric 4.18 lists "symbol" as the files below it ("1_sticker/sticker_1.png");
        // Android lists its folders, as the app expects.
        LinkedHashSet<String> folders = new LinkedHashSet<>();
        // Keeps only the folder part of each entry, and the LinkedHashSet drops repeats in
        // first-seen order: "a/x.png", "a/y.png", "b/z.png" become {"a", "b"}.
        for (String name : editor.symbolCategories) folders.add(name.split("/")[0]);
        editor.symbolCategories = folders.toArray(new String[0]);
        RecyclerView categories = editor.findViewById(R.id.categoryRecyclerView);
        assertEquals(7, categories.getAdapter().getItemCount());
        // getChildAt counts laid-out rows, so `category` must be a row already on screen.
        categories.getChildAt(category).findViewById(R.id.recycleImage).performClick();
        idle();
        RecyclerView stickers = editor.findViewById(R.id.stickerRecyclerview);
        assertEquals(3, stickers.getAdapter().getItemCount());
        int before = image.getChildCount();
        stickers.getChildAt(0).findViewById(R.id.rel).performClick();
        idle();
        // Exactly one child is added per sticker click.
        assertEquals(before + 1, image.getChildCount());
        return (StickerView1) image.getChildAt(before);
    }

    /**
     * follow builds the text screen from the intent the editor started on the click. Done must
     * close that screen, which isFinishing confirms.
     */
    void addText(String text, boolean bold) {
        editor.findViewById(R.id.img_text).performClick();
        TextEditActivityNew editText = follow(editor, TextEditActivityNew.class);
        ((EditText) editText.findViewById(R.id.textInput)).setText(text);
        if (bold) editText.findViewById(R.id.boldToggle).performClick();
        editText.findViewById(R.id.textDone).performClick();
        idle();
        assertTrue(editText.isFinishing());
    }

    @Test
    public void showsFirstPhotoOverMosaicAndNewSizeRetiles() throws Exception {
        // The main image shows the first picked photo at its full size, checked against the file's
        // bounds.
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.mainImage)).getDrawable()).getBitmap();
        BitmapFactory.Options first = new BitmapFactory.Options();
        first.inJustDecodeBounds = true;
        // inJustDecodeBounds fills only outWidth and outHeight, without decoding pixels.
        BitmapFactory.decodeFile(Const.horizontalList.get(0), first);
        assertEquals(first.outWidth, shown.getWidth());
        assertEquals(first.outHeight, shown.getHeight());

        View fit = editor.findViewById(R.id.imageFitlayout);
        // Moves the looper clock 2.5 s ahead, so the delayed posts that build the mosaic run.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        Drawable mosaic = fit.getBackground();
        // The mosaic is 1000 px wide whatever the photo sizes are, and one thumbnail is kept for
        // each of the three picked photos.
        assertEquals(1000, ((BitmapDrawable) mosaic).getBitmap().getWidth());
        assertEquals(3, editor.thumbnails.size());

        editor.findViewById(R.id.img_size).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.seekbarLaySize).getVisibility());
        SeekBar size = editor.findViewById(R.id.seekbarSize);
        // Progress 5 gives 6 cells, and 1000 / 6 = 166 under integer division.
        size.setProgress(5);
        // setProgress does not fire onStopTrackingTouch, and the rebuild starts from that
        // callback, so it is called through the shadow's listener.
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(6, editor.cellCount);
        assertEquals(166, editor.cellSize);
        // The rebuild runs off the main thread, so this polls every 20 ms for up to 10 s; if the
        // background never changes, assertNotSame fails.
        long end = System.currentTimeMillis() + 10000;
        while (fit.getBackground() == mosaic && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertNotSame(mosaic, fit.getBackground());
        assertEquals(1000, ((BitmapDrawable) fit.getBackground()).getBitmap().getWidth());
    }

    @Test
    public void newSizeShowsTheMosaicFromTheMainThread() {
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        View fit = editor.findViewById(R.id.imageFitlayout);
        Drawable mosaic = fit.getBackground();
        // The rebuild runs on a thread of its own and has ended when the release returns.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread worker = new Thread(task);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        SeekBar size = editor.findViewById(R.id.seekbarSize);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        // Only the main thread may touch the view.
        assertSame(mosaic, fit.getBackground());
        // Idling runs the main-thread post that swaps in the new mosaic.
        idle();
        assertNotSame(mosaic, fit.getBackground());
    }

    @Test
    public void pickedImageWithoutCursorKeepsThePhoto() {
        ImageView photo = editor.findViewById(R.id.mainImage);
        Drawable shown = photo.getDrawable();
        editor.findViewById(R.id.img_pick).performClick();
        // The pick intent is answered with RESULT_OK and a data URI, as a gallery would answer it.
        Intent pick = shadowOf(editor).getNextStartedActivity();
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://other.gallery/1")));
        assertSame(shown, photo.getDrawable());
    }

    @Test
    public void boldTextAfterResumeStaysBold() {
        // As on coming back from the text screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(editor);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(editor);
        addText("Bold", true);
        assertEquals(Typeface.BOLD, drawn(texts(editor)).getDrawnTextEvent(0).paint.getTypeface().getStyle());
    }

    @Test
    public void opacityBarSetsPhotoAlpha() {
        editor.findViewById(R.id.img_opacity).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.seekbarLay).getVisibility());
        ((SeekBar) editor.findViewById(R.id.seekbar)).setProgress(51);
        assertEquals(0.2f, editor.findViewById(R.id.mainImage).getAlpha(), 0.001f);
    }

    @Test
    public void stickerFromCategoryFadesAndDeletes() {
        StickerView1 sticker = addSticker(2);
        // The static current view points at the sticker just added.
        assertSame(sticker, ImageEditingActivity.mCurrentView);
        float cx = sticker.getWidth() / 2f;
        float cy = sticker.getHeight() / 2f;
        // Down, then up 50 ms later, at the centre selects the sticker and shows its fade panel.
        // The later tap at 2000 ms is far from this one, unlike the 1000/1100 pair the text test
        // uses for a double tap.
        tap(sticker, cx, cy, 1000);
        ViewGroup panel = editor.findViewById(R.id.seekbarlayout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        seekBarIn(panel).setProgress(51);
        assertEquals(0.2f, sticker.getAlpha(), 0.001f);
        // The delete handle sits on the top-left corner of the 96 px sticker.
        tap(sticker, cx - 48, cy - 48, 2000);
        // -1 means the sticker is no longer a child of the layout, and the panel is hidden with
        // it.
        assertEquals(-1, image.indexOfChild(sticker));
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void boldTextIsAddedFadedAndEditedByDoubleTap() {
        addText("Hello mosaic", true);
        StickerView texts = texts(editor);
        ShadowCanvas canvas = drawn(texts);
        assertEquals(1, canvas.getTextHistoryCount());
        assertEquals("Hello mosaic", canvas.getDrawnTextEvent(0).text);
        assertEquals(Typeface.BOLD, canvas.getDrawnTextEvent(0).paint.getTypeface().getStyle());
        // The global bold flag is back to false after adding, yet the drawn text keeps its bold
        // typeface.
        assertFalse(Const.bold);

        float cx = texts.getWidth() / 2f;
        float cy = texts.getHeight() / 2f;
        tap(texts, cx, cy, 1000);
        ViewGroup panel = editor.findViewById(R.id.seekbarlayoutforText);
        assertEquals(View.VISIBLE, panel.getVisibility());
        seekBarIn(panel).setProgress(100);
        // The text fade bar sets the alpha of the only text draw, index 0, to the bar's value.
        assertEquals(100, ImageEditingActivity.textDraws.get(0).getAlpha());

        // A second tap at the same point 100 ms later counts as a double tap and opens the text
        // screen prefilled with the current text.
        tap(texts, cx, cy, 1100);
        TextEditActivityNew edit = follow(editor, TextEditActivityNew.class);
        EditText input = edit.findViewById(R.id.textInput);
        assertEquals("Hello mosaic", input.getText().toString());
        input.setText("Hello again");
        edit.findViewById(R.id.textDone).performClick();
        idle();
        canvas = drawn(texts);
        // Still one text draw, so editing replaces the text instead of adding a second one.
        assertEquals(1, canvas.getTextHistoryCount());
        assertEquals("Hello again", canvas.getDrawnTextEvent(0).text);
    }

    @Test
    public void newTextLeavesTheCurrentTextInPlace() {
        addText("First", false);
        addText("Second", false);
        // Both texts are drawn by the same view, so adding the second keeps the first.
        assertEquals(2, drawn(texts(editor)).getTextHistoryCount());
    }

    @Test
    public void saveWritesPngAndOpensShareScreen() throws Exception {
        // Lets the mosaic background finish before saving.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        StickerView1 sticker = addSticker(0);
        addText("Hello mosaic", false);
        tap(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f, 1000);
        // In edit mode the selected sticker draws two circles, its handles.
        assertEquals(2, drawn(sticker).getCirclePaintHistoryCount());
        editor.findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        // The picture is taken with both stickers out of edit: no frames, no handles.
        assertEquals(0, drawn(sticker).getCirclePaintHistoryCount());
        assertEquals(0, drawn(texts(editor)).getCirclePaintHistoryCount());
        assertEquals(1, drawn(texts(editor)).getTextHistoryCount());
        // Saving leaves the sticker in the layout.
        assertTrue(image.indexOfChild(sticker) >= 0);

        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveImageActivity.class.getName(), share.getComponent().getClassName());
        File file = new File(share.getStringExtra("imagePath"));
        byte[] magic = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            // The first four bytes of the file must be readable.
            assertEquals(4, in.read(magic));
        }
        // The PNG file signature begins with these four bytes.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, magic);
        BitmapFactory.Options saved = new BitmapFactory.Options();
        saved.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), saved);
        // The saved picture has the size of the image layout.
        assertEquals(image.getWidth(), saved.outWidth);
        assertEquals(image.getHeight(), saved.outHeight);
        // Robolectric's MediaStore turns down rows that name their own _data, so the check is on what the app asked.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(editor.getContentResolver()).getInsertStatements();
        // The photos added in setUp were inserted earlier, so the last insert is the save's own.
        assertEquals(file.getAbsolutePath(), inserts.get(inserts.size() - 1).getContentValues().getAsString("_data"));
    }

    @Test
    public void backWithFullAdsShowsPromoDialog() {
        HomeAdsData.FullAdsSubData one = new HomeAdsData.FullAdsSubData();
        one.setAppName("Promo One");
        one.setAppPackage("com.example.one");
        // The second promo has no package set.
        HomeAdsData.FullAdsSubData two = new HomeAdsData.FullAdsSubData();
        two.setAppName("Promo Two");
        UpdateUtils.fullAdData = new ArrayList<>(Arrays.asList(one, two));
        // With the counter at 0, back shows the first promo and moves the counter to 1.
        AdsConfig.qctRandomCount = 0;
        editor.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Promo One", ((TextView) dialog.findViewById(R.id.txtAppName)).getText().toString());
        assertEquals(1, AdsConfig.qctRandomCount);
        // The dialog holds back the finish; only its exit button ends the editor.
        assertFalse(editor.isFinishing());
        dialog.findViewById(R.id.txtExit).performClick();
        assertTrue(editor.isFinishing());
    }
}
