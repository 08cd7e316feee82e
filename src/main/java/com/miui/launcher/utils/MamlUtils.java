/*
 * Wraps the miui.maml library behind static helpers that take plain Object, View or Drawable
 * arguments, so callers never touch the library types directly. Most helpers first check a
 * MiuiSystemClassUtil flag recorded when that class was loaded, plus an instanceof check, and do
 * nothing or return null or false when either fails. A typical flow is createScreenContext, then
 * createScreenElementRoot, then load, then createMiAdvancedView or createGlobalAdvancedView to
 * host the root on a RenderThread. After that, onPause, onResume, onCommand and the variable
 * setters drive the result. snapshootLockscreen runs that whole pipeline once to paint a
 * lockscreen into a caller's bitmap.
 */
package com.miui.launcher.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.os.UserHandle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.miui.launcher.views.MamlButtonActionListener;
import com.miui.launcher.views.MamlOnExternCommandListener;

import java.io.File;

import miui.maml.AnimatingDrawable;
import miui.maml.FancyDrawable;
import miui.maml.MamlConfigSettings;
import miui.maml.MiAdvancedView;
import miui.maml.RenderThread;
import miui.maml.ResourceLoader;
import miui.maml.ScreenContext;
import miui.maml.ScreenElementRoot;
import miui.maml.elements.AdvancedSlider;
import miui.maml.elements.ButtonScreenElement;
import miui.maml.elements.ScreenElement;
import miui.maml.elements.ScreenElementFactory;
import miui.maml.util.AppIconsHelper;
import miui.maml.util.Utils;
import miui.maml.util.ZipResourceLoader;

import org.w3c.dom.Element;

public class MamlUtils {

	/**
	 * snapshootLockscreen reads this source, through its "advance/" inner path, whenever it
	 * exists, and only falls back to clock_classical.mrc under the default gadgets path otherwise.
	 */
	public static final String LOCK_SCREEN_SRC_PATH = "/data/system/theme/lockscreen";

	private static final String TAG = "MamlUtils";

	/**
	 * Only BITMAP_COLOR_MODE_LIGHT is compared anywhere here: snapshootLockscreen turns it into
	 * applied_light_wallpaper = 1.0, and every other mode, including DARK and MEDIUM, gives 0.0.
	 */
	public static final int BITMAP_COLOR_MODE_DARK = 0;

	public static final int BITMAP_COLOR_MODE_LIGHT = 2;

	public static final int BITMAP_COLOR_MODE_MEDIUM = 1;

	public static final String DEFAULT_SYSTEM_THEME_MTZ_PACKAGE_PATH = "/system/media/theme/default/gadgets";

	/**
	 * Returns true only when object is a ScreenElementRoot holding an element with elementName.
	 * That element is cast to ButtonScreenElement, so the name must refer to a button element.
	 */
	public static boolean addListenerOnElement(Object object,
			String elementName, final MamlButtonActionListener listener) {
		boolean result = false;
		if ((!MiuiSystemClassUtil.sClassScreenElementRootExist)
				|| (!(object instanceof ScreenElementRoot))) {
			result = false;
		} else {
			ScreenElementRoot root = (ScreenElementRoot) object;
			ButtonScreenElement element = (ButtonScreenElement) root
					.findElement(elementName);
			if (element == null) {
				Log.w("Launcher.MamlUtils", "No clock button in this clock.");
				return false;
			} else {
				// The adapter forwards each of the four button callbacks to the launcher-side
				// listener and returns its answer unchanged.
				element.setListener(new ButtonScreenElement.ButtonActionListener() {
					public boolean onButtonDoubleClick(String s) {
						return listener.onButtonDoubleClick(s);
					}

					public boolean onButtonDown(String s) {
						return listener.onButtonDown(s);
					}

					public boolean onButtonLongClick(String s) {
						return listener.onButtonLongClick(s);
					}

					public boolean onButtonUp(String s) {
						return listener.onButtonUp(s);
					}
				});
				result = true;
			}
		}
		return result;
	}

