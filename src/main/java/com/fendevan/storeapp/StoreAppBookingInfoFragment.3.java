package com.fendevan.storeapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.listeners.FragmentOnBackPressedListener;
import java.util.ArrayList;

public class StoreAppBookingInfoFragment extends Fragment implements View.OnClickListener,

        FragmentOnBackPressedListener

{

    public enum EOpMode {EDITING, NEWBOOKINGSTEP1, NEWBOOKINGSTEP2, NEWBOOKINGSTEP3}

    private TextView tv_right_function;
    private TextView tv_btn2;

    private Activity context;

    private boolean bEditable=false;

    private StoreAppBookingModel sabm;
    private EOpMode eOpMode=EOpMode.EDITING;

    private BIFBookingResultHandler bookingResultHandler;
    private RefreshAssignTimeHandler refreshAssignTimeHandler;

    private Boolean bRunningLastclick = false;

    public void onClick(View v)
    {

        // Only one click is handled at a time; a click arriving while the flag is set is dropped,
        // and the flag is cleared only after the switch finishes.
        synchronized (bRunningLastclick)
        {
            if (bRunningLastclick)
                return;
            bRunningLastclick = true;
        }
        // The lot time is read once before the switch, so the time cases below can tell whether a
        // 15-minute step already changed it.
        int temp = sabm.getBookingLotTime();
        int id = v.getId();
        switch(id) {

            case R.id.tv_right_function:
            case R.id.tv_scrollbottombtn2:
            case R.id.tv_btn2:
                next();
                break;

            case R.id.nv_left_function:
            case R.id.tv_btn1:
            case R.id.tv_left_function:
                // The order is marked read only when leaving edit mode.
                if (eOpMode == EOpMode.EDITING) {
                    sabm.updateOrderRead();
                }

                // setOrderdata(false) is called only for new orders before the activity closes.
                if (sabm.isNewOrder())
                     setOrderdata(false);
                context.finish();
                break;

            case R.id.tv_adultdec:
            {
                ArrayList<Integer>numbers=sabm.getPeople();
                // getPeople() holds total, children and baby seats at indexes 0, 1 and 2, and
                // adults are the total minus the larger of the other two. For example, total 5,
                // children 2 and seats 1 give 3 adults.
                int iNewAdultCount=numbers.get(0)-Math.max(numbers.get(1),numbers.get(2));
                // Adults never drop below 1 here. A count of 0 is stored back unchanged.
                if (iNewAdultCount > 1)
                {
                    iNewAdultCount--;
                }

                if (iNewAdultCount >= 0) {
                    // Only index 0 is passed; -1 for the other two leaves them as they are. With 3
                    // adults, 2 children and 1 seat, the new total is 2 + 2 = 4.
                    sabm.setPeople(iNewAdultCount+Math.max(numbers.get(1),numbers.get(2)), -1, -1);
                }
            }
            break;

            case R.id.tv_adultinc:
            {
                ArrayList<Integer>numbers=sabm.getPeople();
                int iNewAdultCount=numbers.get(0)-Math.max(numbers.get(1),numbers.get(2))+1;
                sabm.setPeople(iNewAdultCount+Math.max(numbers.get(1),numbers.get(2)), -1, -1);
            }
            break;

            case R.id.tv_childdec:
            {
                ArrayList<Integer>numbers=sabm.getPeople();
                int avalueorgtotal=numbers.get(0)-Math.max(numbers.get(1),numbers.get(2));
                int ichildcount = numbers.get(1) -1;
                int ibabyseatcount = numbers.get(2);
                // Baby seats may not exceed children. With total 4, 2 children and 2 seats, this
                // gives 1 child, 1 seat and a total of 2 + 1 = 3.
                if (ibabyseatcount > ichildcount) {
                    ibabyseatcount = ichildcount;
                }
                // A child count of 0 is left as it is.
                if (ichildcount >= 0) {
                    sabm.setPeople(avalueorgtotal+Math.max(ichildcount, ibabyseatcount), ichildcount, ibabyseatcount);
                }
            }
            refreshBabyseatSection();
            break;

            case R.id.tv_childinc:
            {
                ArrayList<Integer>numbers=sabm.getPeople();
                int avalueorgtotal=numbers.get(0)+1;
                int ichildcount = numbers.get(1) +1;
                int ibabyseatcount = numbers.get(2);
                if (ibabyseatcount > ichildcount)
                    ibabyseatcount = ichildcount;
                // baby seat count is left unchanged (-1)
                sabm.setPeople(avalueorgtotal, Math.max(ichildcount, ibabyseatcount), -1);
            }
            refreshBabyseatSection();
            break;

            case R.id.tv_babyseatdec:
            {
                ArrayList<Integer>numbers=sabm.getPeople();
                int avalueorg=numbers.get(0)-Math.max(numbers.get(1),numbers.get(2));
                int b = numbers.get(2) -1;
                int c = 0;
                // Children are raised to at least the seat count. With total 3, 1 child and 1
                // seat, pressing increment gives 2 seats, 2 children and a total of 2 + 2 = 4.
                if (b > numbers.get(1))
                    c = b;
                else
                    c = numbers.get(1);
                int iTotal = Math.max(b, c);
                // A seat count of 0 is left as it is.
                if (b >= 0) {
                    sabm.setPeople(avalueorg+iTotal, iTotal, b);
                }
            }
            break;
            case R.id.tv_babyseatinc:
            {
                ArrayList<Integer>numbers=sabm.getPeople();
                int avalueorg=numbers.get(0)-Math.max(numbers.get(1),numbers.get(2));
                int b = numbers.get(2) + 1;
                int c = 0;
                if (b > numbers.get(1))
                    c = b;
                else
                    c = numbers.get(1);
                int iTotal = Math.max(b, c);
                sabm.setPeople(avalueorg+iTotal, iTotal, b);
            }
            break;

            case R.id.iv_showorderstatedialog:
                StoreManagerOrderStateChangeDialog sds = new StoreManagerOrderStateChangeDialog(context, sabm, v);
                sds.show();
                break;

            case R.id.tv_btn3: // 抓座位
                // The model is handed to the next activity through a static slot, and the mode
                // goes as an ordinal the receiver must map back.
                StoreAppBookingModel.setCarriedModel(sabm);
                Intent it = new Intent(context, StoreAppFragmentActivity.class);
                it.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME,StoreManagerBookingNewSeatFragment.class.getName());
                it.putExtra(StoreManagerBookingNewSeatFragment.EOpMode.class.getName(),(sabm.isNewOrder()? StoreManagerBookingNewSeatFragment.EOpMode.NEWBOOKING:StoreManagerBookingNewSeatFragment.EOpMode.UPDATEORDER).ordinal());
                it.putExtra("schedulemode",true);
                context.startActivity(it);
                break;


            case R.id.fl_dec15min2:
                // Dropping into the next case, temp no longer equals the stored time, so the extra
                // 5 minutes is skipped.
                temp -= 15;
                // falls through: the 15-minute step replaces the 5-minute one
            case R.id.fl_dec2:
                if (temp == sabm.getBookingLotTime())
                    temp -= 5;
                // The booking length never goes below 5 minutes.
                if (temp >= 5) {
                    sabm.setBookingLotTime(temp);
                    refreshAssignTimeHandler.sendEmptyMessage(1);
                }
                break;
            case R.id.fl_inc15min2:
                temp += 15;
                // falls through: the 15-minute step replaces the 5-minute one
            case R.id.fl_inc2:
                if (temp == sabm.getBookingLotTime())
                    temp += 5;
                // The cap is three times the store default for the due date. With a 30-minute
                // default, the limit is 90.
                if (temp <= (sabm.dataEngine.mStoreAppCustomInfo.getStoreDefaultBookingLotTime(sabm.getDueDate()) * 3)) // 最多給三個區塊時間
                {
                    sabm.setBookingLotTime(temp);
                    refreshAssignTimeHandler.sendEmptyMessage(1);
                }
                break;

            case R.id.fl_step1noticesend:
            case R.id.fl_step3noticesend:
            {
                String email=sabm.getReceiver().getContactMethod(EnumContactMethod.EMAIL);
                UserMainDialog editP = new UserMainDialog(context, email,new UserMainDialogHandler());
                editP.show();
            }
            break;

            case R.id.nv_title2:
                // Forced editing is only available in debug builds.
                if (BuildConfigWrapper.inDebug())
                {
                    bEditable=true;
                    tv_right_function.setText("強制修改");
                    refreshUI();
                }

                break;

            case R.id.tv_childtablewaredec:
            {
               temp=sabm.getOrder().iChildTableware-1;
                // The child tableware count is floored at 0.
                if (temp<0)
                    temp=0;
                sabm.getOrder().iChildTableware = temp;
                bookingResultHandler.sendEmptyMessage(StoreAppBookingModel.EnumCommands.REFRESHALL.ordinal());
            }
            break;

            case R.id.tv_childtablewareinc:
            {
                temp=sabm.getOrder().iChildTableware+1;
                sabm.getOrder().iChildTableware = temp;
                bookingResultHandler.sendEmptyMessage(StoreAppBookingModel.EnumCommands.REFRESHALL.ordinal());
            }
             break;
        }

        synchronized (bRunningLastclick)
        {
            bRunningLastclick = false;
        }
    }

    public void pressNextBtn()
    {
        // This goes through onClick, so it is subject to the same one-click-at-a-time guard.
        tv_btn2.callOnClick();
    }


}
