/*
 * Models one line of an order: ids, name, size, count and remarks. It stores the chosen options,
 * add-ons and choice items both as strings and as StoreAppMenuItemOption lists. Prices are keyed
 * by StoreAppMenuItemOption.EnumPrizeType. The normal price and the bonus live in ilhmDPrize and
 * the base price in ilhmDBasePrize, so the float and Double price accessors work on those maps
 * rather than on fields. The constructor fills every string and collection, but getOption,
 * getTimeStamp and getTotalPrice can still return null.
 */
package com.fendevan.storeapp.general.datastructure;

import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

public class OrderItem
{
	public int _id;
	public String orderID;
	public Calendar cTimeStamp;
	public int iContactId;
	public String itemID;
	public String itemSN;
	public String itemName;
	public String size;
	public int count;
	public String strRemarks;

	/**
	 * Reachable only through the accessors. totalPrize is not set in the constructor, so
	 * getTotalPrice returns null until setTotalPrice runs.
	 */
	private int totalNumber;
	private Double totalPrize;
	
	public ArrayList<String> alAddOn;
	public ArrayList<String> alOptions;
	public ArrayList<String> alChoiceItems;
	public IndexLinkedHashMap<Integer, Integer> ilhmMembers;
	public ArrayList<StoreAppMenuItemOption> alV30Options;
	public ArrayList<StoreAppMenuItemOption> alV30AddOns;
	public ArrayList<StoreAppMenuItemOption> alV30ChoiceItems;
	public ArrayList<String> alImagePathNames;
	public ArrayList<EnumDeliverType> alDeliverTypes;
	
	public IndexLinkedHashMap<StoreAppMenuItemOption.EnumPrizeType, Double> ilhmDBasePrize;
	public IndexLinkedHashMap<StoreAppMenuItemOption.EnumPrizeType, Double> ilhmDPrize;

	public String strCategoryId;
	public String strSubId;
	public String strSkuId;
	public String strPrize;
	public EnumCompensate eCompensate;
	public EnumStoreBillingType eStoreBillingType;
	public int iStoreBillingAmount;
	public Double dPrizeForPOS;
	public String strStoreid;

	public enum eBookingStatus {
		NONE,
		STOCKQUERIED,
		BOOKED,
		SOLD
	}
	
	public OrderItem()
	{
		super();
		_id = 0;
		orderID = "";
		iContactId = -1;
		itemID = "";
		itemSN = "";
		itemName = "";
		size = "";
		count = 0;
		strRemarks = "";
		totalNumber = 0;
		// isPaid is declared further down the class; Java lets the constructor assign it
		// regardless of where the field appears.
		isPaid = EnumYesNo.NO;
		strCategoryId = "";
		strSubId = "";
		strSkuId = "";
		strPrize = "";
		eCompensate = EnumCompensate.NONE;
		eStoreBillingType = EnumStoreBillingType.FIXAMOUNT;
		iStoreBillingAmount = 0;
		dPrizeForPOS = 0.0;
		strStoreid = "";
		
		alAddOn = new ArrayList<String>();
		alOptions = new ArrayList<String>();
		alChoiceItems = new ArrayList<String>();
		ilhmMembers = new IndexLinkedHashMap<Integer, Integer>();
		alV30Options = new ArrayList<StoreAppMenuItemOption>();
		alV30AddOns = new ArrayList<StoreAppMenuItemOption>();
		alV30ChoiceItems = new ArrayList<StoreAppMenuItemOption>();
		alImagePathNames = new ArrayList<String>();
		alDeliverTypes = new ArrayList<EnumDeliverType>();
		ilhmDBasePrize = new IndexLinkedHashMap<StoreAppMenuItemOption.EnumPrizeType, Double>();
		ilhmDPrize = new IndexLinkedHashMap<StoreAppMenuItemOption.EnumPrizeType, Double>();
	}
	
