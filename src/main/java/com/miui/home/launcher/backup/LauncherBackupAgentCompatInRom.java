/*
 * Abstract BackupAgent base that overrides onRestoreFile only to pass every argument unchanged to
 * BackupAgent's implementation, so subclasses reach that default through super.
 */
package com.miui.home.launcher.backup;

import android.app.backup.BackupAgent;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public abstract class LauncherBackupAgentCompatInRom extends BackupAgent {

    @Override
    protected void onRestoreFile(ParcelFileDescriptor data, long size, int fileType,
            String domain, String path, long mode, long mtime) throws IOException {
        super.onRestoreFile(data, size, fileType, domain, path, mode, mtime);
    }
}
