/*
 * Brand profile with identifiers, web and social links, image path names, a validity date that
 * starts null and VIP levels keyed by integer.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.Calendar;

public class StoreAppBrandInfo {
	public String strBrandName = "";
	public String strBrandUBN = "";
	public String strBrandId = "";
	public String strWebUrl = "";
	public String strFBAppId = "";
	public String strFBRedirectUrl = "";
	public String strFBFansUrl = "";
	public String strBlogUrl = "";
	public Calendar cValidUntil = null;
	public String strDesc = "";
	public String strFBAppIconPathName = "";
	public String strBrandIconPathName = "";
	public String strBrandPicPathName = "";
	public String strVipRightUrl = "";
	public IndexLinkedHashMap<Integer,VIPLevelInfo> ilhmVIPLevels = new IndexLinkedHashMap<Integer,VIPLevelInfo>();
	
	/**
	 * Empties and drops the VIP level map before chaining to super.finalize.
	 */
	@Override
	protected void finalize() throws Throwable {
		ilhmVIPLevels.clear();
		ilhmVIPLevels = null;
		super.finalize();
	}
}
