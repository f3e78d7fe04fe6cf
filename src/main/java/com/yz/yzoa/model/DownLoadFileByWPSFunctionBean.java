/*
 * Parameters a page passes when it asks for an attachment to be opened in WPS; it extends
 * FunctionBaseBean, so the tag travels back with the result. fileUrl, uploadUrl and apkUrl are
 * read-only here, while fileName and localFileUrl have setters, so their values can be filled in
 * or adjusted after parsing.
 */
package com.yz.yzoa.model;

/**
 * JS用WPS打开附件参数
 * fileUrl 下载地址，uploadUrl 编辑后上传地址，apkUrl WPS安装包地址，localFileUrl 下载后的本地路径
 */
public class DownLoadFileByWPSFunctionBean extends FunctionBaseBean {

    private static final long serialVersionUID = 1L;

    private String fileUrl;
    private String fileName;
    private String localFileUrl;
    private String uploadUrl;
    private String apkUrl;

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalFileUrl() {
        return localFileUrl;
    }

    /**
     * Apart from deserialization, this is the only way to record where the downloaded file was
     * saved.
     */
    public void setLocalFileUrl(String localFileUrl) {
        this.localFileUrl = localFileUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getApkUrl() {
        return apkUrl;
    }
}
