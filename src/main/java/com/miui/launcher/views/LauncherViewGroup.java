/*
 * Bare view group with the same frame hooks as the launcher frame layout. correctFrame rewrites
 * the bounds, onSetFrame observes them, overrideSetFrame picks doSetFrame or the parent setFrame,
 * and superSetFrame bypasses all of them. It calls ensureChildrenVisibility before both software
 * drawing and display-list building, so subclasses can correct child visibility ahead of every
 * frame.
 */
package com.miui.launcher.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class LauncherViewGroup extends ViewGroup {
	protected Context mContext;

	public LauncherViewGroup(Context context) {
		super(context);
		mContext = context;
	}

	public LauncherViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public LauncherViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public boolean doSetFrame(int left, int top, int right, int bottom) {
		return setFrame(left, top, right, bottom);
	}

	protected void onSetFrame(int left, int top, int right, int bottom) {
	}

	/**
	 * Empty by default. It runs on every draw pass, so overrides should be cheap.
	 */
	protected void ensureChildrenVisibility() {
	}

	protected Rect correctFrame(int left, int top, int right, int bottom) {
		return new Rect(left, top, right, bottom);
	}

	@Override
	protected boolean isTransformedTouchPointInView(final float x, final float y,
	        final View child, final PointF outLocalPoint) {
		return needTransformedTouchPointInView(x, y, child, outLocalPoint);
	}

	protected boolean needTransformedTouchPointInView(final float x, final float y,
	        final View child, final PointF outLocalPoint) {
		return super.isTransformedTouchPointInView(x, y, child, outLocalPoint);
	}

	protected boolean overrideSetFrame() {
		return false;
	}

	@Override
	protected boolean setFrame(int left, int top, int right, int bottom) {
		// onSetFrame receives the corrected rectangle even when overrideSetFrame then sends the
		// raw bounds to doSetFrame.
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

	@Override
	protected void dispatchDraw(Canvas canvas) {
		ensureChildrenVisibility();
		super.dispatchDraw(canvas);
	}

	@Override
	public void onViewRemoved(View child) {
		super.onViewRemoved(child);
	}

	/**
	 * Hooked as well because children's display lists can be rebuilt through this call without a
	 * new dispatchDraw on this group.
	 */
	@Override
	protected void dispatchGetDisplayList() {
		ensureChildrenVisibility();
		super.dispatchGetDisplayList();
	}

	/**
	 * Left empty, so this class never places its children itself; subclasses or direct frame calls
	 * must do it.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
	}
}
