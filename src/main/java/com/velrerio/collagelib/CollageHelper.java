/*
 * Adds the in-app gallery to an activity under one fixed tag and finds it again by that tag, so
 * callers reach the open gallery without keeping a reference to it.
 */
package com.velrerio.collagelib;

import android.support.v4.app.FragmentActivity;

import com.velrerio.gallerylib.GalleryFragment;

public class CollageHelper {

    static final String GALLERY_FRAGMENT_TAG = "galleryFragment";

    /**
     * Returns the gallery added to the activity, or null when none is open.
     */
    public static GalleryFragment getGalleryFragment(FragmentActivity activity) {
        return (GalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(GALLERY_FRAGMENT_TAG);
    }

    /**
     * The add is committed, not executed at once, so a lookup right after this call may still
     * return null.
     */
    public static void addGalleryFragment(FragmentActivity activity, int containerId, boolean multiple) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, GalleryFragment.newInstance(multiple), GALLERY_FRAGMENT_TAG)
                .commit();
    }
}
