/*
 * Holds one store's configuration in memory and turns its opening hours into a booking timeline.
 * The constructor creates every collection and a StoreAppSeatManagement from the application
 * context. setAddress and setStoreId push the time zone and store id into that seat manager, so
 * both should run before refreshAppOpenHours, which reads that zone and the seat manager's booking
 * period. refreshAppOpenHours walks workdayFilter, fills each day's gaps between openings with
 * short bookable slots and three filler blocks, and writes the result into appWorkdayFilter,
 * reusing matching app rules so their open flags survive. The nested enums mostly just name
 * constants; eCOUPONSTATE is the only one carrying values and lookups.
 */
package com.fendevan.storeapp.general.datastructure;

import android.content.Context;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;


/**
 * Most fields are public and written directly by callers; only strId, mAddress and hsSystemFeature
 * are private and reached through methods.
 */
public class StoreAppCustomInfo {

    private final static String TAG = StoreAppCustomInfo.class.getSimpleName();

    /**
     * GetalParameters compares CustomStoreGeneralContent.type against these constants by identity.
     */
    public enum eTabs {
        ABOUT,
        NEWS,
        MAP,
        ORDER,
        HOTMENU,
        BANNER,
        MEMBER
    }

    /**
     * Enum valueOf and name() are case-sensitive, so renaming any constant in these tag enums
     * changes the strings it produces and accepts.
     */
    public enum eBOOKINGINFOTAGS {
        BookingInfo,
        AdultCnt,
        Box,
        Seats,
        WDate,
        WResult,
        AutoReserved,
        AutoCanceled,
        Child,
        BabySeat,
        IsWait,
        WaitID,
        SeatDate,
        DoneDate,
        WarnSentCount,
        BookingID,
        SeatCounts,
        BookingLotTime

    }

    public enum eV31TIMESALETAGS {
        activity,
        imgpath,
        name,
        info,
        b_img,
        TFD,
        TED,
        cell,
        store_phone,
        NM,
        product_id,
        product_name,
        p_img,
        RP,
        DP,
        limited_quantity,
        unit,
        SG,
        SPath
    }

    /**
     * Declaration order fixes the ordinals: PARAMETER_ERROR is 10, SUCCESS 11, BOUND_ALREADY 14,
     * BOUND_CONFLICT 15 and FAIL 16. Removing or reordering the NONE placeholders would shift
     * every later ordinal.
     */
    public enum eACCOUNTSYNCERRORCODE {
          NONE,
         NONE1,
         NONE2,
            NONE3,
            NONE4,
            NONE5,
            NONE6,
            NONE7,
            NONE8,
            NONE9,
        /**
         * Result code for all parameter error
         */
        PARAMETER_ERROR,
        SUCCESS,
        NONE12,
        NONE13,
         BOUND_ALREADY,

        /**
         * bound to another store
         */
        BOUND_CONFLICT,
        FAIL
    }

    /**
     * Null at declaration but replaced by an empty list in the constructor; GetalParameters still
     * tolerates null, and finalize clears it.
     */
    public ArrayList<CustomStoreGeneralContent> alTabContents = null;

    /**
     * Returns the live parameter list of the first tab content whose type equals the argument, so
     * edits through the result change this object. Null means the list is null, empty or holds no
     * entry of that type; a matching entry with an empty list returns that empty list, not null.
     */
    public ArrayList<CustomStoreParameters> GetalParameters(eTabs type) {
        if (null != this.alTabContents && this.alTabContents.size() > 0)
            for (CustomStoreGeneralContent cgc : this.alTabContents)
                if (cgc.type == type)
                    return cgc.alParameters;
        return null;
    }

    /**
     * Non-static inner class, so each instance belongs to a StoreAppCustomInfo. The constructor
     * only creates the empty parameter list, leaving type, strUrl and iconProperties null until a
     * caller sets them.
     */
    public class CustomStoreGeneralContent {
        public eTabs type;
        public ArrayList<CustomStoreParameters> alParameters;
        public String strUrl;
        public genIcon iconProperties;

        public CustomStoreGeneralContent() {
            alParameters = new ArrayList<CustomStoreParameters>();
        }

    }

    public class CustomStoreParameters {
        public String str1;
        public String str2;
        public String str3;
    }

    public class genIcon {
        public String strIconFileName;
        public int left;
        public int top;
        public int width;
        public int height;
    }


    /**
     * Null at declaration, replaced by an empty list in the constructor and cleared in finalize.
     */
    public ArrayList<String> alImageFiles = null;
    public EnumStoreDataType eStoreDataType;
    public eV20STORETYPES eStoreType;
    public String strImagePath;
    /**
     * Private and written only through setStoreId, which also copies the id into the seat manager.
     */
    private String strId = "";
    public String strName = "";//店名
    public String strBrandName = "";//原店名
    public String strPhone = "";
    public String strSipDestination = "";
    public String strSipAccount = "";
    public EnumOrderType eOrderType = EnumOrderType.NONE;
    public String strEmail = "";

    public EnumYesNo eOpened = EnumYesNo.NO;
    public Calendar cLastQueryCoinStatusDate;

    public String strIconPathName = "";
    public String strVideoPathName = "";
    public String strIntroduction = "";
    /**
     * address description
     */
    private StoreAppAddress mAddress;
    /**
     * verify mobile after user order or reserve
     */
    public EnumYesNo eVerifyMobile = EnumYesNo.NO;


    /**
     * Created empty by the constructor and cleared in finalize.
     */
    public ArrayList<StoreAppGeneralUserInfo> alDevices;

    /**訂位規則說明*/
    public String strBookingDesc = "";
    public String strBoxNote = "";
    public int iGood;
    public int iBad;

public int iBookingWarningMinutes =0;
    //訂位未到自動取消時間N分後
    public int iBookingNoShowMinutes = 10;
    //訂位日期延展天數N天
    public int iBookingDurationDays = 60;
    //餐廳策略組態
    //自動接受 type:模式
    //自動接受 min:N分鐘後
    public int iAutoAcceptType = 0;
    public int iAutoAcceptMinutes = 0;
    //自動完成 type:模式
    //自動完成 min:N分鐘後
    public int iAutoDoneType = 0;
    public int iAutoDoneMinutes = 0;
    //所需預約人數將數字預設帶入
    public int iMinPeopleForBox = 8;
    public int iMaxPeople = 0;
    public int iMaxOrder = 0;


    public int iSeatsTotal = 10;
    public int iAvailableMode = 0;
    public Calendar cAvailableStart = null;
    public Calendar cAvailableEnd = null;
    /**
     * Time range mode
     */
    public int iNetTimeRangeMode = 9;


    public String strHQSipAccount = "";
    public String strContractType = "";
    public Double dRating = 0.0;

    /**
     * Created in the constructor; setStoreId and setAddress keep its store id and time zone in
     * step with this object, and refreshAppOpenHours reads its booking period to size the bookable
     * slots.
     */
    public StoreAppSeatManagement mSeatManagement;

    //YMD filter.
    public WorkdayFilter workdayFilter;
    /**
     * workdayFilter holds the store's own day rules and is the input of refreshAppOpenHours;
     * appWorkdayFilter receives the rebuilt rules, whose list is replaced at the end of each
     * refresh.
     */
    public WorkdayFilter appWorkdayFilter;

