package com.garvatra.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.garvatra.activities.Const;

import java.util.ArrayList;

/**
 * Holds the text stickers over the picture. The current sticker has a frame, a delete handle on
 * its top-left corner and a scale/turn handle on its bottom-right corner. Dragging moves a
 * sticker, a tap reports Ontap and a second tap on the same sticker within the double-tap time
 * reports onDoubletap.
 */
public class StickerView extends View {

    public interface OnStickerOperationListener {
        void Ontap(Sticker sticker);

        void onDoubletap(Sticker sticker);

        void onStickerDeleted(Sticker sticker);
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_HANDLE = 2;

    private final ArrayList<Sticker> stickers = new ArrayList<Sticker>();
    private Sticker currentSticker;
    private OnStickerOperationListener onStickerOperationListener;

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
    private Sticker lastTapSticker;
    private long lastTapTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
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
        if (currentSticker != null) {
            Sticker.drawFrame(canvas, currentSticker.corners(), handleRadius, framePaint, deletePaint, handlePaint);
        }
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.hypot(x - px, y - py) <= handleRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (currentSticker != null) {
                    float[] c = currentSticker.corners();
                    if (near(x, y, c[0], c[1])) {
                        Sticker deleted = currentSticker;
                        stickers.remove(deleted);
                        currentSticker = null;
                        mode = MODE_NONE;
                        invalidate();
                        if (onStickerOperationListener != null) {
                            onStickerOperationListener.onStickerDeleted(deleted);
                        }
                        return true;
                    }
                    if (near(x, y, c[4], c[5])) {
                        mode = MODE_HANDLE;
                        lastX = x;
                        lastY = y;
                        return true;
                    }
                }
                Sticker touched = null;
                for (int i = stickers.size() - 1; i >= 0 && touched == null; i--) {
                    if (stickers.get(i).contains(x, y)) {
                        touched = stickers.get(i);
                    }
                }
                if (touched == null) {
                    // Lets the touch through to the picture below.
                    return false;
                }
                currentSticker = touched;
                mode = MODE_DRAG;
                lastX = x;
                lastY = y;
                downX = x;
                downY = y;
                moved = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentSticker == null) {
                    return true;
                }
                if (mode == MODE_DRAG) {
                    if (Math.hypot(x - downX, y - downY) > touchSlop) {
                        moved = true;
                    }
                    currentSticker.matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == MODE_HANDLE) {
                    Sticker.rotateZoom(currentSticker.matrix, currentSticker.corners(), lastX, lastY, x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == MODE_DRAG && !moved && currentSticker != null && onStickerOperationListener != null) {
                    long time = event.getEventTime();
                    if (lastTapSticker == currentSticker && time - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                        lastTapSticker = null;
                        onStickerOperationListener.onDoubletap(currentSticker);
                    } else {
                        lastTapSticker = currentSticker;
                        lastTapTime = time;
                        onStickerOperationListener.Ontap(currentSticker);
                    }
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
