/*
 * Holds one page of store search results: the map center, paging counts, and stores grouped by
 * category key, plus one string per category key.
 */
package com.fendevan.storeapp.general.datastructure;

public class StoreSearchResults
{
    //this object holds a page of search results set
    public Double dCenterLat;
    public Double dCenterLng;
    public int iCurrentPage;
    public int iTotalPage;
    public int iStorePerPage;
    public int iTotalStores;
    public IndexLinkedHashMap< String, IndexLinkedHashMap<String,StoreAppStoreInfo> > ilhmCategoryStoreMap = new IndexLinkedHashMap<String, IndexLinkedHashMap<String, StoreAppStoreInfo>>();
    public IndexLinkedHashMap<String,String> ilhmCategoryStringMap = new IndexLinkedHashMap<String, String>();

    /**
     * Clears each inner store map and the category string map before calling the superclass
     * finalizer. The outer category map itself is not cleared.
     */
    @Override
    protected void finalize() throws Throwable
    {
        for (IndexLinkedHashMap<String, StoreAppStoreInfo> ilhmItem : ilhmCategoryStoreMap.values())
        {
            ilhmItem.clear();
        }
        this.ilhmCategoryStringMap.clear();
        super.finalize();
    }
}
