/*
 * Copies launcher restore files, from content Uris or from a staging folder, into the app's
 * databases and shared-preferences directories. Files are routed by extension: .db files go to the
 * databases directory, .xml files go to the preferences directory, and other names are skipped.
 * Both copyLauncherFileLocked variants first call ensureLauncherFileDirLocked, which empties the
 * databases directory. The restore service and the finish receiver call them while holding the
 * launcher provider's lock.
 */
package com.miui.home.launcher.cloudbackup;

import android.content.Context;
import android.miui.Shell;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.miui.home.launcher.util.Utilities;
import com.miui.launcher.utils.LauncherUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

import miui.os.FileUtils;

public class CloudLauncherFileUtils {
    private static final String TAG = "CloudLauncherFileUtils";

    /**
     * Copies the whole content behind contentUri into targetFile, creating or truncating the
     * target. A null descriptor from the resolver throws IOException.
     */
    public static void copyFile(Context context, Uri contentUri, File targetFile) throws IOException {
        ParcelFileDescriptor srcParcelDescriptor = null;
        FileInputStream inputStream = null;
        FileChannel inputChannel = null;
        FileOutputStream outputStream = null;
        FileChannel outputChannel = null;
        try {
            srcParcelDescriptor = context.getContentResolver().openFileDescriptor(contentUri, "r");
            if (srcParcelDescriptor == null) {
                throw new IOException("src pfd is null");
            }
            FileDescriptor srcDescriptor = srcParcelDescriptor.getFileDescriptor();
            inputStream = new FileInputStream(srcDescriptor);
            inputChannel = inputStream.getChannel();
            outputStream = new FileOutputStream(targetFile);
            outputChannel = outputStream.getChannel();
            // Requests size() bytes from the source, written starting at position 0 of the target.
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());

            // The world-readable preferences file gets mode 0744 after writing. Other targets keep
            // the mode they were created with.
            if (targetFile.getName().contains("_world_readable_preferences")) {
                Shell.chmod(targetFile.getCanonicalPath(), 0744);
            }
        } finally {
            Utilities.closeFileSafely(inputChannel);
            Utilities.closeFileSafely(outputChannel);
            Utilities.closeFileSafely(inputStream);
            Utilities.closeFileSafely(outputStream);
            Utilities.closeFileSafely(srcParcelDescriptor);
        }
    }

    /**
     * Routing uses the last path segment. A Uri ending in launcher.db goes to the databases
     * directory and settings.xml goes to the preferences directory. notes.txt is copied nowhere,
     * and no error is raised.
     */
    public static void copyLauncherFile(Context context, Uri uri) throws IOException {
        String fileName = uri.getLastPathSegment();
        if ("db".equalsIgnoreCase(FileUtils.getExtension(fileName))) {
            File databasePath = new File(context.getDatabasePath("foo").getParentFile().getCanonicalPath());
            copyFile(context, uri, resolveInFolder(databasePath, fileName));
        }
        if ("xml".equalsIgnoreCase(FileUtils.getExtension(fileName))) {
            File launcherPrefPath = new File(LauncherUtils.getSharedPrefsFile(context, "foo").getParentFile().getCanonicalPath());
            copyFile(context, uri, resolveInFolder(launcherPrefPath, fileName));
        }
    }

    /**
     * Throws when fileName's canonical path is not strictly inside folder. For example, "../a.db"
     * is rejected before any copy.
     */
    private static File resolveInFolder(File folder, String fileName) throws IOException {
        File target = new File(folder, fileName);
        if (!target.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return target;
    }

    /**
     * Applies every file in a staging folder. A path that is not a directory, cannot be listed or
     * is empty throws before anything is deleted.
     */
    public static void copyLauncherFileLocked(Context context, File launcherFileFolder) throws IOException {
        File[] launcherFiles = null;
        if (launcherFileFolder.isDirectory()) {
            launcherFiles = launcherFileFolder.listFiles();
        }
        if (launcherFiles == null || launcherFiles.length == 0) {
            throw new IOException("Launcher files folder list error.");
        }

        // This runs after the listing check, so an empty staging folder never clears the current
        // databases.
        ensureLauncherFileDirLocked(context);
        for (File file : launcherFiles) {
            Log.d(TAG, "Copy launcher file : " + file);
            copyLauncherFile(context, Uri.fromFile(file));
        }
    }

    /**
     * Applies the given Uris directly. An empty list still clears the databases directory and then
     * copies nothing.
     */
    public static void copyLauncherFileLocked(Context context, List<Uri> fileUris) throws IOException {
        ensureLauncherFileDirLocked(context);
        for (Uri uri : fileUris) {
            Log.d(TAG, "Copy launcher file uri: " + uri);
            copyLauncherFile(context, uri);
        }
    }

    /**
     * Deletes everything inside dir but keeps dir itself. Subdirectories are emptied first so they
     * can be deleted. A missing or unlistable dir does nothing, and failed deletes are ignored.
     */
    public static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteContents(file);
                }
                file.delete();
            }
        }
    }

    /**
     * Makes sure both target directories exist and clears the databases directory so no old
     * database remains beside the restored one. The preferences directory gets mode 0755 but is
     * not cleared, so old preference files stay unless a restored file overwrites them.
     */
    private static void ensureLauncherFileDirLocked(Context context) throws IOException {
        File launcherDbPath = new File(context.getDatabasePath("foo").getParentFile().getCanonicalPath());
        if (!launcherDbPath.exists() && !launcherDbPath.mkdirs()) {
            throw new IOException("Fail to create database folder");
        }
        deleteContents(launcherDbPath);

        File launcherPrefPath = new File(LauncherUtils.getSharedPrefsFile(context, "foo").getParentFile().getCanonicalPath());
        if (!launcherPrefPath.exists() && !launcherPrefPath.mkdirs()) {
            throw new IOException("Fail to create sp folder");
        }
        Shell.chmod(launcherPrefPath.getCanonicalPath(), 0755);
    }

    public static File getRestoreFileTmpFolder(Context context) throws IOException {
        // The staging folder lives in the cache directory and is created when absent. restoreHome
        // fills it and CloudRestoreFinishReceiver applies and empties it.
        File copyToTmpSrcFolder = new File(context.getCacheDir(), "restore_tmp_launcher_files");
        if (!copyToTmpSrcFolder.exists() && !copyToTmpSrcFolder.mkdirs()) {
            throw new IOException("Create restore tmp dir failed.");
        }
        return copyToTmpSrcFolder;
    }
}
