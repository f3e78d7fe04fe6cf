/*
 * Keeps one shared Retrofit client configured with Gson conversion, RxJava2 call adapters, and an
 * OkHttp client that has a RequestInterceptor and fixed timeouts. The base URL is read from Hawk
 * storage under baseUrl only when the client is built. After that value changes, callers must call
 * initRetrofit(true) to rebuild; getRetrofit builds lazily on first use.
 */
package com.yz.yzoa.manager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import com.yz.yzoa.retrofit.RequestInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {

    private Retrofit retrofit;
    private static RetrofitManager instance;

    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }

        }
        return instance;
    }

    /**
     * 初始化Retrofit实例
     */
    public void initRetrofit(boolean forceUpdate) {
        // A forced call rebuilds even when a client exists, picking up the currently stored base
        // URL; otherwise the existing client is reused.
        if (forceUpdate == true || retrofit == null) {
            OkHttpClient okHttpClient = createOkHttpClient();
            // Defaults to an empty string when nothing is stored; Retrofit's baseUrl rejects an
            // empty or malformed URL with IllegalArgumentException, which propagates out of this
            // method.
            String baseUrl = com.orhanobut.hawk.Hawk.get("baseUrl", "");
            Retrofit.Builder builder = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            retrofit = builder.client(okHttpClient).baseUrl(baseUrl).build();
        }
    }

    /**
     * 根据缓存的baseUrl获取Retrofit实例
     */
    public Retrofit getRetrofit() {
        initRetrofit(false);
        if (retrofit == null) {
            throw new IllegalStateException("Retrofit instance hasn't init!");
        }
        return retrofit;
    }

    /**
     * 获取okhttp Client
     */
    public OkHttpClient createOkHttpClient() {
        // Connect timeout is 15 seconds, read and write 20 seconds; each call builds a new client,
        // and only the one built inside initRetrofit is kept.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS);
        RequestInterceptor requestInterceptor = new RequestInterceptor();
        builder.addInterceptor(requestInterceptor);

        return builder.build();
    }


}
