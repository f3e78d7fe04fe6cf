/*
 * OkHttp interceptor that fills in request headers before sending. Type 0 adds a JSON Accept
 * header when none is set, and every type adds a bearer token from the stored login state unless
 * the request already has an Authorization header.
 */
package com.yz.yzoa.retrofit;

import android.text.TextUtils;

import com.yz.yzoa.application.MyApplicationLike;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求拦截器：登录后为请求加上 Authorization 请求头
 * type 0 为普通接口请求，type 1 为文件上传请求（自带请求头）
 */
public class RequestInterceptor implements Interceptor {

    private int type;

    public RequestInterceptor() {
        this(0);
    }

    public RequestInterceptor(int type) {
        this.type = type;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        if (type == 0 && request.header("Accept") == null) {
            builder.header("Accept", "application/json");
        }
        String accessToken = getAccessToken();
        // Nothing is added when no token is stored, so requests made before login go out without
        // authorization.
        if (!TextUtils.isEmpty(accessToken) && TextUtils.isEmpty(request.header("Authorization"))) {
            builder.header("Authorization", "Bearer " + accessToken);
        }
        return chain.proceed(builder.build());
    }

    /**
     * Read on every request, so a new login or logout takes effect without rebuilding the client.
     */
    private static String getAccessToken() {
        return MyApplicationLike.instance.getHawkManager().getAccessToken();
    }
}
