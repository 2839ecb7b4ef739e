package com.valtarex.protocols.snmp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that drops its eldest entry once it holds more than 100 entries.
 */
final class LruCache extends LinkedHashMap
{
    LruCache(int initialCapacity, float loadFactor, boolean accessOrder)
    {
        super(initialCapacity, loadFactor, accessOrder);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest)
    {
        return size() > 100;
    }
}
