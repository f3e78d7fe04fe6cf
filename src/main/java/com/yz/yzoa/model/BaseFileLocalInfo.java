/*
 * Holds a local file's name and full path; both are set once at construction and read through
 * getters.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 本地文件：文件名（含扩展名）和完整路径
 */
public class BaseFileLocalInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileName;
    private String filePath;

    /**
     * The first argument must include the extension, and the second must be the full path ending
     * in that name; the class checks neither.
     */
    public BaseFileLocalInfo(String fileNameWithExt, String filePathWithName) {
        this.fileName = fileNameWithExt;
        this.filePath = filePathWithName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }
}
