// Stand-in for RxHttp's global plugin settings (rxhttp.RxHttpPlugins, not the real library): the cache
// settings are accepted and dropped; no response cache is applied (every request goes to the network).
package rxhttp;

import java.io.File;

import rxhttp.wrapper.cahce.CacheMode;

public final class RxHttpPlugins {

    private RxHttpPlugins() {
    }

    public static void setCache(File directory, long maxSize, CacheMode mode) {
    }

    public static void setExcludeCacheKeys(String... keys) {
    }
}
