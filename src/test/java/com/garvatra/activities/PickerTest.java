/*
 * Checks the mosaic photo picker reached from the main menu: how selection is counted and toggled,
 * what next does with and without photos, and the storage-permission request and grant. Each test
 * calls setUp itself, because the permission grant differs between tests.
 */
package com.garvatra.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garvatra.fragments.Preference;
import com.velrerio.photocollage.dppictureeditor.pi1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.garvatra.activities.Mosaic.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    @Test
    public void picksThreePhotosAndNextOpensEditor() throws Exception {
        setUp(true);
        GalleryView picker = openPicker();
        RecyclerView grid = grid(picker);
        assertEquals(3, grid.getAdapter().getItemCount());
        TextView label = picker.findViewById(R.id.name);
        for (int i = 0; i < 3; i++) grid.getChildAt(i).performClick();
        // The label counts the selection, and a second tap on a chosen photo takes it out again:
        // (3) becomes (2), and Const.count follows.
        assertEquals("Selected Photos (3)", label.getText().toString());
        // A second tap takes a photo out again.
        grid.getChildAt(1).performClick();
        assertEquals("Selected Photos (2)", label.getText().toString());
        assertEquals(2, Const.count);
        grid.getChildAt(1).performClick();
        // Picking the same photo again leaves three paths, not four.
        assertEquals(3, Const.horizontalList.size());
        picker.findViewById(R.id.nextbutton).performClick();
        // follow throws unless next started the editor.
        follow(picker, ImageEditingActivity.class);
    }

    @Test
    public void nextWithNoPhotoOnlyAsks() throws Exception {
        setUp(true);
        GalleryView picker = openPicker();
        picker.findViewById(R.id.nextbutton).performClick();
        assertEquals("Please Select At Least One Image..", ShadowToast.getTextOfLatestToast());
        // With nothing picked, next only shows a toast and starts no screen.
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void withoutPermissionAsksAndGrantReinitialises() throws Exception {
        setUp(false);
        // A grant stored earlier and revoked since must not re-initialise into a loop.
        new Preference(RuntimeEnvironment.getApplication()).setBoolean("permission", true);
        GalleryView picker = openPicker();
        // An empty grid and a single fragment show that no second picker screen was added for the
        // stale grant.
        assertEquals(0, grid(picker).getAdapter().getItemCount());
        assertEquals(1, picker.getSupportFragmentManager().getFragments().size());
        ShadowActivity.PermissionsRequest request = shadowOf(picker).getLastRequestedPermission();
        assertEquals(5, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        // The grant is made before the result is delivered, so the permission state matches the
        // result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        picker.onRequestPermissionsResult(5, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // After idling, the newest picker fragment lists all three photos.
        assertEquals(3, grid(picker).getAdapter().getItemCount());
    }
}
