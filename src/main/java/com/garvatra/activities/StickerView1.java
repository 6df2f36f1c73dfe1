package com.garvatra.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.garvatra.fragments.Sticker;

/**
 * A picture-sized view that draws one bitmap sticker. Dragging the sticker moves it, the handle
 * on its bottom-right corner scales and turns it about its centre, and the handle on its top-left
 * corner deletes it. Frame and handles are drawn only while the sticker is in edit.
 */
public class StickerView1 extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView1 stickerView);

        void onTop(StickerView1 stickerView);
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ROTATE_ZOOM = 2;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private boolean placed;
    private boolean inEdit;
    private OperationListener operationListener;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint resizePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private final int touchSlop;

    private int mode = MODE_NONE;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean moved;

    public StickerView1(Context context) {
        super(context);
        handleRadius = Const.convertDpToPixel(12.0f, context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(Const.convertDpToPixel(1.5f, context));
        deletePaint.setColor(Color.RED);
        resizePaint.setColor(Color.BLUE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        placeSticker();
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeSticker();
    }

    /**
     * Puts the sticker, at its own size, in the middle of the view once both are known.
     */
    private void placeSticker() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        matrix.reset();
        matrix.postTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
        placed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            Sticker.drawFrame(canvas, corners(), handleRadius, framePaint, deletePaint, resizePaint);
        }
    }

    /**
     * The sticker's corners on the view: top-left, top-right, bottom-right, bottom-left.
     */
    private float[] corners() {
        return Sticker.corners(matrix, bitmap.getWidth(), bitmap.getHeight());
    }

    private static boolean near(float x, float y, float px, float py, float radius) {
        return Math.hypot(x - px, y - py) <= radius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                if (inEdit && near(x, y, c[0], c[1], handleRadius)) {
                    mode = MODE_NONE;
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    return true;
                }
                if (inEdit && near(x, y, c[4], c[5], handleRadius)) {
                    mode = MODE_ROTATE_ZOOM;
                } else if (Sticker.contains(matrix, bitmap.getWidth(), bitmap.getHeight(), x, y)) {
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
                if (Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                if (mode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == MODE_ROTATE_ZOOM) {
                    Sticker.rotateZoom(matrix, corners(), lastX, lastY, x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A tap on the sticker makes it the one in edit and opens its opacity bar.
                if (mode == MODE_DRAG && !moved && operationListener != null) {
                    operationListener.onEdit(this);
                    operationListener.onTop(this);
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
