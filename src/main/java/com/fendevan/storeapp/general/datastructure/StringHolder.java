/*
 * Holds three strings, each empty by default.
 */
package com.fendevan.storeapp.general.datastructure;

public class StringHolder
{
    public String str1 = "";
    public String str2 = "";
    public String str3 = "";

    public StringHolder()
    {

    }
}
