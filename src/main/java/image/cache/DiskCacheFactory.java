/*
 * Disk cache contract: look up a key's file, or write its entry through a CacheWriter.
 */
package image.cache;

import java.io.File;

import options.CacheKey;

import storage.CacheWriter;

public interface DiskCacheFactory
{
    File getCacheFile(CacheKey key);
    void writeToCache(CacheKey key, CacheWriter persistor);
}
