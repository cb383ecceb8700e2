/*
 * Backs an expandable list of booking orders read from a database cursor. Each group row is an
 * order cell, and its single child row shows the order's deposit and refund details along with
 * buttons that act on them. getGroupView and getRealChildView both move the shared cursor to the
 * group position and rebuild a StoreAppOrder from that row, and every child bind attaches fresh
 * click listeners to the recycled ChildCellHolder. Those listeners open a fragment screen, open a
 * dialog to confirm a received deposit or record a refund, or build a new StoreAppBookingModel for
 * the order and send a request through it. Each model reports back through a BookingResultHandler,
 * which closes progress dialogs, shows toasts or warning dialogs, and may finish the hosting
 * activity.
 */
package com.fendevan.storeapp.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.AmstUtils;
import com.fendevan.storeapp.BookingListCellGenerator;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreAppBookingModel;
import com.fendevan.storeapp.StoreAppBookingModel.EnumCommands;
import com.fendevan.storeapp.StoreAppBookingModel.EnumResponseCode;
import com.fendevan.storeapp.StoreAppBookingModel.EnumState;
import com.fendevan.storeapp.StoreAppBookingModelHandler;
import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreManagerASOFragment;
import com.fendevan.storeapp.StoreManagerASOFragment.EOpMode;
import com.fendevan.storeapp.StoreManagerOrderSelectDialog;
import com.fendevan.storeapp.StoreManagerPaymentRequestFragment;
import com.fendevan.storeapp.StoreManagerSelectDialog;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.JsonParserFactory;
import com.fendevan.storeapp.general.datastructure.EnumTransactionType;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.PayRule;
import com.fendevan.storeapp.general.datastructure.PaymentState;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppLog;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppTransaction;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.HintDialogEvent;
import com.fendevan.storeapp.handlers.InputWindowsSwitchHandler;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Takes over the cursor it is given: changeCursor and finalize close it, so a caller must not
 * close or reuse a cursor after handing it over.
 */
