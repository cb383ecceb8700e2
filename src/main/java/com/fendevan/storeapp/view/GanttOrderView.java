/*
 * Renders one booking as a cell in a Gantt chart: the main contact's name, the due time, the party
 * size, an icon for where the order came from, and an avatar. init fills everything once from the
 * order passed to the constructor. A tap opens StoreAppFragmentActivity showing that order in
 * StoreManagerBookingListSimpleFragment. The avatar is a cached profile picture loaded through the
 * shared data engine when the file exists in internal storage, and otherwise a drawn initial.
 * finalize hands the image view back to the engine to recycle its bitmap.
 */
package com.fendevan.storeapp.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.AmstUtils;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreManagerBookingListSimpleFragment;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppFileInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.handlers.ImageDelayLoadHandler;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;

public class GanttOrderView extends FrameLayout
{
	private View orderView;
	private GanttOrderHolder ganttOrderHolder;
	private StoreAppGeneralUserInfo userInfo;
	private ImageDelayLoadHandler imageDelayLoadHandler;
	private Bitmap icon;
	private int iTotal = 0;
	private Context context;
	private StoreAppCustomInfoProcessEngine dataEngine;
	private StoreAppOrder order;

	public GanttOrderView(Context context, StoreAppOrder order)
	{
		super(context);
		this.context = context;
		// The shared engine instance both loads the avatar image and later recycles it.
		dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
		imageDelayLoadHandler = new ImageDelayLoadHandler(this.context);
		this.order = order;
		// The contact and head count are read before init, which uses both.
		userInfo = order.getMainContact();
		iTotal = order.getTotalPeople();
		init();
	}

	public void init()
	{
		orderView = View.inflate(context, R.layout.sm_cell_ganttorder, null);
		ganttOrderHolder = new GanttOrderHolder();
		ganttOrderHolder.ll_root = (LinearLayout) orderView.findViewById(R.id.ll_root);
		ganttOrderHolder.tv_title = (TextView) orderView.findViewById(R.id.tv_title);
		ganttOrderHolder.tv_status = (TextView) orderView.findViewById(R.id.tv_status);
		ganttOrderHolder.tv_people = (TextView) orderView.findViewById(R.id.tv_people);
		ganttOrderHolder.iv_orderfrom = (ImageView) orderView.findViewById(R.id.iv_orderfrom);
		ganttOrderHolder.iv_icon = (ImageView) orderView.findViewById(R.id.iv_icon);
		// The holder is stored as the tag so the click listener can reach the order through the
		// clicked view.
		orderView.setTag(ganttOrderHolder);
		orderView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (v.getTag() instanceof GanttOrderHolder)
				{
					GanttOrderHolder holder = (GanttOrderHolder) v.getTag();
					// The opened screen hides its list header and receives only this order's id,
					// under the key arorders.
					Intent i = new Intent(GanttOrderView.this.context, StoreAppFragmentActivity.class);
					i.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
					i.putExtra("showlistheader", false);
					i.putExtra("arorders", holder.order.orderId);
					GanttOrderView.this.context.startActivity(i);

				}

			}
		});
		// The due time is shown as 24-hour hours and minutes in the order's own time zone rather
		// than the device's.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		sdf.setTimeZone(this.order.getTimeZone());
		ganttOrderHolder.order = order;
		ganttOrderHolder.tv_title.setText(userInfo.strName);
		ganttOrderHolder.tv_status.setText(sdf.format(order.cDueDate.getTime()));
		ganttOrderHolder.tv_people.setText(String.valueOf(iTotal));
		// App and Web share the web icon, and StoreSelf shares the phone icon with any source not
		// listed.
		switch (order.eOrderFrom)
		{
			case StoreSelf:
				ganttOrderHolder.iv_orderfrom.setImageResource(R.drawable.sm_icon_ordervia_phone);
				break;
			case App:
				ganttOrderHolder.iv_orderfrom.setImageResource(R.drawable.sm_icon_ordervia_web);
				break;
			case Web:
				ganttOrderHolder.iv_orderfrom.setImageResource(R.drawable.sm_icon_ordervia_web);
				break;
			case Walkin:
				ganttOrderHolder.iv_orderfrom.setImageResource(R.drawable.sm_icon_ordervia_walkin);
				break;
			case RwG:
				ganttOrderHolder.iv_orderfrom.setImageResource(R.drawable.ic_reserve_with_google_24dp);
				break;
		     default:
		    	 ganttOrderHolder.iv_orderfrom.setImageResource(R.drawable.sm_icon_ordervia_phone);
		    	 break;
		}

		int iMeasuredWidth;
		int iMeasuredHeight;
		{
			// Measuring with 0 for both specs means UNSPECIFIED, which yields the icon's natural
			// size; that size is used for the generated bitmap.
			ganttOrderHolder.getImageView().measure(0, 0);
			iMeasuredWidth = ganttOrderHolder.getImageView().getMeasuredWidth();
			iMeasuredHeight = ganttOrderHolder.getImageView().getMeasuredHeight();
			// The cached picture's name is a prefix string, then the contact's primary SIP
			// account, then .png; the same name serves the local check and the download URL.
			String strFileName = context.getString(R.string.filanme_profilepic_prefix) + userInfo.getPrimarySipAccount() + ".png";
			if (null == strFileName || strFileName.length() <= 0 || !StoreAppUtils.testFileExistsInternal(context, strFileName))
			{
				// display default
				String strName = " ";
				// An empty name shows a blank space; otherwise only the first character is drawn,
				// so a name starting with M shows M.
				if (userInfo.strName.length() > 0)
				{

					strName = userInfo.strName.substring(0, 1);

				}
				// White text on the app's main color inside a circle; the bitmap is also kept as
				// the view's tag.
				Bitmap icon = AmstUtils.generateCircleMaskedTextBitmap(iMeasuredWidth, iMeasuredHeight, Color.WHITE, ContextCompat.getColor(context,R.color.sm_maincolor), strName);

				ganttOrderHolder.getImageView().setImageBitmap(icon);
				ganttOrderHolder.getImageView().setTag(icon);
			}
			else
			{
				try
				{
					StoreAppFileInfo saf = new StoreAppFileInfo(strFileName, ganttOrderHolder.getImageView(), false);
					// The file is requested from the store info URL with the file name appended,
					// and the image view and delay handler receive the result.
					dataEngine.ProcessImage(context, saf, new URL(StoreAppConfig.getStoreInfoURL() + strFileName), 1, true, imageDelayLoadHandler);

				}

				catch (MalformedURLException e)
				{
					// On a malformed URL the avatar keeps whatever image the layout set.
					e.printStackTrace();
				}
			}

		}

		addView(orderView);
	}


	public class GanttOrderHolder implements IimageCellHolder
	{
		public ImageView iv_orderfrom;
		public TextView tv_title;
		public TextView tv_status;
		public TextView tv_people;
		private ImageView iv_icon;
		public LinearLayout ll_root;
		public StoreAppOrder order;
		@Override
		public ImageView getImageView()
		{
			return iv_icon;
		}
	}
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		// Releases the avatar's bitmap through the engine when the view is garbage-collected, so
		// when this happens depends on the collector.
		dataEngine.RecycleImageViewBitmap(ganttOrderHolder.getImageView());
	}
}
