/*
 * Lists the store's special dates, the workday filters of type DAY, in order of start date, and
 * opens the step 2 fragment either to add a new date or to edit a tapped one. Each resume rebuilds
 * the list from the engine's shared custom info, so edits made in step 2 appear on return. The
 * adapter and the sort work on the same alSpecialDate list, which is cleared and refilled in
 * place.
 */
package com.fendevan.storeapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.EnumWorkDayFilterType;
import com.fendevan.storeapp.general.datastructure.IWorkdayJudgement;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.WDDayFilter;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.listeners.RecyclerItemClickListener;
import com.fendevan.storeapp.view.SpecialDateCellViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StoreManagerEditSpecialDateStep1Fragment extends Fragment implements View.OnClickListener, Refreshable
{
	private FragmentActivity context;
	private RefreshUIHandler refreshUIHandler;
	private StoreAppCustomInfoProcessEngine dataEngine;
	private View contentView = null;
	private TextView nv_title, nv_left_function;
	private RecyclerView rv_list;
	private RecyclerView.LayoutManager layoutManager;
	private WorkDateRecyclerAdapter mAdapter;
	private Boolean bRunningLastclick = false;
	private boolean bEnableNaviBar = true;
	private String strTitle = "";	// navigation bar title
	/**
	 * Subset of the engine's filter list; it holds references to the stored filter objects, which
	 * the item click relies on.
	 */
	private ArrayList<WDDayFilter> alSpecialDate = new ArrayList<WDDayFilter>();
	private SharedPreferencesSettings mShared;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		context = getActivity();
		refreshUIHandler = new RefreshUIHandler(this);
		dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);

		if (dataEngine.mStoreAppCustomInfo == null)
		{
			AmstUtils.ForceReturnToHomeActivity(context);
			context.finish();
			return;
		}

		// bundle from fragment activity
		Bundle args = getArguments();
		// The title is set only when arguments were passed; otherwise it stays empty.
		if (args != null) {
			strTitle = "特殊日設定 (1/3：日期設定)";
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		context = getActivity();
		mShared = new SharedPreferencesSettings(context);
		// inflate once and reuse the view afterwards
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.storeapp_edit_specialdate_step1, container, false);
			initUI();
		}
		else {
			// remove previous view if needed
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

		bRunningLastclick = false;
		// Rebuilding here brings in any date that was added, changed or removed in step 2 while
		// this screen was hidden.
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
	
	// --------------------------------------  click handling -----------------------------------
	@Override
	public void onClick(View v)
	{
		synchronized (bRunningLastclick)
		{
			if (bRunningLastclick)
				return;

			bRunningLastclick = true;
		}

		int iViewId = v.getId();
		switch (iViewId) {
			case R.id.nv_left_function:
				// The back function closes the hosting activity.
				context.finish();
				break;
			case R.id.tv_btn:
				// open step 2 to add a new special date
				Intent intent = new Intent(context, StoreAppFragmentActivity.class);
				intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerEditSpecialDateStep2Fragment.class.getName());
				context.startActivity(intent);
				// the flag stays set until onResume, so a second tap cannot open step 2 again
				return;
		}

		synchronized (bRunningLastclick)
		{
			bRunningLastclick = false;
		}
	}
	
	// --------------------------------------  initialize views -----------------------------------
	private void initUI()
	{
		// navibar --------------------------------------------------------------------------------
		RelativeLayout rlTemp = (RelativeLayout) contentView.findViewById(R.id.navigationbar);
		if (bEnableNaviBar)
			rlTemp.setVisibility(View.VISIBLE);
		else
			rlTemp.setVisibility(View.GONE);
		nv_title = (TextView) contentView.findViewById(R.id.nv_title);
		nv_title.setText(strTitle);
		nv_title.setOnClickListener(this);
		
		nv_left_function = (TextView) contentView.findViewById(R.id.nv_left_function);
		nv_left_function.setVisibility(View.VISIBLE);
		nv_left_function.setOnClickListener(this);
		
		contentView.findViewById(R.id.tv_btn).setOnClickListener(this);

		rv_list = (RecyclerView) contentView.findViewById(R.id.rv_list);
		rv_list.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {

				ArrayList<IWorkdayJudgement> alWorkDayFilter = dataEngine.mStoreAppCustomInfo.workdayFilter.getAlWorkDayFilter();
				Intent intent = new Intent(context, StoreAppFragmentActivity.class);
				intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerEditSpecialDateStep2Fragment.class.getName());
				// The index refers to the full filter list, not the sorted subset. If the full
				// list is [weekly, later day, earlier day], the earlier day sorts to position 0,
				// and tapping it passes index 2.
				intent.putExtra("arrayindex", alWorkDayFilter.indexOf(alSpecialDate.get(position)));
				context.startActivity(intent);
			}
		}));
		// use a linear layout manager
		layoutManager = new LinearLayoutManager(context);
		rv_list.setLayoutManager(layoutManager);
	}
	
	// **************************** Refresh UI ******************************
	@Override
	public void refreshUI(EnumUICommand cmd, Object arg)
	{
		refreshUI();
	}

	private void refreshUI()
	{
		// prevent crash happen when fragment didn't attach to activity, or when onCreate sent the
		// user home because no custom info was loaded.
		if (!isAdded() || dataEngine.mStoreAppCustomInfo == null) return;

		// specify an adapter
		if (mAdapter == null) {
			// set adapter
			mAdapter = new WorkDateRecyclerAdapter(alSpecialDate);
			rv_list.setAdapter(mAdapter);
		}

		ArrayList<IWorkdayJudgement> alWorkDayFilter = dataEngine.mStoreAppCustomInfo.workdayFilter.getAlWorkDayFilter();
		// Cleared and refilled instead of replaced, because the adapter keeps a reference to this
		// same list object.
		alSpecialDate.clear();
		for (int i=0; i<alWorkDayFilter.size(); i++)
		{
			if (alWorkDayFilter.get(i).getType() == EnumWorkDayFilterType.DAY)
				alSpecialDate.add((WDDayFilter)alWorkDayFilter.get(i));
		}

		// Sorted with the default comparator, so the earliest start date comes first.
		Collections.sort(alSpecialDate, new WorkDateComparator());
		mAdapter.notifyDataSetChanged();
	}

	public class WorkDateRecyclerAdapter extends RecyclerView.Adapter<SpecialDateCellViewHolder>
	{
		private ArrayList<WDDayFilter> alWorkDay;

		public WorkDateRecyclerAdapter(ArrayList<WDDayFilter> alMarker) {
			// get data
			alWorkDay = alMarker;
		}

		// Create new views (invoked by the layout manager)
		@Override
		public SpecialDateCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// create a new view
			ViewGroup v = (ViewGroup)LayoutInflater.from(parent.getContext()).inflate(R.layout.sm_cell_specialdate, parent, false);

			SpecialDateCellViewHolder vh = new SpecialDateCellViewHolder(v);
			return vh;
		}

		// Replace the contents of a view (invoked by the layout manager)
		@Override
		public void onBindViewHolder(SpecialDateCellViewHolder holder, int position)
		{
			// Binds the entry at this position of the sorted special-date list and redraws the
			// cell.
			holder.setWorkday(alSpecialDate.get(position));
			holder.refresh();
		}

		// Return the size of your dataset (invoked by the layout manager)
		@Override
		public int getItemCount() {
			return alSpecialDate.size();
		}
	}

	/**
	 * Orders day filters by start date, ascending unless built with descending set to true.
	 */
	public class WorkDateComparator implements Comparator<WDDayFilter> {

		// true = descending
		boolean isDSCOrder = false;
		public WorkDateComparator() {

		}

		public WorkDateComparator(boolean descending) {
			isDSCOrder = descending;
		}

		@Override
		public int compare(WDDayFilter left, WDDayFilter right) {

			// Two filters with the same start instant in milliseconds compare as equal.
			if (left.getStartDate().getTimeInMillis() == right.getStartDate().getTimeInMillis())
				return 0;

			if (isDSCOrder) {
				if (left.getStartDate().after(right.getStartDate())) {
					return -1;
				}
			}
			else {
				if (left.getStartDate().before(right.getStartDate())) {
					return -1;
				}
			}

			// Reached when the left filter is not earlier (ascending) or not later (descending),
			// e.g. in ascending order a later left date returns 1 and moves after the right one.
			return 1;
		}
	}
}
