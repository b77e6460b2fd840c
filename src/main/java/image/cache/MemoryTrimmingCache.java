/*
 * A size-bounded cache of CachedResource values keyed by CacheKey. It hands evicted values to the
 * ResourceManager's recycler and shrinks when the system reports memory pressure.
 */
package image.cache;

import engine.CachedResource;
import engine.ResourceManager;

import lru.BoundedCache;

import options.CacheKey;

public final class MemoryTrimmingCache extends BoundedCache {

    public ResourceManager cache;

    @Override
    public final int getSize(Object item)
    {
        // A null entry still counts as 1 toward the total; any other entry reports its own size.
        return (item == null) ? 1 : ((CachedResource)item).getSize();
    }

    @Override
    public final void onItemEvicted(Object obj,Object item)
    {
        CacheKey key = (CacheKey)obj;
        CachedResource value = (CachedResource)item;

        ResourceManager d1 = this.cache;

        boolean valid = (d1 != null && value != null);
        // The value is recycled only when a ResourceManager has been assigned and the evicted
        // value is non-null.
        if(valid) d1.recycler.recycle(value, true);
    }

    // Level 40 and above clears the cache; 20 and above, or 15, halves it.
    public final void trimMemory(int level)
    {
        if (level >= 40) {
            trimToSize(0L);
        } else if (level >= 20 || level == 15) {
            long size;
            // maxSize is read under the cache's lock before trimming to half of it; for example, a
            // maximum of 100 trims to 50.
            synchronized (this) {
                size = this.maxSize;
            }
            trimToSize(size / 2L);
        }
    }

    public MemoryTrimmingCache(long sizeMultiplier)
    {
        super(sizeMultiplier);
    }
}
