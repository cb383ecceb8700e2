/*
 * A ViewPager that, with an InfinitePagerAdapter, starts far into the raw page range. It turns
 * each logical index into a raw position inside the current cycle of getRealCount pages, so paging
 * can wrap in both directions. getCurrentItem reports the raw position modulo that count. With any
 * other adapter it acts as a plain ViewPager, except that touch handling always consumes the
 * event.
 */
package com.fendevan.storeapp.general.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 此類使用InfiniteViewPager函數來做
 */
public class InfiniteViewPager extends ViewPager {

	public InfiniteViewPager(Context context) {
		super(context);
	}
	
	public InfiniteViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 此函式是將PagerAdapter設定給ViewPager
	 * 
	 * @param adapter 父類別提供的參數PagerAdapter
	 */
	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		// With 4 real pages the start is raw position 400, which is index 0 and leaves 400
		// positions to move back.
		super.setCurrentItem(getOffsetAmount());
	}

	/**
	 * 此函式是使用索引來設定在目前的螢幕
	 * 
	 * @param item 父類別提供的索引
	 */
	@Override
	public void setCurrentItem(int item) {
		if (getAdapter() instanceof InfinitePagerAdapter) {
			InfinitePagerAdapter infAdapter = (InfinitePagerAdapter) getAdapter();
			int infPos = infAdapter.getRealCount();
			int currentPos = super.getCurrentItem();

			// Two pages skip the wrap rule and stay in the current cycle: at raw 401, item 0 goes
			// to 400.
			if (infPos == 2) {
				int newItem = currentPos - currentPos % infAdapter.getRealCount();
				newItem += item;
				item = newItem;
			} else {
				// A jump from last to first or first to last moves one raw position forward or back
				// rather than scrolling back through the whole cycle.
				if( item == 0 && currentPos % infPos == infPos -1 || item == infPos -1 && currentPos % infPos == 0) {
					// With 4 pages at raw 403, item 0 gives 404; with a single page the position
					// does not move.
					item = infPos == 1 ? currentPos : currentPos + (item == 0 ? 1 : -1);
				} else {
					// Same cycle: at raw 406 with 4 pages the base is 404, so item 1 becomes 405.
					int newItem = currentPos - currentPos % infAdapter.getRealCount();
					newItem += item;
					item = newItem;
				}
			}
		}
		super.setCurrentItem(item);
	}

	/**
	 * 此函式是使用者設定索引和要不要滾動到新的頁面
	 * 
	 * @param item 父類別提供的索引
	 * @param smoothScroll 是否要滾動
	 */
	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		// Same mapping as setCurrentItem(int), but here the wrap rule also applies when there are
		// only two pages.
		if (getAdapter() instanceof InfinitePagerAdapter) {
			InfinitePagerAdapter infAdapter = (InfinitePagerAdapter) getAdapter();
			int currentPos = super.getCurrentItem();
			if(item == 0 && currentPos % infAdapter.getRealCount() == infAdapter.getRealCount() -1 ||
					item == infAdapter.getRealCount() -1 && currentPos % infAdapter.getRealCount() == 0) {
				item = infAdapter.getRealCount() == 1 ? currentPos : currentPos + (item == 0 ? 1 : -1);
			} else {
				int newItem = currentPos - currentPos % infAdapter.getRealCount();
				item = newItem + item;
			}
		}
		super.setCurrentItem(item, smoothScroll);
	}

	/**
	 * 此函式是獲取當前項目
	 * 
	 * @return int
	 */
	@Override
	public int getCurrentItem() {
		if(getAdapter() instanceof InfinitePagerAdapter) {
			InfinitePagerAdapter infAdapter = (InfinitePagerAdapter) getAdapter();
			return super.getCurrentItem() % infAdapter.getRealCount();
		} else {
			return super.getCurrentItem();
		}
	}

	/**
	 * 此函式是在有Adapter時切換到下一頁
	 */
	public void page() {
        if (getAdapter() != null) {
            // Steps one logical index forward; setCurrentItem then maps it into the current cycle.
            setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
        }
    }
	
	/**
	 * 此函式是在有Adapter時切換到下一頁且設定是否滑動
	 * 
	 * @param pos 是否滑動
	 */
	public void page(boolean pos) {
        if (getAdapter() != null) {
            setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), pos);
        }
    }
	
	/**
	 * 此函式為取得起始偏移量
	 * 
	 * @return int 
	 */
	private int getOffsetAmount() {
		if (getAdapter() instanceof InfinitePagerAdapter) {
			InfinitePagerAdapter infAdapter = (InfinitePagerAdapter) getAdapter();
			return infAdapter.getRealCount() * 100;
		} else {
            return 0;
		}
	}

	//按下及移動時要求父元件不攔截觸控事件，放開或取消時恢復
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_UP:
                requestDisallowInterceptTouchEvent(false);
                break;
        }
		super.onTouchEvent(event);
        // Always true regardless of what the pager returns, so this view keeps receiving the rest
        // of the gesture.
        return true;
	}

}
