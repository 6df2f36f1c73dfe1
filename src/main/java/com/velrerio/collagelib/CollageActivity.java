package com.velrerio.collagelib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.velrerio.photoactivity.ImageLoader;
import com.velrerio.photoactivity.PhotoActivity;
import com.velrerio.photocollage.dppictureeditor.pi1.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Draws the chosen photos together in a grid on one picture, each photo cut to fill its cell (in a
 * circle for a shape collage), and saves it for the share screen.
 */
public class CollageActivity extends AppCompatActivity {

    public static final String EXTRA_PATHS = "selectedImagePaths";
    public static final String EXTRA_IS_SHAPE = "isShape";
    public static final String EXTRA_IS_SCRAP_BOOK = "isScrapBook";
    public static final String EXTRA_IS_SQUARE = "isSquare";

    static final int BACKGROUND_COLOR = Color.WHITE;

    Bitmap collage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photolib_collage);
        ArrayList<String> paths = getIntent().getStringArrayListExtra(EXTRA_PATHS);
        boolean isShape = getIntent().getBooleanExtra(EXTRA_IS_SHAPE, false);
        boolean isScrapBook = getIntent().getBooleanExtra(EXTRA_IS_SCRAP_BOOK, false);
        boolean isSquare = getIntent().getBooleanExtra(EXTRA_IS_SQUARE, false);
        int maxSize = getIntent().getIntExtra("MAX_SIZE", 1024);

        int height = maxSize;
        int width = isSquare ? maxSize : maxSize * 3 / 4;
        int gap = isScrapBook ? 0 : maxSize / 64;
        collage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        collage.eraseColor(BACKGROUND_COLOR);
        ArrayList<Rect> cells = gridCells(paths.size(), width, height, gap);
        for (int i = 0; i < paths.size(); i++) {
            Rect cell = cells.get(i);
            try {
                Bitmap photo = ImageLoader.decodeFile(this, paths.get(i), Math.max(cell.width(), cell.height()));
                if (photo != null) {
                    drawCell(collage, fillCell(photo, cell.width(), cell.height()), cell, isShape);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ((ImageView) findViewById(R.id.photolib_collage_image)).setImageBitmap(collage);
        findViewById(R.id.photolib_collage_save).setOnClickListener(v -> save());
    }

    /**
     * Cells of the grid, in reading order: as many columns as the square root of count rounded
     * up, the cells of the last row sharing its whole width. For example, 3 photos give two cells
     * side by side above one cell as wide as the picture.
     */
    public static ArrayList<Rect> gridCells(int count, int width, int height, int gap) {
        int columns = (int) Math.ceil(Math.sqrt(count));
        int rows = (count + columns - 1) / columns;
        int cellHeight = (height - gap * (rows + 1)) / rows;
        ArrayList<Rect> cells = new ArrayList<>();
        for (int row = 0; row < rows; row++) {
            int inRow = row == rows - 1 ? count - columns * (rows - 1) : columns;
            int cellWidth = (width - gap * (inRow + 1)) / inRow;
            int top = gap + row * (cellHeight + gap);
            for (int column = 0; column < inRow; column++) {
                int left = gap + column * (cellWidth + gap);
                cells.add(new Rect(left, top, left + cellWidth, top + cellHeight));
            }
        }
        return cells;
    }

    /**
     * Scales the photo to cover width x height and cuts away what sticks out on both sides.
     */
    static Bitmap fillCell(Bitmap photo, int width, int height) {
        float scale = Math.max((float) width / photo.getWidth(), (float) height / photo.getHeight());
        int cropWidth = Math.min(photo.getWidth(), Math.round(width / scale));
        int cropHeight = Math.min(photo.getHeight(), Math.round(height / scale));
        Bitmap crop = Bitmap.createBitmap(photo, (photo.getWidth() - cropWidth) / 2,
                (photo.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(crop, width, height, true);
    }

    /**
     * Copies the cell picture into the collage; for a shape collage only the circle centred in
     * the cell, the rest keeps the background.
     */
    static void drawCell(Bitmap collage, Bitmap cellPicture, Rect cell, boolean isShape) {
        int width = cell.width();
        int height = cell.height();
        int[] pixels = new int[width * height];
        cellPicture.getPixels(pixels, 0, width, 0, 0, width, height);
        if (isShape) {
            float radius = Math.min(width, height) / 2f;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    float dx = x + 0.5f - width / 2f;
                    float dy = y + 0.5f - height / 2f;
                    if (dx * dx + dy * dy > radius * radius) {
                        pixels[y * width + x] = BACKGROUND_COLOR;
                    }
                }
            }
        }
        collage.setPixels(pixels, 0, width, cell.left, cell.top, width, height);
    }

    private void save() {
        try {
            File file = Utility.saveToAppFolder(this, collage, "Collage_");
            Toast.makeText(this, getString(R.string.saved) + " " + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            PhotoActivity.openShareScreen(this, file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.photolib_save_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
