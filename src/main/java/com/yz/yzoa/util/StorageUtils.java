/*
 * Decides whether storage is nearly full by comparing the available bytes with a 10 MB limit. It
 * checks external storage, or the data directory when external storage is not mounted.
 */
package com.yz.yzoa.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 存储空间工具
 */
public class StorageUtils {

    /** 剩余空间低于此值视为存储已满 */
    private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    /**
     * 存储空间是否已满：外部存储（未挂载时用内部存储）可用空间不足 10MB
     */
    public static boolean isStorageFull() {
        try {
            File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
            StatFs statFs = new StatFs(dir.getPath());
            return statFs.getAvailableBytes() < MIN_FREE_BYTES;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed check reports storage as not full.
            return false;
        }
    }
}
