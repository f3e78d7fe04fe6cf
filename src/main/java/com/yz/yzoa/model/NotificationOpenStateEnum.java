package com.yz.yzoa.model;

/**
 * 通知权限的开启状态
 */
public enum NotificationOpenStateEnum {
    /* 通知和通知渠道均已开启 */
    ALL_OPEND,
    /* 通知已开启，通知渠道被关闭 */
    CHANNEL_CLOSED,
    /* 通知被关闭 */
    ALL_CLOSED
}
