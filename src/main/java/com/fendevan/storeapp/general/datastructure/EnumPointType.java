package com.fendevan.storeapp.general.datastructure;

/**
 * Bonus 紅利點, Welfare 福利點, Tourism 旅遊點
 */
public enum EnumPointType { BONUS, WELFARE, TOURISM }
