/*
 * Robolectric tests of the photo flows reached from the main menu: the gallery picker, beauty
 * editor, collage maker, share screen, face-warp pick and the first-start hint. setUp grants
 * storage read permission, reports no active network and adds three solid red, green and blue
 * photos. It records each returned path with its colour, so a saved output can be checked by
 * sampling a pixel's colour. Tests click menu controls and run the main looper so fragment
 * transactions and posted work complete. They then take the next started intent and build its
 * target activity with that intent.
 */
package com.velrerio.photolib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrerio.beautylib.BeautyActivity;
import com.velrerio.collagelib.CollageActivity;
import com.velrerio.collagelib.CollageHelper;
import com.velrerio.imagesavelib.SaveImageActivity;
import com.velrerio.photoactivity.PhotoActivity;
import com.velrerio.photocollage.dppictureeditor.pi1.AppTestSupport;
import com.velrerio.photocollage.dppictureeditor.pi1.R;
import com.velrerio.photocollage.dppictureeditor.pi1.SelectBeautyImage;
import com.zenbemex.wrapface.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PhotoLibTest {

    /**
     * Path returned by addPhoto mapped to the solid colour of that photo; the tests look up
     * expected colours here.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final Map<String, Integer> colorOf = new HashMap<>();
    /**
     * Filled by makeCollage in click order and read by the collage tests after it returns; each
     * test gets a fresh, empty list.
     */
    private final ArrayList<String> picked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A null active network makes the app see no connection during these tests.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            // Landscape 1200x800 photos; faceWarpPickGetsAPictureThatFitsTheScreen relies on this
            // 3:2 shape.
            Bitmap photo = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
            photo.eraseColor(colors[i]);
            colorOf.put(AppTestSupport.addPhoto(photo), colors[i]);
        }
    }

    private SelectBeautyImage startMenu() {
        return Robolectric.buildActivity(SelectBeautyImage.class).setup().get();
    }

    private GridView openGallery(SelectBeautyImage menu, int button) {
        menu.findViewById(button).performClick();
        // Runs pending main-thread work so the gallery fragment transaction is committed before
        // the fragment is looked up.
        shadowOf(getMainLooper()).idle();
        return CollageHelper.getGalleryFragment(menu).getView().findViewById(R.id.photolib_gallery_grid);
    }

    @Test
    public void beautyEditSavesTheEffectAndSharesIt() {
        SelectBeautyImage menu = startMenu();
        GridView grid = openGallery(menu, R.id.colmir_mirror);
        assertEquals(3, grid.getCount());
        String chosen = (String) grid.getItemAtPosition(1);
        grid.performItemClick(null, 1, 1);
        shadowOf(getMainLooper()).idle();
        // Picking one photo in this mode closes the gallery.
        assertNull(CollageHelper.getGalleryFragment(menu));
        // The editor is started for a result, which the menu is handed again further down.
        Intent edit = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(chosen, edit.getStringExtra("selectedImagePath"));

        BeautyActivity beauty = Robolectric.buildActivity(BeautyActivity.class, edit).setup().get();
        ImageView image = beauty.findViewById(R.id.photolib_beauty_image);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The photo's longer side is its width, which is scaled to the MAX_SIZE extra the menu
        // supplied.
        assertEquals(edit.getIntExtra("MAX_SIZE", 0), shown.getWidth());
        LinearLayout effects = beauty.findViewById(R.id.photolib_beauty_effects);
        // The second effect is the grey one the check below expects.
        effects.getChildAt(1).performClick();
        beauty.findViewById(R.id.photolib_beauty_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(beauty).getResultCode());
        Intent result = shadowOf(beauty).getResultIntent();
        String saved = result.getStringExtra(BeautyActivity.EXTRA_SAVED_IMAGE_PATH);
        // Gray is 0.213 R + 0.715 G + 0.072 B on every channel.
        int color = colorOf.get(chosen);
        // For pure red (255, 0, 0): 0.213 × 255 = 54.3, which rounds to 54, so the saved pixel is
        // rgb(54, 54, 54). Green gives 182 and blue gives 18.
        int gray = Math.round(0.213f * Color.red(color) + 0.715f * Color.green(color) + 0.072f * Color.blue(color));
        Bitmap file = BitmapFactory.decodeFile(saved);
        assertEquals(shown.getWidth(), file.getWidth());
        // Samples the centre pixel of the saved file.
        assertEquals(Color.rgb(gray, gray, gray), file.getPixel(file.getWidth() / 2, file.getHeight() / 2));

        // Feeding the editor's result back to the menu makes it start the share screen with the
        // saved path.
        shadowOf(menu).receiveResult(edit, Activity.RESULT_OK, result);
        Intent share = shadowOf(menu).getNextStartedActivity();
        assertEquals(saved, share.getStringExtra("imagePath"));
        SaveImageActivity shareScreen = Robolectric.buildActivity(SaveImageActivity.class, share).setup().get();
        TextView folder = shareScreen.findViewById(R.id.photolib_saved_folder);
        assertTrue(folder.getText().toString().endsWith(new File(saved).getParent()));
        shareScreen.findViewById(R.id.photolib_share).performClick();
        // Share starts a chooser; the actual send intent sits inside it under Intent.EXTRA_INTENT.
        Intent send = shadowOf(shareScreen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(saved)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void beautyEditorTurnsACameraPhotoUpright() throws Exception {
        File photo = new File(app.getCacheDir(), "camera.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // A 1200x900 JPEG, wider than tall, which the EXIF tag below marks as rotated 90 degrees.
        Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The stream is closed before ExifInterface reads the file and rewrites its tags.
        out.close();
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Intent edit = new Intent(app, BeautyActivity.class).putExtra("selectedImagePath", photo.getPath())
                .putExtra("MAX_SIZE", 1200);
        BeautyActivity beauty = Robolectric.buildActivity(BeautyActivity.class, edit).setup().get();
        ImageView image = beauty.findViewById(R.id.photolib_beauty_image);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The editor applies the EXIF rotation, so the 1200x900 photo is shown as 900x1200.
        // MAX_SIZE is 1200, the longer side, so nothing is scaled down.
        assertEquals(900, shown.getWidth());
        assertEquals(1200, shown.getHeight());
    }

    /**
     * Picks the three photos for a collage, saves it, checks each photo is in its cell of the
     * picture the share screen gets and returns that picture.
     */
    private Bitmap makeCollage(int button) {
        SelectBeautyImage menu = startMenu();
        GridView grid = openGallery(menu, button);
        for (int i = 0; i < 3; i++) {
            grid.performItemClick(null, i, i);
            // Records each photo path in the order tapped; the collage is expected to receive its
            // paths in this same order.
            picked.add((String) grid.getItemAtPosition(i));
        }
        CollageHelper.getGalleryFragment(menu).getView().findViewById(R.id.photolib_gallery_done).performClick();
        shadowOf(getMainLooper()).idle();
        // Tapping done with photos chosen closes nothing on the menu itself and starts the collage
        // screen.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(picked, intent.getStringArrayListExtra(CollageActivity.EXTRA_PATHS));
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        collage.findViewById(R.id.photolib_collage_save).performClick();
        Intent share = shadowOf(collage).getNextStartedActivity();
        assertEquals(SaveImageActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("imagePath"));
        // Two cells side by side above one as wide as the picture.
        int w = saved.getWidth();
        int h = saved.getHeight();
        // Samples the centres of the three cells: (w/4, h/4) is the top left cell, (3w/4, h/4) the
        // top right cell, and (w/2, 3h/4) the bottom cell.
        assertEquals((int) colorOf.get(picked.get(0)), saved.getPixel(w / 4, h / 4));
        assertEquals((int) colorOf.get(picked.get(1)), saved.getPixel(w * 3 / 4, h / 4));
        assertEquals((int) colorOf.get(picked.get(2)), saved.getPixel(w / 2, h * 3 / 4));
        return saved;
    }

    // The point (w / 10, 3h / 4) is inside the bottom cell, left of its circle in a shape collage.
    @Test
    public void collageHoldsAllThreePhotosInFullCells() {
        Bitmap saved = makeCollage(R.id.beauty_collage);
        // In a plain collage the bottom cell is filled out to its left edge, so this point still
        // shows the third photo.
        assertEquals((int) colorOf.get(picked.get(2)), saved.getPixel(saved.getWidth() / 10, saved.getHeight() * 3 / 4));
    }

    @Test
    public void shapeCollageCutsEachPhotoToACircle() {
        Bitmap saved = makeCollage(R.id.beauty_shape);
        // A shape collage comes out square, and outside each circle the background stays white.
        assertEquals(saved.getWidth(), saved.getHeight());
        assertEquals(Color.WHITE, saved.getPixel(saved.getWidth() / 10, saved.getHeight() * 3 / 4));
    }

    // A tap marks the cell and a second tap unmarks it; the grid's layout keeps the mark.
    @Test
    public void collageDoneWithNothingChosenStaysInTheGallery() {
        SelectBeautyImage menu = startMenu();
        GridView grid = openGallery(menu, R.id.beauty_collage);
        grid.performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
        assertTrue(grid.getChildAt(0).isActivated());
        assertFalse(grid.getChildAt(1).isActivated());
        grid.performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
        assertFalse(grid.getChildAt(0).isActivated());
        CollageHelper.getGalleryFragment(menu).getView().findViewById(R.id.photolib_gallery_done).performClick();
        shadowOf(getMainLooper()).idle();
        // Done with nothing selected shows the pick-photos toast instead of starting the collage.
        assertEquals(app.getString(R.string.photolib_gallery_pick_photos), ShadowToast.getTextOfLatestToast());
        assertTrue(CollageHelper.getGalleryFragment(menu).isVisible());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void backClosesTheGalleryAndStaysOnTheMenu() {
        SelectBeautyImage menu = startMenu();
        openGallery(menu, R.id.colmir_mirror);
        // Back while the gallery is open removes the gallery fragment rather than finishing the
        // menu.
        menu.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNull(CollageHelper.getGalleryFragment(menu));
        assertFalse(menu.isFinishing());
    }

    @Test
    public void faceWarpPickGetsAPictureThatFitsTheScreen() {
        SelectBeautyImage menu = startMenu();
        menu.findViewById(R.id.funny_face).performClick();
        Intent picker = shadowOf(menu).getNextStartedActivity();
        // Answers the picker with a file URI of one of the added photos. Which one depends on
        // HashMap order, but all three are 1200x800.
        shadowOf(menu).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(colorOf.keySet().iterator().next()))));
        DisplayMetrics screen = menu.getResources().getDisplayMetrics();
        // 1200x800 on a portrait screen is limited by the width.
        assertEquals(screen.widthPixels, PhotoActivity.bitmap.getWidth());
        // A 3:2 photo scaled to the full screen width has height width × 2/3; for example, a
        // 480-pixel-wide screen gives 480x320.
        assertEquals(screen.widthPixels * 2 / 3, PhotoActivity.bitmap.getHeight());
        // Once the picture is ready, the menu starts the face-warp activity.
        assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hintShowsOnlyOnTheFirstStart() {
        startMenu();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        startMenu();
        // The second start creates no new dialog, because the latest dialog is still the first
        // one; state left by the first start stops the hint from showing again.
        assertSame(hint, ShadowDialog.getLatestDialog());
    }
}
