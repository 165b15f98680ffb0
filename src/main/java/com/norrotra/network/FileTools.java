/*
 * Static helpers for copying, deleting and creating files and directories on the local file
 * system, plus reading a path's extension. Copy and delete can be stopped from another thread
 * through two shared static flags. cancelCopy and cancelDelete set them, and copyFile, or
 * deleteFile with resetCancel true, clears them on entry, so a cancel affects only the operation
 * already running. A failed or cancelled copy removes the partial destination through deleteFile.
 * Errors are printed and reported as a false return rather than thrown.
 */
package com.norrotra.network;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileTools {
    public static String TAG = "FileTools";
    public static boolean mDebug = false;
    /**
     * Checked once per 4096-byte block in copyFile and reset at the start of each copy.
     */
    public static boolean mCopyCanceled = false;
    /**
     * Checked before each entry in deleteFile's recursion; only a call with resetCancel true
     * clears it.
     */
    public static boolean mDeleteCanceled = false;

    /**
     * Returns true only when every byte was written. Returns false when source and destination
     * paths are equal, in which case nothing is opened. Also returns false on cancel or on any
     * exception, and in those two cases the destination is deleted.
     */
    public static boolean copyFile(String srcFile, String desFile) {
        mCopyCanceled = false;
        try {
            File src = new File(srcFile);
            File des = new File(desFile);
            // Refusing equal paths keeps the output stream from truncating the very file being
            // read.
            if (!src.getPath().equals(des.getPath())) {
                FileInputStream inputStream = new FileInputStream(src);
                FileOutputStream outputStream = new FileOutputStream(des);
                byte[] buf = new byte[4096];
                int count = 0;
                while (true) {
                    count = inputStream.read(buf);
                    if (-1 == count) {
                        break;
                    }
                    // The cancel check sits after a read but before its write, so the block just
                    // read is dropped and the partial file is removed.
                    if (mCopyCanceled) {
                        inputStream.close();
                        outputStream.close();
                        deleteFile(desFile, true);
                        return false;
                    }
                    outputStream.write(buf, 0, count);
                }
                inputStream.close();
                outputStream.flush();
                outputStream.close();
                return true;
            } else {
                return false;
            }
        } catch (Exception ioe) {
            ioe.printStackTrace();
            deleteFile(desFile, true);
            return false;
        }
    }

    public static void cancelCopy() {
        mCopyCanceled = true;
    }

    public static boolean makeDir(String dir) {
        boolean bRet = false;
        File file = new File(dir);
        if (!file.exists()) {
            bRet = file.mkdir();
        }
        return bRet;
    }

    /**
     * Recursively creates missing parents before the directory itself. If a plain file sits at the
     * path, it is deleted and replaced by a directory. The results of mkdir and delete are
     * ignored.
     */
    public static void checkDir(String dir) {
        File d = new File(dir);
        if (!d.exists()) {
            checkDir(d.getParent());
            d.mkdir();
        } else if (!d.isDirectory()) {
            d.delete();
            d.mkdir();
        }
    }

    /**
     * Deletes a file or a whole directory tree depth-first and returns true only when the path
     * existed and everything under it was removed; a missing path gives false. Children are
     * deleted with resetCancel false, so one cancel stops the whole walk. The first failure
     * returns false and leaves the remaining entries in place.
     */
    public static boolean deleteFile(String path, boolean resetCancel) {
        if (mDebug) {
            Log.d(TAG, "deleteFile " + path);
        }
        boolean bRet = false;
        if (resetCancel) {
            mDeleteCanceled = false;
        }
        if (!mDeleteCanceled) {
            try {
                File delFile = new File(path);
                if (delFile != null && delFile.exists()) {
                    if (delFile.isDirectory()) {
                        if (delFile.listFiles().length != 0) {
                            File[] deletefiles = delFile.listFiles();
                            for (int i = 0; i < deletefiles.length; i++) {
                                if (FileTools.deleteFile(deletefiles[i].getAbsolutePath(), false) == false || mDeleteCanceled) {
                                    return false;
                                }
                            }
                        }
                        // A directory can only be removed once it is empty, so this runs after its
                        // children are gone.
                        if (!delFile.delete()) {
                            return false;
                        }
                    } else {
                        if (!delFile.delete()) {
                            return false;
                        }
                    }
                    bRet = true;

                    if (mDebug) {
                        Log.d(TAG, "delete return true");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bRet;
    }

    /**
     * Deletes the whole parent directory of the path, including the file and any siblings; a path
     * with no parent does nothing.
     */
    public static void deleteFileWithDir(String path) {
        File delFile = new File(path);
        String strDir = delFile.getParent();
        if (strDir != null) {
            deleteFile(strDir, true);
        }
    }

    public static boolean isExist(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    public static void cancelDelete() {
        mDeleteCanceled = true;
    }

    /**
     * Returns the text after the last dot, lower-cased, or null for null or dotless input. For
     * example, "/sdcard/App.APK" gives "apk", and "dir.v2/file" gives "v2/file", because dots in
     * directory names count too.
     */
    public static String getExt(String filePathName) {
        String fileExt = null;
        if (filePathName != null && filePathName.lastIndexOf(".") != -1) {
            fileExt = filePathName.substring(filePathName.lastIndexOf(".") + 1);
            if (null != fileExt) {
                fileExt = fileExt.toLowerCase();
            }
        }
        return fileExt;
    }
}