	/**
	 * Replaces the view's drawable with the AnimatingDrawable's fancy drawable. The view keeps its
	 * current drawable when a check fails or getFancyDrawable returns null.
	 */
	public static void changeToFancyDrawable(ImageView imageView,
			Drawable drawable) {
		if ((imageView != null)
				&& (MiuiSystemClassUtil.sClassAnimatingDrawableExist)
				&& (drawable instanceof AnimatingDrawable)) {
			drawable = ((AnimatingDrawable) drawable).getFancyDrawable();
			if (drawable != null) {
				imageView.setImageDrawable(drawable);
			}
		}
	}

	public static void clearDrawable(Drawable drawable) {
		if ((MiuiSystemClassUtil.sClassAnimatingDrawableExist)
				&& (drawable instanceof AnimatingDrawable)) {
			((AnimatingDrawable) drawable).clear();
		}
	}

	/**
	 * Counterpart of addListenerOnElement: it detaches the button listener by setting it to null,
	 * and only logs when the element is absent.
	 */
	public static void clearListenerOnElement(Object object, String elementName) {
		if ((MiuiSystemClassUtil.sClassScreenElementRootExist)
				&& (object instanceof ScreenElementRoot)) {
			ScreenElementRoot root = (ScreenElementRoot) object;
			ButtonScreenElement element = (ButtonScreenElement) root
					.findElement(elementName);
			if (element == null) {
				Log.w("Launcher.MamlUtils", "No clock button in this clock.");
			} else {
				element.setListener(null);
			}
		}
	}

	public static void clearOnHoverChangeListener(Object object) {
		if ((MiuiSystemClassUtil.sClassScreenElementRootExist)
				&& (object instanceof ScreenElementRoot)) {

			((ScreenElementRoot) object).setOnHoverChangeListener(null);
		}

	}

	public static void clearUpView(View view) {
		if ((!MiuiSystemClassUtil.sClassMiAdvancedViewExist)
				|| (!(view instanceof MiAdvancedView))) {
			return;
		}
		((MiAdvancedView) view).cleanUp();
	}

	/**
	 * Same as the one-argument cleanUp wrapper, except that flag is handed straight to
	 * MiAdvancedView.cleanUp.
	 */
	public static void clearUpView(View view, boolean flag) {
		if ((!MiuiSystemClassUtil.sClassMiAdvancedViewExist)
				|| (!(view instanceof MiAdvancedView))) {
			return;
		}
		((MiAdvancedView) view).cleanUp(flag);
	}

	/**
	 * Reports false when MamlConfigSettings is absent, which callers cannot tell apart from the
	 * config not being present.
	 */
	public static boolean containsConfig(String config) {
		boolean result = false;
		if (MiuiSystemClassUtil.sClassMamlConfigSettingsExist) {
			result = MamlConfigSettings.containsConfig(config);
		}
		return result;
	}

	/**
	 * Returns null unless object is a ScreenElementRoot and MiAdvancedView and RenderThread all
	 * exist.
	 */
	public static View createAwesomeGadgetView(Context context, Object object) {
		if ((!MiuiSystemClassUtil.sClassScreenElementRootExist)
				|| (!(object instanceof ScreenElementRoot))) {
			return null;
		}

		if (!MiuiSystemClassUtil.sClassMiAdvancedViewExist) {
			return null;
		}
		if (!MiuiSystemClassUtil.sClassRenderThreadExist) {
			return null;
		}
		return new MiAdvancedView(context, (ScreenElementRoot) object,
				RenderThread.globalThread(true));
	}
	
	/**
	 * 创建一个全局的maml view
	 * @param context
	 * @param object 实例对象，需要为ScreenElementRoot
	 * @return
	 */
	public static View createGlobalAdvancedView(Context context, Object object) {
		// Unlike createMiAdvancedView(context, object), this uses globalThread() without an
		// argument and starts that thread itself when isStarted reports false.
		View v = null;
		if (!MiuiSystemClassUtil.sClassRenderThreadExist) {
			return null;
		} else {
			RenderThread renderThread = RenderThread.globalThread();
			if (!renderThread.isStarted()) {
				try {
					// An IllegalThreadStateException from start is ignored, so view creation still
					// goes ahead on this same thread.
					renderThread.start();
				} catch (IllegalThreadStateException e) {

				}
			}
			v = createMiAdvancedView(context, object, renderThread);
		}
		return v;
	}

