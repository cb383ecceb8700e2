package com.fendevan.storeapp.general.datastructure.Comparator;

import com.fendevan.storeapp.general.datastructure.StoreAppMenuItem;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItemOption;

import java.util.Comparator;

public class StoreAppMenuItemComparator implements Comparator<StoreAppMenuItem> {

	boolean isDSCOrder=false;
	
	
	public StoreAppMenuItemComparator(boolean isDSCOrder) {
		super();
		this.isDSCOrder = isDSCOrder;
	}


	public int compare(StoreAppMenuItem o1, StoreAppMenuItem o2) {
		// Items are ranked by the price of their first sub item option; a null price counts as 0.
		StoreAppMenuItemOption sami1 = o1.ilhmSubItems.getValueByIndex(0);
		StoreAppMenuItemOption sami2 = o2.ilhmSubItems.getValueByIndex(0);
		
		Double dBasePrize1=0.0;
		Double dBasePrize2=0.0;
		
		dBasePrize1=(sami1.getOptionPrize()==null?0.0:sami1.getOptionPrize());
		dBasePrize2=(sami2.getOptionPrize()==null?0.0:sami2.getOptionPrize());
		
		
		if (isDSCOrder) {
			// The prices are compared as doubles, so prices less than 1 apart are still ordered;
			// e.g. 3.5 and 3.0 do not compare as equal.
			return Double.compare(dBasePrize2, dBasePrize1);
		}
		else {
			return Double.compare(dBasePrize1, dBasePrize2);
		}
	}

}