    public IndexLinkedHashMap<EnumDeliverType, DeliverRule> ilhmDeliverRules;
    /**
     * Two-level map: each outer String key maps to a map of menu items. All three find methods
     * scan every inner map in iteration order.
     */
    public IndexLinkedHashMap<String, IndexLinkedHashMap<String, StoreAppMenuItem>> ilhmMenuItems;
    public ArrayList<V20Promotion> alPromotions;
    public IndexLinkedHashMap<String, ArrayList<StoreAppStoreInfo>> tmStoreGroup;
    public IndexLinkedHashMap<String, StoreAppMenuItemOption> ilhmOptions;
    public IndexLinkedHashMap<String, StoreAppMenuItemOption> ilhmMenuItemCategory;
    /**
     * Device default zone until setAddress supplies a non-empty zone id; refreshAppOpenHours
     * builds its midnight and end-of-day bounds in this zone.
     */
    public TimeZone timeZone = TimeZone.getDefault();
    /**
     * Built empty by the constructor and not added to alTabContents there, so GetalParameters does
     * not reach its parameters unless a caller adds it.
     */
    public CustomStoreGeneralContent listBanners;
    public ArrayList<String> alCategorys;
    public String strBusinessHash = "";
    public String strOwnerMessage;
    public String strXmlVersion;
    public EnumYesNo eAgreeBookingRule = EnumYesNo.NO;

    public int iUseWebLayoutType = 0;

    public int iBlockMinutes = 120;

    /**
     * 訂位系統能接受的每組的最大人數
     */
    public int iMaxPerOrderPeople = 15;

    public int iMinPerOrderPeople = 1;

    /**
     * 共享點幣戶頭
     */
    public String strCoinAccountId = "";
    public int iLastCoinStatus = 0;


    /**
     * For Eats365
     */
    public String strEats365RestaurantCode = "";


    public String strNonDeliverTime;

    /**
     * Set semantics: adding a feature twice keeps one entry, and no method removes one, so
     * features only accumulate.
     */
    private HashSet<EnumSystemFeature> hsSystemFeature = new HashSet<>();


    /**
     * Every collection field is created here. Other object fields such as eStoreType, the Calendar
     * fields and some strings keep their declared defaults, several of them null. context must be
     * non-null; only its application context reaches the seat manager.
     */
    public StoreAppCustomInfo(Context context) {
        this.alTabContents = new ArrayList<CustomStoreGeneralContent>();
        this.alImageFiles = new ArrayList<String>();
        this.alPromotions = new ArrayList<V20Promotion>();
        this.ilhmDeliverRules = new IndexLinkedHashMap<EnumDeliverType, DeliverRule>();
        // Although declared near the end of the class, this list is created here too; finalize
        // clears it, so it has to exist.
        this.alPaymentMethods = new ArrayList<Payment>();
        this.ilhmMenuItems = new IndexLinkedHashMap<String, IndexLinkedHashMap<String, StoreAppMenuItem>>();
        this.tmStoreGroup = new IndexLinkedHashMap<String, ArrayList<StoreAppStoreInfo>>();
        this.ilhmOptions = new IndexLinkedHashMap<String, StoreAppMenuItemOption>();
        this.ilhmMenuItemCategory = new IndexLinkedHashMap<String, StoreAppMenuItemOption>();
        this.listBanners = new CustomStoreGeneralContent();
        this.alCategorys = new ArrayList<String>();
        // getApplicationContext binds the seat manager to the application rather than to the
        // context passed in.
        this.mSeatManagement = new StoreAppSeatManagement(context.getApplicationContext());
        this.alDevices = new ArrayList<StoreAppGeneralUserInfo>();
        this.mAddress = new StoreAppAddress();
        this.workdayFilter = new WorkdayFilter();
        this.appWorkdayFilter = new WorkdayFilter();
    }

    public StoreAppAddress getAddress() {
        return this.mAddress;
    }

    /**
     * objAddress must be non-null with a non-null strTimeZone, since its length is read. An empty
     * zone id keeps the current timeZone and leaves the seat manager untouched; a non-empty one
     * replaces both. TimeZone.getTimeZone returns GMT for an id it does not recognise, so a
     * misspelt id yields GMT rather than an error.
     */
    public void setAddress(StoreAppAddress objAddress) {
        this.mAddress = objAddress;
        if (this.mAddress.strTimeZone.length() > 0) {
            this.timeZone = TimeZone.getTimeZone(this.mAddress.strTimeZone);
            mSeatManagement.setTimeZone(this.timeZone);
        }
    }

    /**
     * Keeps the private id and the seat manager's strStoreId equal; writing
     * mSeatManagement.strStoreId by another route would let them differ.
     */
    public void setStoreId(String storeId) {
        this.strId = storeId;
        this.mSeatManagement.strStoreId = storeId;
    }

    public String getStoreId() {
        return this.strId;
    }

    /**
     * Returns the first item, in iteration order, whose id matches ignoring case, so "a01" finds
     * an item with id "A01". Returns null when nothing matches, including for a null argument,
     * because equalsIgnoreCase(null) is false.
     */
    public StoreAppMenuItem findStoreAppMenuItemByItemId(String strItemId) {
        for (Map.Entry<String, IndexLinkedHashMap<String, StoreAppMenuItem>> entry : this.ilhmMenuItems.entrySet()) {
            for (StoreAppMenuItem storeAppMenuItem : entry.getValue().values()) {
                if (storeAppMenuItem.strItemId.equalsIgnoreCase(strItemId))
                    return storeAppMenuItem;
            }
        }
        return null;
    }

    /**
     * Looks the sub id up as a key in each item's ilhmSubItems and returns the option stored
     * there. The inner break leaves the item loop and the outer break the group loop, so the first
     * hit in iteration order is kept; null if no item has the key.
     */
    public StoreAppMenuItemOption findStoreAppStoreAppMenuItemOptionBySubId(String strSubId) {
        StoreAppMenuItemOption objItem = null;
        for (Map.Entry<String, IndexLinkedHashMap<String, StoreAppMenuItem>> entry : this.ilhmMenuItems.entrySet()) {
            for (StoreAppMenuItem storeAppMenuItem : entry.getValue().values()) {
                objItem = storeAppMenuItem.ilhmSubItems.get(strSubId);
                if (null != objItem)
                    break;
            }
            if (null != objItem)
                break;
        }

        return objItem;
    }

    /**
     * Same search as the option lookup, but returns the item that owns the sub id rather than the
     * option; null when no item's ilhmSubItems yields a non-null value for it.
     */
    public StoreAppMenuItem findStoreAppMenuItemBySubId(String strSubId) {
        for (Map.Entry<String, IndexLinkedHashMap<String, StoreAppMenuItem>> entry1 : this.ilhmMenuItems.entrySet()) {

            for (StoreAppMenuItem storeAppMenuItem : entry1.getValue().values()) {
                if (null != storeAppMenuItem.ilhmSubItems.get(strSubId))
                    return storeAppMenuItem;
            }
        }

        return null;
    }

