/*
 * Upload result tagged with requestId, carrying a code, a message and the parsed upload bean.
 */
package com.yz.yzoa.listener;

import com.yz.yzoa.model.UploadFileBean;

/**
 * 上传文件回调
 */
public interface ApiSerivceUploadFileListener {

    void onResult(int requestId, int code, String msg, UploadFileBean bean);
}
