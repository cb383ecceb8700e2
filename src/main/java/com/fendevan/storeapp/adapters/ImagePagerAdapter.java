/*
 * Builds one ViewPager page per image path. Each page is an ImageView that first shows a loading
 * drawable and is then handed to the shared process engine to load from the store info URL plus
 * the path. An empty list still yields one page that shows only the loading drawable. Removed
 * pages have their bitmaps recycled through the engine, and the adapter neither saves nor restores
 * any pager state.
 */
package com.fendevan.storeapp.adapters;

import android.app.Activity;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.fendevan.storeapp.R;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppFileInfo;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.handlers.ImageDelayLoadHandler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

//==================================================================================================
public class ImagePagerAdapter extends PagerAdapter 
//==================================================================================================
{
	private Activity context;
	private ArrayList<String> alImagePathNames;
	private StoreAppCustomInfoProcessEngine dataEngine;
	/**
	 * The default loading drawable; the constructor always replaces it.
	 */
	private int iNowloadingImgResource = R.drawable.nowloading_l;
	
	//==============================================================================================
	public ImagePagerAdapter(Activity context, ArrayList<String> alImagePathNames, int iNowloadingImgResource)
	//==============================================================================================
	{
		this.context 			= context;
		this.alImagePathNames 	= alImagePathNames;
		// The engine is obtained through GetInstance and is used both to load images and to
		// recycle their bitmaps.
		this.dataEngine			= StoreAppCustomInfoProcessEngine.GetInstance(context);
		this.iNowloadingImgResource = iNowloadingImgResource;
	}

	//==============================================================================================
	@Override
	public int getCount() 
	//==============================================================================================
	{
		// 결과로 아무 화면도 없을땐 빈 전용 화면을 보여주자.
		if(alImagePathNames.size() == 0)
		{
			return 1;
		}
		
		return alImagePathNames.size();
	}

	//==============================================================================================
	@Override
	public boolean isViewFromObject(View view, Object object) 
	//==============================================================================================
	{
		return view == object;
	}

	//==============================================================================================
	@Override
	public int getItemPosition(Object object) 
	//==============================================================================================
	{
		return super.getItemPosition(object);
	}	
	
	//==============================================================================================
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) 
	//==============================================================================================
	{
		container.removeView((View) object);
		
		// Every page returned by instantiateItem is an ImageView, so each removed page has its
		// bitmap recycled after it leaves the container.
		if (object instanceof ImageView) 
		{
			dataEngine.RecycleImageViewBitmap((ImageView) object);
		}		
	}

	//==============================================================================================
	@Override
	public Object instantiateItem(ViewGroup container, final int position) 
	//==============================================================================================
	{
		ImageView iv_productImage = new ImageView(context);
		iv_productImage.setImageDrawable(ContextCompat.getDrawable(context, iNowloadingImgResource));
		// A measure spec of 0 is UNSPECIFIED with size 0, so the measured size is the loading
		// drawable's own size; that width is stored under the TARGETWIDTH tag.
		iv_productImage.measure(0, 0);
		iv_productImage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		iv_productImage.setTag(R.integer.TARGETWIDTH, iv_productImage.getMeasuredWidth());
		container.addView(iv_productImage);
		
		// Only the first page sets the container's height, using the loading drawable's measured
		// height.
		if(position == 0)
			container.getLayoutParams().height = iv_productImage.getMeasuredHeight();
		
		try 
		{
			// With an empty list, page 0 keeps only the loading drawable; a blank path is skipped
			// in the same way.
			if(alImagePathNames.size() > 0)
			{
				String strPathName = alImagePathNames.get(position);
				
				if(strPathName.length() > 0)
				{
					StoreAppFileInfo fileInfo = new StoreAppFileInfo(strPathName, iv_productImage, false);
					// The URL is the store info URL followed by the path; if it is malformed, the
					// stack trace is printed and the page keeps the loading drawable.
					dataEngine.ProcessImage(context, fileInfo, new URL(StoreAppConfig.getStoreInfoURL() + strPathName), 1, false, new ImageDelayLoadHandler(context));
				}
			}
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		}
		
		return iv_productImage;
	}

	//==============================================================================================
	@Override public void restoreState(Parcelable arg0, ClassLoader arg1) {}
	/**
	 * saveState returns null and restoreState does nothing, so this adapter keeps no state across
	 * saving and restoring.
	 */
	@Override public Parcelable saveState() {return null;}
	//==============================================================================================
}
