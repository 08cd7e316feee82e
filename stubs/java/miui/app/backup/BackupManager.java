// Stand-in for the vendor ROM's miui.app.backup.BackupManager. A stock device runs no ROM backup,
// so it reports the idle state and no running package.
package miui.app.backup;

import android.content.Context;

public class BackupManager {
    public static final int STATE_IDLE = 0;

    private static BackupManager sInstance;
    private boolean mIsNeedBeKilled;

    public static synchronized BackupManager getBackupManager(Context context) {
        if (sInstance == null) {
            sInstance = new BackupManager();
        }
        return sInstance;
    }

    public String getCurrentRunningPackage() {
        return null;
    }

    public int getState() {
        return STATE_IDLE;
    }

    public void setIsNeedBeKilled(boolean isNeedBeKilled) {
        mIsNeedBeKilled = isNeedBeKilled;
    }
}
