/*
 * Represents one store opening period as a start time plus a duration, along with an open flag and
 * limits for people, orders and party size. Each constructor moves the start onto day one of 1970,
 * so only the time of day counts. The end lands on that day or a later one, and bOverDay records a
 * period that runs past day one. getMaxPeopleByDateTime projects the period onto a real date to
 * test a moment, and compareTo orders periods by their start.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.Calendar;

public class StoreOpenHours implements Comparable<StoreOpenHours>
{
    /**
     * This is the anchor year: the constructors rewrite the start and end to this year, so stored
     * times differ only in time of day and day offset.
     */
    private int iYEAR = 1970;

    private boolean bOverDay = false;
    private EnumYesNo isOpen = EnumYesNo.YES;
    private int iMaxPeople = 0;
    private int iMaxOrder = 0;
    private int iMinParty = 0;
    private int displayType = 0;
    /*
    ex.
        0: none
        1: only People Stepper
        2: only Order Stepper
    * */

    private int runningMilliSeconds;
    private Calendar cStartTime;
    private Calendar cEndTime;

    /**
     * Example: a start of 22:00 with 14,400,000 ms (4 hours) ends at 02:00 on day two, so bOverDay
     * is true. This check runs before the date is reset, so a start taken from any day after the
     * first of its year also sets the flag.
     */
    public StoreOpenHours(Calendar _cStartTime, int _runningMilliSeconds, EnumYesNo _isOpen)
    {
        this.runningMilliSeconds = _runningMilliSeconds;
        this.cStartTime = (Calendar)_cStartTime.clone();
        if (this.cStartTime.get(Calendar.DAY_OF_YEAR) > this.cStartTime.getActualMinimum(Calendar.DAY_OF_YEAR))
        {
            this.bOverDay = true;
        }
        this.cStartTime.set(Calendar.YEAR,iYEAR);
        this.cStartTime.set(Calendar.DAY_OF_YEAR,this.cStartTime.getActualMinimum(Calendar.DAY_OF_YEAR));
        // forces the calendar to recompute its fields
        this.cStartTime.getTimeInMillis();
        this.cEndTime = (Calendar)this.cStartTime.clone();
        this.cEndTime.add(Calendar.MILLISECOND,_runningMilliSeconds);
        this.isOpen = _isOpen;
        if (this.cEndTime.get(Calendar.DAY_OF_YEAR) > this.cEndTime.getActualMinimum(Calendar.DAY_OF_YEAR))
        {
            this.bOverDay = true;
        }
    }

    public StoreOpenHours(Calendar _cStartTime, Calendar _cEndTime, EnumYesNo _isOpen)
    {
        // This difference comes from the caller's calendars before normalizing and compares only
        // day of year, not year.
        int iDayDifference = _cEndTime.get(Calendar.DAY_OF_YEAR) - _cStartTime.get(Calendar.DAY_OF_YEAR);

        this.cStartTime = (Calendar)_cStartTime.clone();
        this.cStartTime.set(Calendar.YEAR,iYEAR);
        this.cStartTime.set(Calendar.DAY_OF_YEAR,this.cStartTime.getActualMinimum(Calendar.DAY_OF_YEAR));
        // forces the calendar to recompute its fields
        this.cStartTime.getTimeInMillis();
        this.cEndTime = (Calendar)_cEndTime.clone();
        this.cEndTime.set(Calendar.YEAR,iYEAR);
        if (iDayDifference <= 0)
        {
            this.cEndTime.set(Calendar.DAY_OF_YEAR,this.cEndTime.getActualMinimum(Calendar.DAY_OF_YEAR));
        }
        // An end earlier in the day than the start is read as the next day. For example, 22:00 to
        // 02:00 on the same date gives a difference of 0, the end moves to day two, and the
        // running time is 4 hours.
        if (this.cStartTime.after(cEndTime))
        {
          this.cEndTime.set(Calendar.DAY_OF_YEAR,this.cEndTime.getActualMinimum(Calendar.DAY_OF_YEAR)+1);
        }
        else
        {
            if (iDayDifference>0)
            {
                //over days
                this.cEndTime.set(Calendar.DAY_OF_YEAR,iDayDifference+1);
            }
            else
            {
                this.cEndTime.set(Calendar.DAY_OF_YEAR,this.cEndTime.getActualMinimum(Calendar.DAY_OF_YEAR));
            }
        }
        this.cEndTime.getTimeInMillis();
        this.runningMilliSeconds = (int)(this.cEndTime.getTimeInMillis() - this.cStartTime.getTimeInMillis());
        if (cEndTime.get(Calendar.DAY_OF_YEAR) > 1)
        {
            this.bOverDay = true;
        }

        this.isOpen= _isOpen;
    }

    public StoreOpenHours(Calendar _cStartTime, int _runningMilliSeconds)
    {
        this(_cStartTime,_runningMilliSeconds, EnumYesNo.YES);
    }

    public StoreOpenHours(Calendar _cStartTime, Calendar _cEndTime)
    {
        this(_cStartTime,_cEndTime, EnumYesNo.YES);
    }

    /**
     * The new start is taken as an absolute instant, keeping its own year and day rather than
     * being moved to day one of 1970. The duration is recalculated even when null is passed, while
     * bOverDay keeps its constructor value. setEndTime follows the same rules for the end.
     */
    public void setStartTime(Calendar _timeStart)
    {
        if (_timeStart != null )
        {
            this.cStartTime.setTimeInMillis(_timeStart.getTimeInMillis());
        }
        this.runningMilliSeconds = (int)(this.cEndTime.getTimeInMillis() - this.cStartTime.getTimeInMillis());
    }

    public final Calendar getStartTime()
    {
       return (Calendar)this.cStartTime.clone();
    }

    public void setEndTime(Calendar _timeEnd)
    {
        if (_timeEnd !=null)
        {
            this.cEndTime.setTimeInMillis(_timeEnd.getTimeInMillis());
        }
        this.runningMilliSeconds = (int)(this.cEndTime.getTimeInMillis() - this.cStartTime.getTimeInMillis());
    }

    public final Calendar getEndTime()
    {
        return (Calendar)this.cEndTime.clone();
    }

    public final int getRunningMilliSeconds()
    {
        return this.runningMilliSeconds;
    }

    public final boolean hasOverDay()
    {
        return this.bOverDay;
    }

    public void setMaxPeople(int _iMaxPeople)
    {
        this.iMaxPeople = _iMaxPeople;
    }

    public int getMaxPeople()
    {
        return  iMaxPeople;
    }

    public void setMaxOrder(int _iMaxOrder)
    {
        this.iMaxOrder = _iMaxOrder;
    }

    public int getMaxOrder()
    {
        return  iMaxOrder;
    }

    public void setIsOpen(EnumYesNo _isOpen)
    {
        isOpen = _isOpen;
    }

    public EnumYesNo getIsOpen()
    {
        return  isOpen;
    }

    public void setMinParty(int _iMinParty)
    {
        iMinParty = _iMinParty;
    }

    public int getMinParty()
    {
        return iMinParty;
    }

    public void setDisplayType(int _displayType){
        displayType = _displayType;
    }

    public int getDisplayType(){
        return displayType;
    }

    /**
     * Returns iMaxPeople when the given moment lies between the start and the end, both inclusive,
     * with the start placed on the same calendar day as the moment. Otherwise it returns 0, and also returns 0 when
     * iMaxPeople is not positive.
     */
    public int getMaxPeopleByDateTime(Calendar _cDateTime)
    {
        Calendar cDateTimeCalStart = (Calendar)this.cStartTime.clone();
        cDateTimeCalStart.set(Calendar.YEAR,_cDateTime.get(Calendar.YEAR));
        // Only the year and day are copied; the end below keeps its own day offset from that day.
        cDateTimeCalStart.set(Calendar.DAY_OF_YEAR,_cDateTime.get(Calendar.DAY_OF_YEAR));
        cDateTimeCalStart.getTimeInMillis();

        Calendar cDateTimeCalEnd = (Calendar)this.cEndTime.clone();
        cDateTimeCalEnd.set(Calendar.YEAR,_cDateTime.get(Calendar.YEAR));
        cDateTimeCalEnd.set(Calendar.DAY_OF_YEAR,_cDateTime.get(Calendar.DAY_OF_YEAR));
        // Adds the end's day offset from day one. For hours of 22:00 to 02:00 and a moment on day
        // 100, the window runs from 22:00 on day 100 to 02:00 on day 101.
        cDateTimeCalEnd.add(Calendar.DAY_OF_YEAR,this.cEndTime.get(Calendar.DAY_OF_YEAR) - this.cEndTime.getActualMinimum(Calendar.DAY_OF_YEAR));
        cDateTimeCalEnd.getTimeInMillis();

        // Calendar.equals also compares settings such as the time zone, so an exact boundary match
        // counts only when both calendars share them.
        if ( cDateTimeCalStart.before(_cDateTime)||cDateTimeCalStart.equals(_cDateTime) )
        {
            if ( cDateTimeCalEnd.after(_cDateTime)||cDateTimeCalEnd.equals(_cDateTime) )
            {
                if (this.iMaxPeople>0)
                {
                    return this.iMaxPeople;
                }
            }
        }
        return 0;
    }

    /**
     * Rebuilds through the duration constructor, so the copy's bOverDay is recomputed rather than
     * copied.
     */
    @Override
    public StoreOpenHours clone()
    {
        return this.clone(this.cStartTime);
    }

    /**
     * Places the same duration and limits at another start; for example, a 3-hour period cloned at
     * 18:00 ends at 21:00.
     */
    public StoreOpenHours clone(Calendar _cStartTime)
    {
        StoreOpenHours sohreturn = new StoreOpenHours(_cStartTime,this.runningMilliSeconds,this.isOpen);
        sohreturn.iMaxPeople = this.iMaxPeople;
        sohreturn.iMaxOrder = this.iMaxOrder;
        sohreturn.iMinParty = this.iMinParty;
        sohreturn.displayType = this.displayType;
        return  sohreturn;
    }

    /**
     * For periods built by the constructors, both starts lie on day one of 1970, so this orders by
     * time of day.
     */
    @Override
    public int compareTo(StoreOpenHours another) {

        return this.cStartTime.compareTo(another.cStartTime);
    }
}
