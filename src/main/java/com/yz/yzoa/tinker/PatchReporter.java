/*
 * Tinker merge-result reporter that keeps DefaultPatchReporter's behaviour unchanged; the
 * constructor only passes the context.
 */
package com.yz.yzoa.tinker;

import android.content.Context;

import com.tencent.tinker.lib.reporter.DefaultPatchReporter;

/**
 * tinker 合成补丁结果回调
 */
public class PatchReporter extends DefaultPatchReporter {

    public PatchReporter(Context context) {
        super(context);
    }
}
