// Stand-in for RxHttp's entry point (rxhttp.wrapper.param.RxHttp, not the real library): global
// OkHttpClient, debug flag, the default domain that relative paths resolve against, and postForm(...).
package rxhttp.wrapper.param;

import android.util.Log;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public final class RxHttp {

    /** The one setting for the server address: system property "configServer.url", else this machine. */
    public static final String DOMAIN_PROPERTY = "configServer.url";
    public static final String DEFAULT_DOMAIN = "http://127.0.0.1:8089/";

    private static volatile String domain = System.getProperty(DOMAIN_PROPERTY, DEFAULT_DOMAIN);
    private static volatile OkHttpClient client;
    private static volatile boolean debug;

    private RxHttp() {
    }

    public static void init(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** @param segmentPrint kept for the caller's signature; logs are one line each here. */
    public static void setDebug(boolean debug, boolean segmentPrint) {
        RxHttp.debug = debug;
    }

    /** Base URL for relative paths, e.g. "http://127.0.0.1:8089/". */
    public static void setDomain(String url) {
        domain = url;
    }

    public static String getDomain() {
        return domain;
    }

    /** A form POST to path (absolute URL, or relative to the domain). */
    public static RxHttpFormParam postForm(String path) {
        return new RxHttpFormParam(resolve(path));
    }

    static HttpUrl resolve(String path) {
        HttpUrl absolute = HttpUrl.parse(path);
        if (absolute != null) {
            return absolute;
        }
        String base = domain.endsWith("/") ? domain : domain + "/";
        HttpUrl url = HttpUrl.get(base).resolve(path);
        if (url == null) {
            throw new IllegalArgumentException("Bad path " + path + " against " + base);
        }
        return url;
    }

    static OkHttpClient client() {
        OkHttpClient c = client;
        if (c == null) {
            synchronized (RxHttp.class) {
                if (client == null) {
                    client = new OkHttpClient();
                }
                c = client;
            }
        }
        return c;
    }

    static void log(String message) {
        if (!debug) {
            return;
        }
        try {
            Log.d("RxHttp", message);
        } catch (RuntimeException | LinkageError e) {
            // android.util.Log has no native side on a plain JVM.
            System.out.println("RxHttp: " + message);
        }
    }
}
