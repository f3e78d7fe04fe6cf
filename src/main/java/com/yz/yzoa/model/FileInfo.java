/*
 * Record of one uploaded file, built in a single constructor call; only the file name is readable,
 * and the local path and attachment ID have no getter.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 上传文件的信息：文件名、本地地址、附件ID
 */
public class FileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileName;
    private String localUrl;
    private String attachmentId;

    /**
     * The order is name, local path, attachment ID, all Strings, so a swap compiles without any
     * error.
     */
    public FileInfo(String fileName, String localUrl, String attachmentId) {
        this.fileName = fileName;
        this.localUrl = localUrl;
        this.attachmentId = attachmentId;
    }

    public String getFileName() {
        return fileName;
    }
}
