package com.miui.home.launcher;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's ViewAnimator runs Android's own code. Robolectric's ShadowViewAnimator keeps the shown
 * index apart from ViewAnimator.mWhichChild, which ViewSwitcher.getNextView reads, so a
 * switcher's setText or setPattern filled the child it hid.
 */
@Implements(ViewAnimator.class)
public class ShadowRealViewAnimator extends ShadowViewGroup {
}