	/**
	 * Shares the global render thread obtained with globalThread(true); returns null when
	 * RenderThread is absent.
	 */
	public static View createMiAdvancedView(Context context, Object object) {
		if (!MiuiSystemClassUtil.sClassRenderThreadExist) {
			return null;
		}
		return createMiAdvancedView(context, object,
				RenderThread.globalThread(true));
	}

	/**
	 * Returns null when the root class or MiAdvancedView is absent, or when object is not a
	 * ScreenElementRoot.
	 */
	public static View createMiAdvancedView(Context context, Object object,
			RenderThread renderThread) {
		if (!MiuiSystemClassUtil.sClassScreenElementRootExist) {
			return null;
		} else {
			if (!(object instanceof ScreenElementRoot)) {
				return null;
			} else {
				ScreenElementRoot screenElementRoot = (ScreenElementRoot) object;
				if (!MiuiSystemClassUtil.sClassMiAdvancedViewExist) {
					return null;
				}
				return new MiAdvancedView(context, screenElementRoot,
						renderThread);
			}
		}
	}

	/**
	 * No class flags are checked here, unlike most helpers; the loader reads the zip at path and
	 * gets the locale of the current configuration.
	 */
	public static Object createScreenContext(Context context, String path) {
		return new ScreenContext(context,
				(new ZipResourceLoader(path)).setLocal(context.getResources()
						.getConfiguration().locale));
	}

	/**
	 * Same as the two-argument form, but resources are read from innerPath inside the zip.
	 */
	public static Object createScreenContext(Context context, String path, String innerPath) {
		ResourceLoader resLoader = (new ZipResourceLoader(path, innerPath)).setLocal(context.getResources().getConfiguration().locale);
		return new ScreenContext(context, resLoader);
	}

	/**
	 * Returns null unless screenContext is a ScreenContext and both classes exist. The root is not
	 * loaded yet; call load before use.
	 */
	public static Object createScreenElementRoot(Object screenContext) {
		Object root = null;
		if (!MiuiSystemClassUtil.sClassScreenContextExist){
			return root;
		}
		if(!(screenContext instanceof ScreenContext)){
			return root;
		}
		if(!MiuiSystemClassUtil.sClassScreenElementRootExist){
			return root;
		}
		root = new ScreenElementRoot((ScreenContext) screenContext);
		return root;
	}

	public static Drawable getIconDrawable(Context context, String packageName,
			String className, long time) {
		if (!MiuiSystemClassUtil.sClassAppIconsHelperExist) {
			return null;
		}
		return AppIconsHelper.getIconDrawable(context, packageName, className, time);
	}

	public static Drawable getIconDrawable(Context context, String packageName,
			String className, long time, UserHandle userHandle) {
		if (!MiuiSystemClassUtil.sClassAppIconsHelperExist){
			return null;
		}
		return AppIconsHelper.getIconDrawable(context, packageName, className, time, userHandle);
	}

	/**
	 * Reads the manifest through the context's resource manager; returns null when ScreenContext
	 * is absent or the argument is not one.
	 */
	public static Element getManifestRoot(Object screenContext) {
		Element element = null;
		if ((MiuiSystemClassUtil.sClassScreenContextExist)
				&& (screenContext instanceof ScreenContext)) {
			element = ((ScreenContext) screenContext).mResourceManager
					.getManifestRoot();
		}
		return element;
	}

	public static Drawable getQuietDrawable(Object object) {
		Drawable drawable = null;
		if ((MiuiSystemClassUtil.sClassFancyDrawableExist)
				&& (object instanceof FancyDrawable)) {
			drawable = ((FancyDrawable) object).getQuietDrawable();
		}
		return drawable;
	}

	/**
	 * A ScreenElementRoot is checked first; for a FancyDrawable the attribute comes from its root;
	 * anything else yields null.
	 */
	public static String getRawAttr(Object object, String name) {
		String result = null;
		if ((MiuiSystemClassUtil.sClassScreenElementRootExist)
				&& (object instanceof ScreenElementRoot)) {
			result = ((ScreenElementRoot) object).getRawAttr(name);
		} else if ((MiuiSystemClassUtil.sClassFancyDrawableExist)
				&& (object instanceof FancyDrawable)) {
			result = ((FancyDrawable) object).getRoot().getRawAttr(name);
		}
		return result;
	}

