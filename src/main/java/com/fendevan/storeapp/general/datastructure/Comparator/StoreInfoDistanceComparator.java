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
			// Distances are compared directly, so stores less than 1 unit apart
			// are still ordered; e.g. 2.9 comes before 2.1.
			return Double.compare(o2.fDistance, o1.fDistance);
		}
		else {
			return Double.compare(o1.fDistance, o2.fDistance);
		}
	}

}
