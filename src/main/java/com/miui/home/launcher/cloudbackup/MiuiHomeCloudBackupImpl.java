package com.miui.home.launcher.cloudbackup;

import com.xiaomi.settingsdk.backup.ICloudBackup;

/**
 * The launcher's part in the ROM's settings cloud backup. The launcher's data goes through
 * BackupRestoreHomeService instead, so this contributes no settings of its own.
 */
public class MiuiHomeCloudBackupImpl implements ICloudBackup {
}
