/*
 * Orders map entries by their values through a supplied comparator; the descending flag swaps the
 * two values before delegating.
 */
package com.fendevan.storeapp.general.datastructure.Comparator;

import java.util.Comparator;
import java.util.Map;

public class MapValueComparator implements Comparator<Map.Entry> {
	
     /**
      * Never null-checked, so a null comparator makes every compare call throw
      * NullPointerException.
      */
     Comparator cmp;  
     
     boolean isDSCOrder=false;
     
     public MapValueComparator(Comparator cmp) { 
         this.cmp = cmp; 
     }
     
     public MapValueComparator(Comparator cmp, boolean isDSCOrder) { 
         this(cmp); 
         
         this.isDSCOrder = isDSCOrder;
     }
     
     
     
     public int compare(Map.Entry entry1, Map.Entry entry2) {
    	 
    	 if (isDSCOrder) {
    		 return cmp.compare(entry2.getValue(),entry1.getValue() );
    	 }
    	 else {
    		 return cmp.compare(entry1.getValue(),entry2.getValue() );
    	 }  

     }

}
