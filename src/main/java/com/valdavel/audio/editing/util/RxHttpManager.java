/*
 * Sets up the process-wide RxHttp client: it builds an OkHttpClient with file-backed cookies and
 * 10-second timeouts, then registers it with RxHttp, enables logging and configures a response
 * cache. Call init once before issuing RxHttp requests.
 */
package com.valdavel.audio.editing.util;

import android.app.Application;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.cookie.CookieStore;
import rxhttp.wrapper.param.RxHttp;

public class RxHttpManager {
    /**
     * A separate client with library defaults; it has no cookie store or custom timeouts and is
     * not the one given to RxHttp.
     */
    public static OkHttpClient simpleClient = new OkHttpClient.Builder().build();

    public static void init(@NonNull Application app) {
        // Cookies persist in a folder under the app's external cache directory, next to the
        // RxHttpCache folder.
        File cookieDir = new File(app.getExternalCacheDir(), "RxHttpCookie");
        OkHttpClient okHttpClient = new OkHttpClient.Builder().cookieJar(new CookieStore(cookieDir))
                //设置连接超时
                .connectTimeout(10, TimeUnit.SECONDS)
                //读写超时
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        RxHttp.init(okHttpClient); //全局自定义OkHttpClient
        //开启调试模式，第二个参数表示是否需要过滤RxHttp的日志
        RxHttp.setDebug(true, true);
        //最大缓存为100000字节
        RxHttpPlugins.setCache(new File(app.getExternalCacheDir(), "RxHttpCache"), 100000, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        //设置全局缓存Key,用于去除url中的多变参数，确保每次url一致
        RxHttpPlugins.setExcludeCacheKeys("time");
    }
}
