/*
 * Groups the content for one main screen: announcements, banners keyed by string, promotion cells,
 * time sales keyed by integer, a suggested URL, and how the view pager advances.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.ArrayList;

public class AmstMainData {
    public ArrayList<Announcement> alAnnouncement = new ArrayList<>();
    public IndexLinkedHashMap<String, AmstMainBanner> ilhmAmstMainBanner = new IndexLinkedHashMap<>();
    public String strSuggestAmstURL;

    public ArrayList<PromotionCellData> alAmstPromoList = new ArrayList<>();
    public IndexLinkedHashMap<Integer, TimeSaleInfo> ilhmTimeSaleHashMap = new IndexLinkedHashMap<>();

    public enum EnumViewPagerMoveType
    {
        shift,
        polling
    }
    /**
     * The move type stays polling unless something changes it.
     */
    public EnumViewPagerMoveType eViewPageType = EnumViewPagerMoveType.polling;

    /**
     * This is an inner, non-static class, so each Announcement needs an enclosing AmstMainData
     * instance to be created.
     */
    public class Announcement
    {
        public StartEndDateTime startEndDateTime = new StartEndDateTime();
        public String str;
    }
}