    /**
     * For each source rule it finds the matching app rule, derives from the booking period where
     * bookable slots start and how many there are, then fills the gap before the first opening,
     * each gap between openings and the gap after the last closing. Matched app rules receive the
     * new hours with their old open flags copied over; unmatched rules get a new app rule.
     */
    public void refreshAppOpenHours() {
        //get workdayjusdgment.
        ArrayList<IWorkdayJudgement> alWorkDayFilter = appWorkdayFilter.getAlWorkDayFilter();
        ArrayList<IWorkdayJudgement> new_alWorkDayFilter = new ArrayList<IWorkdayJudgement>();
        for (IWorkdayJudgement wjd : workdayFilter.getAlWorkDayFilter()) {
            IWorkdayJudgement found = null;
            for (IWorkdayJudgement appwjd : alWorkDayFilter) {
                // A day rule only pairs with an app day rule, matched by equal start and end
                // instants, and a weekly rule only with an app weekly rule of the same weekday;
                // rules of any other type never match.
                if (wjd instanceof WDDayFilter && appwjd instanceof WDAppDayFilter) {
                    WDDayFilter ddf = (WDDayFilter) wjd;
                    WDAppDayFilter appddf = (WDAppDayFilter) appwjd;
                    if (ddf.getStartDate().getTimeInMillis() == appddf.getStartDate().getTimeInMillis() && ddf.getEndDate().getTimeInMillis() == appddf.getEndDate().getTimeInMillis()) {
                        found = appwjd;
                        // The source rule's period overwrites the stored app rule's period before
                        // it is used below.
                        found.iPeriodMinutes = ddf.iPeriodMinutes;
                        break;
                    }
                } else if (wjd instanceof WDWeeklyFilter && appwjd instanceof WDAppWeeklyFilter) {
                    WDWeeklyFilter wwf = (WDWeeklyFilter) wjd;
                    WDAppWeeklyFilter appwwf = (WDAppWeeklyFilter) appwjd;
                    if (wwf.getWeekDay() == appwwf.getWeekDay()) {
                        found = appwjd;
                        found.iPeriodMinutes = wwf.iPeriodMinutes;
                        break;
                    }

                }
            }
            // iWhetherCanBook is how many minutes before a gap the slots begin, and iMaxBound how
            // many 4-minute slots are emitted. From the booking period capped at 30: 30 gives 25
            // and 25/5 = 5 slots, 20 gives 15 and 3 slots, 120 is capped to 30 and gives 5. A
            // period of 5 or less yields no slots and lets any gap longer than iWhetherCanBook
            // minutes qualify.
            int iWhetherCanBook = 5;
            int i5MinutesBetweenBooking = 5;
            int iMaxBound = 5;
            int iMaxBookingPeriod = Math.min(this.mSeatManagement.getBookingPeriod(), 30);
            iWhetherCanBook = iMaxBookingPeriod - 5;
            i5MinutesBetweenBooking = iWhetherCanBook / 5;

            if (i5MinutesBetweenBooking > 5)
                i5MinutesBetweenBooking = 5;
            iMaxBound = i5MinutesBetweenBooking;
            if (null != found) {
                // A matched app rule with a non-negative period reruns the same formula with that
                // period; a negative one keeps the seat-manager result.
                if (found.iPeriodMinutes >= 0) {
                    iMaxBookingPeriod = Math.min(found.iPeriodMinutes, 30);
                    iWhetherCanBook = iMaxBookingPeriod - 5;
                    i5MinutesBetweenBooking = iWhetherCanBook / 5;

                    if (i5MinutesBetweenBooking > 5)
                        i5MinutesBetweenBooking = 5;
                    iMaxBound = i5MinutesBetweenBooking;
                }
            }

            ArrayList<StoreOpenHours> alOpenHours = wjd.alOpenHours;
            ArrayList<StoreOpenHours> alOtherHours = new ArrayList<StoreOpenHours>();
            // Midnight and 23:59:59.999 of the day getCalendarFromStr yields in the store's zone.
            // The first and last gaps are measured against these bounds, and each slot must end
            // before cStoreEnd.
            Calendar cStoreStart = StoreAppUtils.getCalendarFromStr("00:00", this.timeZone);
            cStoreStart.set(Calendar.HOUR_OF_DAY, cStoreStart.getActualMinimum(Calendar.HOUR_OF_DAY));
            cStoreStart.set(Calendar.MINUTE, cStoreStart.getActualMinimum(Calendar.MINUTE));
            cStoreStart.set(Calendar.SECOND, cStoreStart.getActualMinimum(Calendar.SECOND));
            cStoreStart.set(Calendar.MILLISECOND, cStoreStart.getActualMinimum(Calendar.MILLISECOND));
            long lStoreStartMilliis = cStoreStart.getTimeInMillis();
            Calendar cStoreEnd = StoreAppUtils.getCalendarFromStr("23:59", this.timeZone);
            cStoreEnd.set(Calendar.HOUR_OF_DAY, cStoreEnd.getActualMaximum(Calendar.HOUR_OF_DAY));
            cStoreEnd.set(Calendar.MINUTE, cStoreEnd.getActualMaximum(Calendar.MINUTE));
            cStoreEnd.set(Calendar.SECOND, cStoreEnd.getActualMaximum(Calendar.SECOND));
            cStoreEnd.set(Calendar.MILLISECOND, cStoreEnd.getActualMaximum(Calendar.MILLISECOND));

            long lTmpEnd = cStoreEnd.getTimeInMillis();
            // With at least one opening period, up to three kinds of gap are filled; with none,
            // the else branch covers the day with a single block.
            if (null != alOpenHours && alOpenHours.size() > 0) {

                Calendar cStartTime = (Calendar) alOpenHours.get(0).getStartTime().clone();
                // Taking one minute off makes the filler end just before the opening; iDiff counts
                // whole minutes from midnight to that point.
                cStartTime.add(Calendar.MINUTE, -1);
                int iDiff = (int) TimeUnit.MILLISECONDS.toMinutes((cStartTime.getTimeInMillis() - lStoreStartMilliis));
                // With n = (iDiff + 1) / 15, the three blocks are n/3, n/3 + n%3 and n/3 units of
                // iStartBlockTime minutes, each built one minute shorter so neighbours do not
                // overlap. Example: opening at 11:00 gives iDiff 659, n 44, blocks of 14, 16 and
                // 14 quarter-hours from 00:00, 03:30 and 07:30, ending at 10:59. When n/3 is 0,
                // all three get one unit of (iDiff + 1) / 3 minutes, so 21 minutes gives three of
                // 7.
                if (iDiff > iWhetherCanBook) {
                    int iNum = (iDiff + 1) / 15;
                    int iStartBlockNum = iNum / 3;
                    int iStartBlockTime = Math.min(15, ((iDiff + 1) / 3));
                    int iEndBlockNum = iNum % 3;
                    if (iStartBlockNum == 0) {
                        iEndBlockNum = 0;
                        iStartBlockNum = 1;
                    }
                    Calendar cSearch = (Calendar) cStoreStart.clone();
                    StoreOpenHours foundStoreOtherHours1 = null;
                    StoreOpenHours foundStoreOtherHours2 = null;
                    StoreOpenHours foundStoreOtherHours3 = null;
                    // If the matched app rule already holds three consecutive blocks spanning
                    // exactly this gap, first starting at midnight and third ending at cStartTime,
                    // they are reused. The outer two are the stored objects and the middle one is
                    // a clone, so the open-flag copy below finds their twins by equal start and
                    // end.
                    if (null != found) {
                        // the last matching triple wins
                        for (int i = 0; i < found.alOpenHours.size(); i++) {
                            StoreOpenHours tmpSOH1 = found.alOpenHours.get(i);
                            if (i + 2 < found.alOpenHours.size()) {
                                StoreOpenHours tmpSOH3 = found.alOpenHours.get(i + 2);
                                if (tmpSOH1.getStartTime().compareTo(cSearch) == 0 && tmpSOH3.getEndTime().compareTo(cStartTime) == 0) {
                                    foundStoreOtherHours3 = tmpSOH3;
                                    foundStoreOtherHours2 = found.alOpenHours.get(i + 1).clone();
                                    foundStoreOtherHours1 = tmpSOH1;
                                }
                            }
                        }
                    }

                    if (null == foundStoreOtherHours1) {
                        foundStoreOtherHours1 = new StoreOpenHours(cSearch, (iStartBlockNum * iStartBlockTime - 1) * 60 * 1000, EnumYesNo.NO);
                    }
                    alOtherHours.add(foundStoreOtherHours1);
                    cSearch.add(Calendar.MINUTE, iStartBlockNum * iStartBlockTime);
                    if (null == foundStoreOtherHours2) {
                        foundStoreOtherHours2 = new StoreOpenHours(cSearch, ((iStartBlockNum + iEndBlockNum) * iStartBlockTime - 1) * 60 * 1000, EnumYesNo.NO);
                    }
                    // Only the middle filler gets display type 1; the outer two keep the display
                    // type they were built or stored with.
                    foundStoreOtherHours2.setDisplayType(1);
                    alOtherHours.add(foundStoreOtherHours2);
                    cSearch.add(Calendar.MINUTE, (iStartBlockNum + iEndBlockNum) * iStartBlockTime);
                    if (null == foundStoreOtherHours3) {
                        foundStoreOtherHours3 = new StoreOpenHours(cSearch, (iStartBlockNum * iStartBlockTime - 1) * 60 * 1000, EnumYesNo.NO);
                    }
                    alOtherHours.add(foundStoreOtherHours3);
                }

                // Each neighbouring pair of opening periods defines a gap from one minute after
                // the earlier end to one minute before the later start.
                if (alOpenHours.size() > 1) {
                    for (int i = 0; i < alOpenHours.size() - 1; i++) {
                        Calendar cEndTime = (Calendar) alOpenHours.get(i).getEndTime().clone();
                        cEndTime.add(Calendar.MINUTE, 1);
                        cStartTime = (Calendar) alOpenHours.get(i + 1).getStartTime().clone();
                        cStartTime.add(Calendar.MINUTE, -1);
                        iDiff = (int) TimeUnit.MILLISECONDS.toMinutes((cStartTime.getTimeInMillis() - cEndTime.getTimeInMillis()));
                        //確認有無可以訂位的時間格
                        if (iDiff > iWhetherCanBook) {
                            //可以訂位時間格往前推
                            Calendar tmpMaxStartTime = (Calendar) cEndTime.clone();
                            // Slots start iWhetherCanBook minutes before the gap, rounded up to
                            // the next 5-minute mark, so they fall inside the end of the earlier
                            // opening. Example: an earlier period ending 13:59 gives cEndTime
                            // 14:00; with 25 and 5 slots they start at 13:35, 13:40, 13:45, 13:50
                            // and 13:55, each 4 minutes long. A start at 13:36 would round up to
                            // 13:40.
                            tmpMaxStartTime.add(Calendar.MINUTE, -iWhetherCanBook);
                            long lTmp = tmpMaxStartTime.getTimeInMillis();
                            int iMinute = tmpMaxStartTime.get(Calendar.MINUTE);

                            iMinute = (iMinute % 5);
                            if (iMinute > 0) {
                                iMinute = 5 - iMinute;
                            } else {
                                iMinute = 0;
                            }
                            tmpMaxStartTime.add(Calendar.MINUTE, iMinute);
                            for (int iCurIndex = 0; iCurIndex < iMaxBound; iCurIndex++) {
                                //判斷可以訂的範圍
                                Calendar tmp = (Calendar) tmpMaxStartTime.clone();
                                tmp.add(Calendar.MINUTE, 4);//一次取4分鐘範圍
                                // A slot is kept only if its end lies before 23:59:59.999; a
                                // dropped slot still advances the 5-minute step.
                                if (tmp.before(cStoreEnd)) {
                                    StoreOpenHours soh = new StoreOpenHours(tmpMaxStartTime, 4 * 60 * 1000, EnumYesNo.YES);

                                    soh.setDisplayType(1);
                                    alOtherHours.add(soh);
                                }
                                tmpMaxStartTime.add(Calendar.MINUTE, 5);
                            }
                            iDiff++;//長度要正確，否則會有間隙
                            // Same block sizing as the leading gap, applied to the gap length
                            // after the one-minute correction.
                            int iNum = iDiff / 15;
                            int iStartBlockNum = iNum / 3;
                            int iEndBlockNum = iNum % 3;
                            int iStartBlockTime = Math.min(15, (iDiff / 3));
                            if (iStartBlockNum == 0) {
                                iEndBlockNum = 0;
                                iStartBlockNum = 1;
                            }
                            StoreOpenHours foundStoreOtherHours1 = null;
                            StoreOpenHours foundStoreOtherHours2 = null;
                            StoreOpenHours foundStoreOtherHours3 = null;
                            // Stored triples are matched on a first block starting at cEndTime and
                            // a third ending at cStartTime; j + iNum1 - 1 points at the middle
                            // element j + 1.
                            if (null != found) {
                                for (int j = 0; j < found.alOpenHours.size(); j++) {
                                    StoreOpenHours tmpSOH1 = found.alOpenHours.get(j);
                                    if (j + 2 < found.alOpenHours.size()) {
                                        StoreOpenHours tmpSOH3 = found.alOpenHours.get(j + 2);
                                        if (tmpSOH1.getStartTime().compareTo(cEndTime) == 0 && tmpSOH3.getEndTime().compareTo(cStartTime) == 0) {
                                            int iNum1 = 2;
                                            foundStoreOtherHours3 = tmpSOH3;
                                            foundStoreOtherHours2 = found.alOpenHours.get(j + iNum1 - 1).clone();
                                            foundStoreOtherHours1 = tmpSOH1;
                                        }
                                    }
                                }
                            }
                            // A separate copy is advanced block by block, leaving cEndTime
                            // unchanged.
                            Calendar cSearch = (Calendar) cEndTime.clone();
                            if (null == foundStoreOtherHours1) {
                                foundStoreOtherHours1 = new StoreOpenHours(cSearch, (iStartBlockNum * iStartBlockTime - 1) * 60 * 1000, EnumYesNo.NO);
                            }
                            alOtherHours.add(foundStoreOtherHours1);
                            cSearch.add(Calendar.MINUTE, iStartBlockNum * iStartBlockTime);
                            if (null == foundStoreOtherHours2) {
                                foundStoreOtherHours2 = new StoreOpenHours(cSearch, ((iStartBlockNum + iEndBlockNum) * iStartBlockTime - 1) * 60 * 1000, EnumYesNo.NO);
                            }
                            foundStoreOtherHours2.setDisplayType(1);
                            alOtherHours.add(foundStoreOtherHours2);
                            cSearch.add(Calendar.MINUTE, (iStartBlockNum + iEndBlockNum) * iStartBlockTime);
                            if (null == foundStoreOtherHours3) {
                                foundStoreOtherHours3 = new StoreOpenHours(cSearch, (iStartBlockNum * iStartBlockTime - 1) * 60 * 1000, EnumYesNo.NO);
                            }
                            alOtherHours.add(foundStoreOtherHours3);
                        }
                    }
                }
                // The trailing gap runs from one minute after the last closing to 23:59:59.999,
                // truncated to whole minutes. Example: a last period ending 21:59 gives 22:00 and
                // iDiff 119, raised to 120 below, so n is 8 and the blocks are 2, 4 and 2
                // quarter-hours from 22:00, 22:30 and 23:30; with a period of 30 the slots start
                // at 21:35 through 21:55.
                Calendar cLastEndTime = (Calendar) alOpenHours.get(alOpenHours.size() - 1).getEndTime().clone();
                cLastEndTime.add(Calendar.MINUTE, 1);
                iDiff = (int) TimeUnit.MILLISECONDS.toMinutes((lTmpEnd - cLastEndTime.getTimeInMillis()));
                if (iDiff > iWhetherCanBook) {
                    Calendar tmpMaxStartTime = (Calendar) cLastEndTime.clone();
                    tmpMaxStartTime.add(Calendar.MINUTE, -iWhetherCanBook);
                    long lTmp = tmpMaxStartTime.getTimeInMillis();
                    int iMinute = tmpMaxStartTime.get(Calendar.MINUTE);
                    iMinute = (iMinute % 5);
                    if (iMinute > 0) {
                        iMinute = 5 - iMinute;
                    } else {
                        iMinute = 0;
                    }
                    tmpMaxStartTime.add(Calendar.MINUTE, iMinute);
                    // When iMaxBound is 0 or negative the loop adds no slot, but the fillers are
                    // still built.
                    for (int iCurIndex = 0; iCurIndex < iMaxBound; iCurIndex++) {
                        //判斷可以訂的範圍
                        Calendar tmp = (Calendar) tmpMaxStartTime.clone();
                        tmp.add(Calendar.MINUTE, 4);//一次取4分鐘範圍
                        if (tmp.before(cStoreEnd)) {
                            StoreOpenHours soh = new StoreOpenHours(tmpMaxStartTime, 4 * 60 * 1000, EnumYesNo.YES);

                            soh.setDisplayType(1);
                            alOtherHours.add(soh);
                        }
                        tmpMaxStartTime.add(Calendar.MINUTE, 5);
                    }
                    iDiff++;//長度要正確，否則會有間隙
                    int iNum = iDiff / 15;
                    int iStartBlockNum = iNum / 3;
                    int iEndBlockNum = iNum % 3;
                    int iStartBlockTime = Math.min(15, (iDiff / 3));
                    if (iStartBlockNum == 0) {
                        iEndBlockNum = 0;
                        iStartBlockNum = 1;
                    }
                    StoreOpenHours foundStoreOtherHours1 = null;
                    StoreOpenHours foundStoreOtherHours2 = null;
                    StoreOpenHours foundStoreOtherHours3 = null;
                    if (null != found) {
                        for (int i = 0; i < found.alOpenHours.size(); i++) {
                            StoreOpenHours tmpSOH1 = found.alOpenHours.get(i);
                            if (i + 2 < found.alOpenHours.size()) {
                                StoreOpenHours tmpSOH3 = found.alOpenHours.get(i + 2);
                                // Reuse here is keyed on a stored triple whose first block starts
                                // at cLastEndTime, with the middle block cloned as in the other
                                // gaps.
                                if (tmpSOH1.getStartTime().compareTo(cLastEndTime) == 0 && tmpSOH3.getEndTime().compareTo(cStartTime) == 0) {
                                    int iNum1 = 2;
                                    foundStoreOtherHours3 = tmpSOH3;
                                    foundStoreOtherHours2 = found.alOpenHours.get(i + iNum1 - 1).clone();
                                    foundStoreOtherHours1 = tmpSOH1;
                                }
                            }
                        }
                    }
                    Calendar cSearch = (Calendar) cLastEndTime.clone();
                    if (null == foundStoreOtherHours1) {
                        foundStoreOtherHours1 = new StoreOpenHours(cSearch, (iStartBlockNum * iStartBlockTime - 1) * 60 * 1000, EnumYesNo.NO);
                    }
                    alOtherHours.add(foundStoreOtherHours1);
                    cSearch.add(Calendar.MINUTE, iStartBlockNum * iStartBlockTime);
                    if (null == foundStoreOtherHours2) {
                        foundStoreOtherHours2 = new StoreOpenHours(cSearch, ((iStartBlockNum + iEndBlockNum) * iStartBlockTime - 1) * 60 * 1000, EnumYesNo.NO);
                    }
                    foundStoreOtherHours2.setDisplayType(1);
                    alOtherHours.add(foundStoreOtherHours2);
                    cSearch.add(Calendar.MINUTE, (iStartBlockNum + iEndBlockNum) * iStartBlockTime);
                    if (null == foundStoreOtherHours3) {
                        foundStoreOtherHours3 = new StoreOpenHours(cSearch, (iStartBlockNum * iStartBlockTime - 1) * 60 * 1000, EnumYesNo.NO);
                    }
                    alOtherHours.add(foundStoreOtherHours3);
                }

            } else {
                // With no opening periods the day becomes one block from midnight of 86340000 ms,
                // that is 1439 minutes, and no bookable slots are created.
                StoreOpenHours tmp = new StoreOpenHours(cStoreStart, 86340000, EnumYesNo.NO);
                alOtherHours.add(tmp);
            }
            // A matched app rule is updated in place and keeps its object identity; it takes the
            // source rule's display name and open state.
            if (null != found) {
                //record found and refresh it
                new_alWorkDayFilter.add(found);
                found.setDisplayName(wjd.getDisplayName());
                if(BuildConfigWrapper.inDebug())
                    Log.d(TAG,"found="+found.getDisplayName());
                found.setIsOpen(wjd.getIsOpen());
                //carry the open state over to the rebuilt hours
                for (StoreOpenHours dstOtherHours : alOtherHours) {
                    if(BuildConfigWrapper.inDebug())
                        Log.d(TAG,"dstOtherHours starttime="+StoreAppUtils.getDateTimeStringDash(dstOtherHours.getStartTime())+", endtime="+StoreAppUtils.getDateTimeStringDash(dstOtherHours.getEndTime()));
                    for (StoreOpenHours srcOtherHours : found.alOpenHours) {
                        if(BuildConfigWrapper.inDebug()){
                            Log.d(TAG,"srcOtherHours starttime="+StoreAppUtils.getDateTimeStringDash(srcOtherHours.getStartTime())+", endtime="+StoreAppUtils.getDateTimeStringDash(srcOtherHours.getEndTime()));
                        }
                        if(BuildConfigWrapper.inDebug())
                            Log.d(TAG,"starttime comapre="+srcOtherHours.getStartTime().compareTo(dstOtherHours.getStartTime())+", endtime compare="+srcOtherHours.getEndTime().compareTo(dstOtherHours.getEndTime()));
                        // Each new block takes the open flag of the first stored block with the
                        // same start and end; slots and blocks without a twin keep the flag they
                        // were built with, while reused outer fillers match themselves.
                        if (srcOtherHours.getStartTime().compareTo(dstOtherHours.getStartTime()) == 0 && srcOtherHours.getEndTime().compareTo(dstOtherHours.getEndTime()) == 0) {
                            if(BuildConfigWrapper.inDebug())
                                Log.d(TAG,"srcOtherHours.getIsOpen()="+srcOtherHours.getIsOpen()+", dstOtherHours.getIsOpen="+dstOtherHours.getIsOpen());
                            dstOtherHours.setIsOpen(srcOtherHours.getIsOpen());
                            break;
                        }
                    }
                }
                // The new list replaces the old one only after the flag copy, because that copy
                // reads the old list.
                found.alOpenHours = alOtherHours;
            } else {
                // An unmatched source rule gets a new app rule of the same kind built on the new
                // hours; a source rule that is neither a day nor a weekly rule is not carried into
                // the result.
                if (wjd instanceof WDDayFilter) {
                    WDDayFilter ddf = (WDDayFilter) wjd;
                    WDAppDayFilter appddf = new WDAppDayFilter(ddf.getStartDate(), ddf.getEndDate(), alOtherHours, ddf.getDisplayName(), "");
                    appddf.setIsOpen(ddf.getIsOpen());
                    new_alWorkDayFilter.add(appddf);
                } else if (wjd instanceof WDWeeklyFilter) {
                    WDWeeklyFilter wwf = (WDWeeklyFilter) wjd;
                    WDAppWeeklyFilter appwwf = new WDAppWeeklyFilter(wwf.getWeekDay(), this.timeZone, alOtherHours, wwf.strDisplayName);
                    appwwf.setIsOpen(wwf.getIsOpen());
                    new_alWorkDayFilter.add(appwwf);
                }


            }
        }
        // Clearing and refilling the list read at the start replaces all app rules at once; an app
        // rule with no source rule is absent from new_alWorkDayFilter and is dropped.
        alWorkDayFilter.clear();
        alWorkDayFilter.addAll(new_alWorkDayFilter);

    }

