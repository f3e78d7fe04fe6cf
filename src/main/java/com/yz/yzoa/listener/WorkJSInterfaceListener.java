package com.yz.yzoa.listener;

/**
 * JS交互回调
 */
public interface WorkJSInterfaceListener {
}
