package com.garvatra.fragments;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * One text sticker in a StickerView: its drawable, where it is (a matrix from the drawable's own
 * size onto the view), its id and its text.
 */
public class Sticker {

    final Drawable drawable;
    final Matrix matrix = new Matrix();
    private final int id;
    private final String text;

    Sticker(Drawable drawable, String text, int id) {
        this.drawable = drawable;
        this.text = text;
        this.id = id;
    }

    public int getid() {
        return id;
    }

    public String gettext() {
        return text;
    }

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        canvas.restore();
    }

    float[] corners() {
        return corners(matrix, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    boolean contains(float x, float y) {
        return contains(matrix, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), x, y);
    }

    /**
     * The corners on the view of a w x h sticker placed by matrix: top-left, top-right,
     * bottom-right, bottom-left.
     */
    public static float[] corners(Matrix matrix, float w, float h) {
        float[] pts = new float[]{0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(pts);
        return pts;
    }

    public static boolean contains(Matrix matrix, float w, float h, float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] pt = new float[]{x, y};
        inverse.mapPoints(pt);
        return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= w && pt[1] <= h;
    }
}
