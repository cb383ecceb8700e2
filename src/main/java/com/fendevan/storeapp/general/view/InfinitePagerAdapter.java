/*
 * Presents a finite PagerAdapter as an endless run of positions by folding each position onto the
 * wrapped adapter with position % getRealCount(). Creating, destroying and making primary a page
 * go to the wrapped adapter at the folded index. View matching and the startUpdate/finishUpdate
 * bracket pass straight through, so the wrapped adapter still owns every page object it makes.
 */
package com.fendevan.storeapp.general.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * 把有限頁數的PagerAdapter包成無限循環的PagerAdapter，給InfiniteViewPager使用。
 * Position p of this adapter is page p % getRealCount() of the wrapped one; InfiniteViewPager
 * starts at getRealCount() * 100 and maps its current item back with getRealCount().
 */
public class InfinitePagerAdapter extends PagerAdapter {

	/**
	 * The wrapped adapter; every page, title and width comes from it, and getRealCount() reads its
	 * count on each call, so a change in its size shows at once.
	 */
	private PagerAdapter adapter;

	public InfinitePagerAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * 此函式是取得實際的頁數
	 *
	 * @return int 被包住的PagerAdapter的頁數
	 */
	public int getRealCount() {
		return adapter.getCount();
	}

	@Override
	public int getCount() {
		// No pages gives no positions; otherwise as many as a ViewPager can hold.
		return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Example: with 3 real pages, position 301 is page 301 % 3 = 1. With 0 pages getCount() is
		// 0, so the pager asks for no item and the division by zero is not reached.
		return adapter.instantiateItem(container, position % getRealCount());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Folded the same way as instantiateItem, so the wrapped adapter destroys the object at
		// the index it created it for.
		adapter.destroyItem(container, position % getRealCount(), object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		adapter.setPrimaryItem(container, position % getRealCount(), object);
	}

	@Override
	public void startUpdate(ViewGroup container) {
		adapter.startUpdate(container);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		adapter.finishUpdate(container);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return adapter.isViewFromObject(view, object);
	}

	@Override
	public int getItemPosition(Object object) {
		// The wrapped adapter's answer goes back unmapped, so POSITION_NONE and POSITION_UNCHANGED
		// keep their meaning.
		return adapter.getItemPosition(object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return adapter.getPageTitle(position % getRealCount());
	}

	@Override
	public float getPageWidth(int position) {
		return adapter.getPageWidth(position % getRealCount());
	}
}
