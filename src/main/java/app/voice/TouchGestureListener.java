/*
 * Turns touches on one view into press, move and release callbacks, and sorts moves and releases
 * by how far the finger has slid up since the press. A press within one second of the last
 * accepted press is reported as ignored instead. When a callback is present, every event is
 * consumed.
 */
package app.voice;

import android.view.MotionEvent;
import android.view.View;

public class TouchGestureListener implements View.OnTouchListener {
    public final TouchCallback callback;

    public TouchGestureListener(View view, TouchCallback touchCallback) {
        if (view != null) {
            view.setOnTouchListener(this);
        }
        this.callback = touchCallback;
    }

    public long lastClickTime;
    public float downY;
    public float currentY;

    public final boolean isShortPress() {
        // True while the finger is less than 200 pixels above where it went down; downY 800 and
        // currentY 550 differ by 250, so that position counts as outside.
        return downY - currentY < 200;
    }

    public final boolean isIntervalExceeded(long time) {
        return Math.abs(time - lastClickTime) > 1000;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        currentY = event.getY();
        if (callback != null) {
            // This is computed before ACTION_DOWN updates downY, so on a down event it reflects
            // the previous press; the down branch does not read it.
            boolean shortPress = isShortPress();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    if (isIntervalExceeded(System.currentTimeMillis())) {
                        lastClickTime = System.currentTimeMillis();
                        callback.onPress(event);
                    } else {
                        callback.onPressIgnored();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (shortPress) {
                        callback.onMoveWithin(event);
                    } else {
                        callback.onMoveOutside(event);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (shortPress) {
                        callback.onReleaseWithin(event);
                    } else {
                        callback.onReleaseOutside(event);
                    }
                    break;
                // A cancel is handled exactly like a lift, so the gesture still ends with a within
                // or an outside release.
                case MotionEvent.ACTION_CANCEL:
                    if (shortPress) {
                        callback.onReleaseWithin(event);
                    } else {
                        callback.onReleaseOutside(event);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }


    public interface TouchCallback {

        void onPress(MotionEvent event);

        void onMoveWithin(MotionEvent event);

        void onReleaseWithin(MotionEvent event);

        void onReleaseOutside(MotionEvent event);

        void onMoveOutside(MotionEvent event);

        void onPressIgnored();
    }
}
