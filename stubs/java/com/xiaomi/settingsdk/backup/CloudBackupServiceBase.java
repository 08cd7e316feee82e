// Stand-in for the vendor's settings SDK service com.xiaomi.settingsdk.backup.CloudBackupServiceBase.
// Only the vendor cloud-backup app binds it, which a stock device lacks, so it offers no binder.
package com.xiaomi.settingsdk.backup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class CloudBackupServiceBase extends Service {
    protected abstract ICloudBackup getBackupImpl();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
