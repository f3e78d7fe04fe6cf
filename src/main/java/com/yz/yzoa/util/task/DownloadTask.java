/*
 * Extracts a zip archive into a directory on whatever thread calls run, and reports to an optional
 * Handler. setFile and setTargetPath must be called before run. With no Handler every message is
 * silently skipped. The archive is walked twice: the first pass totals the uncompressed sizes and
 * the second writes the entries. Percent comes from bytes written against that total. Any
 * exception during extraction is reported as failure, and files already written stay in place.
 */
package com.yz.yzoa.util.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压任务：把下载好的压缩包（setFile）解压到目录（setTargetPath），通过 Handler 通知进度：
 * 10000 开始，10001 进度（Bundle "PERCENT"，0-100），10002 成功，10003 失败（Bundle "hkError" 为原因）
 */
public class DownloadTask implements Runnable {

    public static final int MSG_START = 10000;
    public static final int MSG_PROGRESS = 10001;
    public static final int MSG_SUCCESS = 10002;
    public static final int MSG_FAIL = 10003;

    private Handler handler;
    private String targetPath;
    private File file;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** 解压目标目录 */
    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    /** 要解压的压缩包 */
    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public void run() {
        // Start is sent before validation, so a receiver sees 10000 followed by 10003 when the
        // input is missing.
        send(MSG_START, null);
        if (file == null || !file.isFile() || targetPath == null) {
            send(MSG_FAIL, "zip file not found: " + file);
            return;
        }
        File targetDir = new File(targetPath);
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            send(MSG_FAIL, "cannot create " + targetDir);
            return;
        }
        try (ZipFile zip = new ZipFile(file)) {
            long total = 0;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory()) {
                    // An entry of unknown size reports -1 and counts as 0, so done can exceed
                    // total. The percent is capped at 100 below.
                    total += Math.max(0, entry.getSize());
                }
            }
            long done = 0;
            int lastPercent = -1;
            byte[] buffer = new byte[8192];
            // The trailing separator stops a sibling such as /data/pkg2 from passing a prefix
            // check meant for /data/pkg.
            String targetRoot = targetDir.getCanonicalPath() + File.separator;
            entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(targetDir, entry.getName());
                //条目只能解压到目标目录内
                if (!out.getCanonicalPath().startsWith(targetRoot)) {
                    // One escaping entry aborts the whole extraction through the catch below.
                    throw new IOException("zip entry outside " + targetDir + ": " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // An existing file with the same name under the target is truncated and
                // overwritten.
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                        done += n;
                        // For example, total 200000 with done 50000 gives 25. A zero total stays
                        // at 0 until the final 100. Percent never decreases, so each value is
                        // posted once at most while writing.
                        int percent = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            sendProgress(percent);
                        }
                    }
                }
            }
            // 100 is always sent before success, even for an empty archive or unknown sizes, so it
            // may repeat.
            sendProgress(100);
            send(MSG_SUCCESS, null);
        } catch (Exception e) {
            e.printStackTrace();
            // The reason stored under hkError is the exception's toString, which holds its type
            // and message.
            send(MSG_FAIL, e.toString());
        }
    }

    private void sendProgress(int percent) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(MSG_PROGRESS);
        Bundle bundle = new Bundle();
        bundle.putInt("PERCENT", percent);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private void send(int what, String error) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what);
        // Only failures carry a Bundle. Start and success messages have no data.
        if (error != null) {
            Bundle bundle = new Bundle();
            bundle.putString("hkError", error);
            msg.setData(bundle);
        }
        handler.sendMessage(msg);
    }
}
