/*
 * Hosts a MAML scene and forwards touches to it, or only touches inside an element named
 * "clickable_area" when one exists. It also keeps the parent's intercept state in line with what
 * the scene asks for.
 */
package com.miui.launcher.views;

import android.content.Context;
import android.view.MotionEvent;

import miui.maml.MiAdvancedView;
import miui.maml.RenderThread;
import miui.maml.ScreenElementRoot;
import miui.maml.elements.ButtonScreenElement;

public class AwesomeGadgetView extends MiAdvancedView {
	private ButtonScreenElement mClickableArea;

	public AwesomeGadgetView(Context context, ScreenElementRoot root) {
		this(context, root, null);
	}
		
	public AwesomeGadgetView(Context context, ScreenElementRoot root, RenderThread thread) {
		super(context, root, thread);
		try {
			// If the element is missing or is not a button, the field stays null and every touch
			// is forwarded to the scene.
			mClickableArea = (ButtonScreenElement) mRoot.findElement("clickable_area");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mRoot == null) {
			return false;
		}

		final boolean needDisallow = mRoot.needDisallowInterceptTouchEvent();
		// The parent is told only when the scene's request changes, not on every event.
		if (mNeedDisallowInterceptTouchEvent != needDisallow) {
			getParent().requestDisallowInterceptTouchEvent(
				needDisallow
			);
			mNeedDisallowInterceptTouchEvent = needDisallow;
		}
		if (mClickableArea == null || mClickableArea.touched(
			e.getX(),
			e.getY())
		) {
			// A copy is posted because the framework reuses the original event after dispatch.
			mRoot.postMessage(MotionEvent.obtain(e));
			return true;
		}
		return false;
	}
}