	/**
	 * FancyDrawable is tested before AnimatingDrawable, and other drawables yield null.
	 */
	public static Drawable getStartDrawable(Drawable drawable) {
		Drawable result = null;
		if ((MiuiSystemClassUtil.sClassFancyDrawableExist)
				&& (drawable instanceof FancyDrawable)) {
			result = ((FancyDrawable) drawable).getStartDrawable();
		} else if ((MiuiSystemClassUtil.sClassAnimatingDrawableExist)
				&& (drawable instanceof AnimatingDrawable)) {
			result = ((AnimatingDrawable) drawable).getStartDrawable();
		}
		return result;
	}

	public static void initView(View view) {
		if ((MiuiSystemClassUtil.sClassMiAdvancedViewExist)
				&& (view instanceof MiAdvancedView)) {
			((MiAdvancedView) view).init();
		}
	}

	public static boolean isFancyDrawable(Drawable drawable) {
		boolean result = false;
		if ((MiuiSystemClassUtil.sClassFancyDrawableExist)
				&& (drawable instanceof FancyDrawable)) {
			result = true;
		}
		return result;
	}

	/**
	 * True when drawable is an instance of either class whose flag is set. Class.isInstance is
	 * false for null, so a null drawable gives false.
	 */
	public static boolean isMamlDrawable(Drawable drawable) {
		boolean bool1 = false;
		boolean bool2 = false;
		if (MiuiSystemClassUtil.sClassFancyDrawableExist) {
			bool2 = FancyDrawable.class.isInstance(drawable);
			if (bool2) {
				bool1 = true;
			}
		}
		if (MiuiSystemClassUtil.sClassAnimatingDrawableExist) {
			bool2 = AnimatingDrawable.class.isInstance(drawable);
			if (bool2) {
				bool1 = true;
				return bool1;
			}
		}
		return bool1;
	}

	/**
	 * Returns false both when the checks fail and when ScreenElementRoot.load fails.
	 */
	public static boolean load(Object object) {
		boolean succeed = false;
		if ((MiuiSystemClassUtil.sClassScreenElementRootExist)
				&& (object instanceof ScreenElementRoot)) {
			succeed = ((ScreenElementRoot) object).load();
		}
		return succeed;
	}

	public static void loadConfig(Object object) {
		if ((!MiuiSystemClassUtil.sClassScreenElementRootExist)
				|| (!(object instanceof ScreenElementRoot))) {
			return;
		}
		ScreenElementRoot root = (ScreenElementRoot) object;
		root.loadConfig();
	}

	/**
	 * A FancyDrawable passes the command to its root's onCommand, while an AnimatingDrawable uses
	 * its own sendCommand.
	 */
	public static void notifyBackHome(Drawable drawable, String command) {
		if ((MiuiSystemClassUtil.sClassFancyDrawableExist)
				&& (drawable instanceof FancyDrawable)) {
			((FancyDrawable) drawable).getRoot().onCommand(command);
		} else if ((MiuiSystemClassUtil.sClassAnimatingDrawableExist)
				&& (drawable instanceof AnimatingDrawable)) {
			((AnimatingDrawable) drawable).sendCommand(command);
		}
	}

	public static void onCommand(Object object, String command) {
		if ((MiuiSystemClassUtil.sClassScreenElementRootExist)
				&& (object instanceof ScreenElementRoot)) {
			((ScreenElementRoot) object).onCommand(command);
		} else if ((MiuiSystemClassUtil.sClassFancyDrawableExist)
				&& (object instanceof FancyDrawable)) {
			((FancyDrawable) object).getRoot().onCommand(command);
		}
	}

	/**
	 * A MiAdvancedView is invalidated before onPause is called; a FancyDrawable only gets onPause.
	 */
	public static void onPause(Object object) {
		if ((MiuiSystemClassUtil.sClassMiAdvancedViewExist)
				&& (object instanceof MiAdvancedView)) {
			((MiAdvancedView) object).invalidate();
			((MiAdvancedView) object).onPause();
		} else if ((MiuiSystemClassUtil.sClassFancyDrawableExist)
				&& (object instanceof FancyDrawable)) {
			((FancyDrawable) object).onPause();
		}
	}