    public void addSystemFeature(EnumSystemFeature feature) {
        this.hsSystemFeature.add(feature);
    }

    /**
     * Both checks only report what addSystemFeature stored; nothing is added by default, so both
     * are false on a new object.
     */
    public boolean hasSystemFeatureOrder() {
        return this.hsSystemFeature.contains(EnumSystemFeature.ORDER);
    }

    public boolean hasSystemFeatureTableView() {
        return this.hsSystemFeature.contains(EnumSystemFeature.TABLEVIEW);
    }


    /**
     * The rule DayJudge returns for cWTime's day wins, then the seat manager's default; 120 is
     * used only when mSeatManagement has been set to null, since the constructor always creates
     * it.
     */
    public int getStoreDefaultBookingLotTime(Calendar cWTime) {
        WorkdayFilter wd = this.workdayFilter.DayJudge(cWTime);
        int iValue = 0;
        if (null != wd)
            iValue = wd.getStandardDurationMinutes();
        else if (null != this.mSeatManagement)
            iValue = this.mSeatManagement.getStoreDefaultBookingLotTime();
        else
            iValue = 120;
        return iValue;
    }

    /**
     * Same fallback chain as the lot time, but it ends at 0 minutes instead of 120 when neither a
     * rule nor a seat manager is available.
     */
    public int getStoreDefaultBufferTime(Calendar cWTime) {
        WorkdayFilter wd = this.workdayFilter.DayJudge(cWTime);
        int iValue = 0;
        if (null != wd)
            iValue = wd.getBufferMinutes();
        else if (null != this.mSeatManagement)
            iValue = this.mSeatManagement.getStoreDefaultBufferTime();
        return iValue;
    }


