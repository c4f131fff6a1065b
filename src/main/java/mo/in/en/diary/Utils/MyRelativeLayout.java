/*
 * Watches touches on their way to the child views for fling gestures and reports each fling's
 * direction to a SwipeListener. onInterceptTouchEvent feeds every event to a GestureDetector built
 * in each constructor. Whenever the detector reports an event as handled, for example a fling that
 * passes both thresholds, the layout intercepts and the children lose the rest of that gesture.
 */
package mo.in.en.diary.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {

    public MyRelativeLayout(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    /**
     * Field initializers run after super() but before the constructor bodies, so this listener
     * already exists when the constructors build the GestureDetector.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Both thresholds are in pixels: 100 px of travel and 100 px per second.
        int minDistance = 100;
        int minVelocity = 100;
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            Log.v("mou", "------");

            boolean result = false;

            float diffx = Math.abs(e1.getX() - e2.getX());
            float diffy = Math.abs(e1.getY() - e2.getY());
            float Vx = Math.abs(velocityX);
            float Vy = Math.abs(velocityY);
            // Direction codes are 0 left, 1 right, 2 up and 3 down. A finger moving 150 px
            // leftward at 300 px/s sends 0.
            if (Vx > minVelocity && diffx > minDistance) {
                if (e1.getX() > e2.getX()) {
                    if (swipeListener != null) {
                        swipeListener.onSwipe(0);
                    }
                } else {
                    if (swipeListener != null) {
                        swipeListener.onSwipe(1);
                    }
                }
                result = true;
            }
            // Both axes are checked on their own, so a diagonal fling can call onSwipe twice, once
            // for the horizontal direction and once for the vertical.
            if (Vy > minVelocity && diffy > minDistance) {
                if (e1.getY() > e2.getY()) {
                    if (swipeListener != null) {
                        swipeListener.onSwipe(2);
                    }// 上
                } else {
                    if (swipeListener != null) {
                        swipeListener.onSwipe(3);
                    }// 下
                }
                result = true;
            }
            return result;
        }
    };

    GestureDetector gestureDetector;
    SwipeListener swipeListener;

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public interface SwipeListener {
        public void onSwipe(int direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return gestureDetector.onTouchEvent(ev);
    }

}
