/*
 * Image view that always reports not being inside a scrolling container, so its pressed state
 * shows at once instead of after the tap delay.
 */
package com.miui.launcher.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IconView extends ImageView {
	public IconView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public IconView(final Context context) {
		super(context);
	}

	public IconView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isInScrollingContainer() {
		return false;
	}
}
