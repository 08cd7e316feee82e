// Stand-in for the vendor ROM's miui.securitycenter.applicationlock.MiuiLockPatternUtilsWrapper:
// tactile feedback follows the system's haptic feedback setting, as on a stock device.
package miui.securitycenter.applicationlock;

import android.content.Context;
import android.provider.Settings;

public class MiuiLockPatternUtilsWrapper {
    private Context mContext;

    public MiuiLockPatternUtilsWrapper(Context context) {
        mContext = context;
    }

    public boolean isTactileFeedbackEnabled() {
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0;
    }
}
