package com.miui.home.launcher.gadget;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.util.StorageMamlClockHelper;
import com.miui.launcher.utils.MamlUtils;
import com.miui.launcher.utils.MiuiSystemClassUtil;

/**
 * The gadgets the launcher offers, by id, and the views it builds for them.
 */
public class GadgetFactory {
    public static final int ID_CLOCK = 4;
    public static final int ID_GLOBAL_SEARCH = 9;
    public static final int ID_CLEAR_BUTTON = 12;
    public static final int ID_SCREEN_OFF = 21;
    public static final int ID_THEME_CLOCK = 24;
    private static final String TAG = "GadgetFactory";
    private static final String CLASS_CLOCK = "com.miui.home.launcher.gadget.CommonClockGadget";
    private static final String CLASS_GLOBAL_SEARCH = "com.miui.home.launcher.gadget.CommonGlobalSearch";
    private static final String CLASS_CLEAR_BUTTON = "com.mi.android.dratalin.assistant.widget.GadgetClearView";
    private static final String CLASS_SCREEN_OFF = "com.miui.home.launcher.gadget.OffScreenButton";
    private static final int CATEGORY_CLOCK = 2;
    private static final int CATEGORY_SEARCH = 3;
    private static final int CATEGORY_TOOLS = 10;

    /**
     * id, category, category title, title, preview, spanX, spanY
     */
    private static final int[][] sGadgets = {
            {ID_CLEAR_BUTTON, CATEGORY_TOOLS, R.string.gadget_clear_button_label, R.string.gadget_clear_button_label, R.drawable.edit_gadget_preview_clear, 1, 1},
            {ID_CLOCK, CATEGORY_CLOCK, R.string.edit_gadget_category_clock, R.string.edit_gadget_clock_title, R.drawable.edit_gadget_preview_clock, 4, 2},
            {ID_GLOBAL_SEARCH, CATEGORY_SEARCH, R.string.edit_gadget_category_search, R.string.edit_gadget_search_title, R.drawable.edit_gadget_preview_search, 4, 1},
            {ID_SCREEN_OFF, CATEGORY_TOOLS, R.string.gadget_clear_button_label, R.string.edit_gadget_screen_off_title, R.drawable.edit_gadget_preview_screen_off, 1, 1},
    };

    public static int getAllGadgetNum() {
        return sGadgets.length;
    }

    public static GadgetInfo getGadgetInfoByIndex(int index) {
        int[] g = sGadgets[index];
        return new GadgetInfo(g[0], g[1], g[2], g[3], g[4], g[5], g[6]);
    }

    /**
     * A fresh info for a built-in gadget, or null for an unknown id.
     */
    public static GadgetInfo getNoMtzInfo(int gadgetId) {
        for (int i = 0; i < sGadgets.length; i++) {
            if (sGadgets[i][0] == gadgetId) {
                return getGadgetInfoByIndex(i);
            }
        }
        return null;
    }

    public static GadgetInfo getThemeClockGadgetInfo(StorageMamlClockHelper.MamlClock_2x4 clock) {
        return new ThemeClockGadgetInfo(ID_THEME_CLOCK, CATEGORY_CLOCK, R.string.edit_gadget_category_clock, R.string.edit_gadget_clock_title, R.drawable.edit_gadget_preview_clock, 4, 2, clock);
    }

    /**
     * A gadget as its home-screen row stores it: a theme clock by its file, the others by id.
     */
    public static GadgetInfo getGadgetInfo(int gadgetId, String contentPath) {
        return gadgetId == ID_THEME_CLOCK && contentPath != null
                ? getThemeClockGadgetInfo(new StorageMamlClockHelper.MamlClock_2x4(contentPath, null)) : getNoMtzInfo(gadgetId);
    }

    /**
     * Reads the theme clocks on storage again.
     */
    public static void loadMtzGadgetList() {
        StorageMamlClockHelper.loadStorageClocks();
    }

    /**
     * The view of a gadget, created (onCreate has run); null for an unknown id.
     */
    public static Gadget createGadget(Context context, GadgetInfo info) {
        Gadget gadget;
        switch (info.getGadgetId()) {
            case ID_CLEAR_BUTTON:
                gadget = wrap(context, newView(context, CLASS_CLEAR_BUTTON));
                break;
            case ID_THEME_CLOCK:
                gadget = createThemeClock(context, (ThemeClockGadgetInfo) info);
                break;
            default:
                gadget = newGadget(context, info.getGadgetId() == ID_CLOCK ? CLASS_CLOCK
                        : info.getGadgetId() == ID_GLOBAL_SEARCH ? CLASS_GLOBAL_SEARCH
                        : info.getGadgetId() == ID_SCREEN_OFF ? CLASS_SCREEN_OFF : null);
                break;
        }
        if (gadget == null) {
            return null;
        }
        gadget.setTag(info);
        gadget.onCreate();
        return gadget;
    }

    private static Gadget newGadget(Context context, String className) {
        return (Gadget) newView(context, className);
    }

    /**
     * Gadget views are built from their class names; null when the class is not in this build.
     */
    private static View newView(Context context, String className) {
        if (className == null) {
            return null;
        }
        try {
            return (View) Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException | LinkageError e) {
            Log.w(TAG, "no gadget " + className, e);
            return null;
        }
    }

    /**
     * A theme clock is drawn by the MAML engine; when it can't load the clock, the common clock
     * shows instead.
     */
    private static Gadget createThemeClock(Context context, ThemeClockGadgetInfo info) {
        Object root = info.getContentPath() == null || !MiuiSystemClassUtil.sClassScreenContextExist ? null : MamlUtils.createScreenElementRoot(MamlUtils.createScreenContext(context, info.getContentPath()));
        View view = root == null || !MamlUtils.load(root) ? null : MamlUtils.createAwesomeGadgetView(context, root);
        if (view == null) {
            return newGadget(context, CLASS_CLOCK);
        }
        return wrap(context, view);
    }

    private static Gadget wrap(Context context, View view) {
        if (view == null) {
            return null;
        }
        Gadget gadget = new Gadget(context);
        gadget.addView(view);
        return gadget;
    }
}
