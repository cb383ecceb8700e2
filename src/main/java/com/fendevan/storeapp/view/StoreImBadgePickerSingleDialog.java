package com.fendevan.storeapp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.AmstUtils;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;

import java.util.ArrayList;

public class StoreImBadgePickerSingleDialog extends Dialog  {
	private ListView lvShow;
	private TextView tvTitle;
	private StoreNameWithBadgeAdapter adapter;
	private TextView targetView;
	private IndexLinkedHashMap<String, String> ilhmStoreIds=new IndexLinkedHashMap<String, String>();
	private IDialogCallBack event;
	private Activity context;

	public interface IDialogCallBack {
		public void getResult(int postion);
		public void getResult(String values);
	}
	
	public StoreImBadgePickerSingleDialog(Activity context, String title, boolean cancelable) {
		super(context, R.style.ToGo_Dialog);
		this.context=context;
		setTitle(title);
		setContentView(R.layout.popup_single_list);
		
		targetView=targetView;
		setCancelable(cancelable);		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = context.getResources().getDisplayMetrics().widthPixels * 7 / 10;
		params.height= context.getResources().getDisplayMetrics().heightPixels * 3 / 5 ;			
		getWindow().setAttributes(params);
		setCanceledOnTouchOutside(cancelable);
		
		lvShow = (ListView)findViewById(R.id.lvPopWindow);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		adapter=new StoreNameWithBadgeAdapter(context);
		lvShow.setAdapter(adapter);
	}
	

	
	public void setDialogEvent(IDialogCallBack event)
	{
		this.event = event;
	}
	
	public void setStoreIds(IndexLinkedHashMap<String, String> ilhmStoreIds)
	{
		this.ilhmStoreIds.clear();
		this.ilhmStoreIds.putAll(ilhmStoreIds);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void show()
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		super.show();
		getWindow().getDecorView().setSystemUiVisibility(context.getWindow().getDecorView().getSystemUiVisibility());
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}	

	class ViewHolder
	{
		RelativeLayout rlRoot;
		TextView tvTitle;
		TextView tvBadge;
	}

	class StoreNameWithBadgeAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int mPostion;

		public StoreNameWithBadgeAdapter(Context context){
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return ilhmStoreIds.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder = null;

			if(v == null){
				holder = new ViewHolder();

				v = inflater.inflate(R.layout.cell_popup_storelist, null);
				holder.rlRoot = (RelativeLayout) v.findViewById(R.id.rlRoot);
				holder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
				holder.tvBadge =(TextView) v.findViewById(R.id.tvBadge);
				v.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) v.getTag();
			}

			holder.tvTitle.setText(ilhmStoreIds.getValueByIndex(position));
			holder.rlRoot.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					try
					{
						if (targetView!=null)
						{
							targetView.setText(ilhmStoreIds.getValueByIndex(position));
						}
						else if (event!=null)
						{
							event.getResult(ilhmStoreIds.getValueByIndex(position));
							event.getResult(position);
						}
						
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						dismiss();
					}

				}
			});
			//读取店铺未读消息
			holder.tvBadge.setVisibility(View.INVISIBLE);
			String key = ilhmStoreIds.getKeyByIndex(position);
			if (key != null)
				new QueryAttentionIMHandler(holder.tvBadge,key).sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
			
			return v;
		}

	}
	
	private class QueryAttentionIMHandler extends Handler {
		TextView tvBadge;
		String storeId;
		public QueryAttentionIMHandler(TextView tvBadge,String storeId)
		{
			this.tvBadge = tvBadge;
			this.storeId = storeId;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (hasMessages(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal()))
				return;
			EnumProcessMessages processmessage=EnumProcessMessages.values()[msg.what];
			switch (processmessage)
			{
				case ORDERCOLUMNS_CHANGED:
					ArrayList<String> storeIds = new ArrayList<String>();
					for (int i=0;i<ilhmStoreIds.keySet().size();i++)
						storeIds.add(ilhmStoreIds.getKeyByIndex(i));
					
					IntHolder queryAttentionIM = StoreAppDBUtils.queryAttentionIM(storeIds,storeId);
					tvBadge.setText(String.valueOf(queryAttentionIM.arInteger[0]));//未读数
					if (queryAttentionIM.arInteger[0] > 0) {
						tvBadge.setVisibility(View.VISIBLE);
					}else {
						tvBadge.setVisibility(View.INVISIBLE);
					}

					if (queryAttentionIM.arInteger[1]>0) {
						tvBadge.setTextColor(Color.BLACK);
						tvBadge.setBackground(AmstUtils.getCircleDrawable(context, ContextCompat.getColor(context, R.color.sm_aso_edit_col2), AmstUtils.dipToPixels(context, 32), Color.GRAY, 1));
					}else {
						tvBadge.setTextColor(Color.GRAY);
						tvBadge.setBackground(AmstUtils.getCircleDrawable(context, ContextCompat.getColor(context, R.color.white), AmstUtils.dipToPixels(context, 32),Color.GRAY, 1));//白色背景
					}
					break;
				default:
					break;
			}
		}
		
	}
}
