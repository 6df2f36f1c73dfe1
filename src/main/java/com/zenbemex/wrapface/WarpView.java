package com.zenbemex.wrapface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the picture through a mesh that finger drags bend. Mesh points are in the picture's
 * pixels, because MainActivity sizes this view to the bitmap, so the drawing cache it saves is
 * the warped picture itself.
 */
public class WarpView extends View {
    private static final int MESH_WIDTH = 20;
    private static final int MESH_HEIGHT = 20;
    private static final int COUNT = (MESH_WIDTH + 1) * (MESH_HEIGHT + 1);

    private Bitmap bitmap;
    /**
     * x, y pairs of the mesh as drawn, and the untouched grid that erase and restore go back to.
     */
    private final float[] verts = new float[COUNT * 2];
    private final float[] orig = new float[COUNT * 2];
    /**
     * Tool codes as MainActivity passes them: 0 pull, 1 push, 2 move, 3 erase.
     */
    private int mode;
    /**
     * Mesh points farther than this from the finger are left alone; it is 0 until a bitmap is
     * set, so touches before then change nothing.
     */
    private float radius;
    private float lastX, lastY;

    public WarpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lays an even grid over the whole bitmap and sizes the brush to a quarter of its shorter
     * side.
     */
    public void setWarpBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        int index = 0;
        for (int y = 0; y <= MESH_HEIGHT; ++y) {
            float fy = height * y / MESH_HEIGHT;
            for (int x = 0; x <= MESH_WIDTH; ++x) {
                this.orig[index] = width * x / MESH_WIDTH;
                this.orig[index + 1] = fy;
                index += 2;
            }
        }
        this.radius = Math.min(width, height) / 4f;
        this.restore();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void restore() {
        System.arraycopy(this.orig, 0, this.verts, 0, this.verts.length);
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.bitmap != null) {
            canvas.drawBitmapMesh(this.bitmap, MESH_WIDTH, MESH_HEIGHT, this.verts, 0, null, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            this.warp(x, y);
            this.invalidate();
        }
        this.lastX = x;
        this.lastY = y;
        return true;
    }

    /**
     * Bends the mesh for one drag step from (lastX, lastY) to (x, y). Each point within radius of
     * the finger is changed by a weight that falls from 1 under the finger to 0 at the radius.
     */
    private void warp(float x, float y) {
        float dx = x - this.lastX;
        float dy = y - this.lastY;
        // Move grabs what was under the finger; the other tools act where the finger is now.
        float cx = this.mode == 2 ? this.lastX : x;
        float cy = this.mode == 2 ? this.lastY : y;
        // Pull and push grow with the drag length, capped at one radius per step so that points
        // never cross the finger or each other.
        float step = Math.min((float) Math.hypot(dx, dy) / this.radius, 1f);
        for (int i = 0; i < this.verts.length; i += 2) {
            float vx = this.verts[i] - cx;
            float vy = this.verts[i + 1] - cy;
            float distance = (float) Math.hypot(vx, vy);
            if (distance >= this.radius) {
                continue;
            }
            float weight = 1f - distance / this.radius;
            switch (this.mode) {
                case 0:
                    this.verts[i] += vx * step * weight;
                    this.verts[i + 1] += vy * step * weight;
                    break;
                case 1:
                    this.verts[i] -= vx * step * weight;
                    this.verts[i + 1] -= vy * step * weight;
                    break;
                case 2:
                    this.verts[i] += dx * weight;
                    this.verts[i + 1] += dy * weight;
                    break;
                case 3:
                    this.verts[i] += (this.orig[i] - this.verts[i]) * weight;
                    this.verts[i + 1] += (this.orig[i + 1] - this.verts[i + 1]) * weight;
                    break;
                default:
                    break;
            }
        }
    }
}
