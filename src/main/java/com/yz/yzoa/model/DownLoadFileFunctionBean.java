/*
 * Download request from a page, inheriting the callback tag from FunctionBaseBean; both the
 * attachment ID and the name can be read and overwritten.
 */
package com.yz.yzoa.model;

/**
 * JS下载附件参数：fileID 附件ID，fileName 附件名称
 */
public class DownLoadFileFunctionBean extends FunctionBaseBean {

    private static final long serialVersionUID = 1L;

    private String fileID;
    private String fileName;

    public String getFileID() {
        return fileID;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
