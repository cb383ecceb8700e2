package com.fendevan.storeapp.general.datastructure.Comparator;

import com.fendevan.storeapp.general.datastructure.StoreAppStoreInfo;

import java.util.Comparator;

public class StoreInfoDistanceComparator implements Comparator<StoreAppStoreInfo> {
	
	

	boolean isDSCOrder=false;
	
	
	
	public StoreInfoDistanceComparator() {
		super();
	}

	public StoreInfoDistanceComparator(boolean isDSCOrder) {
		super();
		this.isDSCOrder = isDSCOrder;
	}

	public int compare(StoreAppStoreInfo o1, StoreAppStoreInfo o2) {
		
		if (isDSCOrder) {
			// The distance difference is truncated to int, so stores less than 1 unit apart
			// compare as equal; e.g. 2.9 and 2.1 give 0.
			return (Double.valueOf(o2.fDistance - o1.fDistance).intValue());
		}
		else {
			return (Double.valueOf(o1.fDistance - o2.fDistance).intValue());
		}
	}

}
