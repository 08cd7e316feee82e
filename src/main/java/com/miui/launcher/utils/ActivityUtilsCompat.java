/*
 * Wraps platform and ROM-specific activity calls; most are reached by reflection, and failures are
 * caught rather than thrown. The main path registers one shared binder helper with the activity
 * manager. registerAppTransitionAnimationHelper stores a callback in a static volatile field,
 * measures the icon mask's transparent insets with getEdgePosition and hands them to the window
 * manager. The helper then forwards spec requests and start and end notifications to whatever
 * callback is current. unregisterMiuiThumbnailAnimationHelper clears that callback once the
 * unregister call succeeds.
 */
package com.miui.launcher.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.view.IWindowManager;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.miui.internal.transition.IMiuiAppTransitionAnimationHelper;
import com.miui.internal.transition.MiuiAppTransitionAnimationSpec;

import miui.content.res.IconCustomizer;
import miui.graphics.BitmapUtil;

public class ActivityUtilsCompat {
    private static volatile AppTransAnimCallback sAnimCallback;
    private static IMiuiAppTransitionAnimationHelper sAppTransAnimHelper;

    public interface AppTransAnimCallback {

        Bitmap getShowingItem(String packageName, int userId, Rect rect);

        void notifyMiuiAnimationEnd();

        void notifyMiuiAnimationStart();
    }

