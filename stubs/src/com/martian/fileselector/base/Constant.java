// Stand-in for the selection state holder of the file selector library (zectec's base.Constant), which is not
// served. Written from the app's caller
// activity/FileSelectorActivity: the map of selected files keyed by path, the most files that may be selected and
// the largest size one file may have, in MB (0 = no limit), as the pages' SingleFileSize gives it.
package com.martian.fileselector.base;

import com.martian.fileselector.bean.FileInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class Constant {

    /** The selected files, by path, in the order they were chosen. */
    public static final Map<String, FileInfo> files = new LinkedHashMap<>();

    /** The most files that may be selected. */
    public static int fileCountMax = 5;

    /** The largest size of one file in MB; 0 = no limit. */
    public static long fileSizeMax = 0;
}
