/*
 * Reports a toggled reminder together with its bean and its checked state.
 */
package com.yz.yzoa.listener;

import com.yz.yzoa.model.MessageReminderBean;

/**
 * 消息提醒开关回调
 */
public interface SettingMessageReminderListener {

    void onResult(MessageReminderBean bean, boolean checked);
}
