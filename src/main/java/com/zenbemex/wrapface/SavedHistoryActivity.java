/*
 * Shows the images saved by the app's editors in a grid. onCreate shows a progress dialog and
 * starts a worker thread that runs getFromSdcard and builds the adapter. The grid is given its
 * adapter only in the dialog's dismiss listener, after the lists are filled. The adapter takes its
 * cell count from the activity's count field and its images from bitmaps. Back just finishes; Home
 * finishes with RESULT_OK.
 */
package com.zenbemex.wrapface;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrerio.photocollage.dppictureeditor.pi1.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of images found in the app_name folder of external storage, where the app's editors save,
 * decoded once on a worker thread and shown in reverse listing order.
 */
public class SavedHistoryActivity extends AppCompatActivity {
    static ArrayList<String> savedPaths = new ArrayList<>();
    /**
     * Raw folder listing from the last getFromSdcard call, held statically and so shared across
     * instances.
     */
    static File[] files;
    /**
     * Set by getView to the last position it bound.
     */
    static int position;
    static int index;
    String[] extensions = {"jpg", "jpeg", "JPG", "JPEG"};
    ArrayList<Bitmap> bitmaps = new ArrayList<>();
    ArrayList<Bitmap> reversedBitmaps = new ArrayList<>();
    ArrayList<String> paths = new ArrayList<>();
    ArrayList<String> reversedPaths = new ArrayList<>();
    Context context;
    Bitmap bitmap;
    /**
     * Number of cells the adapter reports; getFromSdcard sets it to the number of entries that
     * decoded.
     */
    int count = 0;
    SavedImageAdapter adapter;
    GridView gridView;
    TextView noImageText;
    RelativeLayout emptyLayout;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.funny_activity_saved_history);
        this.noImageText = this.findViewById(R.id.no_image);
        this.emptyLayout = this.findViewById(R.id.rel_text);
        this.findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                SavedHistoryActivity.this.finish();
            }
        });
        this.findViewById(R.id.btn_home).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                // RESULT_OK lets the caller tell Home apart from Back, which finishes with no
                // result.
                SavedHistoryActivity.this.setResult(RESULT_OK);
                SavedHistoryActivity.this.finish();
            }
        });
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    SavedHistoryActivity.this.getFromSdcard();
                    SavedHistoryActivity.this.context = SavedHistoryActivity.this;
                    SavedHistoryActivity.this.gridView = SavedHistoryActivity.this.findViewById(R.id.gridView);
                    SavedHistoryActivity.this.adapter = new SavedImageAdapter(SavedHistoryActivity.this.context);
                    // Keeps the dialog up for at least one second after loading finishes.
                    Thread.sleep(1000L);
                } catch (Exception ignored) {
                }

                // Reached even when loading throws, so the dismiss listener always runs and sets
                // the adapter.
                progressDialog.dismiss();
            }
        }).start();
        progressDialog.setOnDismissListener(new OnDismissListener() {
            public final void onDismiss(DialogInterface dialog) {
                SavedHistoryActivity.this.gridView.setAdapter(SavedHistoryActivity.this.adapter);
            }
        });
    }

    /**
     * Fills bitmaps and paths from the save folder. If the folder is not a directory or cannot be
     * listed, nothing is added and count stays 0.
     */
    public void getFromSdcard() {
        File folder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        if (folder.isDirectory()) {
            files = folder.listFiles();
            // The listing is null when the folder cannot be read, e.g. without storage permission.
            if (files == null) {
                return;
            }
            // count starts at the number of directory entries; entries that do not decode as an
            // image (folders, other files) are skipped and taken off, so count, bitmaps and paths
            // stay the same length.
            this.count = files.length;

            for (int i = 0; i < files.length; ++i) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Each file is decoded subsampled by 5 in each dimension, so a 1000×1500 photo
                // gives a thumbnail of about 200×300 or somewhat larger. This keeps many grid
                // images in memory at once.
                options.inSampleSize = 5;
                this.bitmap = BitmapFactory.decodeFile(files[i].getAbsolutePath(), options);
                if (this.bitmap == null) {
                    --this.count;
                    continue;
                }
                this.reversedBitmaps.add(this.bitmap);
                this.reversedPaths.add(files[i].getAbsolutePath());
            }

            // The grid shows the files in reverse listing order
            for (int i = this.reversedBitmaps.size() - 1; i >= 0; --i) {
                this.bitmaps.add(this.reversedBitmaps.get(i));
                this.paths.add(this.reversedPaths.get(i));
            }

        }
    }

    public void onResume() {
        super.onResume();
    }

    public void onBackPressed() {
        this.finish();
    }

    final class SavedImageAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;

        public SavedImageAdapter(Context context) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }

        /**
         * After getFromSdcard, count equals bitmaps.size(), so every position the grid asks for
         * has a bitmap.
         */
        public final int getCount() {
            return SavedHistoryActivity.this.count;
        }

        public final Object getItem(int position) {
            // Items are identified by position alone; getView reads the bitmap straight from
            // bitmaps.
            return position;
        }

        public final long getItemId(int position) {
            return position;
        }

        public final View getView(final int position, View convertView, ViewGroup parent) {
            SavedHistoryActivity.position = position;
            ViewHolder holder;
            // A recycled cell keeps its ViewHolder in the tag, so the image view is looked up only
            // once per cell.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = this.inflater.inflate(R.layout.funny_grid_item22, null);
                holder.imageView = convertView.findViewById(android.support.design.R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (SavedHistoryActivity.ViewHolder) convertView.getTag();
            }

            // The image view's id becomes its grid position.
            holder.imageView.setId(position);
            // Shows the empty-folder layout when count is 0 and hides it otherwise.
            if (SavedHistoryActivity.this.count == 0) {
                SavedHistoryActivity.this.emptyLayout.setVisibility(View.VISIBLE);
            } else {
                SavedHistoryActivity.this.emptyLayout.setVisibility(View.INVISIBLE);
            }

            holder.imageView.setImageBitmap(SavedHistoryActivity.this.bitmaps.get(position));
            holder.imageView.setOnClickListener(new OnClickListener() {
                public final void onClick(View v) {
                }
            });
            return convertView;
        }
    }

    final class ViewHolder {
        ImageView imageView;
    }
}
