package com.android.easyvolley;

import java.util.Collections;
import java.util.Map;

/**
 * An interface for a cache keyed by a String with a byte array as data.
 */
public interface Cache
{

    /**
     * Retrieves an entry from the cache.
     *
     * @param key Cache key
     * @return An {@link Cache.Entry} or null in the event of a cache miss
     */
    Entry get(String key);
    /**
     * Adds or replaces an entry to the cache.
     *
     * @param key   Cache key
     * @param entry Data to store and metadata for cache coherency, TTL, etc.
     */
    void put(String key, Entry entry);
    /**
     * Performs any potentially long-running actions needed to initialize the cache;
     * will be called from a worker thread.
     */
    void initialize();
    /**
     * Invalidates an entry in the cache.
     *
     * @param key        Cache key
     * @param fullExpire True to fully expire the entry, false to soft expire
     */
    void invalidate(String key, boolean fullExpire);
    /**
     * Removes an entry from the cache.
     *
     * @param key Cache key
     */
    void remove(String key);
    /** Empties the cache. */
    void clear();

    /**
     * The ttl and softTtl values are compared with System.currentTimeMillis(), so both are
     * absolute epoch milliseconds, not durations.
     */
    class Entry
    {

        public byte[] data;
        
        public String etag;
        
        public long serverDate;
        
        public long lastModified;
        
        public long ttl;
        
        public long softTtl;

        /**
         * This defaults to an immutable empty map, so it is never null unless a caller assigns
         * null, and calling put on the default throws.
         */
        public Map<String, String> responseHeaders = Collections.emptyMap();

        /**
         * An entry whose ttl equals the current time still counts as live.
         */
        public boolean isExpired()
        {
            return this.ttl < System.currentTimeMillis();
        }

        /**
         * When softTtl is below ttl, a refresh can be needed while the entry is still not expired.
         */
        public boolean refreshNeeded()
        {
            return this.softTtl < System.currentTimeMillis();
        }

    }

}
