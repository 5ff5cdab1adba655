package cn.jalmetia.client7.custom;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Routes GestureDetector events to one GestureCallBack. The callback is used without a null check,
 * so a null one fails on the first gesture.
 */
public class JalmetiaGestureListener extends GestureDetector.SimpleOnGestureListener {
    GestureCallBack gesture;
    /** Set once a gesture has called flingLeft or flingRight, so it calls neither again. */
    private boolean flung;
    public JalmetiaGestureListener(GestureCallBack gestureCallBack) {
        this.gesture = gestureCallBack;
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (flung) {
            return true;
        }
        float x1 = e1.getX();
        float x2 = e2.getX();
        // Only the x positions decide direction, so a mostly vertical fling still counts as left
        // or right. Equal x counts as a right fling.
        if (x1 > x2) {//左划
            gesture.flingLeft();
        } else {//右划
            gesture.flingRight();
        }
        // Returning true marks every fling as consumed, even one with no horizontal movement.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        flung = false;
        return super.onDown(e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        gesture.longPress();
        super.onLongPress(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        gesture.singleTap();
        return super.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean result;
        float x1 = e1.getX();
        float x2 = e2.getX();
        Log.e("gesture","gesture-onScroll");
        // More than 10 pixels of horizontal drag counts as a swipe. onScroll fires repeatedly
        // during one drag, so only the first swipe of a gesture calls flingLeft or flingRight.
        if (flung) {
            result = true;
        } else if (x1 - x2 > 10.0F){
            gesture.flingLeft();
            flung = true;
            result = true;
        } else if (x2 - x1 > 10.0F) {
            gesture.flingRight();
            flung = true;
            result = true;
        } else {
            // Drags within 10 pixels either way fall through to the default handling.
            result = super.onScroll( e1, e2, distanceX, distanceY);
        }
        return result;
    }

    public interface GestureCallBack{
        public void flingLeft();

        public void flingRight();

        public void longPress();

        public void singleTap();
    }
}
