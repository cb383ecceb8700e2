/*
 * Shows a dialog listing candidate orders for one seat, with a header row that starts a new
 * walk-in booking. One constructor creates its own StoreAppSeatManagement set to the current time
 * and marks the chosen seat; the other reuses a given seat management and takes its title from it.
 * Tapping a candidate loads a StoreAppBookingModel from that order, and tapping the header
 * initialises one as Walkin. Either way the model goes through the static carried-model slot,
 * StoreAppBookingInfoFragment opens in NEWBOOKINGSTEP3 mode, and the dialog dismisses itself.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.view.IimageCellHolder;

import java.util.ArrayList;
import java.util.Calendar;

/*
 * 이 대화창은 orderList에서 테이블을 선택한것과 달리
 * 좌석고정주문정보에서 테이블을 선택한후 
 * 현재좌석에 해당한 현재시간부터의 예약후보리스트를 보여주고 후보자를 선택하면
 * 새로운 예약을 기록하도록 한다.
 */
public class StoreManagerCandidateDialog extends Dialog implements AdapterView.OnItemClickListener {
	
    private Activity context;
    private View mRootView;
    
    private ListView lv;
    private Calendar now;
    private StoreAppSeatManagement storeAppSeatManagement;
    
    /**
     * Click guard used only by the header listener.
     */
    private Boolean bRunningLastclick = false;
    
    /**
     * Builds its own seat management around choosedSeat; the candidate list is shown as given.
     */
    public StoreManagerCandidateDialog(Activity context, StoreAppCustomInfo customInfo, StoreAppSeatInfo choosedSeat, ArrayList<StoreAppOrder> alCandidateOrders) {
        super(context);
        this.context = context;

        // 커스텀 다이얼로그에 사용할 xml 리소스를 불러온다.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.storeapp_candidatedialog, null);

        // Height is 75% of the screen height, e.g. 1920 pixels gives 1440; the width fills the
        // parent.
        setContentView(mRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(this.context.getResources().getDisplayMetrics().heightPixels * 0.75)));
        
        // A transparent window background leaves only the inflated layout visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_title = (TextView) mRootView.findViewById(R.id.tv_title);
        tv_title.setText(String.format(this.context.getString(R.string.smcd_title_f), choosedSeat.strId));
        
        // Reference time used when each row formats an order's due date.
        now = StoreAppUtils.getSIPServerCorrectedNow();
        lv = (ListView) mRootView.findViewById(R.id.lv);
        lv.setOnItemClickListener(this);
        
        //해당 좌석을 고정좌석으로 설정하고 현재시간으로 좌석준위시간을 설정하고 이 시간을 참고로 리스트를 갱신
        storeAppSeatManagement = new StoreAppSeatManagement(this.context);
        storeAppSeatManagement.setReferenceDate(now, customInfo);
        storeAppSeatManagement.markTable(choosedSeat.strId);
        
        //header View를 추가한다. 이 listview의 첫번째 해당 view를 클릭하면 자유주문정보페지에 대한 페지전환이 진행되도록 한다.
        View header = inflater.inflate(R.layout.amst_cell_tv1, null);
        TextView tv = (TextView)header.findViewById(R.id.tv1);
        tv.setText(this.context.getString(R.string.smcd_acceptorder));
        header.setOnClickListener(new HeaderViewOnClickListener());
        // The header takes list position 0 and is handled by its own click listener, so candidate
        // rows start at position 1.
        lv.addHeaderView(header);
        