    /**
     * Created in the constructor although declared here; finalize clears it.
     */
    public ArrayList<Payment> alPaymentMethods;

    /**
     * The JVM calls finalize at most once per object. It clears each collection before dropping
     * its reference and calls super.finalize last. It expects every listed collection, and each
     * tab content's parameter list, to be non-null, because it calls clear on them directly.
     */
    @Override
    protected void finalize() throws Throwable {
        for(CustomStoreGeneralContent csgc:this.alTabContents){
            csgc.iconProperties=null;
            csgc.alParameters.clear();
            csgc.alParameters=null;
        }
        this.alTabContents.clear();
        this.alTabContents=null;
        this.alImageFiles.clear();
        this.alImageFiles=null;
        this.alPromotions.clear();
        this.alPromotions=null;
        this.ilhmDeliverRules.clear();
        this.ilhmDeliverRules=null;
        this.alPaymentMethods.clear();
        this.alPaymentMethods=null;
        this.ilhmMenuItems.clear();
        this.ilhmMenuItems=null;
        this.tmStoreGroup.clear();
        this.tmStoreGroup=null;
        this.ilhmOptions.clear();
        this.ilhmOptions=null;
        this.ilhmMenuItemCategory.clear();
        this.ilhmMenuItemCategory=null;
        this.listBanners=null;
        this.alCategorys.clear();
        this.alCategorys=null;
        this.alDevices.clear();
        this.alDevices=null;
        super.finalize();
    }

