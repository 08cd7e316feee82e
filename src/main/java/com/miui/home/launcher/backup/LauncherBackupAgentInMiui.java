/*
 * Key/value backup reads each file whole into memory and writes it as one entity, first the
 * database and then each shared preference file. Restore reads the entities in turn, maps each
 * key's prefix to a folder and writes the bytes under the name that follows the prefix. Keys with
 * any other prefix are passed over.
 */
package com.miui.home.launcher.backup;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FullBackupDataOutput;
import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.miui.home.launcher.DeviceConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Backup for the ROM's own launcher. Key/value backup carries the launcher database and the
 * shared preference files, one entity per file keyed "db/<name>" or "sp/<name>"; restore writes
 * them back to the same places. Full backup keeps the platform's default.
 */
public class LauncherBackupAgentInMiui extends BackupAgent {
    private static final String TAG = "LauncherBackupAgent";
    private static final String KEY_DB = "db/";
    private static final String KEY_SP = "sp/";

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    private File getDatabaseDir() {
        return getDatabasePath(DeviceConfig.getDatabaseName()).getParentFile();
    }

    private File getSharedPrefsDir() {
        return new File(getDataDir(), "shared_prefs");
    }

    private static byte[] readFile(File file) throws IOException {
        // The buffer is sized from the file length up front. The loop keeps reading because one
        // read may return fewer bytes than asked, and it stops at end of stream, leaving any
        // unfilled bytes zero.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int offset = 0;
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }
        }
        return data;
    }

    private static void writeEntity(BackupDataOutput data, String key, File file) throws IOException {
        byte[] bytes = readFile(file);
        // The header announces the byte count, and the data call that follows supplies exactly
        // that many bytes.
        data.writeEntityHeader(key, bytes.length);
        data.writeEntityData(bytes, bytes.length);
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState)
            throws IOException {
        // Restore writes the database back into this file's parent folder under its own file name,
        // so the two paths must agree.
        File database = getDatabasePath(DeviceConfig.getDatabaseName());
        if (database.exists()) {
            writeEntity(data, KEY_DB + database.getName(), database);
        }
        // listFiles returns null when the folder is missing or unreadable; in that case no
        // preferences are written.
        File[] prefs = getSharedPrefsDir().listFiles();
        if (prefs != null) {
            for (File pref : prefs) {
                writeEntity(data, KEY_SP + pref.getName(), pref);
            }
        }
    }

    @Override
    public void onFullBackup(FullBackupDataOutput data) throws IOException {
        super.onFullBackup(data);
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        while (data.readNextHeader()) {
            String key = data.getKey();
            byte[] bytes = new byte[data.getDataSize()];
            data.readEntityData(bytes, 0, bytes.length);
            File dir;
            if (key.startsWith(KEY_DB)) {
                dir = getDatabaseDir();
            } else if (key.startsWith(KEY_SP)) {
                dir = getSharedPrefsDir();
            } else {
                continue;
            }
            // Both prefixes are three characters long, so "sp/launcher.xml" becomes launcher.xml
            // inside the preferences folder.
            File target = new File(dir, key.substring(3));
            // A name that climbs out of its folder is skipped.
            if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                Log.e(TAG, "Invalid file name: " + key);
                continue;
            }
            // The folder is created only after the name passes the check, and an existing target
            // file is overwritten.
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(target)) {
                out.write(bytes);
            }
        }
    }

    public void superOnRestoreFile(ParcelFileDescriptor data, long size, int fileType, String domain, String path,
            long mode, long mtime) throws IOException {
        super.onRestoreFile(data, size, fileType, domain, path, mode, mtime);
    }
}
