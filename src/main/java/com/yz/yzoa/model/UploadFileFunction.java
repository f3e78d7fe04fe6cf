package com.yz.yzoa.model;

/**
 * Constant names are used as spelled. Renaming NOMRAL changes name() and any valueOf lookup by
 * text.
 */
public enum UploadFileFunction {

    NOMRAL,//正常
    BLOCK//阻塞上传
}
