package com.valtarex.protocols.asxr;

import java.util.LinkedHashMap;
import java.util.Map;

class LruCacheMap extends LinkedHashMap {

    LruCacheMap(AsxrRecordCache recordCache) {
      owner = recordCache;
    }

    @Override
    public boolean removeEldestEntry(Map.Entry eldest) {
      int maxSize = AsxrRecordCache.getMaxSize();
      return size() > maxSize;
    }

    private final AsxrRecordCache owner;
  }
