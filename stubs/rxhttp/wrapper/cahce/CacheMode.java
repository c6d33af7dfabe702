// Stand-in for RxHttp's CacheMode (rxhttp.wrapper.cahce, the library's own spelling; not the real
// library): the cache mode the app sets.
package rxhttp.wrapper.cahce;

/**
 * Only this constant here; RxHttp's CacheMode has others.
 */
public enum CacheMode {
    /** Ask the network first; read the cache only if the network fails. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
