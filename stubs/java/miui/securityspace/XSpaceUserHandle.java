// Stand-in for the vendor ROM's miui.securityspace.XSpaceUserHandle: the XSpace (dual apps) user is
// user 999, the id the launcher uses for it.
package miui.securityspace;

import android.os.UserHandle;

public class XSpaceUserHandle {
    public static final int USER_XSPACE = 999;

    public static boolean isXSpaceUser(UserHandle userHandle) {
        return userHandle != null && userHandle.getIdentifier() == USER_XSPACE;
    }
}
