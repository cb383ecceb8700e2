package com.fendevan.storeapp.general.datastructure;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One main-page banner, which may also carry point card and coupon data.
 */
public class AmstMainBanner {
    public String strTitle;
    public String strDesc;
    public String strImagePath;
    public String strImageFileName;
    public EnumActionType eActionType;
    public String strActionID;
    public String strActionURL;
    public StartEndDateTime startEndDateTime = new StartEndDateTime();
    public EnumYesNo eCANCONVERTTOCOUPON;

    public int iPointCardSN = 0;
    /**
     * How points on the card can be used; LDC allows both uses.
     */
    public enum EnumPointCardType
    {
        LD,  //抽
        C, //兌換
        LDC  //兩者
    }

    public EnumPointCardType ePointCardType;
    public String strPointCardTitle; // 點數標題
    public String strPointCardDesc;  // 點數說明

    public int iTotalPointCardPoints;
    public StoreAppCustomInfo.eCOUPONSTATE ePointCardStatus = StoreAppCustomInfo.eCOUPONSTATE.NONE; // 正常, 已使用, 過期
    public String strPointCardReceiptSN;
    public String strPointCardActionName; //all, group, store ,couppon
    public String strPointCardActionType;

    public Calendar cPointCardLotteryDateTime; //抽點數到期時間

    // chain info is for all or group stores
    public String strChainListPageTitle;//title for chain store
    public ArrayList<StoreAppStoreInfo> alChainStores = new ArrayList<>(); //point card for all or group of stores
    public ArrayList<DMData> alDMDatas = new ArrayList<>();
    /**
     * Points per store, keyed by an integer, kept in insertion order.
     */
    public IndexLinkedHashMap<Integer, ArrayList<StoreAppStoreInfo>> ilhmPointCardStoreGroup = new IndexLinkedHashMap<>(); //point card for each store
    /**
     * Only valid, enabled points, whereas alGroupPoints holds all of them.
     */
    public ArrayList<Integer> alGroupValidPoints = new ArrayList<>(); //only valid and enabled points
    public ArrayList<Integer> alGroupPoints = new ArrayList<>(); //all points
    public String strPointCardCouponType; //couppon

    public ArrayList<CouponDetails> alCouponList = new ArrayList<CouponDetails>();
}
