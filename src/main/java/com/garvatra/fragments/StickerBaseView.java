package com.garvatra.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.garvatra.activities.Const;

/**
 * What the text and image sticker views share. The sticker in edit has a frame, a delete handle
 * on its top-left corner and a scale/turn handle on its bottom-right corner. Dragging moves the
 * touched sticker, the scale/turn handle scales and turns it about its centre, the delete handle
 * calls onDelete and a tap on a sticker calls onTap.
 */
public abstract class StickerBaseView extends View {

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_HANDLE = 2;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private final int touchSlop;

    private int mode = MODE_NONE;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean moved;

    public StickerBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleRadius = Const.convertDpToPixel(12.0f, context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(Const.convertDpToPixel(1.5f, context));
        deletePaint.setColor(Color.RED);
        handlePaint.setColor(Color.BLUE);
    }

    /**
     * The matrix of the sticker that touches move, scale and turn, or null when there is none.
     */
    protected abstract Matrix matrix();

    /**
     * The corners of the sticker in edit, or null when no sticker is in edit.
     */
    protected abstract float[] editCorners();

    /**
     * Makes the sticker at (x, y) the one touches move; false when there is none.
     */
    protected abstract boolean pick(float x, float y);

    /**
     * The delete handle of the sticker in edit was pressed.
     */
    protected abstract void onDelete();

    /**
     * The picked sticker was tapped, at time.
     */
    protected abstract void onTap(long time);

    /**
     * The frame of the sticker in edit, its delete handle and its scale handle.
     */
    protected void drawFrame(Canvas canvas) {
        float[] c = editCorners();
        if (c == null) {
            return;
        }
        canvas.drawLine(c[0], c[1], c[2], c[3], framePaint);
        canvas.drawLine(c[2], c[3], c[4], c[5], framePaint);
        canvas.drawLine(c[4], c[5], c[6], c[7], framePaint);
        canvas.drawLine(c[6], c[7], c[0], c[1], framePaint);
        canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
        canvas.drawCircle(c[4], c[5], handleRadius, handlePaint);
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.hypot(x - px, y - py) <= handleRadius;
    }

    /**
     * The handle's drag from (lastX, lastY) to (x, y): scales and turns the sticker about its
     * centre, as far as the finger moved away from and around it.
     */
    private void rotateZoom(Matrix matrix, float x, float y) {
        float[] corners = editCorners();
        if (corners == null) {
            return;
        }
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = editCorners();
                if (c != null && near(x, y, c[0], c[1])) {
                    mode = MODE_NONE;
                    onDelete();
                    return true;
                }
                if (c != null && near(x, y, c[4], c[5])) {
                    mode = MODE_HANDLE;
                } else if (pick(x, y)) {
                    mode = MODE_DRAG;
                } else {
                    // Lets the touch through to the views below.
                    return false;
                }
                lastX = x;
                lastY = y;
                downX = x;
                downY = y;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                Matrix matrix = matrix();
                if (matrix == null) {
                    return true;
                }
                if (Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                if (mode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == MODE_HANDLE) {
                    rotateZoom(matrix, x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == MODE_DRAG && !moved && matrix() != null) {
                    onTap(event.getEventTime());
                }
                mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
        }
        return true;
    }
}
