/*
 * Shows a settings screen for how the device picks tables during quick table opening: a radio grid
 * for the allowed idle-seat slack and a checkbox for reclaiming overdue placeholder tables.
 * onCreate loads the shared engine and the user's info, or leaves for the home activity when the
 * engine has no custom info. Listeners in initUI write choices straight into myInfo, and onPause
 * saves myInfo. One content view is inflated once and reused across view recreations until
 * onDestroy clears it.
 */
package com.fendevan.storeapp;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * Implements Refreshable so outside code can ask for a refresh through refreshUI(EnumUICommand,
 * Object).
 */
public class StoreManagerConfigAutoSolutionDeltaFragment extends Fragment implements View.OnClickListener, Refreshable {
	public static final String TITLE = "title";
	private FragmentActivity context;
	private View contentView = null;

	private StoreAppCustomInfoProcessEngine dataEngine;
	private RefreshUIHandler refreshUIHandler;
	private StoreAppGeneralUserInfo myInfo;

	private TextView nv_title;
	private TextView nv_left_function;

	private RadioGridGroup rgg_asdelta;
	private TextView tv_asdelta_header;
	private TextView tv_asdelta_footer;
	private TextView tv_asdelta_header2;
	private TextView tv_asdelta_footer2;
	private CheckBox cb_asdelta_forcedone;