    public enum eV50STOREINFOATTRTAGS {
        type,
        data
    }

    public enum eV50STOREINFOTAGS {
        SHG,
        time_data,
        start,
        run_min,
        MTS,
        TSD,
        SS,
        SL
    }

    public enum eV50SOTREINFOBKATTRTAGS {
        SA,
        TN,
        SC,
        BOX
    }

    /**
     * eStoreType holds one of these; it has no default, so it starts null.
     */
    public enum eV20STORETYPES {
        UNKNOWN,
        DL,
        PU,
        DLPU,
        HDL,
        VO,
        AC
    }

    /**
     * Ordinals: SUCCESS 0, FATAL 1, NOT_FOUND 14, OVERLIMIT 15, EXPIRED 16; the NONE constants
     * hold the positions in between.
     */
    public enum eCOUPONERRORCODE {
        /**
         * Result code for success
         */
        SUCCESS,
        FATAL,
        NONE2,
        NONE3,
        NONE4,
        NONE5,
        NONE6,
        NONE7,
        NONE8,
        NONE9,
        NONE10,
        NONE11,
        NONE12,
        NONE13,
        /**
         * Coupon not found
         */
        NOT_FOUND,
        OVERLIMIT,
        EXPIRED
    }

    /**
     * Ordinals: NONE 0, PARSEERROR 1, DISABLED 10, SUCCESS 11, NOT_FOUND 14, STOCKOUT 15, SOLDOUT
     * 16; removing or reordering a placeholder shifts the later ones.
     */
    public enum eBOOKINGERRORCODE {

        NONE,
        PARSEERROR,
        NONE2,
        NONE3,
        NONE4,
        NONE5,
        NONE6,
        NONE7,
        NONE8,
        NONE9,
        /**
         * 停用中
         */
        DISABLED,
        SUCCESS,
        NONE12,
        NONE13,
        /**
         * NOT FOUND
         */
        NOT_FOUND,
        STOCKOUT,
        SOLDOUT
    }

    /**
     * Each constant carries a numeric code independent of its ordinal; fromInt and getNumericType
     * convert between the two, so reordering the constants leaves the codes unchanged.
     */
    public enum eCOUPONSTATE {
        /**
         * discarded or not applied yet
         */
        NONE(0),
        /**
         * used
         */
        USED(100),
        /**
         * used, POSS has sent UpdateCouponState(1967)
         */
        USEDANDSERVERUPDATED(101),
        /**
         * created but not published yet
         */
        CREATED(200),
        /**
         * published
         */
        PUBLISHED(201),
        /**
         * for receive status from UpdateCouponState(1967)
         */
        DOWNLOADED(202),

