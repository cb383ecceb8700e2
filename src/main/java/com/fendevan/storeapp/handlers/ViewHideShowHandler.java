/*
 * Slides a view in or out along its vertical axis on the main looper, driven by messages whose
 * what is View.VISIBLE, View.GONE or View.INVISIBLE, or any other value to toggle. handleMessage
 * starts one ObjectAnimator at a time; the animator callbacks set the final visibility and clear
 * the running flag. A request that arrives mid-animation is held and re-sent when the animation
 * ends or is cancelled. The slide direction comes from where the view sits in its window when the
 * handler is built.
 */
package com.fendevan.storeapp.handlers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

public class ViewHideShowHandler extends Handler implements Animator.AnimatorListener{
    private View view;
    private int iDuration = 500;
    /**
     * True from the start of an animation until onAnimationEnd or onAnimationCancel; while true,
     * incoming messages are only held.
     */
    private boolean bRunning = false;
    private ObjectAnimator tabhideanim, tabshowanim;
    /**
     * Greater than 0 means the view hides upward (toward negative translationY); otherwise it
     * hides downward.
     */
    private int iDirecion = 0;
    /**
     * Records which move is under way, so the animator callbacks know whether to end at GONE or
     * VISIBLE.
     */
    private int iNowRunCmd = 8;
    /**
     * Only the latest request is kept; each new message received while running replaces it.
     */
    private Message holdMessage = null;
    public ViewHideShowHandler(View view){
        super(Looper.getMainLooper());
        this.view = view;
        int location[] = new int[2];
        this.view.getLocationInWindow(location);
        int screenHeight = this.view.getContext().getResources().getDisplayMetrics().heightPixels;
        // A view whose window y-position is above mid-screen hides upward. For example, y = 100 on
        // a 1920 px screen is below 960, so the direction becomes 1.
        if(location[1] < screenHeight/2){
            iDirecion = 1;
        }
        // A view that is already GONE is given its hidden offset right away. When the
        // three-argument constructor is used, this initial slide still runs with the default 500
        // ms and the computed direction.
        if (this.view.getVisibility() == View.GONE){
            hideanimation(iDuration);
        }
    }
    public ViewHideShowHandler(View view, int duration, int direction){
        this(view);
        iDuration = duration;
        iDirecion = direction;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Pending messages are dropped, so only the request being handled now counts.
        this.removeCallbacksAndMessages(null);

        // An Integer in obj replaces the stored duration for this and later animations.
        if (msg.obj instanceof Integer){
            iDuration = (Integer) msg.obj;
        }

        if (bRunning){
            // The message is copied because the original is recycled after handleMessage returns.
            holdMessage = Message.obtain(msg);
            return;
        }

        holdMessage = null;
        switch (msg.what){
            case View.GONE:
            case View.INVISIBLE:
                if (!hasMessages(View.VISIBLE)) {
                    if (this.view.getVisibility() == View.VISIBLE) {
                        bRunning = true;
                        hideanimation(-1);
                    }
                }
                break;
            case View.VISIBLE:
                if (!hasMessages(View.GONE) && !hasMessages(View.INVISIBLE)) {
                    if (this.view.getVisibility() == View.GONE)
                    {
                        bRunning = true;
                        showanimation(-1);
                    }
                }
                break;
            default:
                bRunning = true;
                // For any other what value, the current visibility is toggled: a visible view
                // hides, anything else shows.
                if (this.view.getVisibility() == View.VISIBLE) {
                    hideanimation(-1);
                }else{
                    showanimation(-1);
                }
        }
    }

    /**
     * ms below 0 means use the stored duration. Hiding slides from 0 to one view height; for a
     * height of 120 with direction 1, translationY goes 0 to -120.
     */
    private void hideanimation(int ms){
        iNowRunCmd = View.GONE;
         if (iDirecion>0){
            tabhideanim = ObjectAnimator.ofFloat(view, "translationY", 0f, -view.getHeight());
        }else{
            tabhideanim = ObjectAnimator.ofFloat(view, "translationY", 0f, view.getHeight());
        }
        tabhideanim.addListener(this);
        if (ms<0) {
            tabhideanim.setDuration(iDuration);
        }else{
            tabhideanim.setDuration(ms);
        }
        tabhideanim.start();
    }
    /**
     * Mirror of hideanimation: slides from one height off-position back to 0, for example -120 to
     * 0 when hiding upward.
     */
    private void showanimation(int ms){
        iNowRunCmd = View.VISIBLE;
        if (iDirecion>0){
            tabshowanim = ObjectAnimator.ofFloat(view, "translationY", -view.getHeight(), 0f);
        }else {
            tabshowanim = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0f);
        }
        tabshowanim.addListener(this);
        if (ms<0) {
            tabshowanim.setDuration(iDuration);
        }else{
            tabshowanim.setDuration(ms);
        }
        tabshowanim.start();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The view ignores input while it moves.
        view.setEnabled(false);
        if (iNowRunCmd == View.VISIBLE && view.getVisibility() == View.GONE){
            // A GONE view has to be made visible first, or the slide-in could not be seen.
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (iNowRunCmd == View.GONE){
            view.setVisibility(View.GONE);
        }else{
            view.setVisibility(View.VISIBLE);
        }
        view.setEnabled(true);
        bRunning = false;
        if (holdMessage != null){
            // The held request is replayed through the queue now that the animation has finished.
            sendMessage(holdMessage);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Visibility is left as it is, but input and the running flag are restored so the held
        // request can run.
        view.setEnabled(true);
        bRunning = false;
        if (holdMessage != null){
            sendMessage(holdMessage);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
