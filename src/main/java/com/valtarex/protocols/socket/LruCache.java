/*
 * LinkedHashMap that drops its eldest entry whenever an insert pushes its size above
 * SSLHelper.getMaxCacheSize(). With accessLRU true, reads move an entry to the back, so the least
 * recently used entry is removed first.
 */
package com.valtarex.protocols.socket;

import java.util.LinkedHashMap;
import java.util.Map;

final class LruCache extends LinkedHashMap
{
	LruCache(int initialCapacity, float loadFactor, boolean accessLRU)
	{
		super(initialCapacity, loadFactor, accessLRU);
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry eldest)
	{
		return size() > SSLHelper.getMaxCacheSize();
	}
}
