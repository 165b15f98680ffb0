/*
 * Appends timestamped lines to one of two text files in a set directory, switching between them so
 * neither grows much beyond 1 MiB. Each info, debug or error call first checks the current level.
 * log then opens the file chosen by getLogFile in append mode, writes one line and closes it, so
 * the file is chosen afresh for every line. The directory defaults to external storage and can be
 * replaced with setDir.
 */
package com.norrotra.network;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFile {
    public static final String LOG1_FILE_PATH = "log_1.txt";
    public static final String LOG2_FILE_PATH = "log_2.txt";
    private static final int MAX_LENGTH = 1024 * 1024;
    public static final int LEVEL_NULL = -1;
    public static final int LEVEL_ERROR = 0;
    public static final int LEVEL_NONE = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_DEBUG = 3;
    private static final boolean mDebug = false;
    /**
     * A message is written only when this level is at least the call's level; with LEVEL_INFO,
     * info and error are written and debug is not.
     */
    private static int mDebugLevel = LEVEL_INFO;
    private static String mDir = Environment.getExternalStorageDirectory().getPath();

    public static void setDir(String dir) {
        if (dir != null) {
            mDir = dir;
        }
    }

    /**
     * Uses log_1 until it reaches MAX_LENGTH, then log_2 while that file is missing or smaller.
     * When both are full, the older one is deleted. If log_1 is older, it is removed and the
     * returned log_1 path starts a fresh file; otherwise log_2 is removed and reused.
     */
    public static String getLogFile() {
        String file1 = mDir + File.separatorChar + LOG1_FILE_PATH;
        String file2 = mDir + File.separatorChar + LOG2_FILE_PATH;
        File log1 = new File(file1);
        File log2 = null;
        String logFile = file1;
        if (log1.exists() && log1.length() >= MAX_LENGTH) {
            log2 = new File(file2);
            if (!log2.exists()) {
                logFile = file2;
            } else if (log2.length() < MAX_LENGTH) {
                logFile = file2;
            } else if (log1.lastModified() < log2.lastModified()) {
                log1.delete();
            } else {
                log2.delete();
                logFile = file2;
            }
        }
        return logFile;
    }

    public static void info(String tag, String message) {
        if (mDebugLevel >= LEVEL_INFO) {
            log(tag, message);
        }
    }

    public static void debug(String tag, String message) {
        if (mDebugLevel >= LEVEL_DEBUG) {
            log(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (mDebugLevel >= LEVEL_ERROR) {
            log(tag, message);
        }
    }

    private static void log(String tag, String message) {
        try {
            FileWriter writer = new FileWriter(getLogFile(), true);
            writer.write(getCurrentTime() + " " + tag + " " + message + "\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getCurrentTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date());
    }
}
