/*
 * Shows the device's photos in a three-column grid and keeps the shared selection in Const in step
 * with taps. onCreateView builds the display options and the adapter first, then either asks
 * GalleryView for storage permission or fills photoPaths through loadPhotos. Each cell's tick mark
 * is read from Const.horizontalList, and a tap flips that cell's path in the list, then updates
 * Const.count, the activity's count label and the mark.
 */
package com.garvatra.fragments;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvatra.activities.Const;
import com.garvatra.activities.GalleryView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrerio.gallerylib.GalleryFragment;
import com.velrerio.photocollage.dppictureeditor.pi1.R;

import java.util.ArrayList;

/**
 * Grid of the device's photos for GalleryView. A tap adds the photo to Const.horizontalList or
 * takes it out again, and the count label follows.
 */
public class ListFragment extends Fragment {

    /**
     * The paths shown in the grid, in grid order; the list stays empty, and the grid shows no
     * cells, until loadPhotos runs.
     */
    ArrayList<String> photoPaths = new ArrayList<String>();
    RecyclerView photoGrid;
    PhotoAdapter photoAdapter;
    DisplayImageOptions imageOptions;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mosaic_photo_list, container, false);
        // Images are cached in memory, take EXIF data into account and decode as RGB_565;
        // placeholders cover loading, an empty URI and a failed load.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image)
                .cacheInMemory(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        photoGrid = view.findViewById(R.id.photoGrid);
        photoGrid.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        photoAdapter = new PhotoAdapter();
        photoGrid.setAdapter(photoAdapter);

        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The stored grant no longer holds (never given, or revoked since). Clearing it keeps
            // GalleryView from re-initialising at once into another fragment that asks again;
            // the answer to the request re-initialises the screen instead.
            new Preference(getActivity()).setBoolean("permission", false);
            ((GalleryView) getActivity()).getPermissionToReadStorage();
        } else {
            loadPhotos();
        }
        return view;
    }

    void loadPhotos() {
        // The list is filled in place, so the adapter, which reads photoPaths directly, only needs
        // to be told the data changed.
        GalleryFragment.loadPhotoPaths(getActivity(), photoPaths);
        photoAdapter.notifyDataSetChanged();
    }

    final class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {

        @NonNull
        @Override
        public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new PhotoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mosaic_photo_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final PhotoViewHolder holder, int position) {
            final String path = photoPaths.get(position);
            // The loader takes a URI, so the plain file path gets the file scheme.
            ImageLoader.getInstance().displayImage("file://" + path, holder.photo, imageOptions);
            // Cells are recycled, so the mark is set from the shared selection on every bind
            // rather than kept in the holder.
            holder.mark.setVisibility(Const.horizontalList.contains(path) ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap flips membership: a chosen path is removed and any other is appended,
                    // so this picker never adds a path twice and the list keeps the order of
                    // choosing.
                    if (Const.horizontalList.contains(path)) {
                        Const.horizontalList.remove(path);
                    } else {
                        Const.horizontalList.add(path);
                    }
                    // Count and label follow the list at once; a third photo chosen shows
                    // "Selected Photos (3)".
                    Const.count = Const.horizontalList.size();
                    ((GalleryView) getActivity()).selectedCountLabel.setText("Selected Photos (" + Const.count + ")");
                    // Only this cell's mark changes, so the grid needs no rebind.
                    holder.mark.setVisibility(Const.horizontalList.contains(path) ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }

        @Override
        public int getItemCount() {
            return photoPaths.size();
        }
    }

    final class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        ImageView mark;

        PhotoViewHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.photo);
            mark = view.findViewById(R.id.selectedMark);
        }
    }
}
