/*
 * App-widget host view with the same setFrame hook chain as the launcher layouts. correctFrame may
 * change the bounds and onSetFrame observes the corrected ones. overrideSetFrame routes to
 * doSetFrame with the raw bounds or to the parent with the corrected ones, and superSetFrame
 * bypasses the hooks.
 */
package com.miui.launcher.views;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Rect;

public class LauncherWidgetHostView extends AppWidgetHostView {

	public LauncherWidgetHostView(Context context) {
		super(context);
	}

	/**
	 * Calls back into the overridden setFrame, so the hooks run for this call too.
	 */
	public boolean doSetFrame(int left, int top, int right, int bottom) {
		return setFrame(left, top, right, bottom);
	}

	protected void onSetFrame(int left, int top, int right, int bottom) {
	}

	protected Rect correctFrame(int left, int top, int right, int bottom) {
		return new Rect(left, top, right, bottom);
	}

	protected boolean overrideSetFrame() {
		return false;
	}

	@Override
	protected boolean setFrame(int left, int top, int right, int bottom) {
		Rect rect = correctFrame(left, top, right, bottom);
		onSetFrame(rect.left, rect.top, rect.right, rect.bottom);
		if (overrideSetFrame()) {
			return doSetFrame(left, top, right, bottom);
		} else {
			return super.setFrame(rect.left, rect.top, rect.right, rect.bottom);
		}
	}

	public boolean superSetFrame(int left, int top, int right, int bottom) {
		return super.setFrame(left, top, right, bottom);
	}
}
