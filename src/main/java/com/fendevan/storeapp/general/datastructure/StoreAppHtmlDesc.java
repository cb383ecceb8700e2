/*
 * Describes one content piece, TEXT or IMG, starting as black normal-weight text with zero image
 * size and empty data.
 */
package com.fendevan.storeapp.general.datastructure;

import android.graphics.Color;
import android.graphics.Typeface;

public class StoreAppHtmlDesc
{
	public static enum EnumDataType
	{
		TEXT, IMG
	}
	
	public EnumDataType eType;
	public int textColor;
	public int typeface;
	public int imageWidth;
	public int imageHeight;
	public String data;
	
	public StoreAppHtmlDesc()
	{
		eType = EnumDataType.TEXT;
		textColor = Color.BLACK;
		typeface = Typeface.NORMAL;
		imageWidth = imageHeight = 0;
		data = "";
	}
}
