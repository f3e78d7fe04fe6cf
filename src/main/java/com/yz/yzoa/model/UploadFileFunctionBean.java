/*
 * Serializable settings bean for file upload, with a module switch, allowed file count, single
 * file size, upload URL, type and tag, all held as Strings. The first four fields start with a
 * capital letter, while the bean accessors still follow getX/setX naming, so bean-style
 * introspection derives the lowercase-initial property names.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

public class UploadFileFunctionBean implements Serializable {

    private static final long serialVersionUID = 6951111405346199397L;

    /**
     * Count and size are Strings here, so any limit check must parse them and cope with null or
     * non-numeric text.
     */
    private String SwitchModule;
    private String AllowUploadFileNumber;
    private String SingleFileSize;
    private String UploadURL;
    private String type;
    private String tag;

    public String getSwitchModule() {
        return SwitchModule;
    }

    public void setSwitchModule(String switchModule) {
        // The parameter differs from the field only in case, so the assignment reaches the field
        // without this.
        SwitchModule = switchModule;
    }

    public String getAllowUploadFileNumber() {
        return AllowUploadFileNumber;
    }

    public void setAllowUploadFileNumber(String allowUploadFileNumber) {
        AllowUploadFileNumber = allowUploadFileNumber;
    }

    public String getSingleFileSize() {
        return SingleFileSize;
    }

    public void setSingleFileSize(String singleFileSize) {
        SingleFileSize = singleFileSize;
    }

    public String getUploadURL() {
        return UploadURL;
    }

    public void setUploadURL(String uploadURL) {
        UploadURL = uploadURL;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "UploadFileFunctionBean{" +
                "SwitchModule='" + SwitchModule + '\'' +
                ", AllowUploadFileNumber='" + AllowUploadFileNumber + '\'' +
                ", SingleFileSize='" + SingleFileSize + '\'' +
                ", UploadURL='" + UploadURL + '\'' +
                ", type='" + type + '\'' +
                ", tag='" + tag + '\'' +
                '}';
    }
}