        /**
         * user clicked External use in Coupon dialog and used it immediately
         */
        ENABLED(308),
        /**
         * user clicked coupon in order dialog and applied
         */
        APPLIED(402),
        /**
         * Same as APPLIED but for eReceipt store
         */
        RESERVED(403),
        /**
         * not exist
         */
        NOTEXIST(404),
        /**
         * expired
         */
        EXPIRED(410),
        /**
         * for canceled
         */
        CANCELED(900),
        /**
         * lottery has been sent out
         */
        LOTTERYSENT(100000),
        /**
         * this coupon has been completed, like all lotteries completed
         */
        COMPLETED(100001);

        /**
         * Set only by the constructor, so each constant's code never changes.
         */
        private int iValue;

        private eCOUPONSTATE(int i) {
            this.iValue = i;
        }

        /**
         * Linear scan of values(); an unknown code such as 999 gives NONE, the same result as code
         * 0, so callers cannot tell them apart.
         */
        public static eCOUPONSTATE fromInt(int iValue) {
            for (eCOUPONSTATE e : eCOUPONSTATE.values()) {
                if (e.iValue == iValue) {
                    return e;
                }
            }
            return eCOUPONSTATE.NONE;
        }

        /**
         * Parses with Integer.valueOf, which accepts a leading sign but no surrounding spaces:
         * "402" gives APPLIED, while " 402", "abc" and null all give NONE.
         */
        public static eCOUPONSTATE fromString(String strValue) {
            if (null != strValue) {
                try {

                    return eCOUPONSTATE.fromInt(Integer.valueOf(strValue));
                } catch (NumberFormatException nfe) {
                    // not a number, fall back to NONE
                }
            }
            return eCOUPONSTATE.NONE;
        }

        public int getNumericType() {
            return this.iValue;
        }
    }

    public enum eV20PAYTYPES {

        CD,//現金
        COD,//貨到付款
        ATM,//線上轉帳
        IBON,//7-ELEVEN ibon
        SP,//即時金流
        CP,//實體提貨券
        NONE
    }

    public enum eV20STOCKQUERYTAGS {
        QueryStockCount,
        SPhone,
        QueryItem,
        ItemID,
        ItemName,
        StockContent,
        Color,
        StockCount
    }

    public enum eV20CHAINSTORETAGS {
        Area,
        AreaName,
        Store,
        SubStoreID,
        StoreName,
        PhoneNumber,
        Address,
        Latitude,
        Longitude,
        OpStr,
        Parking,
        Booking,
        Icon
    }

    public enum eV20COUPONCONTENTTAGS {
        CouponList,
        CouponContent,
        CouponID,
        CouponType,
        PS,
        P,
        C,
        FN,
        SG,
        PM,
        CouponError,
        ErrorCode,
        Result,
        CouponName,
        CouponIssuer,
        StoreList,
        StorePhoneList,
        Img,
        SC,
        UsedAt,
        UsedDate,
        CouponInfo,
        IsValue,
        Claim_TS,
        Type,
        QRCode,
        Display
    }

    public enum eV20MINUS4TAGS {
        City,
        CG,
        CityID,
        CityName,
        Town,
        TownName,
        Road,
        RoadName,
        Seven,
        SG,
        PoiID,
        Ln,
        Lt,
        Address,
        Name
    }

    public enum eV20MENUITEMTAGS {
        Id,
        Category,
        Name,
        Option1Name,
        Option1,
        Sn,
        Img,
        ImageBig,
        MenuDescription,
        Price,
        PromotePrice,
        PromoteStartDate,
        PromoteEndDate,
        DescDetail,
        DD
    }

    public enum eV20TAGS {
        S,
        ID,
        TP,
        NM,
        IC,
        AD,
        PN,
        ON,
        BK,
        OT,
        EA,
        IT,
        RG,
        BG,
        Bn,
        PIC,
        VLI,
        PS,
        P,
        C,
        FN,
        SG,
        MSG,
        PM,
        LT,
        LN,
        D,
        DG,
        DRG,
        ST,
        EM,
        MA,
        R,
        SC,
        UDA,
        PC,
        UG,
        UTG,
        UT,
        UE,
        SH,
        SHG,
        TS,//2.0 prefetch api, task start time
        TE,//2.0 prefetch api, task end time
        PG,
        PT,
        PF,
        GC, //Group count
        BC, // Booking count
        MENUITEM,
        M,
        CA,
        OM,
        DD,
        F19,
        PID,
        LQ,
        LC, UNIT,
        DEVICE
    }

    public enum eV20ATTS {
        V,
        ID,
        SDATE,
        EDATE,
        STIME,
        ETIME,
        BIND,
        PRIORITY,
        WD,
        DT,
        AP,
        MT,
        SO,
        BSC,
        SHIPMSG,
        IMAGE,
        CP,
        DK,
        MAX

    }

    public enum eDMTXMLHEADER {
        DmtXml,
        DmtVersion,
        Destination
    }

    public enum eV20DMATTS {
        DMICONPATH,
        DMIMGPATH
    }

    public enum eV20DMTAGS {
        DMList,
        ListItem,
        Path,
        DMIcon,
        DMImg,
        Pic,
        DMtxt,
        Category,
        DMFromDate,
        DMEndDate,
        DMContent,
        ActionType,
        CouponType
    }

    /**
     * The comma after the last constant is legal Java and adds no constant.
     */
    public enum eTags {
        SURL,
        FSB,
        SG,
        GH,
        GN,
        GM,
        GS,
        GP,
        GB,
        GBACKS,
        LNK,
        FBLNK,
        ICN,
        ICNS,
        ICNL,
        GNS,
        GSL,
        LNM,
        LPH,
        LGEO,
        GPL,
        GPS,
        GPVL,
        GBP,
        GBL,
        GBS,
        GBVL,
        IMGP,
        ID,
        UTAG,
    }

    public enum eV17ORDERRESPONSETAGS {
        OrderResponse,
        OrderID,
        MobileOrWEB,
        TimeStamp,
        SequenceNumberFromOrder,
        SequenceNumber,
        OwnerPhoneNumber,
        StoreName,
        OrderState,
        BonusIssued,
        ItemCount,
        PG,
        PT,
        PS,
        PC,
        DiscountAmount,
        RegularConsumed,
        TravelConsumed,
        TotalPrice,
        FinalPrice,
        ShipState
    }

