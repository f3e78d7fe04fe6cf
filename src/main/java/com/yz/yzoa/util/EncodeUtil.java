package com.yz.yzoa.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 编码工具
 */
public class EncodeUtil {

    /**
     * URL参数编码（UTF-8），null 返回空字符串
     */
    public static String encodeParam(String param) {
        if (param == null) {
            return "";
        }
        try {
            return URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return param;
        }
    }
}
