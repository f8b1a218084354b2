package com.obdavel.pokeminimalwallpaper.sample.gestureview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with a pinch and moves with a drag. It keeps the layout's scale type
 * until the first touch, then switches to MATRIX starting from the matrix it was drawn with.
 */
public class GestureImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public GestureImageView(Context context) {
        super(context);
        init(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the pinch centre, so the point between the fingers stays in place.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no image there is nothing to zoom or move, so default handling applies.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // First touch only: copying the matrix the layout scale type produced keeps the switch to
        // MATRIX from moving the image.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
        scaleDetector.onTouchEvent(event);

        // The drag follows the centre of the fingers still down, so adding or lifting a finger
        // does not make the image jump.
        int action = event.getActionMasked();
        // On ACTION_POINTER_UP the lifting finger is still in the event, so it is left out of the
        // centre.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        // count is at least 1, because POINTER_UP always leaves another finger down.
        x /= count;
        y /= count;
        // Only moves translate. DOWN and pointer changes just reset the reference point below.
        if (action == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
            setImageMatrix(matrix);
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
