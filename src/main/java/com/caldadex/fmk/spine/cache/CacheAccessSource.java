/*
 * Supplies a CacheAccess on demand; Simple is a fixed holder that returns whatever instance its
 * constructor received.
 */
package com.caldadex.fmk.spine.cache;

public interface CacheAccessSource {
    
    /**
     * Simple versrion where cache access is passed in constructor.
     */
    public static class Simple implements CacheAccessSource {
        private final CacheAccess cacheAccess;
        
        public Simple(final CacheAccess cacheAccess) {
            this.cacheAccess = cacheAccess;
        }
        
        @Override
        public CacheAccess getCacheAccess() {
            return cacheAccess;
        }
    }
    
    /**
     * Simple returns that same instance on every call, null included if null was passed in.
     */
    CacheAccess getCacheAccess();

}
