/*
 * Describes the latest mobile build: where to fetch it, its version, whether the update is forced,
 * and a local path. Every field is text and nothing is parsed here, so comparing versions or
 * reading the force flag is left to the code that uses them.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * <p>
 * 功能描述：获取移动端版本信息
 */
public class GetMobileTypeVersionBean implements Serializable {


    private static final long serialVersionUID = -7988880668363432708L;

    private String nativePath;
    private String nativeVersion;
    /**
     * The force flag is a String, not a boolean, so its meaning rests on the exact text set into
     * it.
     */
    private String isForce;
    private String localPath;

    public String getNativePath() {
        return nativePath;
    }

    public void setNativePath(String nativePath) {
        this.nativePath = nativePath;
    }

    public String getNativeVersion() {
        return nativeVersion;
    }

    public void setNativeVersion(String nativeVersion) {
        this.nativeVersion = nativeVersion;
    }

    public String getIsForce() {
        return isForce;
    }

    public void setIsForce(String isForce) {
        this.isForce = isForce;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public String toString() {
        return "GetMobileTypeVersionBean{" +
                "nativePath='" + nativePath + '\'' +
                ", nativeVersion='" + nativeVersion + '\'' +
                ", isForce='" + isForce + '\'' +
                ", localPath='" + localPath + '\'' +
                '}';
    }
}