    /**
     * Shares several names with eV17ORDERRESPONSETAGS, but as separate enum types their constants
     * never compare equal to each other.
     */
    public enum eV17ORDERTAGS {
        Order,
        OrderID,
        MobileOrWEB,
        TimeStamp,
        SequenceNumber,
        OwnerNickName,
        OwnerPhoneNumber,
        StoreName,
        OrderType,
        FaxIvrModel,
        OrderState,
        EnumOwnerRole,
        IsAGroupBuyOrder,
        ParentOrderId,
        DiscountAmount,
        RegularConsumed,
        TravelConsumed,
        TotalPrice,
        FinalPrice,
        ReceiveStoreID,
        ReceiveStoreName,
        CouponCount,
        Coupon,
        ProdID,
        CouponValue,
        CouponID,
        PointsConsumed,
        StorePhoneNumber,
        StoreOrderNumber,
        Receiver,
        ReceiverPhone,
        ShippingAddress,
        NeedReceipt,
        OrderRemarks,
        DueTime,
        UidOnReceipt,
        ReceiptName,
        ReceiptType,
        ModifyCode,
        ModifyCount,
        DeliverType,
        PG,
        PT,
        PS,
        PC,
        SC,//StoreCode
        StoreFrom, //for order source.
        ToBackend,//S or M
        UseCoupon,//0 or 1
        ToEmailAddr,
        BillName,
        OrderItemCount,
        OrderItem,
        ItemID,
        ItemName,
        Size,
        Count,
        Price,
        Bonus,
        Option,
        AddOn,
        ChoiceItems,
        Special,
        OrderPackageCount,
        OrderPackage,
        MemberPhoneNumber,
        MemberItemCount,
        MemberItems,
        OrderBookingType,
        OrderFrom,
        SkuId,
        AID,
        ShipState,
        VipId,
        ToMyEmailAddr,
        OwnerEmail,
        StoreRemarks,
        ReceiverGender
    }

    /**
     * Option1 to Option4 are separate constants here, whereas eV17ORDERTAGS has a single Option.
     */
    public enum eV17ORDERITEMTAGS {
        OrderItem,
        ItemID,
        ItemName,
        Size,
        Count,
        Price,
        Bonus,
        Option1,
        Option2,
        Option3,
        Option4,
        AddOn,
        ChoiceItems,
        Special
    }

    public enum eV17GROUPINVITETAGS {
        GroupInvite,
        Type,
        GroupRefId,
        StoreId,
        StoreName,
        TimeStamp,
        Expiration,
        TitleMessage,
        MenuItem,
        DeliverType,
        ShippingAddress,
        Receiver,
        ReceiverPhone,
        DueTime,
        ReceiptName,
        ReceiptType,
        UidOnReceipt,
        Member
    }

    public enum eV17GROUPMESSAGETAGS {
        GroupMessage,
        TimeStamp,
        OrderRefId,
        MessageRefId,
        Type,
        SenderNickName,
        Receiver,
        Message
    }

    public enum eV17GROUPINVITEACKTAGS {
        GroupInviteAck,
        OwnerId,
        TimeStamp,
        GroupRefId,
        Status
    }

    public enum eV30FMTAGS {
        Fm,
        MenuItem,
        gmail,
        eid,
        fid,
        mid,
        n,
        s,
        StoreTP,
        StoreRg,
        Syc,
        MList,
        M,
        GNM,
        ENM,
        FNM,
        MNM,
        AList,
        sex,
        birthday,
        address,
        tel,
        title,
        getstoreid,
        icon,
        perm,
        booking,
        report,
        storeinfoedit
    }

    public enum eV20BOOKINGTAGS {
        InventoryBookError,
        Action,
        ProdSN,
        ErrorCode,
        Reason,
        InvNow

    }

    public enum eV20COUPONUPDATETAGS {
        UpdateCouponStateResponse,
        Result

    }

    public enum eV20COUPONSTATUSQUERYTAGS {
        QueryCouponState,
        CouponID,
        CouponType,
        CouponState

    }

    public enum eV20SETTOURGROUPTAGS {
        TravelGroup,
        TGRefId,
        TGOwnerId,
        TGOwnerNickName,
        TGOwnerPhone,
        TGOwnerPw,
        StorePhone,
        TGCurrency,
        TGExchangeRate,
        MemberGroup,
        TGMember,
        Id,
        Name,
        Phone,
        Address,
        SipAccount
    }

    public enum eV30STORESEARCHTAGS {
        Folder,
        LookAt,
        longitude,
        latitude,
        altitude,
        heading,
        tilt,
        range,
        SchemaData,
        SimpleData,
        name,
        total,
        perPage,
        totPage,
        curPage,
        Placemark,
        visibility,
        address,
        phoneNumber,
        description,
        styleUrl,
        isWelfare,
        isRegister,
        withVideo,
        icon,
        introduction,
        store_type,
        category,
        distance,
        order_type,
        deliver_type,
        sID,
        eOrder,
        discText,
        dServ,
        WTime,
        nDTime,
        Point,
        coordinates

    }

    public enum eV50ORDERRESPONSETAGS {
        OrderRemarks,
        DueTime,
        StorePhoneNumber,
        StoreRemarks
    }

    public enum eV30OAUTHRESULTTAGS {
        result,
        code,
        iconUrl,
        type,
        id,
        name,
        extendedData,
        SimpleData,
        locale,
        gender,
        first_name,
        last_name,
        username
    }

    public enum eV30MENUINFOTAGS {
        M,
        MPath,
        TGS,
        TG,
        ID,
        CN,
        N,
        IDS,
        TS,
        T,
        P,
        SG,
        SPath,
        S,
        PG,
        CB,
        MPG,
        MP,
        PID,
        IST,
        PN,
        PD,
        HPG,
        HP,
        HPN,
        HPD,
        RC,
        DE,
        PSG,
        SZ,
        SN,
        PF,
        RP,
        DP,
        BP,
        SKU,
        AID,
        DCN,
        DPNAME,
        CA,
        cost_amount,
        QT
    }

    public enum eV30REWARDTAGS {
        RewardSetting,
        RewardTitle,
        ReConvertible,
        RewardType,
        RewardTxt,
        TotalRewardPoints,
        StoreGroupCount,
        StoreGroup,
        VaildRewardPoints,
        StoreInfo,
        StorePhoneNumber,
        StoreName,
        LuckyDrawTime,
        Coupon,
        ActionType, //Tag is only used for old version of DM.
        ActionName,
        CouponType
    }

    public enum eV30ORDERTAGS {
        AddOnId,
        AddOnTG,
        ChoiceItemsId,
        ChoiceItemsTG
    }

    public enum eV30ACTIVITYTAGS {
        J,
        PromoList,
        Promo,
        PROMOS_AId,
        MG,
        M,
        TXT, //Option1
        TFD,
        TED,
        FBLNK,
        BG,
        BPath,
        move, //Option2
        B,
        action, //Option3
        AID,
        AFD,
        AED,
        URL, //Option4
        IMG,
        ListItem,
        StoreBanner,
        DiscountTxt,
        DiscountDesc,
        PagingTitle,
        BannerName,
        SubItem,
        JPD,
        NUM,
        PID,
        LUN,
        P,
        ActionBanner,
        ActionTitle,
        ActionContent,
        CouponList,
        CouponItem,
        CouponType,
        CouponImg,
        CouponTitle,
        CouponContent,
        LV,
        imgpath,
        CELL,
        TYPE,
        ELEM,
        SRC,
        width,
        height,
        ACT,
        PARAM,
        TITLE,
        TIME,
        DESC,
        //Tag is only used for MemberCoupon(2021)
        VALIDSTART,
        VALIDEND,
        PARENTMSGID,
        PhoneNumber,
        InfoId, TYPEID
    }

    /**
     * Five constants in declaration order; valueOf matches these spellings exactly, including
     * their lower case.
     */
    public enum eV31BOOKINGTAGS {Temporary,pid,orderid,lc,resule}

}