        lv.setAdapter(new CandidateListAdapter(alCandidateOrders));
    }

    /**
     * Reuses a seat management the caller has already prepared; no table is marked here.
     */
    public StoreManagerCandidateDialog(Activity context, StoreAppSeatManagement storeAppSeatManagement, ArrayList<StoreAppOrder> alCandidateOrders) {
        super(context);
        this.context = context;
        this.storeAppSeatManagement = storeAppSeatManagement;
        // 커스텀 다이얼로그에 사용할 xml 리소스를 불러온다.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.storeapp_candidatedialog, null);

        setContentView(mRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(this.context.getResources().getDisplayMetrics().heightPixels * 0.75)));
        
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_title = (TextView) mRootView.findViewById(R.id.tv_title);
        tv_title.setText(String.format(this.context.getString(R.string.smcd_title_f), storeAppSeatManagement.getChoosedTableString()));
        
        now = StoreAppUtils.getSIPServerCorrectedNow();
        lv = (ListView) mRootView.findViewById(R.id.lv);
        lv.setOnItemClickListener(this);
        
        //header View를 추가한다. 이 listview의 첫번째 해당 view를 클릭하면 자유주문정보페지에 대한 페지전환이 진행되도록 한다.
        View header = inflater.inflate(R.layout.amst_cell_tv1, null);
        TextView tv = (TextView)header.findViewById(R.id.tv1);
        tv.setText(this.context.getString(R.string.smcd_acceptorder));
        header.setOnClickListener(new HeaderViewOnClickListener());
        lv.addHeaderView(header);
        
        lv.setAdapter(new CandidateListAdapter(alCandidateOrders));
    }

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
		// Only rows tagged with a CellHolder start a booking; the dialog is dismissed in every
		// case.
		if(v.getTag() instanceof CellHolder) {
			CellHolder tag = (CellHolder) v.getTag();
			//해당 주문정보를 예약모델에 탑재하고 새로운 예약창을 띄운다.
			StoreAppBookingModel model = new StoreAppBookingModel(context, null);
			// The model is filled from the order id and the seat state, then handed to the next
			// screen through setCarriedModel instead of the intent.
			model.initFromOrderId(tag.order.orderId, storeAppSeatManagement);
			model.processSeats();
			StoreAppBookingModel.setCarriedModel(model);
			
			Intent intent = new Intent(context, StoreAppFragmentActivity.class);
			intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
			intent.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.NEWBOOKINGSTEP3.ordinal());
			// Extra flag read by the step-3 screen; the mode itself travels as an ordinal.
			intent.putExtra("step3showpeoplecount", true);
			context.startActivity(intent);
		}
		dismiss();
	}
	
	private CellHolder generateCellHolder(View cell) {
		CellHolder cellHolder = new CellHolder();
		cellHolder.ll_root = (LinearLayout)cell.findViewById(R.id.ll_root);
		cellHolder.tv_cell_param0 = (TextView)cell.findViewById(R.id.tv_cell_param0);
		cellHolder.tv_cell_param1 = (TextView)cell.findViewById(R.id.tv_cell_param1);
		cellHolder.tv_cell_param2 = (TextView)cell.findViewById(R.id.tv_cell_param2);
		cellHolder.tv_cell_param3 = (TextView)cell.findViewById(R.id.tv_cell_param3);
		return cellHolder;
	}

	private class CandidateListAdapter extends BaseAdapter {
		
		private ArrayList<StoreAppOrder> alCandidateOrders;
		
		public CandidateListAdapter(ArrayList<StoreAppOrder> alCandidateOrders) {
			this.alCandidateOrders = alCandidateOrders;
		}

		/**
		 * getItem returns null; rows read their order from the holder instead.
		 */
		@Override public Object getItem(int position) {return null;}
		@Override public long getItemId(int position) {return position;}
		@Override public int getCount() {return alCandidateOrders.size();}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellHolder holder;
			// Recycled rows keep their CellHolder in the tag, so views are looked up only once per
			// inflated row.
			if( convertView == null ) {
				convertView = View.inflate(context, R.layout.sm_cell_candidate, null);
				holder = generateCellHolder(convertView);
				convertView.setTag(holder);
			}
			else
				holder = (CellHolder) convertView.getTag();
			
			holder.order = alCandidateOrders.get(position);
			holder.tv_cell_param0.setText(AmstUtils.formattedDateTime(holder.order.cDueDate, now));
			holder.tv_cell_param1.setText(holder.order.mReceiver.strName);
			holder.tv_cell_param2.setText(holder.order.mReceiver.getPrimaryPhone());
			// Cleared on every bind so a recycled row never keeps old text in this field.
			holder.tv_cell_param3.setText("");
			return convertView;
		}
	}
	
	private static class CellHolder implements IimageCellHolder {
		public LinearLayout ll_root;
		
		public StoreAppOrder order;
		
		public TextView tv_cell_param0;		//time ...
		public TextView tv_cell_param1;		//name
		public TextView tv_cell_param2;		//phone number
		public TextView tv_cell_param3;

		@Override
		public ImageView getImageView() {
			// Candidate rows have no image, so no image view is exposed.
			return null;
		}
	}

	//새로운 주문추가를 위한 페지 시필
	private class HeaderViewOnClickListener implements View.OnClickListener {
		public HeaderViewOnClickListener(){}
		@Override
		public void onClick(View v) {
			synchronized (bRunningLastclick) {
				if (bRunningLastclick)
					return;
				bRunningLastclick = true;
			}
			StoreAppBookingModel model = new StoreAppBookingModel(context, null);
			// A new walk-in order set up against the dialog's seat management.
			model.init(EnumOrderFrom.Walkin, storeAppSeatManagement);
			model.processSeats();
			StoreAppBookingModel.setCarriedModel(model);
			
			Intent intent = new Intent(context, StoreAppFragmentActivity.class);
			intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
			intent.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.NEWBOOKINGSTEP3.ordinal());
			intent.putExtra("step3showpeoplecount", true);
			
			//페지 U-turn 적용
			if(StoreManagerBookingFragmentActivity.activityResultLauncher != null) {
				StoreManagerBookingFragmentActivity.activityResultLauncher.launch(intent);
			}
			else
				StoreAppUtils.showToast(context, "Not allowed for normal activity...");
			
			synchronized (bRunningLastclick) {
				bRunningLastclick = false;
			}
			dismiss();
		}
	}
}
