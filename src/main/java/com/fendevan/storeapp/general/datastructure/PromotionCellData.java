/*
 * Holds one promotion cell: a layout type defaulting to IMAGE1 and its promo elements.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.ArrayList;

public class PromotionCellData {
	public enum CELLTYPE {
		IMAGE1,
		IMAGE2,
		IMAGE3,
		PAGER,
		TopActivities//latest activities for vip members
	}
	public CELLTYPE eType = CELLTYPE.IMAGE1;
	public ArrayList<PromoListElement> alElems = new ArrayList<PromoListElement>();

}
