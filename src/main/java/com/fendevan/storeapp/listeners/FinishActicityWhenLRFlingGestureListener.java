/*
 * Gesture listener that turns a mostly horizontal drag into navigation. A right drag goes back or
 * finishes the activity; a left drag moves to the next step of a StoreAppFragmentActivity. onDown
 * records the start point, and onScroll compares each later point with it. Each gesture triggers
 * at most one action.
 */
package com.fendevan.storeapp.listeners;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.fendevan.storeapp.StoreAppFragmentActivity;

public class FinishActicityWhenLRFlingGestureListener implements GestureDetector.OnGestureListener{
    private Activity context;
    private float startX=0, startY=0;
    private float endX=0, endY=0;
    private final String DEBUG_TAG="jeff";
    private DisplayMetrics displayMetrics;
    private int totalX=0, totalY=0;
    private boolean isSent=false;

    public FinishActicityWhenLRFlingGestureListener(Activity context){
        this.context = context;
        // The screen size is read once here and used for every threshold.
        this.displayMetrics = context.getResources().getDisplayMetrics();
        totalX = displayMetrics.widthPixels;
        totalY = displayMetrics.heightPixels;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        startX = e.getX();
        startY = e.getY();
        // A new touch resets the flag, so each gesture may trigger one action again.
        isSent = false;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e1 != null) {
            String s1 = e1.toString();
        }
        if (e2 != null){
            String s2 = e2.toString();
        }

        endX = e2.getX();
        endY = e2.getY();
        // The horizontal distance needed is 40% of the width in portrait, or 20% when the width
        // exceeds the height. For 1080x1920 that is 432 px; for 1920x1080 it is 384 px.
        int swipedis = (int) (totalX*0.4);
        if (totalX>totalY){
            swipedis = (int) (totalX*0.20);
        }
        if (!isSent){
            // The vertical drift must also stay under 10% of the screen height, for example under
            // 192 px on a 1920 px tall screen.
            if (endX - startX > swipedis && Math.abs(startY-endY)<totalY*0.1) { //right
                if (context instanceof StoreAppFragmentActivity){
                    StoreAppFragmentActivity ctx = (StoreAppFragmentActivity) context;
                    ctx.forceBack();
                }else{
                    context.finish();
                }
                isSent =true;
            }else if(startX - endX > swipedis && Math.abs(startY-endY)<totalY*0.1){//left
                if (context instanceof StoreAppFragmentActivity){
                    StoreAppFragmentActivity ctx = (StoreAppFragmentActivity) context;
                    ctx.pressNext();
                }
                isSent =true;
            }
        }
        // Every callback returns false, so the touch stream is never consumed here.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
