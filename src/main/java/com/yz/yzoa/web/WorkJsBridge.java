package com.yz.yzoa.web;

import com.yz.yzoa.listener.WorkJSInterfaceListener;

/**
 * 网页中的js对象 window.android。
 * 网页调用原生的功能都走 jhoabrowser:// 链接（由 WebPageClient 拦截），
 * 这里只保留页面给的回调。
 */
public class WorkJsBridge {

    private final WorkJSInterfaceListener workJSInterfaceListener;

    /**
     * The listener is set once here and never replaced.
     */
    public WorkJsBridge(WorkJSInterfaceListener workJSInterfaceListener) {
        this.workJSInterfaceListener = workJSInterfaceListener;
    }
}