	public static void onResume(Object object) {
		if ((MiuiSystemClassUtil.sClassMiAdvancedViewExist)
				&& (object instanceof MiAdvancedView)) {
			((MiAdvancedView) object).onResume();
		} else if ((MiuiSystemClassUtil.sClassFancyDrawableExist)
				&& (object instanceof FancyDrawable)) {
			((FancyDrawable) object).onResume();
		}
	}

	/**
	 * Writes into the root context's variables without calling requestUpdate, unlike
	 * updateVariable.
	 */
	public static void putVariableString(Object object, String name, String value) {
		if ((!MiuiSystemClassUtil.sClassScreenElementRootExist)
				|| (!(object instanceof ScreenElementRoot))) {
			return;
		}
		ScreenElementRoot root = (ScreenElementRoot) object;

		Utils.putVariableString(name, root.getContext().mVariables, value);
	}

	public static void requestUpdate(Object object) {
		if ((MiuiSystemClassUtil.sClassScreenElementRootExist)
				&& (object instanceof ScreenElementRoot)) {
			((ScreenElementRoot) object).requestUpdate();
		}
	}

	public static void setConfig(Object object, String config) {
		if ((MiuiSystemClassUtil.sClassScreenElementRootExist)
				&& (object instanceof ScreenElementRoot)) {
			((ScreenElementRoot) object).setConfig(config);
		}
	}

	public static void setDefaultFramerate(Object object, float framerate) {
		if ((MiuiSystemClassUtil.sClassScreenElementRootExist)
				&& (object instanceof ScreenElementRoot)) {
			((ScreenElementRoot) object).setDefaultFramerate(framerate);
		}
	}

	public static void setFocusable(View view, boolean focusable) {
		if ((MiuiSystemClassUtil.sClassMiAdvancedViewExist)
				&& (view instanceof MiAdvancedView)) {
			((MiAdvancedView) view).setFocusable(focusable);
		}
	}

	/**
	 * Unlike setRenderThreadPause, this does not check sClassRenderThreadExist before touching
	 * RenderThread.
	 */
	public static void setGlobalThreadPause(boolean paused) {
		RenderThread.globalThread().setPaused(paused);
	}

	public static void setOnExternCommandListener(Object object,
			final MamlOnExternCommandListener listener) {
		if ((MiuiSystemClassUtil.sClassScreenElementRootExist)
				&& (object instanceof ScreenElementRoot)) {
			// A null listener leaves any listener already set on the root in place.
			if (listener != null)
				((ScreenElementRoot) object)
						.setOnExternCommandListener(listener
								.getListenerDelegate());
		}
	}

	public static void setRenderThreadPause(boolean paused) {
		if (MiuiSystemClassUtil.sClassRenderThreadExist) {
			RenderThread renderThread = RenderThread.globalThread();
			renderThread.setPaused(paused);
		}
	}

	public static void setScaleByDensity(Object object, boolean scaleByDensity) {
		if ((MiuiSystemClassUtil.sClassScreenElementRootExist)
				&& (object instanceof ScreenElementRoot)) {
			((ScreenElementRoot)object).setScaleByDensity(scaleByDensity);
		}

	}