public class BookingPaymentExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * Activity used to inflate views, build dialogs, start screens and, from the result handler,
	 * be finished.
	 */
	private Activity context;
	/**
	 * Moved to a group's position before each read, so every view method reads whichever row it
	 * last moved to.
	 */
	private Cursor cursor;
	private StoreAppCustomInfo storeAppCustomInfo;
	private InputWindowsSwitchHandler inputWindowsSwitchHandler = null;
	/**
	 * Busy flag shared by every click listener below: each onClick returns early if it is set,
	 * sets it, does its work, then clears it before returning.
	 */
	private Boolean bRunningLastclick = false;
	private boolean bFinishAndReturnToMainPage = false;
	
	/**
	 * Delegates to the four-argument constructor with the return-to-main-page flag set to false.
	 */
	public BookingPaymentExpandableAdapter(Activity context,
			Cursor cursor,
			StoreAppCustomInfo storeAppCustomInfo) {
		this(context, cursor, storeAppCustomInfo, false);
	}

	public BookingPaymentExpandableAdapter(Activity context,
			Cursor cursor,
			StoreAppCustomInfo storeAppCustomInfo,
			boolean bFinishAndReturnToMainPage) {
		this.context = context;
		this.cursor = cursor;
		this.storeAppCustomInfo = storeAppCustomInfo;
		this.bFinishAndReturnToMainPage = bFinishAndReturnToMainPage;
	}

	/**
	 * A null argument is ignored and the current cursor is kept. Otherwise the old cursor is
	 * closed before the new one replaces it, and the list is told to rebind every row.
	 */
	public void changeCursor(final Cursor cursor){
		if (cursor != null) {
			if (this.cursor != null)
			this.cursor.close();
			this.cursor = cursor;
			notifyDataSetChanged();
		}
	}
	
	
	@Override
	public int getGroupCount() {
		// One group per cursor row, so the cursor must be non-null before the list first asks for
		// counts.
		return cursor.getCount();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every order has exactly one child, the payment detail cell built by getRealChildView.
		return 1;
	}

	/**
	 * Returns null because the view methods read order data straight from the cursor instead of
	 * through group or child objects.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getGroupType(int groupPosition) {
		return 0;
	}

	@Override
	public int getGroupTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which shift whenever the cursor is replaced, so they are
		// reported as unstable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// If the position is past the cursor's end, for example after a smaller cursor was swapped
		// in, a blank view is returned rather than reading some other row.
		if (!cursor.moveToPosition(groupPosition))
			return new View(context);
		
		StoreAppOrder order = StoreAppDBUtils.getOrderFromOrderDB(context, cursor);
		// The store's time zone is applied before the cell is generated, so the order's times are
		// shown in that zone.
		order.setTimeZone(storeAppCustomInfo.timeZone);
		
		// The recycled convertView is passed in so the generator can reuse it instead of inflating
		// a new cell.
		convertView = BookingListCellGenerator.GenerateListCell
				(context, order, convertView, false, storeAppCustomInfo);
		
		return convertView;
	}

	@Override
	protected void finalize() throws Throwable {
		// Closes the cursor still held when the adapter is collected; cursors replaced earlier
		// were already closed in changeCursor.
		if (cursor != null)
		cursor.close();
		super.finalize();
	}
	
    /**
     * Sends a cancel-deposit request for the row's order. Its handler is set to finish the
     * activity once the request succeeds.
     */
    private class ProcessCancelDepositOnClickListener implements View.OnClickListener
    {
    	private Activity context;
    	private ChildCellHolder holder;
    	public ProcessCancelDepositOnClickListener(Activity context, ChildCellHolder holder){
    		this.context = context;
    		this.holder = holder;
    	}
    	
		@Override
		public void onClick(View v) {
			// Returns at once if another listener's onClick is still between setting and clearing
			// the shared flag.
			synchronized (bRunningLastclick)
			{
				if (bRunningLastclick)
					return;
				bRunningLastclick = true;
			}
			
			StoreAppBookingModel bookingModel 
				= new StoreAppBookingModel(context, null);
			BookingResultHandler handler = 
					new BookingResultHandler(context, bookingModel);
			// True here, unlike the other actions, so a successful result toast is followed by
			// context.finish().
			handler.setFinishActivityWhenDone(true);
			bookingModel.setOuterHandler(handler);
			// The model is loaded by the order id held in the row before the cancel request is
			// sent.
			bookingModel.initFromOrderId(holder.order.orderId);
			bookingModel.ProcessCancelDepositRequest();
			
			// Cleared as soon as the request has been started. The result arrives later through
			// the handler, so the flag does not span the whole request.
			synchronized (bRunningLastclick)
			{
				bRunningLastclick = false;
			}
		}
		
    	
    } 
	
    /**
     * Opens the payment request fragment in a new StoreAppFragmentActivity for one order id.
     */
    private class ToDepositSettingOnClickListener implements View.OnClickListener
    {
    	private String orderId;
    	public ToDepositSettingOnClickListener(String orderId){
    		this.orderId = orderId;
    	}
    	
		@Override
		public void onClick(View v) {
			synchronized (bRunningLastclick)
			{
				if (bRunningLastclick)
					return;
				bRunningLastclick = true;
			}
			
			// Clears any model stored by setCarriedModel, which the result handler fills before
			// opening the ASO screen. This screen therefore starts with only the orderid extra.
			StoreAppBookingModel.setCarriedModel(null);
			Intent intent = new Intent(context, StoreAppFragmentActivity.class);
			intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, 
					StoreManagerPaymentRequestFragment.class.getName());
			intent.putExtra("orderid", orderId);
			context.startActivity(intent);
			
			synchronized (bRunningLastclick)
			{
				bRunningLastclick = false;
			}
		}
		
    	
    }    
    
    /**
     * Opens the refund dialog for the row. A new listener is made on every child bind, so its
     * cached dialog lives only until the row is rebound.
     */
    private class ProcessRefundOnClickListener implements View.OnClickListener
    {
    	private Activity context;
    	private ChildCellHolder holder;
    	private ProcessRefundDialog dialog;
    	public ProcessRefundOnClickListener(Activity context, ChildCellHolder holder){
    		this.context = context;
    		this.holder = holder;
    	}
    	
		@Override
		public void onClick(View v) {
			synchronized (bRunningLastclick)
			{
				if (bRunningLastclick)
					return;
				bRunningLastclick = true;
			}
	        
			// The first click builds the dialog and pins it to the top of the screen. Later clicks
			// on the same listener reshow that instance with whatever its fields still hold.
			if (dialog == null)
			{
				dialog = new ProcessRefundDialog(context, holder);
				Window window = dialog.getWindow();
				window.setGravity(Gravity.TOP);
			}
			
	        dialog.show();
			
			synchronized (bRunningLastclick)
			{
				bRunningLastclick = false;
			}
		}   	
		
    } 

    /**
     * Dialog that shows the order's completed refund and records a new or edited one when the save
     * button tv2 is tapped.
     */
    private class ProcessRefundDialog 
    extends Dialog 
    implements 
    	View.OnClickListener, 
    	DialogInterface.OnDismissListener
   {
    	FrameLayout flRoot;
    	ImageView ivCancel;
    	LinearLayout ll_scrollroot;
    	EditText et_refund;
    	EditText et_invoice;
    	EditText et_vat;
    	TextView tv_refunddate;
    	TextView tv1;
    	TextView tv2;
    	ChildCellHolder holder;
    	public ProcessRefundDialog(
    			Activity context, 
    			ChildCellHolder holder) {
			super(context, R.style.StoreManagerNewBookingDialog);
			// Sized from the adapter activity's screen metrics: 90% of the width and 80% of the
			// height, truncated to whole pixels. For example, 1080x1920 gives 972x1536.
			DisplayMetrics metrics = BookingPaymentExpandableAdapter.this.context.getResources().getDisplayMetrics();
			int width = (int) (metrics.widthPixels * 0.9);			
			int height = (int) (metrics.heightPixels * 0.8);			
			View view = View.inflate(context, R.layout.sm_refunddialog, null);
			setContentView(view, new ViewGroup.LayoutParams(width, height));
			this.holder = holder;
			
			flRoot = (FrameLayout)view.findViewById(R.id.flRoot);		
			ivCancel = (ImageView)view.findViewById(R.id.ivCancel);			
			ll_scrollroot = (LinearLayout)view.findViewById(R.id.ll_scrollroot);
			et_refund = (EditText)view.findViewById(R.id.et_refund);
			et_invoice = (EditText)view.findViewById(R.id.et_invoice);
			et_vat = (EditText)view.findViewById(R.id.et_vat);
			tv_refunddate = (TextView)view.findViewById(R.id.tv_refunddate);
			tv1 = (TextView)view.findViewById(R.id.tv1);
			tv2 = (TextView)view.findViewById(R.id.tv2);
			
			// Every clickable part routes to this dialog's onClick, which tells them apart by view
			// id.
			flRoot.setOnClickListener(this);
			ivCancel.setOnClickListener(this);
			ll_scrollroot.setOnClickListener(this);
			tv_refunddate.setOnClickListener(this);
			tv1.setOnClickListener(this);
			tv2.setOnClickListener(this);
			
			// Fields start empty so that refreshUI only has to fill the values it finds.
			et_refund.setText("");	
			et_invoice.setText("");
			et_vat.setText("");
			tv_refunddate.setText("");
			
			refreshUI();
			
	        // The dialog can be closed with back or an outside tap, and every way of closing runs
	        // onDismiss.
	        setCancelable(true);
	        setOnDismissListener(this);
		}		
    	
		/**
		 * Prefills the form from the order's completed refund transaction. If there is none, only
		 * the VAT id from the refund request is copied, and the amount, invoice and date stay
		 * blank or "not yet".
		 */
		private void refreshUI(){
			StoreAppTransaction done = holder.order.getTransaction
					("refund", EnumTransactionType.DONE);
			int dAmount = 0;
			String strInvoice = "";
			String strVat = "";
			Calendar mTimestamp = null;
			if (done != null){
				// intValue truncates the stored double, so 1500.75 shows as 1500.
				dAmount = done.dAmount.intValue();
				strInvoice = done.strInvoiceId;
				strVat = done.strInvoiceVatId;
				mTimestamp = done.cTimeStamp;
			}else{
				StoreAppTransaction request = holder.order.getTransaction
						("refund", EnumTransactionType.REQUEST);
				if (request != null){
					strVat = request.strInvoiceVatId;
				}
			}
			
			// A zero or negative amount leaves the box empty instead of showing 0.
			if (dAmount > 0)
				et_refund.setText(String.valueOf(dAmount));
			else
				et_refund.setText("");
			
			et_invoice.setText(strInvoice);
			et_vat.setText(strVat);
			
			String notyet = context.getString(R.string.smbpf_child_notyet);
			// A missing timestamp shows the not-yet string in place of a date.
			String str2 = (mTimestamp != null) ? StoreAppUtils.getDateTimeStringDash(mTimestamp) : notyet;
			tv_refunddate.setText(str2);
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			// The background and the cancel icon both close without saving.
			case R.id.flRoot:
			case R.id.ivCancel:
				dismiss();
				break;
			// A tap on the scroll area only hides the soft keyboard.
			case R.id.ll_scrollroot:
				AmstUtils.close_soft_keyboard(context, v);
				break;
			// tv1 closes without saving; tv2 below validates input and saves.
			case R.id.tv1:
				dismiss();
				break;
			case R.id.tv2:
				{
					// Each save builds a new model loaded from the order id, so the save works
					// through that model rather than through holder.order.
					StoreAppBookingModel bookingModel 
						= new StoreAppBookingModel(context, null);
					BookingResultHandler handler = 
							new BookingResultHandler(context, bookingModel);
					boolean bChanged = false;
					handler.setFinishActivityWhenDone(false);
					bookingModel.setOuterHandler(handler);
					bookingModel.initFromOrderId(holder.order.orderId);
					
					int iAmount;
					// Any text Integer.valueOf rejects, such as an empty box or "1,000", shows the
					// wrong-amount toast and returns with the dialog still open. A value such as
					// "-20" parses and is accepted.
					try{
						iAmount = Integer.valueOf(et_refund.getText().toString());
					}
					catch(Exception ex){
						AmstUtils.showEricStyleToast(
								context, 
								context.getString(R.string.smbpf_child_wrongamount));
						return;
					}
					
					// Uses the server-corrected current time. If none is available, a toast is
					// shown and nothing is saved.
					Calendar now = StoreAppUtils.getSIPServerCorrectedNow();
					if (now == null){
						AmstUtils.showEricStyleToast(
								context, 
								context.getString(R.string.pleaseselectdate));
						return;
					}
					
					// Every save sets the deposit state to Refunded, whatever the state was
					// before.
					bookingModel.getOrder().depositState = PaymentState.Refunded;
					StoreAppTransaction done = bookingModel.getOrder().getTransaction
							("refund", EnumTransactionType.DONE);
					// For an existing refund record, bChanged turns on only when the timestamp
					// differs or the whole-number amount differs. For example, a stored 1000.0
					// with 1000 typed counts as unchanged, and invoice text edits alone do not set
					// it.
					if (done != null){
						Calendar mTimestamp = done.cTimeStamp;
						if (mTimestamp == null || now.compareTo(mTimestamp) != 0){
							done.cTimeStamp = now;
							bChanged = true;
						}
						if (iAmount != done.dAmount.intValue()){
							done.dAmount = (double) iAmount;
							bChanged = true;
						}
					}else{
						// With no completed refund yet, a new DONE refund transaction is made
						// through the model, and that always counts as a change.
						done = bookingModel.makeTransaction
								("refund", EnumTransactionType.DONE, null, false, true);
						bChanged = true;
					}
					// Timestamp, amount and both invoice ids are written for both existing and new
					// records, after change detection has run.
					done.cTimeStamp = now;
					done.dAmount = (double) iAmount;
					done.strInvoiceId = et_invoice.getText().toString();
					done.strInvoiceVatId = et_vat.getText().toString();
					
					// The order is sent for update only when bChanged is set; otherwise the dialog
					// just closes.
					if (bChanged)
						bookingModel.ProcessUpdateOrder(true);
					
					dismiss();
				}
				break;
			default:
				break;
			}
		}
    	
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Hides the soft keyboard however the dialog was closed.
			AmstUtils.close_soft_keyboard(
					context);
		}	
		
		/**
		 * The window is made non-focusable while it is shown and given the activity's system UI
		 * visibility flags, then made focusable again. This keeps the dialog's system bars
		 * matching the activity while still letting the text fields take focus.
		 */
		@Override
		public void show(){
	    	this.getWindow().setFlags(
	    			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
	    			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);		
			super.show();
			this.getWindow().getDecorView().setSystemUiVisibility(
					context.getWindow().getDecorView().getSystemUiVisibility());
	    	this.getWindow().clearFlags(
	    			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
   }
    
    /**
     * Opens the deposit-confirm dialog for the row, using the same busy flag and lazy,
     * per-listener dialog cache as the refund listener.
     */
    private class ProcessDepositConfirmOnClickListener implements View.OnClickListener
    {
    	private Activity context;
    	private ChildCellHolder holder;
    	private ProcessDepositConfirmDialog dialog;
    	public ProcessDepositConfirmOnClickListener(Activity context, ChildCellHolder holder){
    		this.context = context;
    		this.holder = holder;
    	}
    	
		@Override
		public void onClick(View v) {
			synchronized (bRunningLastclick)
			{
				if (bRunningLastclick)
					return;
				bRunningLastclick = true;
			}
	        
			if (dialog == null)
			{
				dialog = new ProcessDepositConfirmDialog(context, holder);
				Window window = dialog.getWindow();
				window.setGravity(Gravity.TOP);
			}
			
			dialog.show();
			
			synchronized (bRunningLastclick)
			{
				bRunningLastclick = false;
			}
		}   	
		
    } 
    
    /**
     * Dialog where the store confirms the deposit amount it received and the time of confirmation.
     */
    private class ProcessDepositConfirmDialog 
    extends Dialog 
    implements 
    	View.OnClickListener, 
    	DialogInterface.OnDismissListener
   {
    	FrameLayout flRoot;
    	ImageView ivCancel;
    	LinearLayout ll_scrollroot;
    	EditText et_received;
    	TextView tv_depositconfirmdate;
    	TextView tv1;
    	TextView tv2;
    	ChildCellHolder holder;
    	public ProcessDepositConfirmDialog(
    			Activity context, 
    			ChildCellHolder holder) {
			super(context, R.style.StoreManagerNewBookingDialog);
			DisplayMetrics metrics = BookingPaymentExpandableAdapter.this.context.getResources().getDisplayMetrics();
			int width = (int) (metrics.widthPixels * 0.9);			
			int height = (int) (metrics.heightPixels * 0.8);			
			View view = View.inflate(context, R.layout.sm_depositconfirmdialog, null);
			setContentView(view, new ViewGroup.LayoutParams(width, height));
			this.holder = holder;
			
			flRoot = (FrameLayout)view.findViewById(R.id.flRoot);		
			ivCancel = (ImageView)view.findViewById(R.id.ivCancel);			
			ll_scrollroot = (LinearLayout)view.findViewById(R.id.ll_scrollroot);
			et_received = (EditText)view.findViewById(R.id.et_received);
			tv_depositconfirmdate = (TextView)view.findViewById(R.id.tv_depositconfirmdate);
			tv1 = (TextView)view.findViewById(R.id.tv1);
			tv2 = (TextView)view.findViewById(R.id.tv2);
			
			flRoot.setOnClickListener(this);
			ivCancel.setOnClickListener(this);
			ll_scrollroot.setOnClickListener(this);
			tv_depositconfirmdate.setOnClickListener(this);
			tv1.setOnClickListener(this);
			tv2.setOnClickListener(this);
			
			et_received.setText("");	
			tv_depositconfirmdate.setText("");
			
			refreshUI();
			
	        setCancelable(true);
	        setOnDismissListener(this);
		}
    	
		/**
		 * A completed deposit already confirmed by the receiving side (iDestinationConfirm == 1)
		 * shows its confirmed amount and time. An unconfirmed one shows the paid amount with the
		 * not-yet date.
		 */
		private void refreshUI(){
			StoreAppTransaction done = holder.order.getTransaction
					("deposit", EnumTransactionType.DONE);
			int dAmount = 0;
			Calendar mTimestamp = null;
			if (done != null){
				if (done.iDestinationConfirm == 1){
					mTimestamp = done.cDestinationConfirmTimestamp;
					dAmount = done.dDestinationConfirmAmount.intValue();
				}
				else{
					dAmount = done.dAmount.intValue();
				}
			}

			
			// Zero or negative amounts leave the box empty.
			if (dAmount > 0)
				et_received.setText(String.valueOf(dAmount));
			else
				et_received.setText("");
			
			String notyet = context.getString(R.string.smbpf_child_notyet);
			String str2 = (mTimestamp != null) ? StoreAppUtils.getDateTimeStringDash(mTimestamp) : notyet;
			tv_depositconfirmdate.setText(str2);
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.flRoot:
			case R.id.ivCancel:
				dismiss();
				break;
			// A tap on the scroll area hides the soft keyboard without closing.
			case R.id.ll_scrollroot:
				AmstUtils.close_soft_keyboard(context, v);
				break;
			case R.id.tv1:
				dismiss();
				break;
			case R.id.tv2:
				{
					// Same setup as the refund save: a new model loaded by order id, with a
					// handler that does not finish the activity.
					StoreAppBookingModel bookingModel 
						= new StoreAppBookingModel(context, null);
					BookingResultHandler handler = 
							new BookingResultHandler(context, bookingModel);
					boolean bChanged = false;
					handler.setFinishActivityWhenDone(false);
					bookingModel.setOuterHandler(handler);
					bookingModel.initFromOrderId(holder.order.orderId);
					
					int iAmount;
					try{
						// Invalid input shows the wrong-amount toast and leaves the dialog open;
						// nothing is saved.
						iAmount = Integer.valueOf(et_received.getText().toString());
					}
					catch(Exception ex){
						AmstUtils.showEricStyleToast(
								context, 
								context.getString(R.string.smbpf_child_wrongamount));
						return;
					}
					
					// Without a server-corrected time the save stops with a toast.
					Calendar now = StoreAppUtils.getSIPServerCorrectedNow();
					if (now == null){
						AmstUtils.showEricStyleToast(
								context, 
								context.getString(R.string.pleaseselectdate));
						return;
					}
					
					// Only Unpaid or Paid move to Confirmed. Any other state, such as Refunded, is
					// kept as it is.
					if (bookingModel.getOrder().depositState == PaymentState.Unpaid
							|| bookingModel.getOrder().depositState == PaymentState.Paid){
						bookingModel.getOrder().depositState = PaymentState.Confirmed;
					}
					
					StoreAppTransaction done = bookingModel.getOrder().getTransaction
							("deposit", EnumTransactionType.DONE);
					if (done == null){
						// No payment record yet: create one on the store's behalf
						bookingModel.makeTransaction("deposit", EnumTransactionType.DONE, null, true, false);
						done = bookingModel.getOrder().getTransaction
								("deposit", EnumTransactionType.DONE);
						if (done != null){
							done.strSourceRemarks = context.getString(R.string.smbpf_child_system_record);
							done.dAmount = (double) iAmount;
						}
					}
					
					if (done != null){
						Calendar mTimestamp = done.cDestinationConfirmTimestamp;
						// Marks the record as confirmed on every save. bChanged is set only when
						// the confirm timestamp or the whole-number confirm amount differs.
						done.iDestinationConfirm = 1;
						if (mTimestamp == null || now.compareTo(mTimestamp) != 0){
							done.cDestinationConfirmTimestamp = now;
							bChanged = true;
						}
						if (iAmount != done.dDestinationConfirmAmount.intValue()){
							done.dDestinationConfirmAmount = (double) iAmount;
							bChanged = true;
						}
					}else{
						bChanged = true;
					}
					
					// No update is sent when nothing differs, for example when the same amount is
					// reconfirmed at the same instant.
					if (bChanged)
						bookingModel.ProcessUpdateOrder(true);
					
					dismiss();
				}
				break;
			default:
				break;
			}
		}
    	
		@Override
		public void onDismiss(DialogInterface dialog) {
			AmstUtils.close_soft_keyboard(
					context);
		}	
		
		@Override
		public void show(){
	    	this.getWindow().setFlags(
	    			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
	    			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);		
			super.show();
			this.getWindow().getDecorView().setSystemUiVisibility(
					context.getWindow().getDecorView().getSystemUiVisibility());
	    	this.getWindow().clearFlags(
	    			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
    }
    
    /**
     * Re-sends the deposit request notice for one order id.
     */
    private class ProcessDepositRequestResendOnClickListener implements View.OnClickListener
    {
    	private String orderId;
    	public ProcessDepositRequestResendOnClickListener(String orderId){
    		this.orderId = orderId;
    	}
    	
		@Override
		public void onClick(View v) {
			synchronized (bRunningLastclick)
			{
				if (bRunningLastclick)
					return;
				bRunningLastclick = true;
			}
			
			StoreAppBookingModel bookingModel 
				= new StoreAppBookingModel(context, null);
			BookingResultHandler handler = 
					new BookingResultHandler(context, bookingModel);
			handler.setFinishActivityWhenDone(false);
			bookingModel.setOuterHandler(handler);
			bookingModel.initFromOrderId(orderId);
			// Increments the order's request-notice counter, then saves the order through the
			// model.
			bookingModel.getOrder().iDepositRequestNotiCounter += 1;
			bookingModel.ProcessUpdateOrder(true);
			
			synchronized (bRunningLastclick)
			{
				bRunningLastclick = false;
			}
		}
		
    	
    } 
    
    /**
     * Receives the outcome messages posted by a StoreAppBookingModel and turns them into UI
     * feedback. It keeps that model so it can continue the flow, either through the ASO screen or
     * by confirming the model's current state.
     */
    private class BookingResultHandler extends StoreAppBookingModelHandler
	{
		StoreAppBookingModel sabm = null;

		public BookingResultHandler(Activity context, StoreAppBookingModel sabm) {
			super(context);
			this.sabm = sabm;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// msg.what is used as an index into EnumCommands.values(), so a value outside that
			// range throws.
			EnumCommands cmd = EnumCommands.values()[msg.what];
			if (BuildConfigWrapper.inDebug())			
				Log.d("devlog", "BookingResultHandler msg=" + cmd.name());
			// cases are EnumCommands ordinals
			switch(cmd.ordinal()){
			// These commands only close the progress dialog.
			case 3:
			case 17:
				{
					AmstUtils.CloseProgressDialog();
				}
				break;
			// Shows the hint toast, then closes the progress dialog.
			case 4:
				{
					StoreAppUtils.showToast(context, 
							context.getResources().getString(R.string.recommend_popupwindow_hint2));
					AmstUtils.CloseProgressDialog();
				}
				break;
			// If the model needs ASO, it is stored with setCarriedModel and the ASO fragment opens
			// in SIGNING mode; otherwise the model confirms its current state directly.
			case 10:
				{
		        	if (sabm.checkNeedASO()){
				        StoreAppBookingModel.setCarriedModel
				        (sabm);
				        Intent intent = new Intent(context, StoreAppFragmentActivity.class);
				        intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerASOFragment.class.getName());
				        intent.putExtra(StoreManagerASOFragment.EOpMode.class.getName(), EOpMode.SIGNING.ordinal());	
				        context.startActivity(intent);
		        	}
		        	else{
		        		sabm.confirm(sabm.getState());
		        	}
				}
				break;
			// For an EnumState payload, shows a warning dialog for the model's order. Only
			// CNF_CANCELDEPOSITREQUEST has a message text; other states show an empty message.
			case 8:
				{
					if (msg.obj instanceof EnumState){
						String szErrorMsg = "";
						String szConfirm = context.getString(R.string.ok);
						
						EnumState state = (EnumState)msg.obj;
						switch (state){
						case CNF_CANCELDEPOSITREQUEST:
							szErrorMsg = context.getString(R.string.sb_cnf_canceldepositrequest);
							break;
						default:
							break;
						}
						
						if (sabm != null){
							if (sabm.checkNeedASO()){
								// The confirm button label changes when the model needs ASO.
								szConfirm = context.getString(R.string.sb_cnf_aso);
							}
							
							StoreManagerOrderSelectDialog mDialog = 
									new StoreManagerOrderSelectDialog(
											context, 
											context.getString(R.string.warning),
											sabm.getOrder(),
											szErrorMsg, 
											"",	            
											szConfirm,
											true);
							// The right button repeats the same choice as the branch above: open
							// the ASO signing screen or confirm the current state.
							mDialog.setRightBtnOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if (sabm.checkNeedASO()){
								        StoreAppBookingModel.setCarriedModel
								        (sabm);
								        Intent intent = new Intent(context, StoreAppFragmentActivity.class);
								        intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerASOFragment.class.getName());
								        intent.putExtra(StoreManagerASOFragment.EOpMode.class.getName(), EOpMode.SIGNING.ordinal());	
								        context.startActivity(intent);
									}
									else{
										sabm.confirm(sabm.getState());
									}
								}
							});
							mDialog.show();
						}
					}
					// The progress dialog is closed even when the payload is not an EnumState or
					// no model was kept.
					AmstUtils.CloseProgressDialog();
				}
				break;
			case 7:
				{
					// Result reporting: only an Integer payload equal to ORDERCHANGE_DONE becomes
					// a toast. A String payload is shown in a warning dialog, and any other
					// payload gets the dialog with an empty message.
					boolean isToastMsg = true;
					String szMsg = "";
					Integer iTmpResultCode = null;
					if (msg.obj instanceof String)
					{						
						szMsg = (String)msg.obj;
						isToastMsg = false;
					}
					else if (msg.obj instanceof Integer){
						iTmpResultCode = (Integer)msg.obj;
						// The Integer payload indexes EnumResponseCode.values(), with the same
						// range rule as msg.what.
						EnumResponseCode resultCode = EnumResponseCode.values()[iTmpResultCode];
						switch(resultCode){
						case ORDERCHANGE_DONE:
							szMsg = context.getString(R.string.sb_orderchangedone);
							break;
						default:
							isToastMsg = false;
							break;
						}
					}
					else{
						isToastMsg = false;
					}
					
					
					if (isToastMsg){
						AmstUtils.showEricStyleToast(
								context, 
								szMsg);
						
						// The flag set through setFinishActivityWhenDone decides whether the
						// activity closes after a successful toast.
						if (finishActivityWhenDone){
							context.finish();
						}
					}else{
						// A dialog cannot be attached to a finishing or destroyed activity's
						// window, so the message is dropped in that case.
						if (context.isFinishing() || context.isDestroyed())
							return;
						
						StoreManagerSelectDialog dialog = new StoreManagerSelectDialog(
								context, 
								context.getString(R.string.warning),
								szMsg,	
								context.getString(R.string.ok), 
								true, 
								new HintDialogEvent() {

									@Override
									public void doConfirm() {
										// With the finish flag set, pressing OK in the warning
										// dialog also closes the activity.
										if (finishActivityWhenDone){
											context.finish();
										}											
									}});
						dialog.show();
					}
				}
				break;
			default:
				break;
			}
		}
	}	
    
    
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// All child rendering happens in getRealChildView.
		return getRealChildView(groupPosition, childPosition, isLastChild,
				convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable as a whole; the text buttons inside the cell handle their
		// own taps.
		return false;
	}
    
    /**
     * View references for one payment child cell, stored as the cell's tag so recycled cells skip
     * the findViewById lookups. It also carries the order currently bound to the cell.
     */
    public static class ChildCellHolder{
    	public TextView tv_depositstatus;
    	public TextView tv_deposit_request_btn;
    	public TextView tv_deposit_request_resend;
    	public LinearLayout ll_received;
    	public TextView tv_received;    	
    	public LinearLayout ll_received_account;
    	public TextView tv_received_account;    	
    	public LinearLayout ll_received_remarks;
    	public TextView tv_received_remarks;
    	public LinearLayout ll_deposit_request_info;
    	public TextView tv_deposit_request_info;
    	public TextView tv_cancel;
    	
    	public LinearLayout ll_refund;
    	public LinearLayout ll_cancel_deadline;
    	public TextView tv_cancel_deadline;
    	public LinearLayout ll_refund_amount;
    	public TextView tv_refund_amount;
    	public LinearLayout ll_refund_process_fee;
    	public TextView tv_refund_process_fee;
    	
    	public LinearLayout ll_refund_account;
    	public TextView tv_refund_account;    	
    	public LinearLayout ll_refund_accountname;
    	public TextView tv_refund_accountname;    	
    	public LinearLayout ll_refund_remarks;
    	public TextView tv_refund_remarks;   
    	public LinearLayout ll_refund_invoicevatid;
    	public TextView tv_refund_invoicevatid;
    	public LinearLayout ll_refund_invoiceid;
    	public TextView tv_refund_invoiceid;
    	public LinearLayout ll_refund_date;
    	public TextView tv_refund_date;    	

    	/**
    	 * Replaced on each bind. Listeners holding this holder, and the dialogs they built, read
    	 * whichever order the cell shows at that moment.
    	 */
    	public StoreAppOrder order;    	
    	
    	public IntHolder iIBookingHistory = null;
    	
    	public Calendar cLastVisitDate = null;
    	
    	public StoreAppLog mOrderLog = null;
    	
    	public StoreAppGeneralUserInfo mLogIssuerInfo = null;
    }
    
    
    /**
     * Builds the payment child cell for the order at groupPosition. It resets every field that
     * varies between orders, then fills the deposit status and deadline, the request and received
     * amounts, the resend and cancel buttons, and the refund section from the order's deposit and
     * refund transactions.
     */
    @SuppressWarnings("deprecation")
	public View getRealChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, View convertView, final ViewGroup parent) {
    	// 4dp converted to pixels, passed to getRoundRectDrawable for every button background
    	// drawn below.
    	int imageH = AmstUtils.dipToPixels(context, 4);
		ChildCellHolder holder = null;
		// Formats amounts in the device locale; for example, 12000 becomes "12,000" in a US
		// locale.
		NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());

		// First use inflates the cell and looks up every view once; recycled cells take the holder
		// from their tag.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.storeapp_cell_paymentchild, null);
			holder = new ChildCellHolder();

			holder.tv_depositstatus          = (TextView)convertView.findViewById(R.id.tv_depositstatus);
			holder.tv_deposit_request_btn    = (TextView)convertView.findViewById(R.id.tv_deposit_request_btn);
			holder.tv_deposit_request_resend = (TextView)convertView.findViewById(R.id.tv_deposit_request_resend);
			holder.ll_received               = (LinearLayout)convertView.findViewById(R.id.ll_received);
			holder.tv_received               = (TextView)convertView.findViewById(R.id.tv_received);
			
			holder.ll_deposit_request_info   = (LinearLayout)convertView.findViewById(R.id.ll_deposit_request_info);
			holder.tv_deposit_request_info   = (TextView)convertView.findViewById(R.id.tv_deposit_request_info);
			holder.tv_cancel                 = (TextView)convertView.findViewById(R.id.tv_cancel);
			
			holder.ll_received_account       = (LinearLayout)convertView.findViewById(R.id.ll_received_account);
			holder.tv_received_account       = (TextView)convertView.findViewById(R.id.tv_received_account);
			
			holder.ll_received_remarks       = (LinearLayout)convertView.findViewById(R.id.ll_received_remarks);
			holder.tv_received_remarks       = (TextView)convertView.findViewById(R.id.tv_received_remarks);
			
			
			holder.ll_refund                 = (LinearLayout)convertView.findViewById(R.id.ll_refund);
			
			holder.ll_cancel_deadline        = (LinearLayout)convertView.findViewById(R.id.ll_cancel_deadline);
			holder.tv_cancel_deadline        = (TextView)convertView.findViewById(R.id.tv_cancel_deadline);
			holder.ll_refund_amount          = (LinearLayout)convertView.findViewById(R.id.ll_refund_amount);
			holder.tv_refund_amount          = (TextView)convertView.findViewById(R.id.tv_refund_amount);
			holder.ll_refund_process_fee     = (LinearLayout)convertView.findViewById(R.id.ll_refund_process_fee);
			holder.tv_refund_process_fee     = (TextView)convertView.findViewById(R.id.tv_refund_process_fee);
			
			holder.ll_refund_account         = (LinearLayout)convertView.findViewById(R.id.ll_refund_account);
			holder.tv_refund_account         = (TextView)convertView.findViewById(R.id.tv_refund_account);
			holder.ll_refund_accountname     = (LinearLayout)convertView.findViewById(R.id.ll_refund_accountname);
			holder.tv_refund_accountname     = (TextView)convertView.findViewById(R.id.tv_refund_accountname);
			holder.ll_refund_remarks         = (LinearLayout)convertView.findViewById(R.id.ll_refund_remarks);
			holder.tv_refund_remarks         = (TextView)convertView.findViewById(R.id.tv_refund_remarks);
			holder.ll_refund_invoicevatid    = (LinearLayout)convertView.findViewById(R.id.ll_refund_invoicevatid);
			holder.tv_refund_invoicevatid    = (TextView)convertView.findViewById(R.id.tv_refund_invoicevatid);
			holder.ll_refund_invoiceid       = (LinearLayout)convertView.findViewById(R.id.ll_refund_invoiceid);
			holder.tv_refund_invoiceid       = (TextView)convertView.findViewById(R.id.tv_refund_invoiceid);
			holder.ll_refund_date            = (LinearLayout)convertView.findViewById(R.id.ll_refund_date);
			holder.tv_refund_date            = (TextView)convertView.findViewById(R.id.tv_refund_date);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ChildCellHolder) convertView.getTag();
		}
		
		// The return value is not checked here, unlike in getGroupView; the order is read from
		// whatever row the cursor lands on.
		cursor.moveToPosition(groupPosition);
		holder.order = StoreAppDBUtils.getOrderFromOrderDB(context, cursor);
		holder.order.setTimeZone(storeAppCustomInfo.timeZone);

		{
			// Recycled cells still show the previous order's texts, colors and visibility, so
			// every field later set conditionally is first returned to its default here.
			holder.ll_deposit_request_info.setVisibility(View.GONE);
			holder.tv_depositstatus.setVisibility(View.GONE);
			holder.tv_deposit_request_resend.setVisibility(View.VISIBLE);
			holder.tv_deposit_request_info.setText("");
			holder.tv_deposit_request_btn.setText(context.getString(R.string.smbpf_child_setit));
			holder.tv_received.setText("");
			holder.tv_refund_amount.setText("");
			holder.tv_received_account.setTextColor(Color.BLACK);
			holder.tv_received_remarks.setTextColor(Color.BLACK);
			holder.ll_refund_account.setVisibility(View.GONE);
			holder.tv_refund_account.setText("");
			holder.ll_refund_accountname.setVisibility(View.GONE);
			holder.tv_refund_accountname.setText("");
			holder.ll_refund_invoicevatid.setVisibility(View.GONE);
			holder.tv_refund_invoicevatid.setText("");
			holder.ll_refund_remarks.setVisibility(View.GONE);
			holder.tv_refund_remarks.setText("");
			holder.ll_refund_invoiceid.setVisibility(View.GONE);
			holder.tv_refund_invoiceid.setText("");
			holder.ll_refund_date.setVisibility(View.GONE);
			holder.tv_refund_date.setText("");
			
			// Listeners are recreated on every bind so they point at this row's order id and
			// holder. Dialogs cached in the previous listeners are dropped with them.
			holder.tv_deposit_request_btn.setOnClickListener(new ToDepositSettingOnClickListener(holder.order.orderId));
			holder.tv_received.setOnClickListener(new ProcessDepositConfirmOnClickListener(context, holder));
			holder.tv_refund_amount.setOnClickListener(new ProcessRefundOnClickListener(context, holder));
			
			holder.tv_deposit_request_resend.setOnClickListener(new ProcessDepositRequestResendOnClickListener(holder.order.orderId));

			// One builder is reused for several texts and cleared before each use.
			SpannableStringBuilder builder = new SpannableStringBuilder();
			
			final PayRule payRule = holder.order.getDepositInfo();
			// The status text appears for every state except None. An Unpaid order past its
			// payment deadline shows the over-deadline text instead of the state name.
			if (holder.order.depositState != PaymentState.None){
				holder.tv_depositstatus.setVisibility(View.VISIBLE);
				
				if (holder.order.depositState == PaymentState.Unpaid
						&& holder.order.isOverPaymentDeadLine()){
					holder.tv_depositstatus.setText(context.getString(R.string.smbpf_child_overdeadline));					
				}else{
					holder.tv_depositstatus.setText(holder.order.depositState.getLocalizedString(context));								
				}
				
				if (payRule != null){
					builder.clear();
					holder.ll_deposit_request_info.setVisibility(View.VISIBLE);

					// Whole days between the payment deadline and the due date, truncated. For
					// example, a due date 10 days after the deadline gives 864,000,000 ms, which
					// is 10; 36 hours gives 1.
					int dueDays = (int) TimeUnit.MILLISECONDS.toDays(
							holder.order.cDueDate.getTimeInMillis() - payRule.cDeadline.getTimeInMillis());
					builder.append(StoreAppUtils.formattedEricStyleDate
							(payRule.cDeadline, true, true));
					// The fixed suffix with the day count is added only when the deadline falls
					// before the due date by at least one full day.
					if (dueDays > 0)
						builder.append("；用餐").append(String.valueOf(dueDays)).append(" 日前");
					holder.tv_deposit_request_info.setText(builder);
				}
			}
			
			StoreAppTransaction deposit_request_trx = holder.order.getTransaction
					("deposit", EnumTransactionType.REQUEST);
			// With a deposit request, the button shows the formatted request amount in place of
			// the set-it label.
			if (deposit_request_trx != null){
				builder.clear();
				builder.append(nf.format(deposit_request_trx.dAmount.intValue()));
				holder.tv_deposit_request_btn.setText(builder);
			}
			
			// Styles the resend button by deposit state.
			switch(holder.order.depositState){
			
			case None:
			case Canceled:
			case Closed:
			case Refunding:
			case Refunded:
			case RefoundConfirmed:
				// There is no break here: these states hide the button and then fall into the
				// Confirmed case's gray outlined style. Confirmed keeps the button visible but
				// gray.
				holder.tv_deposit_request_resend.setVisibility(View.GONE);
			case Confirmed:
				holder.tv_deposit_request_resend.setTextColor(ContextCompat.getColor(context, R.color.gray));
				holder.tv_deposit_request_resend.setBackground
					(AmstUtils.getRoundRectDrawable(2, imageH, ContextCompat.getColor
							(context, R.color.white), ContextCompat.getColor(context, R.color.sm_orange)));	
				
				break;
			default:
				{
					// Remaining states use an orange outline, or a solid orange fill with white
					// text when an Unpaid deposit is past its deadline.
					if (holder.order.depositState == PaymentState.Unpaid
							&& holder.order.isOverPaymentDeadLine()){
						holder.tv_deposit_request_resend.setTextColor(ContextCompat.getColor(context, R.color.white));
						holder.tv_deposit_request_resend.setBackground
							(AmstUtils.getRoundRectDrawable(imageH, ContextCompat.getColor
									(context, R.color.sm_orange)));					
					}else{
						holder.tv_deposit_request_resend.setTextColor(ContextCompat.getColor(context, R.color.sm_orange));
						holder.tv_deposit_request_resend.setBackground
							(AmstUtils.getRoundRectDrawable(2, imageH, ContextCompat.getColor
									(context, R.color.white), ContextCompat.getColor(context, R.color.sm_orange)));								
					}
				}
				break;
			}
			
			// The cancel-deposit button is active only for states not listed here. Listed states
			// get no background, light gray text and no listener, so a recycled cell does not keep
			// an old listener.
			switch(holder.order.depositState){
			
			case None:
			case Canceled:
			case Closed:
			case Refunding:
			case Refunded:
			case RefoundConfirmed:
			case Confirmed:
				holder.tv_cancel.setBackground(null);
				holder.tv_cancel.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
				holder.tv_cancel.setOnClickListener(null);
				break;
			default:
				holder.tv_cancel.setTextColor(ContextCompat.getColor(context, R.color.sm_orange));
				holder.tv_cancel.setBackground
					(AmstUtils.getRoundRectDrawable(2, imageH, ContextCompat.getColor
							(context, R.color.white), ContextCompat.getColor(context, R.color.sm_orange)));
				holder.tv_cancel.setOnClickListener(new ProcessCancelDepositOnClickListener(context, holder));
				break;
			}
			
			// The received row needs both a deposit request and a state other than None.
			if (deposit_request_trx != null && holder.order.depositState != PaymentState.None){
				holder.ll_received.setVisibility(View.VISIBLE);
			}else{
				holder.ll_received.setVisibility(View.GONE);
			}


			StoreAppTransaction deposit_done_trx = holder.order.getTransaction
					("deposit", EnumTransactionType.DONE);
			// Only a destination-confirmed amount is shown as received. An unconfirmed payment
			// leaves tv_received blank from the reset above, which still lets the store tap it to
			// confirm.
			Double dAmount = null;
			if (deposit_done_trx != null){
				
				if (deposit_done_trx.iDestinationConfirm == 1){
					dAmount = deposit_done_trx.dDestinationConfirmAmount;
				}
				
				// The paying account comes from the transaction's payment-info JSON. It is
				// highlighted in the main color only while the state is Paid, since the reset puts
				// it back to black.
				String strAccount = JsonParserFactory.getValueFromJsonString
						(deposit_done_trx.strPaymentInfoJson, "account");
				if (strAccount.length() > 0){
					holder.ll_received_account.setVisibility(View.VISIBLE);
					holder.tv_received_account.setText(strAccount);
					
					if (holder.order.depositState == PaymentState.Paid){
						holder.tv_received_account.setTextColor(ContextCompat.getColor(context, R.color.sm_maincolor));
					}
				}else{
					holder.ll_received_account.setVisibility(View.GONE);					
				}
				
				// The source remarks row follows the same show-or-hide and Paid-highlight rule as
				// the account row.
				if (deposit_done_trx.strSourceRemarks.length() > 0){
					holder.ll_received_remarks.setVisibility(View.VISIBLE);
					holder.tv_received_remarks.setText(deposit_done_trx.strSourceRemarks);				
					
					if (holder.order.depositState == PaymentState.Paid){
						holder.tv_received_remarks.setTextColor(ContextCompat.getColor(context, R.color.sm_maincolor));
					}				
				}else{
					holder.ll_received_remarks.setVisibility(View.GONE);					
				}
			}else{
				holder.ll_received_account.setVisibility(View.GONE);
				holder.ll_received_remarks.setVisibility(View.GONE);
			}
			if (dAmount != null){
				holder.tv_received.setText(nf.format(dAmount.intValue()));
			}
			
			// The refund section starts hidden and appears either when a cancel-fee rule exists on
			// the request and the state is not None, or when a completed deposit exists at all.
			holder.ll_refund.setVisibility(View.GONE);
			PayRule payRuleCancelFee = null;
			if (deposit_request_trx != null){
				// The cancel-fee rule is looked up by the "cancel_fee" key in the request
				// transaction's pay-rule map.
				payRuleCancelFee = deposit_request_trx.ilhmPayRule.get("cancel_fee");
			}			
			if ((holder.order.depositState != PaymentState.None && payRuleCancelFee != null)
					|| deposit_done_trx != null){
				
				holder.ll_refund.setVisibility(View.VISIBLE);
			}
			
			builder.clear();
			builder.length();
			
			if (holder.ll_refund.getVisibility() == View.VISIBLE){
				if (payRuleCancelFee != null){
					builder.clear();
					holder.ll_cancel_deadline.setVisibility(View.VISIBLE);	
					// The cancel deadline uses the same whole-day calculation and suffix rule as
					// the deposit deadline above.
					int dueDays = (int) TimeUnit.MILLISECONDS.toDays(
							holder.order.cDueDate.getTimeInMillis() - payRuleCancelFee.cDeadline.getTimeInMillis());
					builder.append(StoreAppUtils.formattedEricStyleDate
							(payRuleCancelFee.cDeadline, true, true));
					if (dueDays > 0)
						builder.append("；用餐").append(String.valueOf(dueDays)).append(" 日前");
					holder.tv_cancel_deadline.setText(builder);					
				}
				else{
					holder.ll_cancel_deadline.setVisibility(View.GONE);				
				}
				
				// Refund account details come from the refund request's payment-info JSON.
				StoreAppTransaction refund_request_trx = holder.order.getTransaction
						("refund", EnumTransactionType.REQUEST);
				if (refund_request_trx != null){
					
					JSONObject paymentInfoJSON = null;
					// Unparsable JSON is swallowed, leaving every field empty, so the account and
					// name rows stay hidden.
					try{
						paymentInfoJSON = new JSONObject(refund_request_trx.strPaymentInfoJson);
					}
					catch(Exception ex){}
					
					
					String bank_code = "",
							bank_name = "",
							account = "",
							account_name = "",
							source_remarks = "";
					if (paymentInfoJSON != null){
						bank_code = paymentInfoJSON.optString("bank_code");
						bank_name = paymentInfoJSON.optString("bank_name");
						account = paymentInfoJSON.optString("account");
						account_name = paymentInfoJSON.optString("account_name");
					}
					
					// group account digits by four
					account = account.replaceAll("(.{4})", "$1 ");
					// With the grouping regex, "12345678901" becomes "1234 5678 901"; a length
					// that is a multiple of four leaves a trailing space.
					if (account.length() > 0){
						holder.ll_refund_account.setVisibility(View.VISIBLE);
						// Shows the bank code and bank name on one line and the grouped account on
						// the next.
						holder.tv_refund_account.setText(bank_code + " - " + bank_name + "\n" + account);
					}
					if (account_name.length() > 0){
						holder.ll_refund_accountname.setVisibility(View.VISIBLE);
						holder.tv_refund_accountname.setText(account_name);
					}

					// Uses the remark written by whichever side of the request is this order's
					// receiver, checked by server id: source remarks if the receiver is the
					// source, destination remarks if it is the destination. Otherwise the remark
					// stays empty and its row hidden.
					if (refund_request_trx.strSourceId.equalsIgnoreCase(
		        			String.valueOf(holder.order.mReceiver.iServerDbId))){
		        		source_remarks = refund_request_trx.strSourceRemarks;
		        	}else if (refund_request_trx.strDestinationId.equalsIgnoreCase(
		        			String.valueOf(holder.order.mReceiver.iServerDbId))){
		        		source_remarks = refund_request_trx.strDestinationRemarks;
		        	}
					if (source_remarks.length() > 0){
						holder.ll_refund_remarks.setVisibility(View.VISIBLE);
						holder.tv_refund_remarks.setText(source_remarks);
					}
				}	
				
				StoreAppTransaction refund_done_trx = holder.order.getTransaction
						("refund", EnumTransactionType.DONE);
				// A completed refund fills the amount, plus the date, invoice id and VAT id rows
				// when each is non-empty.
				if (refund_done_trx != null){
					holder.tv_refund_amount.setText(nf.format(refund_done_trx.dAmount.intValue()));
					String mRefundDate = StoreAppUtils.formattedEricStyleDate
							(refund_done_trx.cTimeStamp, true, true);
					if (mRefundDate.length() > 0){
						holder.ll_refund_date.setVisibility(View.VISIBLE);
						holder.tv_refund_date.setText(mRefundDate);
					}
					if (refund_done_trx.strInvoiceId.length() > 0){
						holder.ll_refund_invoiceid.setVisibility(View.VISIBLE);
						holder.tv_refund_invoiceid.setText(refund_done_trx.strInvoiceId);
					}
					if (refund_done_trx.strInvoiceVatId.length() > 0){
						holder.ll_refund_invoicevatid.setVisibility(View.VISIBLE);
						holder.tv_refund_invoicevatid.setText(refund_done_trx.strInvoiceVatId);
					}
				}	

				// When the order's general_fee is above zero, the process-fee field shows it in
				// brackets with a label and the currency unit string.
				if (deposit_request_trx != null){
					Double fee = holder.order.getFee("general_fee");
					if (fee > 0){
						builder.clear();
						builder.append("(預設值： ").append(nf.format(fee))
							.append(context.getString(R.string.amst_ntd_unit)).append(")");
						holder.tv_refund_process_fee.setText(builder);
					}
				}				
			}
		}
		
		return convertView;
	}	   
    

}
