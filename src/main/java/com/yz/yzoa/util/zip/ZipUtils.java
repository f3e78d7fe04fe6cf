/*
 * Zips a folder into a password-protected archive with zip4j, reporting success as 0 and any
 * failure as -1 instead of throwing.
 */
package com.yz.yzoa.util.zip;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;

/**
 * 压缩工具（zip4j），带密码压缩文件夹
 */
public class ZipUtils {

    private static ZipUtils instance;

    public static synchronized ZipUtils getInstance() {
        if (instance == null) {
            instance = new ZipUtils();
        }
        return instance;
    }

    /**
     * 压缩文件夹
     *
     * @param srcDir   压缩文件来源目录
     * @param zipDir   压缩文件输出目录，生成的文件为 来源目录名.zip
     * @param password 压缩文件密码
     * @return 0 成功，-1 失败
     */
    public int zipFolder(String srcDir, String zipDir, String password) {
        try {
            File folder = new File(srcDir);
            // The archive is named after the source folder, e.g. srcDir /data/logs with zipDir
            // /sdcard/out gives /sdcard/out/logs.zip.
            File zipFile = new File(zipDir, folder.getName() + ".zip");
            ZipParameters parameters = new ZipParameters();
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
            // Uses ZIP_STANDARD encryption with the given password; a null password throws here
            // and the method returns -1.
            new ZipFile(zipFile, password.toCharArray()).addFolder(folder, parameters);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