	/**
	 * Renders the lockscreen, or else the default gadget clock, into bitmap and returns that same
	 * bitmap. It returns null when a required class is missing, no source file exists, load fails,
	 * or bitmap is null. Example with the default clock: mode 2 and offsets (10, 20) set
	 * applied_light_wallpaper to 1.0 and draw translated by (10, 20).
	 */
	public static Bitmap snapshootLockscreen(Context context, int mode,
			Bitmap bitmap, boolean flag, int offsetX, int offsetY) {
		Bitmap image = null;
		if ((!MiuiSystemClassUtil.sClassResourceLoaderExist)
				|| (!MiuiSystemClassUtil.sClassZipResourceLoaderExist)) {
			return image;
		}
		ResourceLoader rl = null;
		// Fallback source: when the lockscreen theme is missing, the classical clock is read from
		// the default gadgets path, or null is returned when it is missing too.
		if (!new File(LOCK_SCREEN_SRC_PATH).exists()) {//ResourceLoader实例化
			if (!new File(DEFAULT_SYSTEM_THEME_MTZ_PACKAGE_PATH + "/"
					+ "clock_classical.mrc").exists())
				return image;
			else 
				rl = new ZipResourceLoader(DEFAULT_SYSTEM_THEME_MTZ_PACKAGE_PATH + "/" + "clock_classical.mrc");
		} else {//ResourceLoader实例化
			// 锁屏主题不做偏移
			offsetX = 0;
			// With a lockscreen theme, any caller offsets such as (10, 20) become (0, 0).
			offsetY = 0;
			rl = new ZipResourceLoader(LOCK_SCREEN_SRC_PATH, "advance/");
		}

		// The locale is set on the loader before ScreenContext is built from it.
		rl.setLocal(context.getResources().getConfiguration().locale);//设置语言
		if (!MiuiSystemClassUtil.sClassScreenContextExist) {
			return image;
		}
		if (!MiuiSystemClassUtil.sClassScreenElementRootExist) {
			return image;

		}
		ScreenContext screencontext = new ScreenContext(context, rl,
				new LockscreenElementFactory());

		// Every check inside createScreenElementRoot has already passed by this point, so the cast
		// result is not null.
		ScreenElementRoot screenelementroot = (ScreenElementRoot) createScreenElementRoot(screencontext);
		if (!screenelementroot.load()) {
			return image;
		}
		// finish is called on both paths that follow init; a failed load returns before init and
		// skips it.
		screenelementroot.init();

		// Must be set before tick and render so the rendered frame sees the light or dark value.
		Utils.putVariableNumber("applied_light_wallpaper",
				screencontext.mVariables,
				mode == MamlUtils.BITMAP_COLOR_MODE_LIGHT ? 1.0 : 0.0);// light
		// Without a bitmap the root is still finished, and null is returned.
		if (bitmap == null) {
			screenelementroot.finish();
			return image;
		}
		// The canvas draws straight into the caller's bitmap, which Canvas requires to be mutable.
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(offsetX, offsetY);
		// A single tick at the current elapsedRealtime, followed by one render, gives a one-frame
		// snapshot.
		screenelementroot.tick(SystemClock.elapsedRealtime());
		screenelementroot.render(canvas);
		screenelementroot.finish();

		// After rendering, the variable is set from flag instead of mode, for example 0.0 when
		// flag is false.
		Utils.putVariableNumber("applied_light_wallpaper",
				screencontext.mVariables, flag ? 1.0 : 0.0);
		return bitmap;
	}

	/**
	 * The variable write and the update request are independent. If screenContext is not a
	 * ScreenContext the value is skipped, yet object can still be asked to update.
	 */
	public static void updateVariable(Object object, Object screenContext,
			String name, double d) {
		if (MiuiSystemClassUtil.sClassScreenContextExist
				&& (screenContext instanceof ScreenContext)) {
			Utils.putVariableNumber(name,
					((ScreenContext) screenContext).mVariables, d);
		}
		if (MiuiSystemClassUtil.sClassScreenElementRootExist
				&& (object instanceof ScreenElementRoot)) {
			((ScreenElementRoot) object).requestUpdate();
		}
	}
	
	/**
	 * 解锁maml中负责解析标签的类
	 */
	static class LockscreenElementFactory extends ScreenElementFactory {
		LockscreenElementFactory() {
		}

		/**
		 * An "Unlocker" tag, matched ignoring case, becomes an AdvancedSlider when that class
		 * exists; every other tag, and Unlocker without the class, goes to the default factory.
		 */
		@Override
		public ScreenElement createInstance(Element element,
				ScreenElementRoot root) {
			if (!element.getTagName().equalsIgnoreCase("Unlocker")) {
				return super.createInstance(element, root);
			}
			if ((MiuiSystemClassUtil.sClassAdvancedSliderExist)) {
				return new AdvancedSlider(element, root);
			} else {
				return super.createInstance(element, root);
			}

		}
	}

}
