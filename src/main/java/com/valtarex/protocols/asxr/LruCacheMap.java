/*
 * Keeps its entries in access order (third super argument true), so each read moves an entry to
 * the end. After every insertion, it drops the least recently used entry once the size passes
 * AsxrRecordCache.getMaxSize().
 */
package com.valtarex.protocols.asxr;

import java.util.LinkedHashMap;
import java.util.Map;

class LruCacheMap extends LinkedHashMap {

    LruCacheMap(AsxrRecordCache recordCache) {
      super(16, 0.75f, true);
      owner = recordCache;
    }

    @Override
    public boolean removeEldestEntry(Map.Entry eldest) {
      int maxSize = AsxrRecordCache.getMaxSize();
      return size() > maxSize;
    }

    private final AsxrRecordCache owner;
  }
