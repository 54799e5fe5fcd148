/*
 * Stand-in for PhotoView by bm-x (com.bm.library.PhotoView), which is not served: an ImageView that
 * shows its image and, once enable() is called, zooms it with two fingers (up to 4x) or a
 * double tap (2x and back) and lets a zoomed image be dragged. While zoomed it keeps the touches
 * from its parent (a ViewPager), so the image pans instead of the page turning.
 */
package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private boolean enabled;
    private ScaleType fitType = ScaleType.FIT_CENTER;
    /** The user's zoom and pan, applied after fitting the image into the view. */
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns zooming on. */
    public void enable() {
        if (enabled) {
            return;
        }
        enabled = true;
        fitType = getScaleType();
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentZoom();
                float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (currentZoom() > 1f) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (currentZoom() > 1f) {
                    zoomMatrix.reset();
                } else {
                    zoomMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
        applyMatrix();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (enabled) {
            fitType = scaleType;
            applyMatrix();
        } else {
            super.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (enabled) {
            zoomMatrix.reset();
            applyMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(currentZoom() > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    private float currentZoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Fits the image into the view as the scale type says, then applies the zoom, kept in view. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (!enabled || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF view = new RectF(0, 0, getWidth(), getHeight());
        Matrix.ScaleToFit fit = Matrix.ScaleToFit.CENTER;
        if (fitType == ScaleType.FIT_START) {
            fit = Matrix.ScaleToFit.START;
        } else if (fitType == ScaleType.FIT_END) {
            fit = Matrix.ScaleToFit.END;
        } else if (fitType == ScaleType.FIT_XY) {
            fit = Matrix.ScaleToFit.FILL;
        }
        drawMatrix.setRectToRect(image, view, fit);
        if (currentZoom() <= 1f) {
            zoomMatrix.reset();
        } else {
            // Keep the zoomed image on the view: no empty edge is dragged in, a narrow side stays
            // centred.
            drawMatrix.postConcat(zoomMatrix);
            RectF shown = new RectF(image);
            drawMatrix.mapRect(shown);
            float dx;
            float dy;
            if (shown.width() > view.width()) {
                dx = shown.left > 0 ? -shown.left : shown.right < view.right ? view.right - shown.right : 0;
            } else {
                dx = view.centerX() - shown.centerX();
            }
            if (shown.height() > view.height()) {
                dy = shown.top > 0 ? -shown.top : shown.bottom < view.bottom ? view.bottom - shown.bottom : 0;
            } else {
                dy = view.centerY() - shown.centerY();
            }
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }
}
