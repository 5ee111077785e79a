package com.quavabex.maps.ui.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView fitted to its bounds that zooms by pinching (1x to 3x, around the fingers) and pans
 * by dragging while zoomed. A single tap is passed on as a click.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;

    private final Matrix imageMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    private float zoom = MIN_ZOOM;
    /**
     * Offset of the image centre from the view centre, in view pixels.
     */
    private float offsetX = 0;
    private float offsetY = 0;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAround(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!scaleDetector.isInProgress()) {
                    offsetX -= distanceX;
                    offsetY -= distanceY;
                    applyMatrix();
                }
                return true;
            }
        });
    }

    /**
     * Zooms around the view centre; 1 shows the whole image.
     */
    public void setZoom(float scale) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
        offsetX = 0;
        offsetY = 0;
        applyMatrix();
    }

    private void zoomAround(float scale, float focusX, float focusY) {
        float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
        float fx = focusX - getWidth() / 2f;
        float fy = focusY - getHeight() / 2f;
        // Keeps the image point under the fingers in place.
        offsetX = fx + (offsetX - fx) * newZoom / zoom;
        offsetY = fy + (offsetY - fy) * newZoom / zoom;
        zoom = newZoom;
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    /**
     * Fits the image in the view, scales it by the zoom and moves it by the offset, which is
     * first limited so that no gap opens at an edge the image covers.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || imageMatrix == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        float scale = Math.min(getWidth() / dw, getHeight() / dh) * zoom;
        float maxX = Math.max(0, (dw * scale - getWidth()) / 2f);
        float maxY = Math.max(0, (dh * scale - getHeight()) / 2f);
        offsetX = Math.max(-maxX, Math.min(maxX, offsetX));
        offsetY = Math.max(-maxY, Math.min(maxY, offsetY));

        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - dw * scale) / 2f + offsetX, (getHeight() - dh * scale) / 2f + offsetY);
        setImageMatrix(imageMatrix);
    }
}