	public String getCategoryId() {
		return strCategoryId;
	}
	public String getItemSN() {
		return itemSN;
	}
	/**
	 * Returns the same map instance, typed as LinkedHashMap, so changes made through it change
	 * this item.
	 */
	public LinkedHashMap<Integer, Integer> getIlhmMembers() {
		return ilhmMembers;
	}
	public int getTotalNumber() {
		return totalNumber;
	}
	public void setTotalNumber(int totalNumber)
	{
		this.totalNumber = totalNumber;
	}
	public Double getTotalPrice()
	{
		return totalPrize;
	}
	public void setTotalPrice(Double totalPrize)
	{
		this.totalPrize = totalPrize;
	}
	public Calendar getTimeStamp()
	{
		return cTimeStamp;
	}
	public void setTimeStamp(Calendar cTimeStamp)
	{
		this.cTimeStamp = cTimeStamp;
	}
	public String getOrderID()
	{
		return orderID;
	}
	public void setOrderID(String orderID)
	{
		this.orderID = orderID;
	}
	public String getItemID()
	{
		return itemID;
	}
	public String getItemName()
	{
		return itemName;
	}
	public void setItemName(String itemName)
	{
		this.itemName = itemName;
	}
	public String getSize()
	{
		return size;
	}
	public void setSize(String size)
	{
		this.size = size;
	}
	public int getCount()
	{
		return count;
	}
	public void setCount(int count)
	{
		this.count = count;
	}
	/**
	 * Reads the NORMAL entry of ilhmDPrize and narrows it to float, so the result can differ
	 * slightly from the stored double. With no entry it returns 0, not null.
	 */
	public float getPrice()
	{
		Double dTmp = ilhmDPrize.get(StoreAppMenuItemOption.EnumPrizeType.NORMAL);
		if(dTmp!=null)
			return dTmp.floatValue();
		else
			return 0;
	}
	public void setPrice(float price)
	{
		ilhmDPrize.put(StoreAppMenuItemOption.EnumPrizeType.NORMAL, (double)price);
	}
	/**
	 * Unboxes the argument, so a null price throws NullPointerException instead of storing null.
	 */
	public void setPrice(Double price)
	{
		ilhmDPrize.put(StoreAppMenuItemOption.EnumPrizeType.NORMAL, price.doubleValue());
	}
	public String getOption()
	{
		if(alOptions.size()>=1)
			return alOptions.get(0);
		else
			return null;
	}
	/**
	 * The loop pads an empty alOptions with one empty string (1 - 0 = 1 pass), so set(0, …) has a
	 * slot. With one or more options it runs zero times and only the first option is replaced.
	 */
	public void setOption(String option)
	{
		int i;
		// To ensure 1st option is correctly set ..
		for(i=0;i<(1-alOptions.size());i++)
			alOptions.add("");
		alOptions.set(0, option);
	}
	
	public ArrayList<String> getAddOn()
	{
		return alAddOn;
	}
	
	public ArrayList<String> getChoiceItems()
	{
		return alChoiceItems;
	}
	public String getRemarks()
	{
		return strRemarks;
	}
	public void setRemarks(String strRemarks)
	{
		this.strRemarks = strRemarks;
	}
	
	/**
	 * Same lookup as getPrice, but on ilhmDBasePrize, which is kept apart from the map holding the
	 * normal price and bonus.
	 */
	public float getBasePrice()
	{
		Double dTmp = ilhmDBasePrize.get(StoreAppMenuItemOption.EnumPrizeType.NORMAL);
		if(dTmp!=null)
			return dTmp.floatValue();
		else
			return 0;
	}
	public void setBasePrice(float basePrice)
	{
		ilhmDBasePrize.put(StoreAppMenuItemOption.EnumPrizeType.NORMAL, (double)basePrice);
	}
	public void setBasePrice(Double dBasePrice)
	{
		ilhmDBasePrize.put(StoreAppMenuItemOption.EnumPrizeType.NORMAL, dBasePrice.doubleValue());
	}
	
	public EnumYesNo isPaid;
	
	/**
	 * Joins options, add-ons, choice items and remarks in that order, each list via
	 * StoreAppUtils.ArrayListToDelimiterString. A comma goes before a group only when text already
	 * precedes it and that group is non-empty. For example, with no options, one add-on and
	 * remarks "hot", the result is the joined add-on, then ",hot", with no leading comma.
	 */
	public String getOptionStringForAmstShoppingcar()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(StoreAppUtils.ArrayListToDelimiterString(alOptions));
		if(sb.length()>0 && alAddOn.size()>0)
			sb.append(",");
		sb.append(StoreAppUtils.ArrayListToDelimiterString(alAddOn));
		if(sb.length()>0 && alChoiceItems.size()>0)
			sb.append(",");
		sb.append(StoreAppUtils.ArrayListToDelimiterString(alChoiceItems));
		if(sb.length()>0 && strRemarks.length()>0)
			sb.append(",");
		sb.append(strRemarks);
		return sb.toString();
	}
	
	/**
	 * The bonus shares ilhmDPrize with the normal price under the BONUS key. A missing entry, or a
	 * null stored through setBonus, reads back as 0.0.
	 */
	public Double getBonus()
	{
		Double dTmp = ilhmDPrize.get(StoreAppMenuItemOption.EnumPrizeType.BONUS);
		if(dTmp!=null)
			return dTmp;
		else
			return 0.0;
	}
	public void setBonus(Double dBonus)
	{
		ilhmDPrize.put(StoreAppMenuItemOption.EnumPrizeType.BONUS, dBonus);
	}
	
	@Override
	public void finalize() throws Throwable {
		alAddOn.clear();
		alAddOn = null;
		alOptions.clear();
		alOptions = null;
		alChoiceItems.clear();
		alChoiceItems = null;
		ilhmMembers.clear();
		ilhmMembers = null;
		alV30AddOns.clear();
		alV30AddOns = null;
		alV30Options.clear();
		alV30Options = null;
		alV30ChoiceItems.clear();
		alV30ChoiceItems = null;
		alImagePathNames.clear();
		alImagePathNames = null;
		alDeliverTypes.clear();
		alDeliverTypes = null;
		ilhmDBasePrize.clear();
		ilhmDPrize.clear();
		super.finalize();
	}
}