    /**
     * Needs M or later; on older versions it does nothing, and a failed reflective call is only
     * logged.
     */
    public static void cancelMiuiThumbnailAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                ReflectUtils.invoke(IWindowManager.class, WindowManagerGlobal.getWindowManagerService(), "cancelMiuiThumbnailAnimation", ReflectUtils.getMethodSignature(Void.TYPE));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Steps inward from one edge until a row or column holds a non-transparent pixel and returns its index.
    private static int getEdgePosition(Bitmap bitmap, boolean isHorizontal, boolean isTop) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = bitmap.getRowBytes();
        // Pixels are read as four bytes each, with byte 3 tested as alpha, and rows are rowBytes
        // apart. The index x*4 + y*rowBytes + 3 therefore assumes a 32-bit pixel layout.
        byte[] buffer = BitmapUtil.getBuffer(bitmap);
        // With isTop the position starts one past the far edge and steps back, so the scan runs
        // from the right or bottom. Otherwise it starts at -1 and steps forward from the left or
        // top.
        int cx = isTop ? width : -1;
        int cy = isTop ? height : -1;
        int dx = isTop ? -1 : 1;
        int dy = isTop ? -1 : 1;
        int usedPixels = 0;
        // The loop stops at the first line holding any pixel whose alpha is above zero. If there
        // is none, the bound check breaks out, returning width or height for a forward scan and -1
        // for a backward one.
        while (usedPixels == 0) {
            int y;
            if (isHorizontal) {
                cy += dy;
                if (cy < 0 || cy >= height) {
                    break;
                }
                for (int x = 0; x < width; x++) {
                    if ((buffer[((x << 2) + (cy * rowBytes)) + 3] & 255) > 0) {
                        usedPixels++;
                    }
                }
            } else {
                cx += dx;
                if (cx < 0 || cx >= width) {
                    break;
                }
                y = 0;
                while (y < height) {
                    if ((buffer[((y * rowBytes) + (cx << 2)) + 3] & 255) > 0) {
                        usedPixels++;
                    }
                    y++;
                }
            }
        }
        // Returns a column index for vertical scans and a row index for horizontal ones.
        return !isHorizontal ? cx : cy;
    }

    public static boolean inHomeStack(Activity activity) {
        boolean isInHomeStack = true;
        // From P on, every activity counts as in the home stack. Below that, the default of true
        // is kept whenever reflection fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return isInHomeStack;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                int taskId = ((Integer) ReflectUtils.invokeObject(activity.getClass(), activity, "getTaskId", ReflectUtils.getMethodSignature(Integer.TYPE))).intValue();
                isInHomeStack = ((Boolean) ReflectUtils.invokeObject(am.getClass(), am, "isInHomeStack", ReflectUtils.getMethodSignature(Boolean.TYPE, Integer.TYPE), new Object[]{taskId})).booleanValue();
            } catch (Exception e) {
                // keeps the default
            }
        } else {
            try {
                // On N through O, a window stack id of 0 counts as the home stack, and a null
                // activity gives false.
                isInHomeStack = activity != null && Integer.valueOf(0).equals(ReflectUtils.invokeObject(Activity.class, activity, "getWindowStackId", ReflectUtils.getMethodSignature(Integer.TYPE)));
            } catch (Exception e) {
                // keeps the default
            }
        }
        return isInHomeStack;
    }

    public static ActivityOptions makeClipRevealAnimation(View source, int startX, int startY, int width, int height, boolean pressed) {
        // The pressed form is a ROM member; a stock device gets the plain clip reveal.
        ActivityOptions options = ReflectUtils.invokeObject(ActivityOptions.class, null, "makeClipRevealAnimation", ReflectUtils.getMethodSignature(ActivityOptions.class, View.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Boolean.TYPE), source, startX, startY, width, height, pressed);
        return options != null ? options : ActivityOptions.makeClipRevealAnimation(source, startX, startY, width, height);
    }

    public static ActivityOptions makeCustomAnimation(Context context, int enterResId, int exitResId, Handler handler) {
        return ActivityOptions.makeCustomAnimation(context, enterResId, exitResId);
    }

    public static void registerAppTransitionAnimationHelper(Context ctx, AppTransAnimCallback callback) {
        // Registration needs M or later and both ROM transition classes present; otherwise the
        // call does nothing and no callback is stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && MiuiSystemClassUtil.sClassIMiuiAppTransitionAnimationHelperExist && MiuiSystemClassUtil.sClassMiuiAppTransitionAnimationSpecExist) {
            try {
                // The callback is stored before registration so the helper can serve it as soon as
                // the system calls in. It stays stored even if a later step throws.
                sAnimCallback = callback;
                ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                Bitmap bitmap = IconCustomizer.getRawIcon("icon_mask.png");
                Rect rect = new Rect(0, 0, 0, 0);
                if (bitmap != null) {
                    // The rect holds the mask's transparent margins as left, top, right and bottom
                    // insets. For a 10-pixel-wide mask whose opaque columns run from 2 to 6, the
                    // left scan gives 2 and the right scan gives 6, so right is 10 - 6 - 1 = 3:
                    // the clear columns 7 to 9. Without a mask, all insets stay 0.
                    rect = new Rect(getEdgePosition(bitmap, false, false), getEdgePosition(bitmap, true, false), (bitmap.getWidth() - getEdgePosition(bitmap, false, true)) - 1, (bitmap.getHeight() - getEdgePosition(bitmap, true, true)) - 1);
                }
                // Both are ROM members: on a stock device the lookup throws and nothing is registered.
                am.getClass().getMethod("registerMiuiAppTransitionAnimationHelper", IMiuiAppTransitionAnimationHelper.class).invoke(am, getSharedAppTransAnimHelper());
                IWindowManager.class.getMethod("overrideMiuiAnimSupportWinInset", Rect.class).invoke(WindowManagerGlobal.getWindowManagerService(), rect);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void unregisterMiuiThumbnailAnimationHelper(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                ActivityManager.class.getMethod("unregisterMiuiAppTransitionAnimationHelper").invoke(ctx.getSystemService(Context.ACTIVITY_SERVICE));
                // The callback is dropped only after the unregister call returns, so a failed
                // unregister leaves it in place.
                sAnimCallback = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private static IMiuiAppTransitionAnimationHelper getSharedAppTransAnimHelper() {
        // One stub is created and reused for every registration. It holds no callback itself and
        // reads sAnimCallback on each call.
        if (sAppTransAnimHelper == null) {
            sAppTransAnimHelper = new IMiuiAppTransitionAnimationHelper.Stub() {

                public MiuiAppTransitionAnimationSpec getSpec(String packageName, int userId) throws RemoteException {
                    Rect rect = new Rect();
                    // The volatile field is read once into a local, so a concurrent unregister
                    // that nulls it cannot fail between the null check and the call.
                    AppTransAnimCallback callback = ActivityUtilsCompat.sAnimCallback;
                    // The callback fills rect. With no callback, the spec carries a null bitmap
                    // and an empty rect.
                    Bitmap bmp = callback != null ? callback.getShowingItem(packageName, userId, rect) : null;
                    return new MiuiAppTransitionAnimationSpec(bmp, rect);
                }

                public void notifyMiuiAnimationStart() {
                    AppTransAnimCallback callback = ActivityUtilsCompat.sAnimCallback;
                    if (callback != null) {
                        callback.notifyMiuiAnimationStart();
                    }
                }

                public void notifyMiuiAnimationEnd() {
                    AppTransAnimCallback callback = ActivityUtilsCompat.sAnimCallback;
                    if (callback != null) {
                        callback.notifyMiuiAnimationEnd();
                    }
                }
            };
        }
        return sAppTransAnimHelper;
    }
}
