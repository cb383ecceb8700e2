/*
 * Holds a four-level lookup whose levels are named city, town, road and shop. alCities lists
 * top-level names, and three key-sorted TreeMaps each map a name to a list for the next level,
 * ending in StoreAppStoreInfo entries. Minus4ShopLocate holds one chosen path through those
 * levels, and eStage names a level.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.ArrayList;
import java.util.TreeMap;

public class Minus4ShopData {
	public class Minus4ShopLocate {
		public String strCity;
		public String strArea;
		public String strRoad;
		public StoreAppStoreInfo mShopInfo;
	}
	public enum eStage {
		CITY,
		TOWN,
		ROAD,
		SHOP
	}
	public TreeMap<String, ArrayList<String>> tmCityTowns;
	public TreeMap<String, ArrayList<String>> tmTownRoads;
	public TreeMap<String, ArrayList<StoreAppStoreInfo>> tmRoadShops;
	public ArrayList<String> alCities;
	public Minus4ShopLocate mMinus4ShopLocate;
	
	public Minus4ShopData() {
		super();
		alCities = new ArrayList<String>();
		tmCityTowns = new TreeMap<String, ArrayList<String>>();
		tmTownRoads = new TreeMap<String, ArrayList<String>>();
		tmRoadShops = new TreeMap<String, ArrayList<StoreAppStoreInfo>>();
		mMinus4ShopLocate = new Minus4ShopLocate();
	}

	@Override
	protected void finalize() throws Throwable {
		tmCityTowns.clear();
		tmCityTowns = null;
		tmTownRoads.clear();
		tmTownRoads = null;
		tmRoadShops.clear();
		tmRoadShops = null;
		super.finalize();
	}
}
