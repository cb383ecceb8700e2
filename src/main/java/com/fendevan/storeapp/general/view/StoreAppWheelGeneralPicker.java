/*
 * Provides a popup with a title, confirm and cancel buttons and a horizontal row of scrolling
 * wheels, each described by a WheelGeneralData entry. setWheelData builds or refreshes one wheel
 * per slot and keeps the wheel views and their data in two slot-keyed maps that subclasses read
 * and extend. Confirm packs every wheel's current value into a Bundle and posts it to the caller's
 * Handler with OK_PRESSED, while cancel and the back key post CANCEL_PRESSED; each then closes the
 * popup. Subclasses override onClick and onChanged to work with the wheels directly.
 */
package com.fendevan.storeapp.general.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.general.R;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class StoreAppWheelGeneralPicker extends PopupWindow implements View.OnClickListener, View.OnKeyListener, OnWheelChangedListener 
{
  private static final String LOG_TAG = "WheelGeneralPicker";
  
  /**
   * Results are sent with Message.what set to these ordinals, so reordering the constants changes
   * the codes that receivers see.
   */
  public static enum MSGID
  {
    CANCEL_PRESSED,
    OK_PRESSED,
  }
  
  protected TextView tv_confirm;
  protected TextView tv_cancel;

  public static enum WHEELDATATYPE {
    NUMERIC,
    ARRAY
  };

  // Wheel 에 올릴 Wheel 값들을 캡쓸화한 클라스, 기정선택값 등 Wheel 설정에 필요한 값들이 포함되어있다.
  public static class WheelGeneralData
  {
    public WHEELDATATYPE style;
    
    public String slotTitle;
    /**
     * For NUMERIC wheels the items run from min to max inclusive and defaultValue is a value in
     * that range; for ARRAY wheels defaultValue is an item index and setWheelData forces min to 0.
     */
    public int max;
    public int min;
    public int defaultValue;
    
    public ArrayList<String> alArrayDatas = new ArrayList<String>();      // WHEELDATATYPE.ARRAY 형태인 경우 Wheel 에 올릴 Text 값들을 담는 목록
    
    public WheelGeneralData()
    {
      this.style = WHEELDATATYPE.NUMERIC;
      this.max = 0;
      this.min = 0;
      this.defaultValue = 0;
      
      this.alArrayDatas.clear();
    }
  };
  
  private Context context = null;
  private Resources resources = null;
  
  /**
   * Maps slot number to wheel view; subclasses read wheels from it by slot.
   */
  protected IndexLinkedHashMap<Integer, WheelView> hmWheels = new IndexLinkedHashMap<Integer, WheelView>();
  /**
   * Maps slot number to the data each wheel was last built from; onClick reads min and style from
   * here.
   */
  private IndexLinkedHashMap<Integer, WheelGeneralData> ilhmWheelDatas = new IndexLinkedHashMap<Integer, WheelGeneralData>();
  
  protected Handler outHandler = null;                        // Wheel 값선택에서 [예], [아니오] 단추 처리를 위하여
  
  private int resCellLayout = 0;                              // Wheel 상의 개별적인 Cell Layout Resource
  private int iTotalWheels = 1;                               // Wheel 의 전체개수
  private int screenWidth;                                    // Display 의 폭
  
  private Vibrator mVibrator;
  
  private View contentView;  
  
  public StoreAppWheelGeneralPicker(Context context, int resourceLayout, String title, Handler outHandler)
  {
    super(context);

    this.context = context;
    // Subclasses may override this width, as the date picker does with WRAP_CONTENT.
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

    this.outHandler = outHandler;

    resources = context.getResources();
    DisplayMetrics dm = resources.getDisplayMetrics();
    this.screenWidth = dm.widthPixels;
    
    contentView = View.inflate(this.context, resourceLayout, null);
    setContentView(contentView);
    
    TextView tv_title = (TextView)contentView.findViewById(R.id.tv_title);
    tv_title.setText(title);       // Set Title of Wheel
    
    try {
      mVibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
    } catch (Exception e) {
      Log.e(LOG_TAG, e.toString());
    }
    
    this.tv_confirm = (TextView)contentView.findViewById(R.id.tv_confirm);
    this.tv_confirm.setOnClickListener(this);
    this.tv_cancel = (TextView)contentView.findViewById(R.id.tv_cancel);
    this.tv_cancel.setOnClickListener(this);

    setOutsideTouchable(true);
    
    this.setFocusable(true);
  }
  
  // Construction with putting wheel datas
  public StoreAppWheelGeneralPicker(Context context, int resourceLayout, String title,
                                    ArrayList<WheelGeneralData> wheels,
                                    int resourceCellLayout,
                                    Handler outHandler)
  {
    // Delegates layout, title and buttons to the base constructor, then builds the wheels.
    this(context, resourceLayout, title, outHandler);
    
    setWheelDatas(wheels, resourceCellLayout);
  }

  @Override
  public void onClick(View v)
  {
    if (v.getId() == R.id.tv_confirm)
    {
      Message msg = Message.obtain();
      msg.what = MSGID.OK_PRESSED.ordinal();
      
      Bundle bd = new Bundle();
      // For each slot, the int under key i is the item index plus min, i.e. the shown value; e.g.
      // a 1 to 20 wheel at item 4 yields 5. Array wheels have min 0, so their int is the index,
      // and their item text is also stored under "String" + i.
      for (int i = 0; i < ilhmWheelDatas.size(); i++)
      {
        WheelGeneralData wd = ilhmWheelDatas.get(i);
        if (wd.style == WHEELDATATYPE.ARRAY)
          bd.putString("String" + String.valueOf(i), wd.alArrayDatas.get(this.hmWheels.get(i).getCurrentItem()));
        bd.putInt(String.valueOf(i), this.hmWheels.get(i).getCurrentItem() + wd.min);
      }
      msg.obj = bd;
      outHandler.sendMessage(msg);
      this.dismiss();
    }
    else if (v.getId() == R.id.tv_cancel)
    {
      outHandler.sendEmptyMessage(MSGID.CANCEL_PRESSED.ordinal());
      this.dismiss();
    }
  }

  @Override
  public void onChanged(WheelView wheel, int oldValue, int newValue)
  {
    try
    {
      // Gives a 10 ms pulse on every wheel step; a SecurityException, as thrown without the
      // vibrate permission, is ignored.
      mVibrator.vibrate(10);
    }
    catch(SecurityException e)
    {
    }
  }
  
  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event)
  {
    // Only the back key's down event is consumed, so its up event and all other keys pass through.
    if (event.getAction() == KeyEvent.ACTION_DOWN)
    {
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
        outHandler.sendEmptyMessage(MSGID.CANCEL_PRESSED.ordinal());
        this.dismiss();
        return true;
      }
    }
    
    return false;
  }
  
  @Override
  protected void finalize() throws Throwable
  {
    hmWheels.clear();
    ilhmWheelDatas.clear();

    super.finalize();
  }
  
  // parent 의 위치를 기준으로 페침을 보여준다.
  public void show(View parent) 
  {
    int[] location = new int[2];

    int x;
    int dist;
    boolean above;

    // With a parent, the popup is centred horizontally on the display. Its top goes at r.top - h,
    // or at the parent's bottom edge when h exceeds parent.getTop(); e.g. a parent at screen top
    // 800 with a 400-pixel popup gives y 400.
    if (parent != null) 
    {
      parent.getLocationOnScreen(location);
      Rect r = new Rect(location[0], location[1], location[0] + parent.getWidth(), location[1] + parent.getHeight());

      // Measuring without constraints gives the popup's natural size before it is shown, which the
      // placement needs.
      contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
      int w = contentView.getMeasuredWidth();
      int h = contentView.getMeasuredHeight();
      x = (this.resources.getDisplayMetrics().widthPixels - w) / 2;

      // Placed above the parent by default, below it when there is not enough room above
      above = true;
      dist = r.top - h;
      // getTop is relative to the parent's own container, not the screen, whereas r uses screen
      // coordinates.
      if (h > parent.getTop())
      {
        dist = r.bottom;
        above = false;
      }
    }
    else
    {
      // Without a parent, the decor view of an Activity context anchors the popup, which is pinned
      // to the bottom edge.
      if (context instanceof Activity)
        parent = ((Activity) context).getWindow().getDecorView();
      dist = 0;
      above = false;
      x = 0;
    }
    
    // Processing animation effect is different depending on the location it pops up from the rectangular area
    setAnimationStyle(above ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
    // A y offset of 0 selects bottom gravity, so a computed position of exactly 0 also lands at
    // the bottom.
    if (dist == 0) 
    {
      showAtLocation(parent, Gravity.BOTTOM, x, dist);
    } 
    else 
    {
      showAtLocation(parent, Gravity.NO_GRAVITY, x, dist);
    }
  }
  
  public void setWheelDatas(ArrayList<WheelGeneralData> wheelDatas, int resourceCellLayout)
  {
    // The count is set before building so that every wheel's width uses the full number of wheels,
    // and the cell layout must be stored before setWheelData can inflate a new slot.
    this.iTotalWheels = wheelDatas.size();
    this.resCellLayout = resourceCellLayout;
    
    for (int i = 0; i < wheelDatas.size(); i++)
      setWheelData(i, wheelDatas.get(i));
  }
  
  public void setWheelData(int slot, WheelGeneralData wgen)
  {
    ilhmWheelDatas.put(slot, wgen);
      
    LinearLayout layoutWheels = (LinearLayout)this.contentView.findViewById(R.id.ll_items);
    WheelView wheel = hmWheels.get(slot);
    
    // A slot is inflated and added to the row only once; later calls for the same slot keep its
    // view and title and only replace the adapter and selection.
    if (wheel == null)
    {
      LinearLayout cellLayout = (LinearLayout)View.inflate(context, this.resCellLayout, null);
      if (wgen.slotTitle != null)
      {
        TextView tvtitle = (TextView)cellLayout.findViewById(R.id.tv_cell);
        tvtitle.setText(wgen.slotTitle);
      }
      
      wheel = (WheelView)cellLayout.findViewById(R.id.wheel_cell);
      // Ids start at 1, and subclasses recover the slot as id minus one.
      wheel.setId(slot + 1);
      hmWheels.put(slot, wheel);

      layoutWheels.addView(cellLayout);
    }
    
    int nCurrent = 0;
    
    switch (wgen.style)
    {
    case ARRAY:
      nCurrent = wgen.defaultValue;
      // Forcing min to 0 makes the confirmed int of an array wheel equal to its item index.
      if (wgen.min != 0)
        wgen.min = 0;
      DateArrayAdapter adapter1 = new DateArrayAdapter(this.context, wgen.alArrayDatas.toArray(new String[1]), nCurrent);
      wheel.setViewAdapter(adapter1);
      break;
    case NUMERIC:
    default:
      // Clamps the starting item to the last one: for min 1, max 20 and default 25 the item is
      // min(19, 24) = 19, which shows 20.
      nCurrent = Math.min(wgen.max - wgen.min, wgen.defaultValue - wgen.min);
      DateNumericAdapter adapter2 = new DateNumericAdapter(this.context, wgen.min, wgen.max, nCurrent);
      wheel.setViewAdapter(adapter2);
      break;
    }
    wheel.setCurrentItem(nCurrent);
    
    // Each wheel gets an equal share of the screen width with one share spare, but never less than
    // 40 dp; e.g. a 1080 px screen with 5 wheels gives 1080/6 = 180 px, above the 120 px that 40
    // dp makes at density 3.
    wheel.getLayoutParams().width = Math.max(this.screenWidth / (this.iTotalWheels+1), Double.valueOf(40 * resources.getDisplayMetrics().density).intValue());
    wheel.addChangingListener(this);
  }
  
  /**
   * Numeric adapter that colours the item at the starting position blue.
   */
  private class DateNumericAdapter extends NumericWheelAdapter 
  {
    /**
     * currentValue is the starting item and stays fixed; currentItem is the index most recently
     * passed to getItem.
     */
    int currentValue;
    int currentItem;

    public DateNumericAdapter(Context context, int minValue, int maxValue, int current) 
    {
      super(context, minValue, maxValue);
      this.currentValue = current;
      
      this.currentItem = current;
      
      // The size is 8 scaled by density, e.g. 24 at density 3.
      this.setTextSize((int)(8 * resources.getDisplayMetrics().density));
    }

    @Override
    protected void configureTextView(TextView view) 
    {
      super.configureTextView(view);

      if (this.currentItem == this.currentValue) 
      {
        view.setTextColor(ContextCompat.getColor(context, R.color.blue));
      }
    }
    
    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) 
    {
      // Recorded before the base class builds the item, so any configureTextView call made while
      // building compares against this index.
      this.currentItem = index;
      return super.getItem(index, cachedView, parent);
    }
  }  

  /**
   * Applies the same starting-item highlight to text items, for ARRAY wheels.
   */
  private class DateArrayAdapter extends ArrayWheelAdapter<String> 
  {
    int currentValue;
    int currentItem;

    public DateArrayAdapter(Context context, String[] strings, int current) 
    {
      super(context, strings);
      this.currentValue = current;
      
      this.currentItem = current;
      
      this.setTextSize((int)(8 * resources.getDisplayMetrics().density));
    }

    @Override
    protected void configureTextView(TextView view) 
    {
      super.configureTextView(view);

      if (this.currentItem == this.currentValue) 
      {
        view.setTextColor(ContextCompat.getColor(context, R.color.blue));
      }
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) 
    {
      this.currentItem = index;
      return super.getItem(index, cachedView, parent);
    }
  }
}
