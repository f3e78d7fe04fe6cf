/*
 * Reports one block upload; requestId identifies which request the result belongs to, and
 * rawResult keeps the unparsed response text beside the parsed bean.
 */
package com.yz.yzoa.listener;

import com.yz.yzoa.model.UploadFileForBlockBean;

/**
 * 分块上传文件回调
 */
public interface ApiSerivceUploadFileForBlockListener {

    void onResult(int requestId, int code, String msg, UploadFileForBlockBean bean, String rawResult);
}
