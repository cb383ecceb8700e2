/*
 * Orders map entries by their keys through a supplied comparator; the descending flag swaps the
 * two keys before delegating.
 */
package com.fendevan.storeapp.general.datastructure.Comparator;

import java.util.Comparator;
import java.util.Map;

public class MapKeyComparator implements Comparator<Map.Entry> {
	
     Comparator cmp;
     
     boolean isDSCOrder=false;
     
     
     public MapKeyComparator(Comparator cmp) { 
         this.cmp = cmp; 
     }
     
     public MapKeyComparator(Comparator cmp, boolean isDSCOrder) { 
         this(cmp); 
         
         this.isDSCOrder = isDSCOrder;
     }
      
     /**
      * With raw types this compiles unchecked, so a comparator that cannot take the key type fails
      * only when compare runs.
      */
     @SuppressWarnings("unchecked")
	public int compare(Map.Entry entry1, Map.Entry entry2) {
         if (isDSCOrder)
        	 return cmp.compare(entry2.getKey(), entry1.getKey());
         else
        	 return cmp.compare(entry1.getKey(), entry2.getKey());
     }  

}
