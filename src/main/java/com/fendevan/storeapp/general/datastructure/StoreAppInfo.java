/*
 * Holds app-wide strings, a news list and brand info keyed by string. The constructor makes every
 * string and collection empty, and finalize clears both collections and nulls their fields.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.ArrayList;

public class StoreAppInfo
{
	public String strEULA;
	public String strGCMProjectId;
	public String strQandAUrl;
	public String strMemberRightUrl;
	public String strAppDownloadUrl;
	
	public ArrayList<String> alNews;
	public IndexLinkedHashMap<String, StoreAppBrandInfo> ilhmBrandInfos;
	
	public StoreAppInfo()
	{
		alNews = new ArrayList<String>();
		ilhmBrandInfos = new IndexLinkedHashMap<String, StoreAppBrandInfo>();
		strEULA = strGCMProjectId = strQandAUrl = strMemberRightUrl = strAppDownloadUrl = "";
	}
	@Override
	protected void finalize() throws Throwable
	{
		this.ilhmBrandInfos.clear();
		this.ilhmBrandInfos = null;
		this.alNews.clear();
		this.alNews = null;
		super.finalize();
	}
}
