package com.garvatra.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.garvatra.fragments.Sticker;
import com.garvatra.fragments.StickerBaseView;

/**
 * A picture-sized view that draws one bitmap sticker. Dragging the sticker moves it, the handle
 * on its bottom-right corner scales and turns it about its centre, and the handle on its top-left
 * corner deletes it. Frame and handles are drawn only while the sticker is in edit.
 */
public class StickerView1 extends StickerBaseView {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView1 stickerView);

        void onTop(StickerView1 stickerView);
    }

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private boolean placed;
    private boolean inEdit;
    private OperationListener operationListener;

    public StickerView1(Context context) {
        super(context, null);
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
        drawFrame(canvas);
    }

    @Override
    protected Matrix matrix() {
        return matrix;
    }

    /**
     * The sticker's corners on the view while it is in edit: top-left, top-right, bottom-right,
     * bottom-left.
     */
    @Override
    protected float[] editCorners() {
        return inEdit && bitmap != null ? Sticker.corners(matrix, bitmap.getWidth(), bitmap.getHeight()) : null;
    }

    @Override
    protected boolean pick(float x, float y) {
        return bitmap != null && Sticker.contains(matrix, bitmap.getWidth(), bitmap.getHeight(), x, y);
    }

    @Override
    protected void onDelete() {
        if (operationListener != null) {
            operationListener.onDeleteClick();
        }
    }

    /**
     * A tap on the sticker makes it the one in edit and opens its opacity bar.
     */
    @Override
    protected void onTap(long time) {
        if (operationListener != null) {
            operationListener.onEdit(this);
            operationListener.onTop(this);
        }
    }
}
