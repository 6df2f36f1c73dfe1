/*
 * Draws a possibly multi-line text in white with an 8 dp margin round it, and reports the size it
 * needs so a sticker can be laid out at that size. The style is fixed once in the constructor from
 * the Const flags; setText replaces only the lines and setAlpha only the opacity.
 */
package com.garvatra.fragments;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.garvatra.activities.Const;

/**
 * A drawable of a text, styled by the Const flags (bold, italic, underline, shadow) that are set
 * when it is made. Its alpha is the text sticker's opacity.
 */
public class TextDraw extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int padding = Const.dpToPx(8);
    private String[] lines = new String[]{""};
    private int alpha = 255;

    public TextDraw() {
        paint.setColor(Color.WHITE);
        paint.setTextSize(Const.dpToPx(32));
        // NORMAL is zero, so OR-ing in the flags gives BOLD, ITALIC or BOLD_ITALIC.
        int style = Typeface.NORMAL;
        if (Const.bold) {
            style |= Typeface.BOLD;
        }
        if (Const.italic) {
            style |= Typeface.ITALIC;
        }
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, style));
        paint.setUnderlineText(Const.underline);
        if (Const.shadow) {
            paint.setShadowLayer(Const.dpToPx(4), Const.dpToPx(2), Const.dpToPx(2), Color.BLACK);
        }
    }

    public void setText(String text) {
        // A limit of -1 keeps trailing empty lines: "Hi\n" gives "Hi" and "", so two lines of
        // height.
        lines = text.split("\n", -1);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        return (int) Math.ceil(width) + 2 * padding;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) Math.ceil(lines.length * paint.getFontSpacing()) + 2 * padding;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // ascent is negative, so subtracting it puts the tops of the first line's glyphs at the
        // margin below bounds.top.
        float baseline = bounds.top + padding - paint.ascent();
        for (String line : lines) {
            canvas.drawText(line, bounds.left + padding, baseline, paint);
            // Each later line moves down by the font spacing, the same step getIntrinsicHeight
            // counts.
            baseline += paint.getFontSpacing();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Kept apart from the paint so getAlpha returns exactly what was set.
        this.alpha = alpha;
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    // The alpha last set, 0..255.
    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