	/**
	 * Set while a click is being handled so that a second click arriving meanwhile is dropped;
	 * reset in onResume.
	 */
	private Boolean bRunningLastclick = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		refreshUIHandler = new RefreshUIHandler(this);
		dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
		// Without custom info the screen cannot work, so it goes home and finishes; myInfo then
		// stays null, which onCreateView checks.
		if (dataEngine.mStoreAppCustomInfo == null) {
			AmstUtils.ForceReturnToHomeActivity(context);
			context.finish();
			return;
		}
		myInfo = StoreAppUtils.getMyUserInfo(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		context = getActivity();
		// Null here means onCreate returned early, so no view is built.
		if (myInfo == null) {
			return null;
		}
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.storeapp_asdeltaconfig, container, false);
			initUI();
		} else {
			// A reused view may still hang on its old container; removing it first lets the new
			// container add it again.
			if (contentView.getParent() != null) {
				((FrameLayout) contentView.getParent()).removeAllViews();
			}
		}
		return contentView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the click guard in case a click left it set before the screen was paused.
		bRunningLastclick = false;
		refreshUI();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Choices are kept only in myInfo until this call saves them.
		StoreAppUtils.updateMyInfo(context, myInfo);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		contentView = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the first click passes; others return until the flag is cleared at the end of this
		// method.
		synchronized (bRunningLastclick) {
			if (bRunningLastclick) {
				return;
			} else {
				bRunningLastclick = true;
			}
		}
		// The left navigation button closes the hosting activity.
		if (v.getId() == R.id.nv_left_function) {
			context.finish();
		}
		synchronized (bRunningLastclick) {
			bRunningLastclick = false;
		}
	}

	private void initUI() {
		((RelativeLayout) contentView.findViewById(R.id.navigationbar)).setVisibility(View.VISIBLE);
		nv_title = (TextView) contentView.findViewById(R.id.nv_title);
		// One builder is reused for the first header and, after clear(), for the first footer.
		SpannableStringBuilder str = new SpannableStringBuilder();
		nv_title.setText("裝置給桌："+"相關設定");

		nv_left_function = (TextView) contentView.findViewById(R.id.nv_left_function);
		nv_left_function.setVisibility(View.VISIBLE);
		nv_left_function.setOnClickListener(this);

		rgg_asdelta = (RadioGridGroup) contentView.findViewById(R.id.rgg_asdelta);
		rgg_asdelta.setOnCheckedChangeListener(new RadioGridGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGridGroup group, int checkedId) {
				// Maps the chosen button to the stored slack: "any" stores 99, buttons 1 to 3
				// store their number, and any other id (the exact-fit button) stores 0.
				if (checkedId == R.id.rb_asdelta_any) {
					myInfo.iConfigAutoSolutionOverSize = 99;
				} else if (checkedId == R.id.rb_asdelta_1) {
					myInfo.iConfigAutoSolutionOverSize = 1;
				} else if (checkedId == R.id.rb_asdelta_2) {
					myInfo.iConfigAutoSolutionOverSize = 2;
				} else if (checkedId == R.id.rb_asdelta_3) {
					myInfo.iConfigAutoSolutionOverSize = 3;
				} else {
					myInfo.iConfigAutoSolutionOverSize = 0;
				}
				// Runs the internal refresh, which only checks that the fragment is attached.
				refreshUI();
			}
		});

		tv_asdelta_header = (TextView) contentView.findViewById(R.id.tv_asdelta_header);
		tv_asdelta_footer = (TextView) contentView.findViewById(R.id.tv_asdelta_footer);

		str.append("以【即時應對：快速開桌】進行");
		int iStrStart = str.length();
		str.append(" 擇優開桌 ");
		// The bold range is 6 chars because " 擇優開桌 " is one space, four characters and one space.
		str.setSpan(new StyleSpan(Typeface.BOLD), iStrStart, iStrStart + 6, 0);
		str.append("時，本裝置將");
		iStrStart = str.length();
		str.append(" 優選用桌方案 ");
		// Likewise 8 chars: one space, six characters, one space of " 優選用桌方案 ".
		str.setSpan(new StyleSpan(Typeface.BOLD), iStrStart, iStrStart + 8, 0);
		str.append("，優選時可寬放的 最大閒置席位數 是：\n");
		tv_asdelta_header.setText(str);
		// Reverse of the listener's mapping; any stored value other than 99, 3, 2 or 1 selects the
		// exact-fit button, so for example 0 or 5 both show as fit.
		if (myInfo.iConfigAutoSolutionOverSize == 99) {
			rgg_asdelta.check(R.id.rb_asdelta_any);
		} else if (myInfo.iConfigAutoSolutionOverSize == 3) {
			rgg_asdelta.check(R.id.rb_asdelta_3);
		} else if (myInfo.iConfigAutoSolutionOverSize == 2) {
			rgg_asdelta.check(R.id.rb_asdelta_2);
		} else if (myInfo.iConfigAutoSolutionOverSize == 1) {
			rgg_asdelta.check(R.id.rb_asdelta_1);
		} else {// 正好
			rgg_asdelta.check(R.id.rb_asdelta_fit);
		}

		str.clear();
		str.append("說明:\n");
		str.append("1．本裝置依據即時【可供選用】的桌名，會自主選用 整體局勢的 最優解（：總和閒置席位最少）的桌名（單桌或多桌），快速完成開桌作業。\n\n");
		str.append("2．所有的 逾時佔位桌，一律以【可供選用】參與運算。\n\n");
		str.append("3．必要時，裝置將以 即時桌況 呈現，供您手工選用；您也可以在完成開桌作業之後，即時進行【換座操作】，以切合實際狀況。");
		tv_asdelta_footer.setText(str);

		tv_asdelta_header2 = (TextView) contentView.findViewById(R.id.tv_asdelta_header2);
		SpannableStringBuilder strbHeader2=new SpannableStringBuilder();
		iStrStart = strbHeader2.length();
		strbHeader2.append("快速開桌 ");
		// Here the end is taken from the builder length after appending, so the bold range always
		// matches the appended text.
		strbHeader2.setSpan(new StyleSpan(Typeface.BOLD), iStrStart,strbHeader2.length(), 0);
		strbHeader2.append("時，裝置是否該");
		iStrStart = strbHeader2.length();
		strbHeader2.append(" 即時回收 ");
		strbHeader2.setSpan(new StyleSpan(Typeface.BOLD), iStrStart,strbHeader2.length(), 0);
		strbHeader2.append("【已逾時的佔位桌】：");
		tv_asdelta_header2.setText(strbHeader2);

		cb_asdelta_forcedone=(CheckBox) contentView.findViewById(R.id.cb_asdelta_forcedone);
		// The state is set before the listener is attached, so loading the stored value does not
		// trigger a write back into myInfo.
		cb_asdelta_forcedone.setChecked(myInfo.eConfigGrandModeOverTimeForceDone==EnumYesNo.YES);
		// A checked box stores YES, unchecked stores NO.
		cb_asdelta_forcedone.setOnCheckedChangeListener((button,isChecked)-> myInfo.eConfigGrandModeOverTimeForceDone=(isChecked?EnumYesNo.YES:EnumYesNo.NO));
		tv_asdelta_footer2 = (TextView) contentView.findViewById(R.id.tv_asdelta_footer2);
		SpannableStringBuilder strbFooter2 = new SpannableStringBuilder();
		strbFooter2.append("說明:\n");
		strbFooter2.append("1．無論是否啟動:在");
		iStrStart = strbFooter2.length();
		strbFooter2.append(" 快速開桌 ");
		strbFooter2.setSpan(new StyleSpan(Typeface.BOLD), iStrStart,strbFooter2.length(), 0);
		strbFooter2.append("時，裝置會將 逾時單 的佔用桌,一律視為【可供選用】。請您儘可能如實將現場實況維護進入 oin 系統，為您提供便捷服務。\n\n");
		strbFooter2.append("2. 若啟動即時回收，可避免裝置出現");
		iStrStart = strbFooter2.length();
		strbFooter2.append(" 重疊用桌 ");
		strbFooter2.setSpan(new StyleSpan(Typeface.BOLD), iStrStart,strbFooter2.length(), 0);
		strbFooter2.append("的警示，因此建議保持啟用，以節省後續的操作必要性。");
		strbFooter2.append("\n\n");
		strbFooter2.append("3.佔位單的清桌作業（成為歷史單），並不會發送任何通知（無論是否逾時）。");
		tv_asdelta_footer2.setText(strbFooter2);

		refreshUI();
	}

	/**
	 * 外部刷新
	 */
	@Override
	public void refreshUI(EnumUICommand enumUI, Object obj) {
		refreshUI();
	}

	/**
	 * 內部刷新
	 */
	private void refreshUI() {
		// Stops when the fragment is not attached to an activity; the method does no view updates
		// beyond this check.
		if (!isAdded()) {
			return;
		}
	}
}
