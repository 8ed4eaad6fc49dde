package com.valrorio.happyrabbit.cache;

import android.util.LruCache;

/**
 * Keeps answers in memory by key, dropping the least recently used past 1M characters.
 */
public class LruJsonCache {
    private static final LruCache<String, String> CACHE = new LruCache<String, String>(1024 * 1024) {
        @Override
        protected int sizeOf(String key, String json) {
            return json.length();
        }
    };

    private LruJsonCache() {
    }

    public static String getJsonFromMemCache(String key) {
        return CACHE.get(key);
    }

    public static void addJsonToMemoryCache(String key, String json) {
        CACHE.put(key, json);
    }
}
