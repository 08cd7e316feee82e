// Stand-in for the vendor ROM's android.miui.Shell (file commands run with system rights): chmod
// through android.system.Os, which can change the app's own files.
package android.miui;

import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;

public class Shell {
    public static boolean chmod(String path, int mode) {
        try {
            Os.chmod(path, mode);
            return true;
        } catch (ErrnoException e) {
            Log.w("Shell", "chmod " + path, e);
            return false;
        }
    }
}
