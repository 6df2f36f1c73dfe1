package com.garvatra.fragments;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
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

    /**
     * The corner handle's drag from (lastX, lastY) to (x, y): scales and turns the sticker about
     * its centre, as far as the finger moved away from and around it.
     */
    public static void rotateZoom(Matrix matrix, float[] corners, float lastX, float lastY, float x, float y) {
        float cx = (corners[0] + corners[4]) / 2f;
        float cy = (corners[1] + corners[5]) / 2f;
        double lastDistance = Math.hypot(lastX - cx, lastY - cy);
        if (lastDistance > 0) {
            float scale = (float) (Math.hypot(x - cx, y - cy) / lastDistance);
            float degrees = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
            matrix.postScale(scale, scale, cx, cy);
            matrix.postRotate(degrees, cx, cy);
        }
    }

    /**
     * The frame of an edited sticker, its delete handle (top-left) and its scale handle
     * (bottom-right).
     */
    public static void drawFrame(Canvas canvas, float[] c, float handleRadius, Paint framePaint,
                                 Paint deletePaint, Paint handlePaint) {
        canvas.drawLine(c[0], c[1], c[2], c[3], framePaint);
        canvas.drawLine(c[2], c[3], c[4], c[5], framePaint);
        canvas.drawLine(c[4], c[5], c[6], c[7], framePaint);
        canvas.drawLine(c[6], c[7], c[0], c[1], framePaint);
        canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
        canvas.drawCircle(c[4], c[5], handleRadius, handlePaint);
    }
}
