/*
 * Shows a popup of wheels for picking a date, a time or both, and reports the choice as a
 * Calendar. The constructor clamps the default and the optional limit against a server-corrected
 * current time. It then builds year, month and day wheels and/or hour and minute wheels and hands
 * them to the base picker, which registers this class as their change listener. onChanged keeps
 * the shared calendar field in step with each wheel and, under a BEFORE or AFTER filter, pulls it
 * back between now and the limit. onClick sends that same Calendar to the output handler and
 * closes the popup.
 */
package com.fendevan.storeapp.general.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.fendevan.storeapp.general.R;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class StoreAppWheelDatePicker extends StoreAppWheelGeneralPicker implements View.OnClickListener, OnWheelChangedListener, View.OnKeyListener
{
  /**
   * Selects which wheels the constructor builds: DATETIME gives five wheels in the order year,
   * month, day, hour, minute, while TIMEONLY gives only hour and minute at indexes 0 and 1.
   */
  public static enum WHEELSTYLE {
    DATETIME,
    DATEONLY,
    TIMEONLY
  };
  
  /**
   * BEFORE keeps the selection at or before now, with the limit as a lower bound; AFTER keeps it
   * at or after now, with the limit as an upper bound; NONE applies no clamping.
   */
  public static enum FILTER {
    NONE,
    BEFORE,
    AFTER
  };
  
  private Calendar calendar = null;                          // 날자선택 페침의 기정값
  private Calendar cLimit = null;                            // 날자선택 페침의 선택제한값
  private Calendar now = null;                               // 현재 시간값
  
  private WHEELSTYLE wheelStyle = WHEELSTYLE.DATETIME;       // 날자선택 페침에서 날자-시간, 날자만, 시간만을 선택하게 할 때리용
  private FILTER eFilter = FILTER.NONE;                      // 날자선택 페침에서 주어진 날자이전, 후를 선택하게 할 때 리용.
  
  /**
   * Once the constructor finishes, this holds the year shown at item 0 of the year wheel, so a
   * year converts to an item index by subtracting it.
   */
  private int minYear = 0;                                   // 선택가능한 해는 현재시간의 100년전부터 100년후까지 제한
  private Resources resources = null;

   // 날자선택 페침의 초기화 함수
  public StoreAppWheelDatePicker(Context context, WHEELSTYLE style, Calendar cLimit, 
                                 Calendar calendar, FILTER eFilter, String title, Handler outHandler)
  {
    super(context, R.layout.storeapp_wheelitemlayout, title, outHandler);
    setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    
    this.resources = context.getResources();
    
    if (style != null)
      this.wheelStyle = style;
    
    if (eFilter != null)
      this.eFilter = eFilter;

    this.cLimit = cLimit;
    
    this.now = StoreAppUtils.getSIPServerCorrectedNow();    // 현재시간은 SIP 서버기준으로 보정된 값을 리용한다.
    
    // Starts from now, so with no default the wheels open on the current time; a given default is
    // copied in with setTime, and the caller's Calendar is not kept.
    this.calendar = StoreAppUtils.getSIPServerCorrectedNow();
    if (calendar != null)
    {
      this.calendar.setTime(calendar.getTime());
      // 기정날자값을 [날자이후], [날자이전] 으로 제한할 때리용.
      switch (this.eFilter)
      {
      case BEFORE:
        if (calendar.after(this.now))               // 기정선택값이 현재값보다 량인 경우 현재값보다 1분 적은값을 설정한다.
        {
          this.calendar = StoreAppUtils.getSIPServerCorrectedNow();
          this.calendar.add(Calendar.MINUTE, -1);
        }
        break;
      case AFTER:
        if (calendar.before(this.now))              // 기정선택값이 현재값보다 적은 경우 현재값보다 1분 량인 값을 설정한다.
        {
          this.calendar = StoreAppUtils.getSIPServerCorrectedNow();
          this.calendar.add(Calendar.MINUTE, 1);
        }
        break;
      }
    }
    
    // A limit on the wrong side of now is dropped. Under BEFORE it must lie before now to act as
    // the lower bound, and under AFTER it must lie after now to act as the upper bound.
    if (this.cLimit != null)
    {
      // 제한값을 [날자이후], [날자이전] 으로 제한할 때리용
      switch (this.eFilter)
      {
      case BEFORE:
        if (this.cLimit.after(this.now))
          this.cLimit = null;
        break;
      case AFTER:
        if (this.cLimit.before(this.now))
          this.cLimit = null;
        break;
      }
    }
    
    ArrayList<WheelGeneralData> wheels = new ArrayList<WheelGeneralData>();

    if (this.wheelStyle == WHEELSTYLE.DATETIME || this.wheelStyle == WHEELSTYLE.DATEONLY)
    {
      // Date Picking Wheel
      WheelGeneralData wgenDY = new WheelGeneralData();
      wgenDY.slotTitle = resources.getString(R.string.swdt_tv_year_title);
      this.minYear = this.now.get(Calendar.YEAR) - 100;       // 해가 가질수 있는 최소값을 현재 해의 100년전으로 설정한다.
      int maxYear = this.now.get(Calendar.YEAR) + 100;        // 해가 가질수 있는 최대값을 현재 해의 100년후로 설정한다.
      if (this.minYear < 1900)                    // 최소값이 1900년보다 작으면 안된다.
        this.minYear = 1900;
      switch (this.eFilter)
      {
      case NONE:                                  // 제한이 없으면 minYear, maxYear 값을 그대로 설정한다.
        wgenDY.max = maxYear;
        wgenDY.min = this.minYear;
        break;
      case BEFORE:                                // [이전날자]선택인 경우 현재시간의 해가 최대로 된다. 
        wgenDY.max = this.now.get(Calendar.YEAR);
        if (this.cLimit != null)                  // 제한값이 존재하면 제한값의 해가 최소로 된다. 없으면 minYear값이 설정된다.
          wgenDY.min = this.cLimit.get(Calendar.YEAR);
        else wgenDY.min = this.minYear;
        break;
      case AFTER:                                 // [이후날자]선택인 경우 현재시간의 해가 최소로 된다.
        wgenDY.min = this.now.get(Calendar.YEAR);      
        if (this.cLimit != null)                  // 제한값이 존재하면 제한값의 해가 최대로 된다. 없으면 maxYear값이 설정된다.
          wgenDY.max = this.cLimit.get(Calendar.YEAR);
        else wgenDY.max = maxYear;
        break;
      }
      // Recorded after the filter switch so minYear matches the wheel's real first item, which
      // onChanged relies on when it repositions the year wheel.
      this.minYear = wgenDY.min;
      wgenDY.defaultValue = (this.calendar.get(Calendar.YEAR));
      wheels.add(wgenDY);
  
      WheelGeneralData wgenDM = new WheelGeneralData();
      wgenDM.slotTitle = resources.getString(R.string.swdt_tv_month_title);
      wgenDM.style = WHEELDATATYPE.ARRAY;
      // MONTH is zero-based, which matches the item index of the month-name array wheel directly.
      wgenDM.defaultValue = (this.calendar.get(Calendar.MONTH));
      DateFormatSymbols dfs = DateFormatSymbols.getInstance(Locale.getDefault());
      // Takes the first 12 locale month names, one per item, in calendar order.
      for (int i = 0; i < 12; i++)
        wgenDM.alArrayDatas.add(dfs.getMonths()[i]);
      wheels.add(wgenDM);
  
      WheelGeneralData wgenDD = new WheelGeneralData();
      wgenDD.slotTitle = resources.getString(R.string.swdt_tv_day_title);
      // The day range follows the default's month, e.g. 29 for February in a leap year; onChanged
      // rebuilds this wheel when the month changes.
      wgenDD.max = this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
      wgenDD.min = 1;
      wgenDD.defaultValue = (this.calendar.get(Calendar.DAY_OF_MONTH));
  
      wheels.add(wgenDD);
    }
    if (this.wheelStyle == WHEELSTYLE.DATETIME || this.wheelStyle == WHEELSTYLE.TIMEONLY)
    {
      // Time Picking Wheel
      WheelGeneralData wgenH = new WheelGeneralData();
      wgenH.slotTitle = resources.getString(R.string.swdt_tv_hour_title);
      wgenH.max = 23;
      wgenH.min = 0;
      wgenH.defaultValue = (this.calendar.get(Calendar.HOUR_OF_DAY));
      wheels.add(wgenH);
  
      WheelGeneralData wgenMin = new WheelGeneralData();
      wgenMin.slotTitle = resources.getString(R.string.swdt_tv_minute_title);
      wgenMin.max = 59;
      wgenMin.min = 0;
      wgenMin.defaultValue = (this.calendar.get(Calendar.MINUTE));
      wheels.add(wgenMin);
    }

    this.tv_confirm.setOnClickListener(this);
    this.tv_cancel.setOnClickListener(this);
    
    // Wheels get ids slot+1 in the order they are added here, which is the index scheme onChanged
    // decodes.
    setWheelDatas(wheels, R.layout.storeapp_wheelcell);
  }

  @Override
  public void onClick(View v)
  {
    if (v.getId() == R.id.tv_confirm)
    {
      if (this.wheelStyle == WHEELSTYLE.DATEONLY)
      {
        // A date-only pick is normalized to the start of its day by setting each time field to its
        // minimum.
        this.calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        this.calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
        this.calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
        this.calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND));
        this.calendar.getTimeInMillis();      // 설정한 필드값들을 즉시 반영한다.
      }
      
      Message msg = Message.obtain();
      msg.what = MSGID.OK_PRESSED.ordinal();
      // The picker's own calendar field is sent, not a copy, so the receiver gets the object this
      // popup has been editing.
      msg.obj = calendar;
      outHandler.sendMessage(msg);
      this.dismiss();
    }
    else
    {
      // Any clicked view other than confirm is treated as cancel.
      outHandler.sendEmptyMessage(MSGID.CANCEL_PRESSED.ordinal());
      this.dismiss();
    }
  }

  @Override
  public void onChanged(WheelView wheel, int oldValue, int newValue)
  {
    // setWheelData gives each wheel the id slot+1, so this recovers the slot index.
    int wheelIndex = wheel.getId()-1;
    
    if (this.wheelStyle == WHEELSTYLE.DATETIME || this.wheelStyle == WHEELSTYLE.DATEONLY)
    {
      // With no filter, hour and minute changes go to the simple setters below; with a filter,
      // every wheel passes through the clamping step.
      if (wheelIndex < 3 || this.eFilter != FILTER.NONE)
      {
        // The year moves by the change in wheel position, because items are offsets from minYear;
        // e.g. scrolling from item 5 to 7 adds two years. Day items start at day 1, hence the +1
        // for the day, while hour and minute items start at 0.
        if (wheelIndex == 0)
          calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + newValue - oldValue);
        else if (wheelIndex == 1)
        {
          // Setting day 1 before the month keeps a lenient Calendar from rolling over. The old day
          // is then clipped to the new month's length, so day 31 moved to February in a non-leap
          // year becomes 28 instead of spilling into March.
          int day = calendar.get(Calendar.DAY_OF_MONTH);
          calendar.set(Calendar.DAY_OF_MONTH, 1);
          calendar.set(Calendar.MONTH, wheel.getCurrentItem());
          calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
          // 달이 바뀔때마다 해당하는 달의 날자최대값이 다르므로 그것으로 day 바퀴의 최대값을 바꾸어준다.
          WheelGeneralData wgen = new WheelGeneralData();
          wgen.slotTitle = resources.getString(R.string.swdt_tv_day_title);
          wgen.max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
          wgen.min = 1;
          // The new default is the day wheel's old position plus one; setWheelData caps the item
          // at max-min, so day 31 on the old wheel lands on item 27, which is day 28.
          wgen.defaultValue = (hmWheels.get(2).getCurrentItem() + 1);
          setWheelData(2, wgen);
        }
        else if (wheelIndex == 2)
          calendar.set(Calendar.DAY_OF_MONTH, newValue + 1);
        else if (wheelIndex == 3)
          calendar.set(Calendar.HOUR_OF_DAY, wheel.getCurrentItem());
        else if (wheelIndex == 4)
          calendar.set(Calendar.MINUTE, wheel.getCurrentItem());
        
        // 선택하려는 날자가 현재날자보다 후인가 혹은 전인가를 검사하여 보정한다.
        if (this.eFilter != FILTER.NONE)
        {
          // Records whether clamping moved the calendar, so the wheel the user touched can be
          // snapped back to match.
          boolean isChanged = false;
          
          switch (this.eFilter)
          {
          case BEFORE:
            // e.g. scrolling the hour past the current time resets the whole calendar to now,
            // seconds included.
            if (calendar.after(now))
            {
              this.calendar.setTime(this.now.getTime());
              isChanged = true;
            }
            // Calendar.before returns false for a null argument, so with no limit only the bound
            // at now applies.
            if (calendar.before(cLimit))
            {
              calendar.setTime(cLimit.getTime());
              isChanged = true;
            }
            break;
          case AFTER:
            if (calendar.before(now)) 
            {
              calendar.setTime(now.getTime());
              isChanged = true;
            }
            if (calendar.after(cLimit))
            {
              calendar.setTime(cLimit.getTime());
              isChanged = true;
            }
            break;
          }
          if (isChanged)
          {
            // Only the wheel that fired is repositioned. The year item is the year minus minYear,
            // and a day item is one less than its day.
            if (wheelIndex == 0)
              this.hmWheels.get(0).setCurrentItem(calendar.get(Calendar.YEAR) - this.minYear);
            if (wheelIndex == 1)
              this.hmWheels.get(1).setCurrentItem(calendar.get(Calendar.MONTH));
            if (wheelIndex == 2)
              this.hmWheels.get(2).setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
            if (wheelIndex == 3)
              this.hmWheels.get(3).setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
            if (wheelIndex == 4)
              this.hmWheels.get(4).setCurrentItem(calendar.get(Calendar.MINUTE));
          }
        }
      }
      else
      {
        // No filter: the time wheels only set their own field.
        if (wheelIndex == 3)
        {
          this.calendar.set(Calendar.HOUR_OF_DAY, wheel.getCurrentItem());
        }
        else if (wheelIndex == 4)
        {
          this.calendar.set(Calendar.MINUTE, wheel.getCurrentItem());
        }
      }
    }
    else
    {
      // TIMEONLY: slots 0 and 1 are hour and minute, and no filter is applied.
      if (wheelIndex == 0)
      {
        this.calendar.set(Calendar.HOUR_OF_DAY, wheel.getCurrentItem());
      }
      else if (wheelIndex == 1)
      {
        this.calendar.set(Calendar.MINUTE, wheel.getCurrentItem());
      }
    } 
  }
}
