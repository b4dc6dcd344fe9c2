/*
 * Generic key-value cache contract: look up, store and remove by key.
 */
package com.jalnotia.callerid.callrecorder.lrccache;

public interface Cache<K,V> {

	public V get(K key);
	
	public void put(K key, V value);
	
	public void remove(K key);
}
