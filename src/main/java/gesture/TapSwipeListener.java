/*
 * Passes each touch event on the view to a GestureDetector, which turns a completed single tap
 * into onTap and a mostly horizontal fling into onSwipe; subclasses supply both callbacks.
 */
package gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a tap from a sideways swipe on a view.
 */
public abstract class TapSwipeListener implements View.OnTouchListener {

    private final GestureDetector detector;

    public TapSwipeListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is required. Without it the detector returns false, the
                // view drops the rest of the gesture, and no tap or fling is ever seen.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The start event can be null. A fling counts as a swipe in either direction only
                // when it moved further sideways than up or down: 120 px across and 40 down is a
                // swipe, while 30 across and 90 down is not.
                if (e1 != null && Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
                    onSwipe();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning the detector's answer means the events it handles are consumed here.
        return detector.onTouchEvent(event);
    }

    public abstract void onTap();

    public abstract void onSwipe();
}
