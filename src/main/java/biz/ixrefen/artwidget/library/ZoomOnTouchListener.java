/*
 * Turns touches on an image view into pinch zoom, drag and tap by keeping its own transform
 * matrix. A finger going down or up saves the current matrix as a baseline, and every move
 * rebuilds the transform from that baseline, so changes never stack from event to event. The tap
 * flag survives only while a single finger stays within TAP_SLOP.
 */
package biz.ixrefen.artwidget.library;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Touch listener of an image view: a pinch zooms the image, a drag moves it and a single tap calls
 * the given click listener with the view.
 */
public class ZoomOnTouchListener implements View.OnTouchListener {

    // a move shorter than this, in pixels, is still a tap
    private static final float TAP_SLOP = 10f;

    private final View.OnClickListener clickListener;
    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private float startX;
    private float startY;
    private float startDistance;
    private boolean zooming;
    private boolean tap;

    public ZoomOnTouchListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The listener must be set on an ImageView, or this cast throws.
        ImageView imageView = (ImageView) view;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // start from the fitted image the first time
            if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
                // Copying the displayed matrix before switching to MATRIX keeps the image where
                // the fit placed it; the identity matrix would redraw it unscaled at the top left.
                matrix.set(imageView.getImageMatrix());
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
            }
            savedMatrix.set(matrix);
            startX = event.getX();
            startY = event.getY();
            zooming = false;
            tap = true;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            savedMatrix.set(matrix);
            startDistance = distance(event);
            startX = (event.getX(0) + event.getX(1)) / 2;
            startY = (event.getY(0) + event.getY(1)) / 2;
            // Fingers closer than TAP_SLOP don't start a zoom, which also keeps the division on
            // move away from a zero or tiny start distance.
            zooming = startDistance > TAP_SLOP;
            tap = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Example: fingers 50 px apart that spread to 150 px give a scale of 3 about their
            // starting midpoint.
            matrix.set(savedMatrix);
            if (zooming) {
                float scale = distance(event) / startDistance;
                matrix.postScale(scale, scale, startX, startY);
            } else {
                float dx = event.getX() - startX;
                float dy = event.getY() - startY;
                // Once a move passes TAP_SLOP the flag stays false for the rest of the gesture.
                // The drag then uses the full offset from the down point, so the first few pixels
                // aren't lost.
                tap = tap && Math.hypot(dx, dy) < TAP_SLOP;
                if (!tap) {
                    matrix.postTranslate(dx, dy);
                }
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // the remaining finger goes on dragging from where it is
            savedMatrix.set(matrix);
            // Picks whichever of the first two pointers is still down.
            int remaining = event.getActionIndex() == 0 ? 1 : 0;
            startX = event.getX(remaining);
            startY = event.getY(remaining);
            zooming = false;
            break;
        case MotionEvent.ACTION_UP:
            if (tap) {
                clickListener.onClick(view);
            }
            break;
        }
        // Applied after every event, so the view always shows the current matrix. Returning true
        // keeps the rest of the gesture coming here.
        imageView.setImageMatrix(matrix);
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
