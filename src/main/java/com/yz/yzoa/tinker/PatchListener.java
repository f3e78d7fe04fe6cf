/*
 * Tinker patch listener that keeps DefaultPatchListener's checks unchanged and only passes the
 * context through.
 */
package com.yz.yzoa.tinker;

import android.content.Context;

import com.tencent.tinker.lib.listener.DefaultPatchListener;

/**
 * tinker 接收补丁，校验后启动合成服务
 */
public class PatchListener extends DefaultPatchListener {

    public PatchListener(Context context) {
        super(context);
    }
}
