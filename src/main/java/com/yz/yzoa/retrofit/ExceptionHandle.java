/*
 * Maps any request failure to one ResponeThrowable carrying a numeric code and a user-facing
 * Chinese message. HTTP errors keep their status code, while parse, connection, timeout and other
 * failures get the fixed codes in ERROR. For HTTP errors other than 401, the message comes from
 * the server's JSON error body when it has one.
 */
package com.yz.yzoa.retrofit;

import android.text.TextUtils;

import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * 网络请求异常统一处理
 */
public class ExceptionHandle {

    private static final int UNAUTHORIZED = 401;

    /**
     * 将请求中抛出的异常转换为 ResponeThrowable，HTTP错误保留其状态码（如401）
     */
    public static ResponeThrowable handleException(Throwable e) {
        ResponeThrowable ex;
        // Errors that are already converted pass through unchanged, so converting twice is
        // harmless.
        if (e instanceof ResponeThrowable) {
            ex = (ResponeThrowable) e;
        } else if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            ex = new ResponeThrowable(e, httpException.code());
            // A 401 gets a fixed session-expired message without reading the body. Example: a 500
            // whose body is {"message":"x"} yields code 500 and message x.
            ex.message = httpException.code() == UNAUTHORIZED ? "登录已过期，请重新登录" : errorMessage(httpException);
        } else if (e instanceof JsonParseException || e instanceof JSONException) {
            ex = new ResponeThrowable(e, ERROR.PARSE_ERROR);
            ex.message = "解析错误";
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            ex = new ResponeThrowable(e, ERROR.NETWORD_ERROR);
            ex.message = "连接失败";
        } else if (e instanceof SocketTimeoutException) {
            ex = new ResponeThrowable(e, ERROR.TIMEOUT_ERROR);
            ex.message = "连接超时";
        } else {
            // Anything unmatched, including a null throwable, ends up here as UNKNOWN.
            ex = new ResponeThrowable(e, ERROR.UNKNOWN);
            ex.message = "未知错误";
        }
        return ex;
    }

    /**
     * 服务器在错误响应中给出的说明（OAuth2 的 error_description 或 message），没有时为"网络错误"
     */
    private static String errorMessage(HttpException e) {
        try {
            // response() or errorBody() may be null, and the body may not be JSON; each such
            // failure is caught below and turns into the generic message.
            JSONObject body = new JSONObject(e.response().errorBody().string());
            // error_description wins when present, otherwise message is used; optString returns an
            // empty string when both are absent.
            String message = body.optString("error_description", body.optString("message"));
            return TextUtils.isEmpty(message) ? "网络错误" : message;
        } catch (Exception ignored) {
            return "网络错误";
        }
    }

    /**
     * 约定异常
     */
    public static class ERROR {
        /** 未知错误 */
        public static final int UNKNOWN = 1000;
        /** 解析错误 */
        public static final int PARSE_ERROR = 1001;
        /** 网络错误 */
        public static final int NETWORD_ERROR = 1002;
        /** 连接超时 */
        public static final int TIMEOUT_ERROR = 1003;
    }

    public static class ResponeThrowable extends Exception {
        public int code;
        /**
         * A public mutable field kept apart from Throwable's own message; getMessage still returns
         * the cause's text.
         */
        public String message;

        public ResponeThrowable(Throwable throwable, int code) {
            super(throwable);
            this.code = code;
        }
    }
}
