/*
 * Shares one lazily created ToggleManager and passes its change callbacks on to registered
 * listeners, which are held by weak reference. getToggleManager installs a single forwarding
 * callback when it first creates the manager. addToggleListener makes sure that has happened
 * before it registers a listener, and sLock guards all access to the list. The static getters pass
 * straight through to ToggleManager.
 */
package com.miui.launcher.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import miui.app.ToggleManager;

public class ToggleManagerUtils {

	private static ToggleManager sToggleManager;
	private static Object sLock = new Object();
	/**
	 * Weak references let a listener be garbage-collected without unregistering. Cleared entries
	 * stay in the list and are skipped when dispatching.
	 */
	private static ArrayList<WeakReference<MiuiToggleChangedListener>> sListeners = new ArrayList<WeakReference<MiuiToggleChangedListener>>();

	public static final int TOGGLE_DIVIDER = 0;
	public static final int TOGGLE_DATA = 1;
	public static final int TOGGLE_FLIGHT_MODE = 9;
	public static final int TOGGLE_LOCK = 10;
	public static final int TOGGLE_TORCH = 11;
	public static final int TOGGLE_WIFI = 15;

	private static ToggleManager.OnToggleChangedListener sToggleChangedListener = new ToggleManager.OnToggleChangedListener() {
		@Override
		public void OnToggleChanged(int toggle) {
			// Listeners are called while sLock is held, so a registration or removal from another
			// thread waits until dispatch finishes.
			synchronized (sLock) {
				for (WeakReference<MiuiToggleChangedListener> ref : sListeners) {
					MiuiToggleChangedListener l = ref.get();
					if (l != null) {
						l.OnToggleChanged(toggle);
					}
				}
			}
		}
	};



	/**
	 * Creating the manager first means the forwarding callback is installed before any listener is
	 * added; getToggleManager takes sLock again, which Java monitors allow. Adding the same
	 * listener twice keeps both entries, and each entry receives the callback.
	 */
	public static void addToggleListener(Context context, MiuiToggleChangedListener l) {
		synchronized (sLock) {
			if (sToggleManager == null) {
				getToggleManager(context);
			}
			sListeners.add(new WeakReference<MiuiToggleChangedListener>(l));
		}
	}

	public static ArrayList<Integer> getAllToggles(Context ctx) {
		return ToggleManager.getAllToggles(ctx);
	}

	public static int getGeneralImage(int toggle) {
		return ToggleManager.getGeneralImage(toggle);
	}

	public static Drawable getImageDrawable(int toggle, Context ctx) {
		return ToggleManager.getImageDrawable(toggle, ctx);
	}

	public static int getName(int toggle) {
		return ToggleManager.getName(toggle);
	}

	public static boolean getStatus(int toggle) {
		return ToggleManager.getStatus(toggle);
	}

	public static String getStatusName(int toggle, Resources r) {
		return ToggleManager.getStatusName(toggle, r);
	}

	public static int getToggleIdFromString(String desc) {
		return ToggleManager.getToggleIdFromString(desc);
	}

	public static ToggleManager getToggleManager(Context context) {
		synchronized (sLock) {
			if (sToggleManager == null) {
				sToggleManager = ToggleManager.createInstance(context);
				sToggleManager.setOnToggleChangedListener(sToggleChangedListener);
			}
			return sToggleManager;
		}
	}

	public static String getToggleStringFromId(int id) {
		return ToggleManager.getToggleStringFromId(id);
	}

	public static void initDrawable(int toggle, Drawable drawable) {
		ToggleManager.initDrawable(toggle, drawable);
	}

	public static void removeToggleListener(MiuiToggleChangedListener l) {
		synchronized (sLock) {
			// Matches by identity. Passing null removes only the entries whose listener has
			// already been collected.
			sListeners.removeIf(ref -> ref.get() == l);
		}
	}

	public interface MiuiToggleChangedListener {
		void OnToggleChanged(int toggle);
	}
}
