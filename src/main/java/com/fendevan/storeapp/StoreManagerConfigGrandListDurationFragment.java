/*
 * Shows a settings screen where the user picks how far the near-term order list reaches in the
 * instant-response mode, storing 15, 30 or 60 in iConfigGrandListDuration, or 0 for the default
 * button. onCreate loads the shared user-info object, or closes the activity when the engine holds
 * no custom info. onCreateView inflates the layout once and initUI wires the back button and radio
 * group and restores the saved choice. onPause writes myInfo back through
 * StoreAppUtils.updateMyInfo, so choices made on screen are saved when the fragment pauses.
 */
package com.fendevan.storeapp;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.view.RadioGridGroup;

/**
 * 設定 即時應對 叫號時的 時間區間
 * 
 * 
 */
public class StoreManagerConfigGrandListDurationFragment extends Fragment implements View.OnClickListener, Refreshable
{

	public static final String TITLE = "title";

	private FragmentActivity context;
	private View contentView = null;

	private TextView nv_title;
	private TextView nv_left_function;

	private TextView tv_header;
	private RadioGridGroup rgg_gsduration;

	private StoreAppCustomInfoProcessEngine dataEngine;
	private RefreshUIHandler refreshUIHandler;
	private StoreAppGeneralUserInfo myInfo;

	/**
	 * Guard set while a click is handled, so a second click arriving before it is cleared returns
	 * at once.
	 */
	private Boolean bRunningLastclick = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this.getActivity();
		refreshUIHandler = new RefreshUIHandler(this);

		dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
		// With no custom info loaded, the user is sent home and myInfo stays null, which makes
		// onCreateView return no view.
		if (dataEngine.mStoreAppCustomInfo == null)
		{
			AmstUtils.ForceReturnToHomeActivity(context);
			context.finish();
			return;
		}
		myInfo = StoreAppUtils.getMyUserInfo(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		context = this.getActivity();
		if (myInfo == null) return null;
		// The inflated view is kept for the fragment's life, so initUI and its listeners run only
		// once per instance; onDestroy drops it.
		if (contentView == null)
		{
			contentView = inflater.inflate(R.layout.storeapp_grandlistdurationconfig, container, false);
			initUI();
		}
		else
		{
			// 重用已建立的 contentView, 先自舊的父容器移除
			if (contentView.getParent() != null) ((FrameLayout)contentView.getParent()).removeAllViews();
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
		// Clears the click guard on every resume, so a pause between setting and clearing it
		// cannot block later clicks.
		bRunningLastclick = false;
		refreshUI();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// save any critical data
		StoreAppUtils.updateMyInfo(context, myInfo);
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
	public void onClick(final View src)
	{

		// Claims the guard; if a click is already in progress this one is dropped.
		synchronized (bRunningLastclick)
		{
			if (bRunningLastclick)
			{
				return;
			}
			else
			{
				bRunningLastclick = true;
			}
		}

		int id = src.getId();

		// Only the navigation bar's left button has an action: it finishes the hosting activity,
		// and onPause then saves myInfo.
		if (id == R.id.nv_left_function)
		{
			context.finish();
		}

		synchronized (bRunningLastclick)
		{
			bRunningLastclick = false;
		}
	}

	private void initUI()
	{
		// default button in NavigationBar
		RelativeLayout rl = (RelativeLayout)contentView.findViewById(R.id.navigationbar);
		rl.setVisibility(View.VISIBLE);
		nv_title = (TextView)contentView.findViewById(R.id.nv_title);
		{
			String sForeground = "選定【即時應對】時，近場之範圍";
			nv_title.setText(sForeground);
			nv_left_function = (TextView)contentView.findViewById(R.id.nv_left_function);
			nv_left_function.setVisibility(View.VISIBLE);
			nv_left_function.setOnClickListener(this);
		}

		rgg_gsduration = (RadioGridGroup)contentView.findViewById(R.id.rgg_gsduration);
		// Maps the checked id to a value, e.g. rb_gsduration_30min stores 30; any id other than
		// the three timed buttons stores 0.
		rgg_gsduration.setOnCheckedChangeListener(new RadioGridGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGridGroup group, int checkedId)
			{
				if (checkedId == R.id.rb_gsduration_15min)
				{
					myInfo.iConfigGrandListDuration = 15;
				}
				else if (checkedId == R.id.rb_gsduration_30min)
				{
					myInfo.iConfigGrandListDuration = 30;
				}
				else if (checkedId == R.id.rb_gsduration_60min)
				{
					myInfo.iConfigGrandListDuration = 60;
				}
				else
				{ // rb_gsduration_default
					myInfo.iConfigGrandListDuration = 0;
				}
				refreshUI();
			}
		});

		tv_header = (TextView)contentView.findViewById(R.id.tv_header);
		{
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			String sForeground = "使用【即時應對】介面時,以\n0 輸入後再向左滑,可呼叫出\n近期的訂單列表(含候位\n單)。您可以藉此方式對訂位\n單進行 NoShow 或 報到等 標\n記 。也可以藉此為候位單開桌";
			ssb.append(sForeground);
			// A zero-length range from 0 to 0, so no character of the header is made bold.
			ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 0, 0);
			tv_header.setText(ssb);
		}

		// Restores the saved value after the listener is attached; a stored value other than 15,
		// 30 or 60 selects the default button.
		if (myInfo.iConfigGrandListDuration == 15)
		{
			rgg_gsduration.check(R.id.rb_gsduration_15min);
		}
		else if (myInfo.iConfigGrandListDuration == 30)
		{
			rgg_gsduration.check(R.id.rb_gsduration_30min);
		}
		else if (myInfo.iConfigGrandListDuration == 60)
		{
			rgg_gsduration.check(R.id.rb_gsduration_60min);
		}
		else
		{
			rgg_gsduration.check(R.id.rb_gsduration_default);
		}

		refreshUI();
	}

	@Override
	public void refreshUI(EnumUICommand cmd, Object param)
	{
		refreshUI();
	}

	private void refreshUI()
	{
		// Stops work once the fragment is no longer attached to an activity.
		if (!isAdded()) return;
	}

}
