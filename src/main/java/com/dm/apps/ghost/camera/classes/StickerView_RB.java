/*
 * Holds one bitmap and a Matrix that maps bitmap coordinates onto the view. Placement, drawing,
 * hit tests and touch handling all read or change that single matrix. A bitmap set before layout
 * is placed in onSizeChanged; one set afterwards is placed at once. A down event picks the action:
 * delete on the top-left handle, scale-and-rotate on the bottom-right handle, or drag inside the
 * bitmap. Move events apply the chosen mode as post-operations on the matrix, and any other action
 * resets it.
 */
package com.dm.apps.ghost.camera.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker bitmap drawn under a matrix over the whole sticker layer. In edit mode it draws a
 * frame, a delete handle at the top-left corner and a scale-and-rotate handle at the bottom-right
 * one. Dragging the bitmap moves it. A touch outside the bitmap and its handles is not consumed,
 * so the sticker below gets it.
 */
public class StickerView_RB extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView_RB stickerView);

        void onTop(StickerView_RB stickerView);
    }

    /**
     * Touch modes chosen on ACTION_DOWN and applied on each ACTION_MOVE until the gesture ends.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_SCALE_ROTATE = 2;

    private Bitmap mBitmap;
    private final Matrix matrix = new Matrix();
    private boolean isPlaced;
    private boolean isInEdit;
    private OperationListener operationListener;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint resizePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Drawn handle radius in pixels, 12dp. The touch area reaches twice this distance.
     */
    private final float handleRadius;

    private int mode = MODE_NONE;
    /**
     * Previous touch point and, for scale-rotate, the previous distance and angle from the bitmap
     * centre. Each move applies only the change since the last event.
     */
    private float lastX, lastY, lastDistance, lastAngle;

    public StickerView_RB(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        deletePaint.setColor(Color.RED);
        resizePaint.setColor(Color.BLUE);
    }

    /**
     * Clearing isPlaced lets a new bitmap be centred again. While the view has no width,
     * placeBitmap returns early and onSizeChanged places the bitmap later.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        isPlaced = false;
        placeBitmap(getWidth(), getHeight());
        invalidate();
    }

    public void setInEdit(boolean isInEdit) {
        this.isInEdit = isInEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeBitmap(w, h);
    }

    /**
     * Centres a new bitmap once the view has a size, at most half the view's width wide.
     */
    private void placeBitmap(int w, int h) {
        // A width of 0 means layout has not happened yet. isPlaced stops later size changes from
        // resetting a sticker the user has moved.
        if (isPlaced || mBitmap == null || w == 0) {
            return;
        }
        // Bitmaps are only ever shrunk. For example, a 400 px view and an 800 px bitmap give
        // min(1, 200/800) = 0.25, so the bitmap shows 200 px wide; a 100 px bitmap keeps scale 1.
        float scale = Math.min(1f, w / 2f / mBitmap.getWidth());
        matrix.setScale(scale, scale);
        // The translation centres the scaled size. With w = 400 and a scaled width of 200, the
        // left edge lands at (400 - 200) / 2 = 100.
        matrix.postTranslate((w - mBitmap.getWidth() * scale) / 2, (h - mBitmap.getHeight() * scale) / 2);
        isPlaced = true;
    }

    /**
     * The bitmap's corners on the view: top-left, top-right, bottom-right, bottom-left.
     */
    private float[] corners() {
        float w = mBitmap.getWidth(), h = mBitmap.getHeight();
        // Corner pairs in drawing order. onDraw and onTouchEvent rely on index 0 being top-left
        // and index 4 being bottom-right.
        float[] points = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(points);
        return points;
    }

    private float[] centre() {
        float[] point = {mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    /**
     * Maps the touch back into bitmap space, so the test follows the rotated and scaled rectangle
     * rather than its bounding box.
     */
    private boolean isInBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= mBitmap.getWidth() && point[1] >= 0 && point[1] <= mBitmap.getHeight();
    }

    private boolean isOnHandle(float x, float y, float handleX, float handleY) {
        // For example, with density 2 the drawn radius is 24 px and a touch within 48 px of the
        // handle centre hits it.
        return Math.hypot(x - handleX, y - handleY) <= handleRadius * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, matrix, null);
        if (isInEdit) {
            float[] p = corners();
            // Each step joins one corner to the next. The modulo wraps the last edge from
            // bottom-left back to top-left.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], framePaint);
            }
            canvas.drawCircle(p[0], p[1], handleRadius, deletePaint);
            canvas.drawCircle(p[4], p[5], handleRadius, resizePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = corners();
                // Handles respond only in edit mode. Delete is tested before resize, so it wins
                // where the two hit circles overlap on a small sticker. This down sets no mode, so
                // the rest of the gesture does nothing.
                if (isInEdit && isOnHandle(x, y, p[0], p[1])) {
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    return true;
                }
                if (isInEdit && isOnHandle(x, y, p[4], p[5])) {
                    float[] c = centre();
                    mode = MODE_SCALE_ROTATE;
                    // Distance and angle from the centre at press time are the baseline for the
                    // first move.
                    lastDistance = (float) Math.hypot(x - c[0], y - c[1]);
                    lastAngle = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]));
                } else if (isInBitmap(x, y)) {
                    mode = MODE_DRAG;
                } else {
                    // Returning false for a down outside the bitmap lets the rest of the gesture
                    // go to the views below.
                    return false;
                }
                lastX = x;
                lastY = y;
                if (operationListener != null) {
                    // Every accepted down tells the listener to make this sticker the edited one
                    // and to raise it.
                    operationListener.onEdit(this);
                    operationListener.onTop(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == MODE_SCALE_ROTATE) {
                    float[] c = centre();
                    float distance = (float) Math.hypot(x - c[0], y - c[1]);
                    float angle = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]));
                    // Pulling the handle from 100 px to 150 px from the centre scales by 1.5.
                    // Moving it from 30° to 45° rotates by 15°. Both use the centre as pivot, so
                    // the centre stays put.
                    float scale = distance / lastDistance;
                    matrix.postScale(scale, scale, c[0], c[1]);
                    matrix.postRotate(angle - lastAngle, c[0], c[1]);
                    lastDistance = distance;
                    lastAngle = angle;
                }
                // Updated in every mode, so a drag measures each step from the previous event.
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                // Up, cancel and any other action end the gesture. Returning true keeps this view
                // as the receiver of the event stream.
                mode = MODE_NONE;
                return true;
        }
    }
}
