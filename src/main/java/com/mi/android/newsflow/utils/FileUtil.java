/*
 * Provides file helpers: recursive deletion through instance methods, and static methods to join
 * path segments, read an asset or stream into a string line by line, remove one file and write a
 * string to a file. Most failures are logged or printed instead of thrown, and the readers return
 * null on an empty path or a read error.
 */
package com.mi.android.newsflow.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Deletes everything inside dir depth first. Each subdirectory is emptied before its own
     * delete, since File.delete fails on a non-empty directory; dir itself is left for the caller.
     */
    private void deleteDirInner(File dir) {
        if (dir == null) {
            return;
        }
        // listFiles gives null when dir is not a directory or cannot be read, which ends the walk
        // at that level.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteDirInner(f);
                f.delete();
            } else {
                deleteFile(f);
            }
        }
    }

    /**
     * 删除文件
     */
    public void deleteFile(File file) {
        // A directory is emptied through deleteDirInner and then removed itself; null or a missing
        // path does nothing.
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                deleteDirInner(file);
                file.delete();
            } else {
                file.delete();
            }
        }
    }

    public void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            deleteFile(f);
        }
    }

    /**
     * Trims both parts, strips every trailing separator from prefix and every leading one from
     * suffix, then joins them with exactly one. For example "a/ " and "//b" give "a/b". A null
     * argument throws.
     */
    public static String join(String prefix, String suffix) {
        prefix = prefix.trim();
        while (prefix.endsWith(File.separator)) {
            prefix = prefix.substring(0, prefix.length() - 1);
        }
        suffix = suffix.trim();
        while (suffix.startsWith(File.separator)) {
            suffix = suffix.substring(1);
        }
        return prefix + File.separator + suffix;
    }

    public static String readJsonFormAssets(Context context, String filePath) {
        InputStream is = null;
        Log.d(TAG, "readJsonFormAssets, filePath: " + filePath);
        if (TextUtils.isEmpty(filePath)) {
            Log.i(TAG, "filePath is empty !");
            return null;
        }

        // An open failure leaves is null, so the next call logs that and returns null instead of
        // throwing.
        try {
            is = context.getAssets().open(filePath);
        } catch (IOException e) {
            Log.e(TAG, "File doesn't exist: " + filePath, e);
        }

        return readJsonFromInputStream(is);
    }

    public static String readJsonFromInputStream(InputStream is) {
        if (is == null) {
            Log.i(TAG, "readJsonFromInputStream, is == null");
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is, Charset.defaultCharset()));
            StringBuffer sb = new StringBuffer();
            String line;

            // Every line, the last included, gets a newline appended, so the result ends with one
            // and CRLF line endings come out as LF.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e);
            return null;
        } finally {
            try {
                is.close();
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e);
            }
        }
    }

    public static boolean remove(String filePath) {
        File f = new File(filePath);
        // Returns false if the path does not exist, otherwise whatever delete reports.
        return f != null && f.exists() ? f.delete() : false;
    }

    public static boolean writeData(String filePath, String content) {
        long time = System.currentTimeMillis();
        boolean ret = false;
        FileOutputStream fop = null;
        File file = new File(filePath);

        if (!file.exists()) {
            try {
                ret = file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            fop = new FileOutputStream(file);
            // getBytes uses the platform default charset, the same one readJsonFromInputStream
            // decodes with, and the stream replaces any existing content.
            fop.write(content.getBytes());
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fop != null) {
                try {
                    fop.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "writeData(): time=" + (System.currentTimeMillis() - time));
        return ret;
    }

}
