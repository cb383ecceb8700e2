/*
 * A LinkedHashMap that can be read by position and reordered in place. Positional lookups walk the
 * map in insertion order until the count reaches the index, so each lookup costs time in
 * proportion to the index. Each sort copies the entries, sorts the copy, empties the map and puts
 * the entries back, so the sorted order becomes the new insertion order that later index lookups
 * follow.
 */
package com.fendevan.storeapp.general.datastructure;

import com.fendevan.storeapp.general.datastructure.Comparator.MapKeyComparator;
import com.fendevan.storeapp.general.datastructure.Comparator.MapValueComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IndexLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 47380725881878170L;

	public Map.Entry<K, V> getEntryByIndex(int iIndex)
	{
		// An index at or past the size gives null; a negative index never matches the counter and
		// also gives null.
		if (iIndex >= size()) {
			return null;
		}
		int iCount = 0;
		Set<Map.Entry<K, V>> entries = entrySet();
		for (Map.Entry<K, V> entry : entries)
		{
			if(iCount == iIndex)
			{
				return entry;
			}
			iCount++;
		}
		return null;
	}

	public K getKeyByIndex(int iIndex)
	{
		if (iIndex >= size()) {
			return null;
		}
		int iCount = 0;
		Set<Map.Entry<K, V>> entries = entrySet();
		for (Map.Entry<K, V> entry : entries)
		{
			if(iCount == iIndex)
			{
				return entry.getKey();
			}
			iCount++;
		}
		return null;
	}

	public V getValueByIndex(int iIndex)
	{
		if (iIndex >= size()) {
			return null;
		}
		int iCount = 0;
		Set<Map.Entry<K, V>> entries = entrySet();
		for (Map.Entry<K, V> entry : entries)
		{
			if(iCount == iIndex)
			{
				return entry.getValue();
			}
			iCount++;
		}
		return null;
	}

	public int findKeyIndex(K findKey) {

		// Returns the key's position in insertion order, or -1 when it is absent.
		int i = 0;
		Set<K> keys =  this.keySet();
		for (K key : keys) {
			if (key.equals(findKey)) {
				//found !
				// i contains your index
				return i;
			} 
			i++;
		}
		return -1;
	}

	public int findValueIndex(V findValue) {

		int i = 0;
		Collection<V> values =  this.values();
		for (V value : values) {
			if (value.equals(findValue)) {
				//found !
				// i contains your index
				return i;
			} 
			i++;
		}
		return -1;
	}

	/**
	 * Reorders this map by key, comparing with c inside MapKeyComparator, and returns the same map
	 * so calls can be chained.
	 */
	public IndexLinkedHashMap<K, V> sortbyKey(Comparator c)
	{
		List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(entrySet());
		Collections.sort(entries, new MapKeyComparator(c));
		// LinkedHashMap will keep the keys in the order they are inserted
		// which is now the sorted order
		this.clear();
		for (Map.Entry<K, V> entry : entries)
		{
			put(entry.getKey(), entry.getValue());
		}
		return  this;
	}
	/**
	 * Works like sortbyKey but compares values; entries with equal values keep their relative
	 * order because Collections.sort is stable.
	 */
	public IndexLinkedHashMap<K, V> sortbyValue(Comparator c)
	{
		List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(entrySet());
		Collections.sort(entries, new MapValueComparator(c));
		this.clear();
		for (Map.Entry<K, V> entry : entries)
		{
			put(entry.getKey(), entry.getValue());
		}
		return this;
	}
	public IndexLinkedHashMap<K, V> sortbyEntry(Comparator<Map.Entry<K, V>> c)
	{
		List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(entrySet());
		Collections.sort(entries, c);
		this.clear();
		for (Map.Entry<K, V> entry : entries)
		{
			put(entry.getKey(), entry.getValue());
		}
		return this;
	}

	/**
	 * Each element is passed to remove, which removes by key, so the collection should hold keys.
	 * A null collection does nothing, and absent keys are ignored.
	 */
	public void removeAll(Collection<?> entryCol)
	{
		if (entryCol == null) {
			return;
		}
		for (Object obj : entryCol) {
			remove(obj);
		}
	}
}
