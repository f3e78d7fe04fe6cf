/*
 * Serializable patch package record. Path and version are read-only here, while patchVersion and
 * state can be updated after the patch is loaded.
 */
package com.yz.yzoa.model;

import java.io.Serializable;

/**
 * 补丁包信息：path 下载路径，version 版本，patchVersion 已加载的补丁版本，state 补丁状态
 */
public class UploadPatchFileBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path;
    private String version;
    private String patchVersion;
    /**
     * A primitive int, so it reads 0 when the source gives no state.
     */
    private int state;

    public String getPath() {
        return path;
    }

    public String getVersion() {
        return version;
    }

    public String getPatchVersion() {
        return patchVersion;
    }

    public void setPatchVersion(String patchVersion) {
        this.patchVersion = patchVersion;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
