/*
 * Holder for a fixed 200-slot int array, filled with zeros at construction, and a raw list that
 * stays null.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.ArrayList;

public class IntHolder {
	 public int[] arInteger;
	 public ArrayList al;
	 
	 public  IntHolder()
	 {
		 arInteger = new int[200];
	 }
}
