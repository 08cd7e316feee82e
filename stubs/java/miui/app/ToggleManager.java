// Stand-in for the vendor ROM's quick-toggle service miui.app.ToggleManager. A stock device can
// report the two toggles it has public state for, Wi-Fi and flight mode, and tells the listener
// when either changes. Their names and plain placeholder images are the app's resources.
package miui.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.miui.home.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ToggleManager {
    public static final int TOGGLE_FLIGHT_MODE = 9;
    public static final int TOGGLE_WIFI = 15;

    private static Context sContext;
    private OnToggleChangedListener mListener;

    public interface OnToggleChangedListener {
        void OnToggleChanged(int toggle);
    }

    public static ToggleManager createInstance(Context context) {
        final ToggleManager manager = new ToggleManager();
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        IntentFilter filter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        sContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (manager.mListener != null) {
                    manager.mListener.OnToggleChanged(Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction()) ? TOGGLE_FLIGHT_MODE : TOGGLE_WIFI);
                }
            }
        }, filter);
        return manager;
    }

    public void setOnToggleChangedListener(OnToggleChangedListener listener) {
        mListener = listener;
    }

    public static ArrayList<Integer> getAllToggles(Context context) {
        return new ArrayList<Integer>(Arrays.asList(TOGGLE_WIFI, TOGGLE_FLIGHT_MODE));
    }

    public static boolean getStatus(int toggle) {
        if (sContext == null) {
            return false;
        }
        if (toggle == TOGGLE_WIFI) {
            WifiManager wifiManager = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
            return wifiManager != null && wifiManager.isWifiEnabled();
        }
        return toggle == TOGGLE_FLIGHT_MODE && Settings.Global.getInt(sContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static String getToggleStringFromId(int id) {
        return id == TOGGLE_WIFI ? "wifi" : id == TOGGLE_FLIGHT_MODE ? "flight_mode" : null;
    }

    public static int getToggleIdFromString(String desc) {
        return "wifi".equals(desc) ? TOGGLE_WIFI : "flight_mode".equals(desc) ? TOGGLE_FLIGHT_MODE : -1;
    }

    public static int getName(int toggle) {
        return toggle == TOGGLE_WIFI ? R.string.toggle_wifi : toggle == TOGGLE_FLIGHT_MODE ? R.string.toggle_flight_mode : 0;
    }

    public static int getGeneralImage(int toggle) {
        return toggle == TOGGLE_WIFI ? R.drawable.toggle_wifi : toggle == TOGGLE_FLIGHT_MODE ? R.drawable.toggle_flight_mode : 0;
    }

    public static Drawable getImageDrawable(int toggle, Context context) {
        return getGeneralImage(toggle) == 0 ? null : context.getResources().getDrawable(getGeneralImage(toggle));
    }

    public static String getStatusName(int toggle, Resources resources) {
        return null;
    }

    public static void initDrawable(int toggle, Drawable drawable) {
        if (drawable != null) {
            drawable.setLevel(getStatus(toggle) ? 1 : 0);
        }
    }
}
