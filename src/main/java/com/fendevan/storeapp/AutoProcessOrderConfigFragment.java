/*
 * Edits two automatic order-handling rules and sends them to the server. One rule covers what
 * happens when a party is late (accept or cancel), the other covers overstayed seats. Values are
 * read from the shared engine's custom info and shown as counts of 5-minute units. Each edit is
 * clamped by the store's default booking lot time. On confirm, next() writes the choices back into
 * that same custom-info object and starts the upload. OinAutoOrderProcessConfigHandler then turns
 * the engine's progress messages into a dialog, a toast, or a return to the home activity.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fendevan.storeapp.general.datastructure.EnumErrorCode;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.handlers.RefreshUIHandler;

public class AutoProcessOrderConfigFragment extends Fragment implements View.OnClickListener, Refreshable
{
	private Activity context;
	private RefreshUIHandler refreshUIHandler;
	
	private StoreAppCustomInfoProcessEngine dataEngine;
	
	private View contentView = null;
	/**
	 * Re-entry guard for onClick: set while a click is dispatched, cleared after it and again on
	 * every onResume.
	 */
	private Boolean bRunningLastclick = false;	
	
	private String strTitle = "";											//目前界面的名稱
	
	private TextView nv_title;
	private TextView nv_left_function;
	private TextView nv_right_function;
	private EditText et_autoaccept;
	private EditText et_autodone;
	private RadioGroup rg_autoaccept;
	private RadioGroup rg_autodone;
	
	private TextView tv_autoaccepttitle1;
	private TextView tv_autoaccepttitle2;
	private TextView tv_autoacceptdesc;
	private TextView tv_autodonetitle1;
	private TextView tv_autodonetitle2;
	private TextView tv_autodonedesc;
	
	/**
	 * Default booking lot time in minutes, read once in onCreate. Both edit fields must stay below
	 * this value divided by 5, and it is printed in the rule descriptions. It stays 0 if onCreate
	 * bails out early.
	 */
	int iStoreDefaultBookingLotTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		context = getActivity();
		
		refreshUIHandler = new RefreshUIHandler(this);
		
		dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
		// Without custom info there is nothing to edit, so the fragment returns to the home
		// activity and skips the rest of setup.
		if(dataEngine.mStoreAppCustomInfo==null)
		{
			AmstUtils.ForceReturnToHomeActivity(context);
			context.finish();
			return;
		}
		
		iStoreDefaultBookingLotTime = dataEngine.mStoreAppCustomInfo.mSeatManagement.getStoreDefaultBookingLotTime();
		
		strTitle = getString(R.string.apocf_title);
		
		getArguments();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		context = getActivity();
		// The inflated view is kept until onDestroy and reused when the view is recreated. Before
		// returning it again it is detached from its previous parent, because a view cannot be
		// added to two parents.
		if (null == contentView) 
		{
			contentView = inflater.inflate(R.layout.autoprocessorderconfigfragment,container, false);
			initUI();
		} 
		else 
		{
			FrameLayout parent = (FrameLayout) contentView.getParent();
			if (parent != null) 
				parent.removeAllViews();
		}
		return contentView;
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Clears a guard that might have been left set and reloads the controls from the engine
		// each time the screen comes back.
		bRunningLastclick = false;
		refreshUI();
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
	}

	@Override
	public void onDestroy() 
	{
		contentView = null;
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) 
	{
		// A second click arriving while the flag is set is dropped instead of running finish() or
		// next() again.
		synchronized (bRunningLastclick) 
		{
			if(bRunningLastclick)
				return;
			bRunningLastclick = true;
		}
		
		int id=v.getId();
		switch(id)
		{
			case R.id.nv_left_function:
				context.finish();
				break;
			case R.id.tv_btn:
				next();
				break;
		}
		
		synchronized (bRunningLastclick) 
		{
			bRunningLastclick = false;
		}
	}

	private void initUI()
	{
		RelativeLayout navView = (RelativeLayout)contentView.findViewById(R.id.navigationbar);
		
		nv_title = (TextView)contentView.findViewById(R.id.nv_title);
		nv_title.setText(strTitle);
		nv_left_function = (TextView)contentView.findViewById(R.id.nv_left_function);
		nv_left_function.setVisibility(View.VISIBLE);
		nv_left_function.setOnClickListener(this);
		nv_right_function = (TextView)contentView.findViewById(R.id.nv_right_function);
		nv_right_function.setVisibility(View.INVISIBLE);
	
		contentView.findViewById(R.id.tv_btn).setOnClickListener(this);
		
		et_autoaccept = (EditText)contentView.findViewById(R.id.et_autoaccept);
		et_autodone = (EditText)contentView.findViewById(R.id.et_autodone);
		rg_autoaccept = (RadioGroup)contentView.findViewById(R.id.rg_autoaccept);
		rg_autodone = (RadioGroup)contentView.findViewById(R.id.rg_autodone);
	
		tv_autoaccepttitle1 = (TextView)contentView.findViewById(R.id.tv_autoaccepttitle1);
		tv_autoaccepttitle2 = (TextView)contentView.findViewById(R.id.tv_autoaccepttitle2);
		tv_autoacceptdesc = (TextView)contentView.findViewById(R.id.tv_autoacceptdesc);
		tv_autodonetitle1 = (TextView)contentView.findViewById(R.id.tv_autodonetitle1);
		tv_autodonetitle2 = (TextView)contentView.findViewById(R.id.tv_autodonetitle2);
		tv_autodonedesc = (TextView)contentView.findViewById(R.id.tv_autodonedesc);
		
		SpannableStringBuilder sb = new SpannableStringBuilder();	
		sb.append("常態訂位單：從").append(" ");
		// Marks where the six-character phrase starts, so the black span covers exactly that
		// phrase and not the trailing space.
		int iBreakPoint = sb.length();
		sb.append("預計開桌時點").append(" ");
		sb.setSpan(new ForegroundColorSpan(0xff000000), iBreakPoint, iBreakPoint+6, 0);
		sb.append("起算，");
		tv_autoaccepttitle1.setText(sb);
		
		sb.clear();
		sb.append("常態佔位單：從").append(" ");
		iBreakPoint = sb.length();
		sb.append("預計離席時點").append(" ");
		sb.setSpan(new ForegroundColorSpan(0xff000000), iBreakPoint, iBreakPoint+6, 0);
		sb.append("起算，");
		tv_autodonetitle1.setText(sb);
		
		sb.clear();
		// The upper limit shown to the user is interpolated from iStoreDefaultBookingLotTime,
		// matching the clamp in checkAutoAcceptMinutes.
		sb.append("1. 最小值為 1，最大值不得超過 例行\n　　日 的 標準佔位時長（").append(String.valueOf(iStoreDefaultBookingLotTime)).append(" 分鐘）")
		  .append("\n2. 系統會以〖無配座〗的方式,處置\n　　待配座且自動開桌的訂位單。")
		  .append("\n3. 若選取【自動取消】,系統可能會\n　　發送【訂單取消】通知給訂位人。");
		tv_autoacceptdesc.setText(sb);
		
		sb.clear();
		sb.append("1. 最小值為 1，最大值不得超過 例行\n　　日 的 標準佔位時長（").append(String.valueOf(iStoreDefaultBookingLotTime)).append(" 分鐘）");
		tv_autodonedesc.setText(sb);
		
		// Checks the value while typing (bInFrontline true), so an emptied field is left alone.
		// Returning false lets the EditText still handle the key.
		et_autoaccept.setOnKeyListener((v, keyCode, event) ->
		{
			checkAutoAcceptMinutes(true);
			return false;
		});
		
		// On any focus change the check runs with bInFrontline false, so an empty field is
		// refilled with the default.
		et_autoaccept.setOnFocusChangeListener((v, hasFocus) ->
		{
			checkAutoAcceptMinutes(false);
		});
		
		et_autodone.setOnKeyListener((v, keyCode, event) ->
		{
			checkAutoDoneMinutes(true);
			return false;
		});
		
		et_autodone.setOnFocusChangeListener((v, hasFocus) ->
		{
			checkAutoDoneMinutes(false);
		});
	}

	@Override
	public void refreshUI(EnumUICommand command, Object data)
	{
		refreshUI();
	}
	
	private void refreshUI()
	{									
		// Runs only while attached and while custom info exists; refreshUI(command, data) also
		// routes here.
		if(!isAdded() || dataEngine.mStoreAppCustomInfo==null)
			return;
		
		int iAutoAcceptType = dataEngine.mStoreAppCustomInfo.iAutoAcceptType; 
		// Only type 2 selects cancel; 0, 1 or any other value shows accept.
		if(iAutoAcceptType!=2) 
			rg_autoaccept.check(R.id.rb_aa_accept);
		else
			rg_autoaccept.check(R.id.rb_aa_cancel);
		
		int iAutoDoneType=dataEngine.mStoreAppCustomInfo.iAutoDoneType;
		// The done button is checked whatever the stored auto-done value is.
		rg_autodone.check(R.id.rb_ad_done);
		
		try 
		{
			// Stored minutes become 5-minute units by integer division, dropping any remainder: 47
			// minutes shows as 9, which next() later saves as 45.
			Integer sValue = Integer.valueOf(dataEngine.mStoreAppCustomInfo.iAutoAcceptMinutes/5);
			et_autoaccept.setText(sValue.toString());
		}
		catch(Exception e) {et_autoaccept.setText("0");}
		
		try 
		{
			Integer sValue = Integer.valueOf(dataEngine.mStoreAppCustomInfo.iAutoDoneMinutes/5);
			et_autodone.setText(sValue.toString());
		}
		catch(Exception e) {et_autodone.setText("0");}
		
		refreshSubTitle();
	}
	
	private void refreshSubTitle()
	{
		int iTemp = 0;
		// An empty or non-numeric field leaves iTemp at 0. For example, "6" shows as 30 minutes.
		try {iTemp=Integer.valueOf(et_autoaccept.getText().toString())*5;} catch (Exception e) {}
		
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append("遲到");
		
		int nowsize = sb.length();
		// The number is padded with spaces, and the yellow background span covers the number
		// together with both spaces.
		String text = " "+iTemp+" ";
		
		sb.append(text);
		sb.setSpan(new BackgroundColorSpan(Color.YELLOW),nowsize, nowsize+text.length(), 0);

		sb.append(getString(R.string.amst_minute_unit)).append("之後，若未進行人為操作，常態訂位單（不含候補單）將會");
		tv_autoaccepttitle2.setText(sb);
		
		sb.clear();
		
		iTemp = 0;
		try {iTemp=Integer.valueOf(et_autodone.getText().toString())*5;} catch (Exception e) {}
		sb.append("逾時佔位");
		
		nowsize = sb.length();
		text = " "+iTemp+" ";
		
		sb.append(text);
		sb.setSpan(new BackgroundColorSpan(Color.YELLOW),nowsize, nowsize+text.length(), 0);

		sb.append(getString(R.string.amst_minute_unit)).append("後，若未進行人為操作，常態訂位單（不含候補單）將會");
		tv_autodonetitle2.setText(sb);
	}
	
	// The fields hold counts of 5-minute units
	private void checkAutoAcceptMinutes(boolean bInFrontline)
	{
		try 
		{
			// Clamps the field to 1 to (lot/5 − 1) units. Below 1 becomes 3 (15 minutes). With a
			// 120-minute lot, 30 or 24 becomes 23 (115 minutes).
			Integer iTemp = Integer.valueOf(et_autoaccept.getEditableText().toString());
			if(iTemp<1)
			{
				et_autoaccept.setText("3");
				// Moves the cursor to the end of the replaced text so typing continues after it.
				et_autoaccept.setSelection(et_autoaccept.length());
			}
			else if(iTemp>=iStoreDefaultBookingLotTime/5)
			{
				et_autoaccept.setText(String.valueOf((iStoreDefaultBookingLotTime/5)-1));
				et_autoaccept.setSelection(et_autoaccept.length());
			}
		}
		catch(Exception e)
		{
			// Reached on empty or unparsable text, such as a number too large for Integer. Only an
			// empty field is reset, and only outside typing; other bad text stays as entered.
			if(!bInFrontline && et_autoaccept.getEditableText().length()==0)
			{
				et_autoaccept.setText("3");
				et_autoaccept.setSelection(et_autoaccept.length());
			}					
		}
		
		refreshSubTitle();
	}
	
	private void checkAutoDoneMinutes(boolean bInFrontline)
	{
		try 
		{
			// Same range as the auto-accept field, but an entry below 1 becomes the maximum rather
			// than 3. With a 120-minute lot, 0 becomes 23.
			Integer iTemp = Integer.valueOf(et_autodone.getEditableText().toString());
			if(iTemp<1)
			{
				et_autodone.setText(String.valueOf(iStoreDefaultBookingLotTime/5-1));
				et_autodone.setSelection(et_autodone.length());
			}
			else if(iTemp>=iStoreDefaultBookingLotTime/5)
			{
				et_autodone.setText(String.valueOf((iStoreDefaultBookingLotTime/5)-1));
				et_autodone.setSelection(et_autodone.length());
			}
		}
		catch(Exception e)
		{
			// An empty field outside typing is filled with the maximum, lot/5 − 1.
			if(!bInFrontline && et_autodone.getEditableText().length()==0)
			{
				et_autodone.setText(String.valueOf(iStoreDefaultBookingLotTime/5-1));
				et_autodone.setSelection(et_autodone.length());
			}					
		}
		
		refreshSubTitle();
	}
	
	/**
	 * Runs on the main looper so it can show dialogs. msg.what is used as an index into
	 * EnumProcessMessages.values().
	 */
	private class OinAutoOrderProcessConfigHandler extends Handler
	{
		Activity context;
		private SharedPreferencesSettings mShared;
		public OinAutoOrderProcessConfigHandler(Activity context)
		{
			super(Looper.getMainLooper());
			this.context = context;
			mShared = new SharedPreferencesSettings(context);
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			EnumProcessMessages emAction = EnumProcessMessages.values()[msg.what];
			
			switch (emAction) 
			{
				case LOADING_DATA:
					AmstUtils.ShowProgressDialog(context,true);
					break;
				case LOAD_DONE:
					AmstUtils.CloseProgressDialog();
					AmstUtils.showEricStyleToast(context,context.getString(R.string.smebis2_upload_ok));
					// Sets PK_RELOAD_STOREINFO in shared preferences before returning home; the
					// screen is then closed.
					mShared.setPreferenceValue(SharedPreferencesSettings.PK_RELOAD_STOREINFO, true);
					AmstUtils.ForceReturnToHomeActivity(context);
					context.finish();
					break;
				case NET_UNAVAILABLE:
				case LOAD_FAILED:
					AmstUtils.CloseProgressDialog();
					String strMsg = context.getResources().getString(R.string.recommend_popupwindow_hint2);
					// The generic hint is shown unless msg.obj is a String that EnumErrorCode can
					// parse and localize; any exception keeps the generic hint.
					if(msg.obj instanceof String)
					{
						String strErrorCode = (String)msg.obj;
						try 
						{
							strMsg = EnumErrorCode.parse(strErrorCode).getLocalizedString(context);
						}
						catch(Exception e) {}
					}
					StoreManagerSelectDialog mStoreManagerSelect = new StoreManagerSelectDialog(context,strMsg,context.getString(R.string.ok),false,null);
					mStoreManagerSelect.show();
					break;
				default:
					AmstUtils.CloseProgressDialog();
					break;
			}
		}
	}
	
	private void uploadData()
	{
		StoreAppGeneralUserInfo saGeneralUserInfo = StoreAppUtils.getMyUserInfo(context);
		// Results arrive only as messages to a new handler bound to the current activity;
		// uploadData itself returns nothing.
		dataEngine.ProcessOinAutoOrderProcessConfig(context,saGeneralUserInfo.strServerToken,new OinAutoOrderProcessConfigHandler(context));
	}
	
	private void next()
	{
		//收集設定值
		int iRaId = rg_autoaccept.getCheckedRadioButtonId();
		// Button-to-type mapping mirrors refreshUI: accept is 1, cancel is 2, and no checked
		// button is 0.
		switch(iRaId)
		{
			case R.id.rb_aa_accept:
				dataEngine.mStoreAppCustomInfo.iAutoAcceptType = 1;
				break;
			case R.id.rb_aa_cancel:
				dataEngine.mStoreAppCustomInfo.iAutoAcceptType = 2;
				break;	
			default:
				dataEngine.mStoreAppCustomInfo.iAutoAcceptType = 0;
				break;
		}
		
		
		int iRdId = rg_autodone.getCheckedRadioButtonId();
		switch(iRdId)
		{
			case R.id.rb_ad_done:
				dataEngine.mStoreAppCustomInfo.iAutoDoneType=1;
				break;
			default:	
				dataEngine.mStoreAppCustomInfo.iAutoDoneType=0;
		}
		
		// Clamping with bInFrontline false first fills empty fields with defaults. A field that
		// still fails to parse is saved as 0 minutes.
		checkAutoAcceptMinutes(false);
		checkAutoDoneMinutes(false);
		
		int iTemp = 0;
		try 
		{
			iTemp = Integer.valueOf(et_autoaccept.getText().toString());
		}
		catch(Exception e) {}
		// Converts units back to minutes, for example 9 → 45.
		dataEngine.mStoreAppCustomInfo.iAutoAcceptMinutes=iTemp*5;
		
		iTemp = 0;
		try 
		{
			iTemp = Integer.valueOf(et_autodone.getText().toString());
		}
		catch(Exception e) {}
		dataEngine.mStoreAppCustomInfo.iAutoDoneMinutes=iTemp*5;
		
		// The choices are already written into the shared custom-info object at this point, so
		// they stay there even if the upload fails.
		uploadData();
	}
}
