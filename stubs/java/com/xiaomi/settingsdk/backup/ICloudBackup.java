// Stand-in for the vendor's settings SDK interface com.xiaomi.settingsdk.backup.ICloudBackup: what
// an app backs up to and restores from the vendor cloud. No caller uses a member of it.
package com.xiaomi.settingsdk.backup;

public interface ICloudBackup {
}
