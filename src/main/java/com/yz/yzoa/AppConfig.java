package com.yz.yzoa;

/**
 * 应用配置
 */
public class AppConfig {

    /**
     * 应用类型：1、3 关于页只显示版本号，其他显示应用名称和版本号
     */
    public static Integer appType = 1;
}
