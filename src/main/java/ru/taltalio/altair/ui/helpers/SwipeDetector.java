/*
 * Turns the touch events of a view into a swipe direction. A down event records the start point,
 * and each move event compares the current point with that start. A detected swipe goes to the
 * optional listener and stays readable through getAction() until the next down event. onTouch
 * always returns false, so the view still handles clicks.
 */
package ru.taltalio.altair.ui.helpers;

import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener {

    /**
     * Thresholds in pixels. The horizontal test runs first, so a sideways move past 100 px counts
     * as horizontal even if the finger also moved vertically. A vertical move over 1 px counts
     * only when the sideways move is within 100 px.
     */
    private static final int MIN_DISTANCE_X = 100;
    private static final int MIN_DISTANCE_Y = 1;
    private float downX, downY, upX, upY;

    private SwipeListener mSwipeListener;

    public void setSwipeListener(SwipeListener mSwipeListener) {
        this.mSwipeListener = mSwipeListener;
    }

    public enum Action {
        LR, // Left to Right
        RL, // Right to Left
        TB, // Top to bottom
        BT, // Bottom to Top
        None // when no action was detected
    }

    private Action mSwipeDetected = Action.None;

    public boolean swipeDetected() {
        return mSwipeDetected != Action.None;
    }

    public Action getAction() {
        return mSwipeDetected;
    }

    public interface SwipeListener{
        void swipe();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                mSwipeDetected = Action.None;
                return false; // allow other events like Click to be processed
            }
            case MotionEvent.ACTION_MOVE: {
                upX = event.getX();
                upY = event.getY();

                // Start minus current. Moving from x=50 to x=200 gives deltaX=-150, which is
                // beyond 100, so LR. Moving up from y=300 to y=298 gives deltaY=2, which is over
                // 1, so BT.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // horizontal swipe detection
                if (Math.abs(deltaX) > MIN_DISTANCE_X) {

                    // left or right
                    if (deltaX < 0) {
                        mSwipeDetected = Action.LR;
                        // This fires on every move event past the threshold, so one gesture can
                        // call swipe() many times.
                        if (mSwipeListener!=null)mSwipeListener.swipe();
                        break;
                    }
                    if (deltaX > 0) {
                        mSwipeDetected = Action.RL;
                        if (mSwipeListener!=null)mSwipeListener.swipe();
                        break;
                    }
                }
                else
                    // vertical swipe detection
                    if (Math.abs(deltaY) > MIN_DISTANCE_Y) {
                        // top or down
                        if (deltaY < 0) {
                            mSwipeDetected = Action.TB;
                            if (mSwipeListener!=null)mSwipeListener.swipe();
                            break;
                        }
                        if (deltaY > 0) {
                            // Here swipe() runs before the action is stored, so a listener that
                            // reads getAction() sees the previous value.
                            if (mSwipeListener!=null)mSwipeListener.swipe();
                            mSwipeDetected = Action.BT;
                            break;
                        }
                    }
                break;
            }
        }
        return false;
    }
}
