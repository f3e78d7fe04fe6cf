/*
 * Serializable upload result that also serves as a multi-type list item. getItemType returns
 * fileType, so the 21 and 11 values from the class comment choose the row layout. Most fields can
 * only be written here; only attachment id, local URL, file name and preview path have getters.
 * fileInfo holds a nested FileInfo object.
 */
package com.yz.yzoa.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * 上传文件的结果（服务器返回，并回传给网页）
 * fileType：21 图片，11 音频/文件
 */
public class UploadFileBean implements Serializable, MultiItemEntity {

    private static final long serialVersionUID = 1L;

    private String attachmentId;
    /**
     * The only URL field with a getter; webUrl and realUrl below can be set but not read through
     * this class.
     */
    private String localUrl;
    private String webUrl;
    private String realUrl;
    private String fileName;
    private String fileRealName;
    private String fileExtension;
    private String previewDocPath;
    private String docType;
    private String blockBean;
    private String tag;
    /**
     * Also used as the list item type; an unset value stays 0, which matches neither 21 nor 11.
     */
    private int fileType;
    private int audioTime;
    private FileInfo fileInfo;

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public void setRealUrl(String realUrl) {
        this.realUrl = realUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileRealName(String fileRealName) {
        this.fileRealName = fileRealName;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getPreviewDocPath() {
        return previewDocPath;
    }

    public void setPreviewDocPath(String previewDocPath) {
        this.previewDocPath = previewDocPath;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public void setBlockBean(String blockBean) {
        this.blockBean = blockBean;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setAudioTime(int audioTime) {
        this.audioTime = audioTime;
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    /**
     * Adapters that map item types to layouts read this, so fileType must be set before the bean
     * is added to a list.
     */
    @Override
    public int getItemType() {
        return fileType;
    }
}
