/*
 * Receives the outcome of a Tinker patch merge. It logs the result and stops the patch service
 * process. On success it deletes the raw patch file and records patch state 2, awaiting restart.
 * For both success and failure it then sends the patch-result broadcast.
 */
package com.yz.yzoa.service;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.manager.LogManager;
import com.yz.yzoa.manager.TinkerManager;

import java.io.File;

/**
 * tinker 补丁合成结果：成功后状态置为待重启（不杀进程，由用户重启生效），并通知设置页刷新
 */
public class TinkerResultService extends DefaultTinkerResultService {

    @Override
    public void onPatchResult(PatchResult result) {
        // A null result returns before the kill and the broadcast, so listeners hear nothing in
        // that case.
        if (result == null) {
            return;
        }
        LogManager.logMessage("TinkerResultService--patch result:" + result);
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());
        if (result.isSuccess) {
            deleteRawPatchFile(new File(result.rawPatchFilePath));
            //待重启
            TinkerManager.updatePatchState(2);
        }
        MyApplicationLike.instance.getNotifyManager().sendPatchResultBroadcast();
    }
}
