// Stand-in for the vendor ROM's miui.security.appcompatibility.AppCompatibilityManager. A stock
// device keeps no list of incompatible apps and has no error-tips dialog.
package miui.security.appcompatibility;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AppCompatibilityManager {
    public static Intent getAppErrorTipsDialogIntentForLauncher(String packageName) {
        return null;
    }

    public static List<String> getIncompatibleAppList(Context context) {
        return new ArrayList<String>();
    }
}
