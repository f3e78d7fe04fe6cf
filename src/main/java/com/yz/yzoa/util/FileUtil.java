/*
 * Static helpers for files. They create a file together with its parent directories, delete
 * recursively, copy through a buffer, and remove zip archives from a directory. They also read an
 * audio duration and sort a path into image or other. The boolean results of mkdirs, createNewFile
 * and delete are not checked, and copyFile and getAudioDuration only print failures, so callers
 * must check the resulting files themselves.
 */
package com.yz.yzoa.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtil {

    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    /**
     * 创建文件（含上级目录），已存在则直接返回
     */
    public static File createFile(String path) throws IOException {
        // If the parent directories cannot be made, createNewFile throws IOException. If the path
        // already exists, even as a directory, it is returned untouched.
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * 删除文件或文件夹（含其中所有文件）
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children go first because File.delete fails on a non-empty directory. listFiles returns
        // null on an I/O error, and the directory delete is still attempted.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    public static void deleteFile(String path) {
        // A null or empty path returns without touching any file.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        deleteFile(new File(path));
    }

    /**
     * 复制文件
     */
    public static void copyFile(String srcPath, String dstPath) {
        // Both streams close automatically even on error. The destination is created with its
        // parents first, and an existing destination is truncated by FileOutputStream, then
        // overwritten.
        try (InputStream in = new FileInputStream(srcPath);
             OutputStream out = new FileOutputStream(createFile(dstPath))) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
        } catch (Exception e) {
            // Any failure, including a missing source, is only printed, so the caller gets no
            // signal.
            e.printStackTrace();
        }
    }

    /**
     * 离线包解压完成后，删除解压目录下的zip安装包
     */
    public static void deleteZipFiles(Context context, String dirPath) {
        // listFiles is null when dirPath is not a readable directory. Only direct children are
        // checked, and the extension is lowercased, so .ZIP files are removed as well.
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(".zip")) {
                file.delete();
            }
        }
    }

    /**
     * 音频时长，单位毫秒
     */
    public static int getAudioDuration(String path) {
        // release runs in finally, so the retriever is freed whether or not reading succeeds. Any
        // exception makes the method return 0.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return CommonUtil.parseInt(duration);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 文件类型：21 图片，11 文件/音频
     */
    public static int getFileType(String path) {
        // The match ignores case, so an extension of JPG lowercases to jpg and gives 21. An
        // extension missing from IMAGE_EXTENSIONS gives 11.
        String extension = ContactBuilder.getFileExtension(path).toLowerCase(Locale.ROOT);
        for (String image : IMAGE_EXTENSIONS) {
            if (image.equals(extension)) {
                return 21;
            }
        }
        return 11;
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
