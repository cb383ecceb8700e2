/*
 * Substitutes store, item, owner and app values into template text. The app name and download URL
 * are fixed by the constructor. The other values are public fields that default to empty, so an
 * unset field turns its placeholder into nothing.
 */
package com.fendevan.storeapp.general.datastructure;

public class StringReplacer
{
    private String stringAppName;
    private String strAppDownloadUrl;
    public String stringNeedToReplace = "";

    public String strStoreName = "";
    public String strMasterName = "";
    public String strItemName = "";
    public String strItemPrizeWithUnit = "";
    public String strWebJoinUrl = "";
    public String strGroupbuyTitle = "";
    public String strOwnerMessage = "";
    public String strStoreDesc = "";
    public String strWebUrl = "";
    public String strStorePhone = "";
    public String strTime = "";

    public StringReplacer(String _stringAppName, String _strAppDownloadUrl)
    {
        this.stringAppName = _stringAppName;
        this.strAppDownloadUrl = _strAppDownloadUrl;
    }

    // fills bracketed placeholders such as [appname] or [storename] with the held values
    public String replace(String _stringNeedToReplace)
    {
        // Each step is a literal, case-sensitive String.replace of every occurrence, run in this
        // order. A value inserted earlier that contains a later tag, such as a store name holding
        // [time], has that tag replaced too. A null template or null value throws
        // NullPointerException.
        String stringReturn = _stringNeedToReplace;
        stringReturn = stringReturn.replace("[appname]",this.stringAppName);
        stringReturn = stringReturn.replace("[storename]",this.strStoreName);
        stringReturn = stringReturn.replace("[mastername]",this.strMasterName);
        stringReturn = stringReturn.replace("[itemname]",this.strItemName);
        stringReturn = stringReturn.replace("[ownermessage]",this.strOwnerMessage);
        stringReturn = stringReturn.replace("[itemprice]",this.strItemPrizeWithUnit);
        stringReturn = stringReturn.replace("[appdownloadurl]",this.strAppDownloadUrl);
        stringReturn = stringReturn.replace("[webjoinurl]",this.strWebJoinUrl);
        stringReturn = stringReturn.replace("[storedesc]",this.strStoreDesc);
        stringReturn = stringReturn.replace("[weburl]",this.strWebUrl);
        stringReturn = stringReturn.replace("[storephone]",this.strStorePhone);
        stringReturn = stringReturn.replace("[time]",this.strTime);
        stringReturn = stringReturn.replace("[groupbuytitle]",this.strGroupbuyTitle);

        return  stringReturn;
    }
}
