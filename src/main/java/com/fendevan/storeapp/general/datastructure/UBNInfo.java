/*
 * Holds a UBN with a yes/no result, a name, a registration mode defaulting to CELL_PHONE, an email
 * domain and an icon path.
 */
package com.fendevan.storeapp.general.datastructure;

public class UBNInfo
{
    public String strUBN = "";
    public EnumYesNo eResult = EnumYesNo.NO;
    public String strName = "";
    public EnumAccountSyncType eRegMode = EnumAccountSyncType.CELL_PHONE;
    public String strEmailDomain = "";
    public String strIconPathName = "";
}
