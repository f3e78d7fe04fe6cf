// Stand-in for com.zhihu.matisse.internal.entity.CaptureStrategy (Zhihu Matisse), which is not served. Written
// from the app's callers: new CaptureStrategy(true, FileProviderUtil.getAuthority(this)): where a photo taken with
// the camera is saved (public Pictures folder or the app's own) and the FileProvider authority that shares it
// with the camera app.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
