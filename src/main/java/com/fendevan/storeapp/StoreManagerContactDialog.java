/*
 * Shows a bottom-anchored dialog whose ViewPager holds one SMContactView per person linked to an
 * order, with a circle page indicator bound to the pager. The constructor loads the order through
 * a StoreAppBookingModel by its id; that model is passed to each page and released in dismiss. The
 * pager adapter rebuilds its list of people from the order each time its count is requested.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.view.SMContactView;

import java.util.ArrayList;

public class StoreManagerContactDialog extends Dialog{
    private Activity context;
    private StoreAppBookingModel sabm = null;
    private MyPagerAdapter pa;

    public StoreManagerContactDialog(Activity context, String sID) {
        super(context, R.style.StoreManagerNewBookingDialog);

        this.context = context;
        View contentView = View.inflate(context, R.layout.sm_contactdialog, null);
        this.setContentView(contentView);
        this.setCancelable(true);

        sabm = new StoreAppBookingModel(this.context, new StoreAppBookingModelHandler(this.context));
        sabm.initFromOrderId(sID);

        ViewPager vp = findViewById(R.id.vp);
        pa = new MyPagerAdapter(sabm.getOrder());
        vp.setAdapter(pa);

        CirclePageIndicator cpi = contentView.findViewById(R.id.cpi);
        cpi.setViewPager(vp);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        Window window = getWindow();
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout is visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        lp.copyFrom(window.getAttributes());
        lp.gravity = Gravity.BOTTOM  | Gravity.CENTER;
        lp.windowAnimations = R.style.CustomDialogAnimation;
        // Height is 70% of the screen height, truncated: a 1920-pixel-tall display gives 1344.
        lp.height = (int) (this.context.getResources().getDisplayMetrics().heightPixels * 0.7);
        window.setAttributes(lp);
    }

    /**
     * Releases the booking model before the normal dismiss.
     */
    @Override
    public void dismiss() {
        if(sabm != null){
            sabm.onDestroy();
        }

        super.dismiss();
    }

    public class MyPagerAdapter extends PagerAdapter {
        ArrayList<StoreAppGeneralUserInfo> alData = new ArrayList<>();
        private StoreAppOrder order;
        private boolean isNoIssuerMode = false;

        public MyPagerAdapter(StoreAppOrder order) {
            this.order = order;
            // No-issuer mode comes from a string resource and is on only when it reads "true", in
            // any letter case.
            isNoIssuerMode = "true".equalsIgnoreCase(context.getString(R.string.function_no_issuer_mode));
        }

        public void changeData(){
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // alData is rebuilt in a fixed order: receiver, then issuer unless no-issuer mode is
            // on, then the group members; missing parts are skipped. A receiver, an issuer and
            // three members give 5 pages, or 4 in no-issuer mode.
            alData.clear();

            if(order.mReceiver != null){
                alData.add(order.mReceiver);
            }

            if(isNoIssuerMode == false && order.mIssuer != null){
                alData.add(order.mIssuer);
            }

            if(order.mGroupInviteInfo != null){
                alData.addAll(order.mGroupInviteInfo.alMembers);
            }

            return alData.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        // Here's what the app should do to add each page to the ViewPager.
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Reads alData as last rebuilt by getCount, so the position follows that ordering.
            SMContactView scv = new SMContactView(context, alData.get(position), sabm);

            container.addView(scv);
            return scv;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, as returned by instantiateItem.
            return view == ((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages have no titles; the circle indicator shows position instead.
            return "";
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
