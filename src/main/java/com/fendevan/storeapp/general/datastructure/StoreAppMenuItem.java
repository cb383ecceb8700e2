/*
 * Holds one menu item: id, category, name, images, description, price maps, options keyed by
 * option id, time-sale data and delivery types, with getters and setters for some string fields.
 * clone gives a copy that shares most references but rebuilds the options with counts reset.
 * finalize releases the collections.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.ArrayList;
import java.util.Calendar;

public class StoreAppMenuItem {

	/**
	 * Every string starts empty and every collection starts empty. dRating starts at 100.0, while
	 * isRecommend, dtTimeSaleLimit and timeSaleStock stay null.
	 */
	public StoreAppMenuItem() {
		strItemId = strCategory = strName = strImagePathName = strImageBigPathName = strDescription = onHold = strHtmlDesc = "";
		isChecked = false;
		isTimeSale = false;
		dRating = 100.0;
		ilhmSubItems = new IndexLinkedHashMap<>();
		ilhmPrize = new IndexLinkedHashMap<>();
		ilhmPromotePrize = new IndexLinkedHashMap<>();
		alImagePathNames = new ArrayList<>();
		alImageWithDescription = new ArrayList<>();
		alDeliverTypes = new ArrayList<>();
	}

	public String strItemId;                // product id
	public String strCategory;
	public String strName;
	public String strImagePathName;
	public String strImageBigPathName;
	public String strDescription;
	public String onHold;
	public IndexLinkedHashMap<String, StoreAppMenuItemOption> ilhmSubItems;
	public IndexLinkedHashMap<String, Double> ilhmPrize;
	public IndexLinkedHashMap<String, Double> ilhmPromotePrize;
	public boolean isChecked;        //是否選取
	public EnumYesNo isRecommend;                // 為店家推薦
	public ArrayList<String> alImagePathNames;
	public ArrayList<ImageUrlData> alImageWithDescription;
	public String strHtmlDesc;
	public Double dRating;
	public boolean isTimeSale;
	public Calendar dtTimeSaleLimit;
	public TimeSaleStock timeSaleStock;
	public ArrayList<EnumDeliverType> alDeliverTypes;

	public String getId() {
		return strItemId;
	}

	public void setId(String id) {
		strItemId = id;
	}

	public String getCategory() {
		return strCategory;
	}

	public void setCategory(String catalogId) {
		strCategory = catalogId;
	}

	public String getName() {
		return strName;
	}

	public void setName(String name) {
		strName = name;
	}

	public String getImage() {
		return strImagePathName;
	}

	public void setImage(String image) {
		strImagePathName = image;
	}

	public String getImageBig() {
		return strImageBigPathName;
	}

	public void setImageBig(String imageBig) {
		strImageBigPathName = imageBig;
	}

	public String getOnHold() {
		return onHold;
	}

	public void setOnHold(String hold) {
		onHold = hold;
	}

	/**
	 * Only ilhmSubItems is cleared; the other collections are only dropped, which leaves any clone
	 * sharing them untouched, and clone never shares ilhmSubItems.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			ilhmSubItems.clear();
			ilhmPrize = null;
			ilhmPromotePrize = null;
			alImagePathNames = null;
			alImageWithDescription = null;
			alDeliverTypes = null;
		} finally {
			super.finalize();
		}
	}

	/**
	 * The copy is shallow for everything except the options. Price maps, image lists, delivery
	 * types, the time-sale Calendar and the stock object are shared, so changing them through the
	 * copy also changes the original.
	 */
	@Override
	public Object clone() {

		StoreAppMenuItem copy = new StoreAppMenuItem();

		copy.strItemId = this.strItemId;
		copy.strCategory = this.strCategory;
		copy.strName = this.strName;
		copy.strImagePathName = this.strImagePathName;
		copy.strImageBigPathName = this.strImageBigPathName;
		copy.strDescription = this.strDescription;
		copy.ilhmPrize = this.ilhmPrize;
		copy.ilhmPromotePrize = this.ilhmPromotePrize;
		copy.isChecked = this.isChecked;
		copy.onHold = this.onHold;
		copy.isRecommend = this.isRecommend;
		copy.alImagePathNames = this.alImagePathNames;
		copy.alImageWithDescription = this.alImageWithDescription;
		copy.strHtmlDesc = this.strHtmlDesc;
		copy.dRating = this.dRating;
		copy.isTimeSale = this.isTimeSale;
		copy.dtTimeSaleLimit = this.dtTimeSaleLimit;
		copy.timeSaleStock = this.timeSaleStock;
		copy.alDeliverTypes = this.alDeliverTypes;

		// make copy of sub items
		copy.ilhmSubItems = new IndexLinkedHashMap<>();
		// Each option is rebuilt with iCount and iLimit reset to 0 and its promo dates cloned,
		// while ilhmDPrize is still shared. The source start time must be non-null because it is
		// cloned without a check, and a null end time stays null. Options are re-keyed by
		// strOptionId, so two options with the same id leave only the later one.
		for (StoreAppMenuItemOption source : this.ilhmSubItems.values()) {

			StoreAppMenuItemOption dest = new StoreAppMenuItemOption();
			dest.strOptionName = source.strOptionName;
			dest.strImagePathName = source.strImagePathName;
			dest.strOptionId = source.strOptionId;
			dest.ilhmDPrize = source.ilhmDPrize;
			dest.iCount = 0;
			dest.iLimit = 0;
			dest.dtPromoDate.dtStartDateTime = (Calendar) source.dtPromoDate.dtStartDateTime.clone();
			dest.dtPromoDate.dtEndDateTime = source.dtPromoDate.dtEndDateTime == null
					? null : (Calendar) source.dtPromoDate.dtEndDateTime.clone();
			copy.ilhmSubItems.put(dest.strOptionId, dest);
		}

		return copy;
	}
}
