/*
 * Tinker load reporter that adds nothing to DefaultLoadReporter; it only passes the context
 * through.
 */
package com.yz.yzoa.tinker;

import android.content.Context;

import com.tencent.tinker.lib.reporter.DefaultLoadReporter;

/**
 * tinker 加载补丁结果回调
 */
public class LoadReporter extends DefaultLoadReporter {

    public LoadReporter(Context context) {
        super(context);
    }
}
