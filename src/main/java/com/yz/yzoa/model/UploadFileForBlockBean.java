/*
 * Serializable result of a block upload: a list of FilesBean entries, each exposing attachment id,
 * name, URL, preview path and document type through getters only.
 */
package com.yz.yzoa.model;

import java.io.Serializable;
import java.util.List;

/**
 * 分块上传文件的结果
 */
public class UploadFileForBlockBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<FilesBean> files;

    /**
     * Null when no files list was ever set, so callers should check before iterating.
     */
    public List<FilesBean> getFiles() {
        return files;
    }

    public static class FilesBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String attachmentId;
        private String name;
        private String url;
        private String previewDocPath;
        private String docType;

        public String getAttachmentId() {
            return attachmentId;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getPreviewDocPath() {
            return previewDocPath;
        }

        public String getDocType() {
            return docType;
        }
    }
}
