/*
 * Orders launchable activities for the preview. Entries are compared by label with
 * LabelComparator, then by component name. For the same component under different users, the
 * calling process's own user comes first, and the remaining users are ordered by the serial number
 * UserManagerCompat reports for them.
 */
package com.miui.home.settings.customize;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;

import com.miui.home.launcher.util.LabelComparator;
import com.miui.home.launcher.util.UserManagerCompat;

import java.util.Comparator;

public class IconCustomizeComparator implements Comparator<LauncherActivityInfo> {

    private final LabelComparator mLabelComparator;
    private final UserManagerCompat mUserManager;
    private final UserHandle mMyUser;

    public IconCustomizeComparator(Context context) {
        mUserManager = UserManagerCompat.getInstance(context);
        // The user of this process, which outranks other users when label and component are equal.
        mMyUser = android.os.Process.myUserHandle();
        mLabelComparator = new LabelComparator();
    }

    @Override
    public int compare(LauncherActivityInfo lhs, LauncherActivityInfo rhs) {
        int ret = mLabelComparator.compare(lhs.getLabel().toString(), rhs.getLabel().toString());

        if (ret == 0) {
            ret = lhs.getComponentName().compareTo(rhs.getComponentName());
            if (ret == 0) {
                // We want to put the clones after the normal apps
                if (lhs.getUser().equals(rhs.getUser())) {
                    ret = 0;
                } else if (mMyUser.equals(lhs.getUser())) {
                    ret = -1;
                } else if (mMyUser.equals(rhs.getUser())) {
                    ret = 1;
                } else {
                    // Neither user is this process's user, so serial numbers decide. For example,
                    // serials 10 and 11 give -1, placing the first entry earlier.
                    long lhsUserSerial = mUserManager.getSerialNumberForUser(lhs.getUser());
                    long rhsUserSerial = mUserManager.getSerialNumberForUser(rhs.getUser());
                    ret = Long.valueOf(lhsUserSerial).compareTo(rhsUserSerial);
                }
            }
        }

        return ret;
    }
}
