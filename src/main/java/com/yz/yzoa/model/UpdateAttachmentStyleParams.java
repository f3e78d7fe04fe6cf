/*
 * Serializable parameter holding one attachment display style string; it is set only through the
 * constructor and has no getter.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 附件显示样式设置参数
 */
public class UpdateAttachmentStyleParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private String attachmentStyle;

    public UpdateAttachmentStyleParams(String attachmentStyle) {
        this.attachmentStyle = attachmentStyle;
    }
}
