/*
 * Hands the base class a new MiuiHomeCloudBackupImpl on each call to getBackupImpl.
 */
package com.miui.home.launcher.cloudbackup;

import com.xiaomi.settingsdk.backup.CloudBackupServiceBase;
import com.xiaomi.settingsdk.backup.ICloudBackup;

public class MiuiHomeCloudBackupService extends CloudBackupServiceBase {
    @Override
    protected ICloudBackup getBackupImpl() {
        return new MiuiHomeCloudBackupImpl();
    }
}
