/*
 * Pairs a numeric and a text VIP level with the path of its card image.
 */
package com.fendevan.storeapp.general.datastructure;

public class VIPLevelInfo
{
    public int iLevel = 0;
    public String strLevel = "";
    public String strVIPCardImagePathName = "";
}
