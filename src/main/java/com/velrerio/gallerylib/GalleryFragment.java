/*
 * Reads every image path from the media store when the view is built and shows them through an
 * adapter that marks chosen paths as activated. Taps go through onPhotoClicked, which either
 * finishes at once or toggles a path in selectedPaths and refreshes the counter and grid. done
 * removes the fragment first and then hands a copy of the selection to the host, which must be a
 * PhotoActivity.
 */
package com.velrerio.gallerylib;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrerio.photoactivity.PhotoActivity;
import com.velrerio.photocollage.dppictureeditor.pi1.R;

import java.util.ArrayList;

/**
 * The device's photos in a grid. With one photo wanted a tap chooses it; with several, taps
 * select and unselect and the done button hands the selection, in tap order, to PhotoActivity.
 */
public class GalleryFragment extends Fragment {

    /**
     * Bundle key written by newInstance and read back in onCreateView.
     */
    private static final String ARG_MULTIPLE = "multiple";

    /**
     * Paths in grid order; adapter positions and click positions index straight into this list.
     */
    private final ArrayList<String> photoPaths = new ArrayList<>();
    /**
     * Chosen paths in tap order; in multiple mode a second tap on a path removes it rather than
     * adding it twice.
     */
    private final ArrayList<String> selectedPaths = new ArrayList<>();
    private boolean multiple;
    private TextView countView;
    private PhotoAdapter adapter;
    private DisplayImageOptions displayOptions;

    /**
     * The mode goes into the arguments bundle so that a recreated fragment still knows it.
     */
    public static GalleryFragment newInstance(boolean multiple) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_MULTIPLE, multiple);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Expects the fragment to come from newInstance; without arguments getArguments returns
        // null here.
        multiple = getArguments().getBoolean(ARG_MULTIPLE);
        View view = inflater.inflate(R.layout.photolib_gallery_fragment, container, false);
        // Thumbnails show one drawable while loading and another on failure, are cached in memory
        // and are turned as their EXIF data says.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading)
                .showImageOnFail(R.drawable.no_image).cacheInMemory(true).considerExifParams(true).build();
        // The query runs on the calling thread, so the grid is filled only after every path has
        // been read.
        loadPhotoPaths(getActivity(), photoPaths);
        GridView grid = view.findViewById(R.id.photolib_gallery_grid);
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this::onPhotoClicked);
        countView = view.findViewById(R.id.photolib_gallery_count);
        Button doneButton = view.findViewById(R.id.photolib_gallery_done);
        doneButton.setOnClickListener(v -> done());
        // In single mode a tap finishes at once, so the counter and done button have no use.
        if (!multiple) {
            countView.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
        }
        // Sets the counter before any tap, so it starts by showing zero.
        updateCount();
        return view;
    }

    /**
     * Adds the paths of the device's photos to the list, newest first.
     */
    public static void loadPhotoPaths(Context context, ArrayList<String> paths) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // With no cursor the list is left as it was, and the grid is empty.
        if (cursor == null) {
            return;
        }
        // Throws if the result has no data column, rather than reading a wrong column.
        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(dataColumn));
        }
        cursor.close();
    }

    private void onPhotoClicked(AdapterView<?> parent, View view, int position, long id) {
        String path = photoPaths.get(position);
        if (!multiple) {
            selectedPaths.add(path);
            done();
            return;
        }
        // remove returns false when the path is absent, so this one call both unselects a chosen
        // path and decides when to add it. For example, tapping A, B, A leaves [B].
        if (!selectedPaths.remove(path)) {
            selectedPaths.add(path);
        }
        updateCount();
        // Redraws the grid so each cell's activated state matches the new selection.
        adapter.notifyDataSetChanged();
    }

    private void updateCount() {
        countView.setText(getString(R.string.photolib_gallery_count, selectedPaths.size()));
    }

    private void done() {
        // An empty selection keeps the gallery open and only asks for photos.
        if (selectedPaths.isEmpty()) {
            Toast.makeText(getActivity(), R.string.photolib_gallery_pick_photos, Toast.LENGTH_SHORT).show();
            return;
        }
        // The activity is taken before the fragment is removed; the cast fails if the host is not
        // a PhotoActivity.
        PhotoActivity activity = (PhotoActivity) getActivity();
        onBackPressed();
        // A copy is passed, so the host's list is not tied to this fragment's selection.
        activity.onGalleryDone(new ArrayList<>(selectedPaths));
    }

    /**
     * Closes the gallery.
     */
    public void onBackPressed() {
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    private final class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photoPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return photoPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since the path list does not change while it is
            // shown.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when there is one; the item layout's root must be an
            // ImageView.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = (ImageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.photolib_gallery_item, parent, false);
            }
            String path = photoPaths.get(position);
            // Selection shows only through the activated state, which notifyDataSetChanged
            // refreshes after each tap.
            imageView.setActivated(selectedPaths.contains(path));
            // The image loader needs a URI, so the plain path gets a file scheme prefix; loading
            // runs in the background.
            ImageLoader.getInstance().displayImage("file://" + path, imageView, displayOptions);
            return imageView;
        }
    }
}
