// Stand-in for com.martian.fileselector.bean.FileInfo of the file selector library (a fork of zectec
// imageandfileselector), which is not served. Written from the app's caller activity/FileSelectorActivity: the
// value type of the selected-files map (Constant.files, keyed by path); the selector view fills it.
package com.martian.fileselector.bean;

import java.io.File;

public class FileInfo {

    private final String filePath;
    private final String fileName;
    private final long fileSize;
    private final long time;
    private final boolean directory;

    public FileInfo(File file) {
        this.filePath = file.getAbsolutePath();
        this.fileName = file.getName();
        this.directory = file.isDirectory();
        this.fileSize = directory ? 0 : file.length();
        this.time = file.lastModified();
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getTime() {
        return time;
    }

    public boolean isDirectory() {
        return directory;
    }
}
