/*
 * Checks IndexLinkedHashMap's positional lookups. Keys inserted as b, a, c keep that order, so
 * index 1 is "a", index 2 holds 3 and "c" is at 2. Indexes 3 and -1 fall outside the three entries
 * and give null.
 */
package com.fendevan.storeapp.general.datastructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class IndexLinkedHashMapTest {
    @Test
    public void lookupByPositionFollowsInsertionOrderAndStopsAtTheEnd() {
        IndexLinkedHashMap<String, Integer> map = new IndexLinkedHashMap<>();
        map.put("b", 2);
        map.put("a", 1);
        map.put("c", 3);
        assertEquals("a", map.getKeyByIndex(1));
        assertEquals(Integer.valueOf(3), map.getValueByIndex(2));
        assertEquals(2, map.findKeyIndex("c"));
        assertNull(map.getEntryByIndex(3));
        assertNull(map.getKeyByIndex(-1));
    }
}
