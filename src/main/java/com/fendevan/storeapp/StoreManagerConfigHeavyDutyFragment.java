/*
 * Shows a settings screen for how reserved high-occupancy seats are shown: a radio group stores 1
 * or 0 in eConfigHeavyDutyNumber and a checkbox stores YES or NO in eConfigHeavyDutyHighLight on
 * the shared user-info object. onCreate loads that object, or closes the activity when the engine
 * has no custom info. onCreateView inflates once, and initUI wires the listeners, restores the
 * saved values and builds the checkbox caption. refreshUI derives the caption from the current
 * radio choice, so each listener calls it after updating myInfo. onPause writes myInfo back
 * through StoreAppUtils.updateMyInfo.
 */
package com.fendevan.storeapp;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.view.RadioGridGroup;

/**
 * 設定 高乘載 保留席的表達方式
 * 
 * 
 */
public class StoreManagerConfigHeavyDutyFragment extends Fragment implements View.OnClickListener, Refreshable
{

	public static final String TITLE = "title";

	private FragmentActivity context;
	private View contentView = null;

	private TextView nv_title;
	private TextView nv_left_function;

	private RadioGridGroup rgg_hdc;
	private CheckBox cb_highlight;

	private StoreAppCustomInfoProcessEngine dataEngine;
	private RefreshUIHandler refreshUIHandler;
	private StoreAppGeneralUserInfo myInfo;

	/**
	 * Click guard: set while a click is handled and cleared at its end and on each resume, so
	 * overlapping clicks are dropped.
	 */
	private Boolean bRunningLastclick = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this.getActivity();
		refreshUIHandler = new RefreshUIHandler(this);

		dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
		// With no custom info loaded, the user is sent home and myInfo is never assigned.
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
		// A null myInfo yields no view, so initUI and refreshUI never touch missing data.
		if (myInfo == null) return null;
		// Inflates and wires the view only on first creation; later calls detach the kept view
		// from its old parent and return it.
		if (contentView == null)
		{
			contentView = inflater.inflate(R.layout.storeapp_heavydutyconfig, container, false);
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
		// Clears the click guard on every resume, so a pause in mid-click cannot block later
		// clicks.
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

		// Only the left navigation button has an action: it finishes the hosting activity.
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
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			String str = "高乘載：保留席表達方式";
			int start = ssb.length();
			// The builder is empty, so start is 0 and the white span covers characters 0 to 11,
			// the full eleven-character title.
			ssb.append(str).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)), start, start + 11, 0);
			nv_title.setText(ssb);
			nv_left_function = (TextView)contentView.findViewById(R.id.nv_left_function);
			nv_left_function.setVisibility(View.VISIBLE);
			nv_left_function.setOnClickListener(this);
		}

		rgg_hdc = (RadioGridGroup)contentView.findViewById(R.id.rgg_hdc);
		cb_highlight = (CheckBox)contentView.findViewById(R.id.cb_highlight);

		rgg_hdc.setOnCheckedChangeListener(new RadioGridGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGridGroup group, int checkedId)
			{
				// rb_hdc_used stores 1; any other checked id, including rb_hdc_remain, stores 0.
				if (checkedId == R.id.rb_hdc_used)
				{
					myInfo.eConfigHeavyDutyNumber = 1;
				}
				else
				{ // rb_hdc_remain
					myInfo.eConfigHeavyDutyNumber = 0;
				}
				refreshUI();
			}
		});
		cb_highlight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Stores the checkbox state as EnumYesNo rather than a boolean, so a checked box
				// saves YES.
				if (isChecked)
				{
					myInfo.eConfigHeavyDutyHighLight = EnumYesNo.YES;
				}
				else
				{
					myInfo.eConfigHeavyDutyHighLight = EnumYesNo.NO;
				}
				refreshUI();
			}
		});

		// Only a stored 1 selects rb_hdc_used; 0 or any other value selects rb_hdc_remain.
		if (myInfo.eConfigHeavyDutyNumber == 1)
		{
			rgg_hdc.check(R.id.rb_hdc_used);
		}
		else
		{
			rgg_hdc.check(R.id.rb_hdc_remain);
		}
		// The box is checked only when the saved value is exactly YES.
		cb_highlight.setChecked(myInfo.eConfigHeavyDutyHighLight == EnumYesNo.YES);

		// Builds the caption once both widgets hold their restored state, so it matches the
		// restored radio choice.
		refreshUI();
	}

	@Override
	public void refreshUI(EnumUICommand cmd, Object param)
	{
		refreshUI();
	}

	/**
	 * Builds the checkbox label from the current radio selection, so it must run after rgg_hdc and
	 * cb_highlight are assigned; isAdded() stops it touching views when detached, and a null
	 * myInfo means onCreate sent the user home and no view was built.
	 */
	private void refreshUI()
	{
		if (!isAdded() || myInfo == null) return;
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		String s = "將";
		ssb.append(s);
		// sidx marks where the coloured word starts, index 1, just after the one-character prefix.
		int sidx = ssb.length();
		// rb_hdc_remain picks "最大值"; any other selection, including rb_hdc_used, picks "最小值".
		if (rgg_hdc.getCheckedCheckableImageButtonId() == R.id.rb_hdc_remain)
		{
			s = "最大值";
		}
		else
		{
			s = "最小值";
		}
		// The warning colour spans only the chosen word, e.g. indexes 1 to 4 for the
		// three-character "最大值".
		ssb.append(s).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), sidx, sidx + s.length(), 0);
		s = "之首格方塊 以 黃圈 標明";
		ssb.append(s);

		cb_highlight.setText(ssb);
	}
}
