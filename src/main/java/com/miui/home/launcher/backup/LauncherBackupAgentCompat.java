/*
 * Acts as the Android backup agent for the launcher, forwarding backup and restore callbacks to a
 * LauncherBackupAgentInMiui delegate when the launcher is the MIUI default. The delegate is
 * created once in the constructor and attached to this agent as its base context. Without a
 * delegate, key-value backup and restore do nothing, while full backup and file restore fall back
 * to the inherited behaviour.
 */
package com.miui.home.launcher.backup;

import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FullBackupDataOutput;
import android.os.ParcelFileDescriptor;

import com.miui.home.launcher.util.Utilities;

import java.io.IOException;

public class LauncherBackupAgentCompat extends LauncherBackupAgentCompatInRom {
    /**
     * Shared static flag exposed through isRestoring(); its value is not changed anywhere in this
     * class.
     */
    public static boolean sIsRestoring = false;

    private LauncherBackupAgentInMiui mLauncherBackupAgentInMiui;

    /**
     * The default-launcher check runs only at construction, so whether the delegate is used stays
     * fixed for this agent's lifetime.
     */
    public LauncherBackupAgentCompat() {
        if (Utilities.isMiuiDefaultLauncher()) {
            this.mLauncherBackupAgentInMiui = new LauncherBackupAgentInMiui();
            this.mLauncherBackupAgentInMiui.attachBaseContext(this);
        }
    }

    public static boolean isRestoring() {
        return sIsRestoring;
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
            ParcelFileDescriptor newState) throws IOException {
        // With no delegate, nothing is written to data or newState.
        if (this.mLauncherBackupAgentInMiui != null) {
            this.mLauncherBackupAgentInMiui.onBackup(oldState, data, newState);
        }
    }

    @Override
    public void onFullBackup(FullBackupDataOutput data) throws IOException {
        if (this.mLauncherBackupAgentInMiui != null) {
            this.mLauncherBackupAgentInMiui.onFullBackup(data);
        } else {
            // Falls back to the full backup behaviour inherited through
            // LauncherBackupAgentCompatInRom.
            super.onFullBackup(data);
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState)
            throws IOException {
        if (this.mLauncherBackupAgentInMiui != null) {
            this.mLauncherBackupAgentInMiui.onRestore(data, appVersionCode, newState);
        }
    }

    @Override
    protected void onRestoreFile(ParcelFileDescriptor data, long size, int fileType,
            String domain, String path, long mode, long mtime) throws IOException {
        if (this.mLauncherBackupAgentInMiui != null) {
            // Calls the delegate's superOnRestoreFile rather than its onRestoreFile, with every
            // argument passed through unchanged.
            this.mLauncherBackupAgentInMiui.superOnRestoreFile(data, size, fileType, domain, path, mode, mtime);
        } else {
            super.onRestoreFile(data, size, fileType, domain, path, mode, mtime);
        }
    }
}
