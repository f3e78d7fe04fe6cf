/*
 * Serializable holder for the single status string returned after a WPS upload; it has no setter.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * WPS编辑后上传的结果：status 为200时成功
 */
public class UploadFileFromWpsBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String status;

    public String getStatus() {
        return status;
    }
}
