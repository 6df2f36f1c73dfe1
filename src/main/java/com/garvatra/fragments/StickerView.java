package com.garvatra.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * Holds the text stickers over the picture. The current sticker has a frame, a delete handle on
 * its top-left corner and a scale/turn handle on its bottom-right corner. Dragging moves a
 * sticker, a tap reports Ontap and a second tap on the same sticker within the double-tap time
 * reports onDoubletap.
 */
public class StickerView extends StickerBaseView {

    public interface OnStickerOperationListener {
        void Ontap(Sticker sticker);

        void onDoubletap(Sticker sticker);

        void onStickerDeleted(Sticker sticker);
    }

    private final ArrayList<Sticker> stickers = new ArrayList<Sticker>();
    private Sticker currentSticker;
    private OnStickerOperationListener onStickerOperationListener;
    private Sticker lastTapSticker;
    private long lastTapTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a text sticker in the middle of the view and makes it the current one.
     */
    public void setDrawable(TextDraw textDraw, String text, int id) {
        Sticker sticker = new Sticker(textDraw, text, id);
        sticker.matrix.postTranslate((getWidth() - textDraw.getIntrinsicWidth()) / 2f,
                (getHeight() - textDraw.getIntrinsicHeight()) / 2f);
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        onStickerOperationListener = listener;
    }

    // Takes the frame and handles off the current sticker; no sticker is current afterwards.
    public void removeAllline() {
        currentSticker = null;
        invalidate();
    }

    public void removeCurrentSticker() {
        if (currentSticker != null) {
            stickers.remove(currentSticker);
            currentSticker = null;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        drawFrame(canvas);
    }

    @Override
    protected Matrix matrix() {
        return currentSticker == null ? null : currentSticker.matrix;
    }

    @Override
    protected float[] editCorners() {
        return currentSticker == null ? null : currentSticker.corners();
    }

    @Override
    protected boolean pick(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                currentSticker = stickers.get(i);
                invalidate();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDelete() {
        Sticker deleted = currentSticker;
        removeCurrentSticker();
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerDeleted(deleted);
        }
    }

    @Override
    protected void onTap(long time) {
        if (onStickerOperationListener == null) {
            return;
        }
        if (lastTapSticker == currentSticker && time - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
            lastTapSticker = null;
            onStickerOperationListener.onDoubletap(currentSticker);
        } else {
            lastTapSticker = currentSticker;
            lastTapTime = time;
            onStickerOperationListener.Ontap(currentSticker);
        }
    }
}
