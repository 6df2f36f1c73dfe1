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

    /**
     * The corners on the view: top-left, top-right, bottom-right, bottom-left.
     */
    float[] corners() {
        float w = drawable.getIntrinsicWidth();
        float h = drawable.getIntrinsicHeight();
        float[] pts = new float[]{0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(pts);
        return pts;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] pt = new float[]{x, y};
        inverse.mapPoints(pt);
        return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= drawable.getIntrinsicWidth() && pt[1] <= drawable.getIntrinsicHeight();
    }
}
