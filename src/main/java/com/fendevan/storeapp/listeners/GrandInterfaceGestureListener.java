/*
 * Gesture listener for a main screen that maps four drag directions to actions, using a start
 * point from onDown and points from onScroll. Right leaves the screen. Left opens a booking list
 * or a seat status screen, depending on an optional phone text view. Down sends message 1 to an
 * outer handler. Up starts a new booking. Each gesture triggers at most one action.
 */
package com.fendevan.storeapp.listeners;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import com.fendevan.storeapp.StoreAppBookingInfoFragment;
import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreManagerBookingListFragment;
import com.fendevan.storeapp.StoreManagerGrandSeatStatusFragment;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;

public class GrandInterfaceGestureListener implements GestureDetector.OnGestureListener{
    private Activity context;
    private float startX=0, startY=0;
    private float endX=0, endY=0;
    private final String TAG="GrandInterfaceGestureListener";
    private DisplayMetrics displayMetrics;
    private int totalX=0, totalY=0;
    private boolean isSent=false;
    private TextView tv;
    private Handler outerHandler = null;

    public GrandInterfaceGestureListener(Activity context, Handler outer){
        this.context = context;
        this.displayMetrics = context.getResources().getDisplayMetrics();
        totalX = displayMetrics.widthPixels;
        totalY = displayMetrics.heightPixels;
        outerHandler = outer;
    }

    /**
     * Optional source of a phone number for the left and up gestures; when it is null, the phone
     * is treated as empty.
     */
    public void setGetPhoneNumberTextView(TextView tv){
        this.tv = tv;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        startX = e.getX();
        startY = e.getY();
        // Clearing the flag on each touch down allows one action per gesture.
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
        if (!isSent){
            // Checks run in the order right, left, down, up, and the first match wins. The
            // horizontal gestures need 20% of the width with vertical drift under 30% of the
            // height. On 1080x1920 that is more than 216 px across with less than 576 px drift.
            if (endX - startX > totalX*0.2 && Math.abs(startY-endY)<totalY*0.3) { //right need exit
                if (context instanceof StoreAppFragmentActivity){
                    StoreAppFragmentActivity act = (StoreAppFragmentActivity) context;
                    act.forceBack();
                }else{
                    context.finish();
                }
                isSent =true;
            }else if(startX - endX > totalX*0.2 && Math.abs(startY-endY)<totalY*0.3){//left
                String phone = "";
                if (tv != null){
                    phone = tv.getText().toString();
                }
                // Only a phone text starting with "0" opens the booking list in grand-list mode
                // with the navigation bar. Any other text, including an empty one, opens the seat
                // status screen.
                if(phone.indexOf("0")==0){
                    Intent intent1 = null;

                    intent1 = new Intent(context, StoreAppFragmentActivity.class);
                    intent1.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListFragment.class.getName());
                    intent1.putExtra("enablenavibar", true);
                    // The mode travels as the enum ordinal, so the receiver must decode it with
                    // the same constant order.
                    intent1.putExtra(StoreManagerBookingListFragment.EOpMode.class.getName(), StoreManagerBookingListFragment.EOpMode.GRAND_LIST.ordinal());

                    context.startActivity(intent1);
                }else{
                    Intent intent2 = new Intent(context, StoreAppFragmentActivity.class);
                    intent2.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerGrandSeatStatusFragment.class.getName());
                    context.startActivity(intent2);
                }
                isSent =true;
            }else if(endY - startY > totalY*0.2 && Math.abs(startX-endX)<totalX*0.5){//down
                if (outerHandler != null){
                    // Only what = 1 is sent; the outer handler decides what it means.
                    outerHandler.sendEmptyMessage(1);
                }
                isSent =true;
            }else if(startY - endY > totalY*0.2 && Math.abs(startX-endX)<totalX*0.5){//up
                Intent it = new Intent(context, StoreAppFragmentActivity.class);
                it.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
                // The new booking opens at step 1 and is marked as coming from the store itself,
                // both passed as ordinals.
                it.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.NEWBOOKINGSTEP1.ordinal());
                it.putExtra("orderfrom", EnumOrderFrom.StoreSelf.ordinal());
                if (tv != null) {
                    if (tv.getText().length() > 0){
                        // The phone is passed only when the text view holds text, as a String:
                        // the booking screen reads it with getString.
                        it.putExtra("reciverphone", tv.getText().toString());
                    }
                }
                context.startActivity(it);
                isSent =true;
            }
        }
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
