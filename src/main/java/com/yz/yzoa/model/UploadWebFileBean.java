/*
 * Serializable record with an int id, several String values for path, flag, version, file sizes
 * and isforce, and three Object-typed values (blank0, blank1, program). Accessors are plain
 * get/set pairs, and toString prints every field.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 获取当前更新的最新版本号 实体
 */
public class UploadWebFileBean implements Serializable {
    private static final long serialVersionUID = 7879286524000875273L;

    /**
     * Primitive int, so it reads 0 until set.
     */
    private int id;
    private String path;
    private String flag;
    private String version;
    /**
     * File sizes and versions are Strings, so comparing them numerically needs parsing first.
     */
    private String preFileSize;
    private String preVersion;
    private String fileSize;
    /**
     * Typed as Object, so any value can be stored; Java serialization of this bean fails with
     * NotSerializableException if the stored value is not itself Serializable.
     */
    private Object blank0;
    private Object blank1;
    /**
     * Held as a String rather than a boolean, so a caller tests it by comparing its text.
     */
    private String isforce;
    private Object program;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPreFileSize() {
        return preFileSize;
    }

    public void setPreFileSize(String preFileSize) {
        this.preFileSize = preFileSize;
    }

    public String getPreVersion() {
        return preVersion;
    }

    public void setPreVersion(String preVersion) {
        this.preVersion = preVersion;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public Object getBlank0() {
        return blank0;
    }

    public void setBlank0(Object blank0) {
        this.blank0 = blank0;
    }

    public Object getBlank1() {
        return blank1;
    }

    public void setBlank1(Object blank1) {
        this.blank1 = blank1;
    }

    public String getIsforce() {
        return isforce;
    }

    public void setIsforce(String isforce) {
        this.isforce = isforce;
    }

    public Object getProgram() {
        return program;
    }

    public void setProgram(Object program) {
        this.program = program;
    }

    @Override
    public String toString() {
        return "UploadWebFileBean{" +
                "id=" + id +
                ", path='" + path + '\'' +
                ", flag='" + flag + '\'' +
                ", version='" + version + '\'' +
                ", preFileSize='" + preFileSize + '\'' +
                ", preVersion='" + preVersion + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", blank0=" + blank0 +
                ", blank1=" + blank1 +
                ", isforce='" + isforce + '\'' +
                ", program=" + program +
                '}';
    }
}
