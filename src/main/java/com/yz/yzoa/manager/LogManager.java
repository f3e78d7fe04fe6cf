/*
 * Sets up log4j file logging into a "logs" folder under the app's external files directory, writes
 * messages to it, and packs that folder into a password-protected zip in a shared storage folder
 * for export. initLogging should run first: it creates the folder and log.txt and configures the
 * root logger, and the logging methods then write through the static logger. zipLogs deletes any
 * earlier archive, zips the log folder through ZipUtils and reports to a listener with code 0 or
 * -1 and a message; deleteZipFile removes the archive afterwards. Every method catches its own
 * exceptions and prints them rather than throwing.
 */
package com.yz.yzoa.manager;

import android.os.Environment;
import android.text.TextUtils;

import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.listener.ZipCompleteListener;
import com.yz.yzoa.util.zip.ZipUtils;

import java.io.File;
import java.util.Objects;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * log日志管理
 */

public class LogManager {

    /**
     * 日志
     */
    protected static Logger logger = Logger.getLogger(LogManager.class);

    /**
     * 初始化日志目录、日志文件及日志配置
     */
    public static void initLogging() {
        try {
            File file = new File(getLogDir());
            if (!file.exists()) {
                try {
                    // The result of mkdirs is not checked, so a folder that cannot be created only
                    // shows up when the log file is created or written.
                    file.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            File logFile = new File(getLogFilePath());
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // With these settings, a log file rolls over at 10 MiB (10*1024*1024 = 10485760
            // bytes), with up to 5 backups kept. Each line holds the date, thread and message, and
            // nothing is sent to logcat.
            de.mindpipe.android.logging.log4j.LogConfigurator logConfigurator = new de.mindpipe.android.logging.log4j.LogConfigurator();
            logConfigurator.setFileName(getLogFilePath());
            logConfigurator.setRootLevel(Level.ALL);
            logConfigurator.setFilePattern("%d %t %m%n");
            logConfigurator.setUseLogCatAppender(false);
            logConfigurator.setMaxFileSize(10*1024*1024L);
            logConfigurator.setMaxBackupSize(5);
            logConfigurator.setImmediateFlush(true);
            logConfigurator.configure();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static String getLogDir() {
        // Ends with a separator, so getLogFilePath can append the file name directly;
        // MyApplicationLike.instance must already be set.
        return MyApplicationLike.instance.getApplication().getExternalFilesDir(null).getAbsolutePath()
                + File.separator
                + getLogFolderName()
                + File.separator;
    }

    public static String getExternalLogDir() {
        // The shared folder zhxt/logs/ in external storage receives the archive.
        return Environment.getExternalStorageDirectory() + File.separator + "zhxt" + File.separator + "logs" + File
                .separator;
    }

    public static String getZipFilePath() {
        // The archive is named logs.zip in the shared folder.
        return getExternalLogDir() + getLogFolderName() + ".zip";
    }

    private static String getLogFolderName() {
        return "logs";
    }

    public static String getLogFilePath() {
        return getLogDir() + "log.txt";
    }

    public static void logTagged(String tag, String message) {
        try {
            // Written at debug level with the tag and message joined by "---"; with the root level
            // at ALL, these lines reach the file.
            logger.debug(tag + "---" + message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logMessage(String message) {
        try {
            logger.info(message);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void logTaggedDebug(String tag, String message) {
        try {
            // Writes at info level, like logMessage, but with the tag prefix.
            logger.info(tag + "---" + message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * log文件夹进行压缩
     */
    public static void zipLogs(final ZipCompleteListener zipCompleteListener){
        try {
            //判断是否存在以前存在的log日志压缩文件，存在就进行删除
            File zipFile = new File(getZipFilePath());
            // Deleting the old archive first means the existence check after zipping reflects only
            // this run.
            if (zipFile.exists()){
                zipFile.delete();
            }
            String logDir = getLogDir();
            File file = new File(logDir);
            // A missing folder is created here, so the empty-folder branch below reports "暂无日志"
            // (no logs) rather than failing.
            if (!file.exists()) {
                try {
                    file.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (file.isDirectory()){
                // If listFiles returns null, requireNonNull throws and the catch reports -1,
                // "压缩失败".
                if (Objects.requireNonNull(file.listFiles()).length > 0){
                    //压缩(压缩文件来源目录，压缩文件输出目录，压缩文件密码)
                    String zzipLogs = LogManager.getExternalLogDir();
                    File file2 = new File(zzipLogs);
                    if (!file2.exists()) {
                        try {
                            file2.mkdirs();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    int resultCode = ZipUtils.getInstance().zipFolder(logDir, zzipLogs, "ZIP_PASSWORD_PLACEHOLDER");
                    if (zipCompleteListener != null){
                        // ZipUtils returns 0 for success; any other code is passed on to the
                        // listener as -1.
                        if (resultCode == 0){
                            zipCompleteListener.onComplete(0,"压缩完成");
                        }else {
                            zipCompleteListener.onComplete(-1,"压缩失败");
                        }
                    }
                    // The archive's existence is only written to the log after the listener has
                    // been called, so it does not affect the reported result.
                    File zipFile2 = new File(LogManager.getZipFilePath());
                    if (zipFile2.exists()){
                        logMessage("zip file is exists");
                    }else {
                        logMessage("zip file is not exists");
                    }
                }else {
                    if (zipCompleteListener != null){
                        zipCompleteListener.onComplete(-1,"暂无日志");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (zipCompleteListener != null){
                zipCompleteListener.onComplete(-1,"压缩失败");
            }
        }
    }

    /**
     * 删除log生成的zip文件
     */
    public static void deleteZipFile() {
        try {
            String zipFilePath = LogManager.getZipFilePath();
            if (TextUtils.isEmpty(zipFilePath)){
                return;
            }
            File file = new File(zipFilePath);
            if (file.exists()) {
                file.delete();
            }
            // The message is logged whether or not an archive existed.
            LogManager.logMessage("删除logzip文件");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
