/*
 * Switches a ViewSwitcher between two full-size children: a hidden-apps content view at index 0
 * and a selection view at index 1. initialize() must run once before any switching, because it
 * adds both children in that order and sets the tracked index. After that, changeToView() flips
 * the displayed child, and reset() returns to the content view.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.miui.home.launcher.allapps.hideapps.HideAppsContentView;
import com.miui.home.launcher.allapps.hideapps.HideAppsSelectView;

public class HideAppsContentSwitcher extends ViewSwitcher {
    private HideAppsContentView mHideAppsContentView;
    private HideAppsSelectView mHideAppsSelectView;

    /**
     * Mirrors the displayed child so that changeToView can skip redundant switches; it must be
     * updated together with every setDisplayedChild call.
     */
    private int currentIndex;

    public static final int CONTENT_VIEW_INDEX = 0;
    public static final int SELECT_VIEW_INDEX = 1;

    public HideAppsContentSwitcher(Context context) {
        super(context);
    }

    public HideAppsContentSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void changeToView(int viewIndex) {
        if (viewIndex != CONTENT_VIEW_INDEX && viewIndex != SELECT_VIEW_INDEX) {
            throw new IllegalArgumentException("Invalid index");
        }

        // Asking for the index that is already shown is a no-op.
        if (currentIndex != viewIndex) {
            currentIndex = viewIndex;
            setDisplayedChild(currentIndex);
        }
    }

    public void initialize(HideAppsContentView contentView, HideAppsSelectView selectView) {
        mHideAppsContentView = contentView;
        mHideAppsSelectView = selectView;

        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The explicit indexes put the content view first to match CONTENT_VIEW_INDEX; adding the
        // children in another order would swap what each constant shows.
        addView(mHideAppsContentView, CONTENT_VIEW_INDEX, p);
        addView(mHideAppsSelectView, SELECT_VIEW_INDEX, p);

        currentIndex = CONTENT_VIEW_INDEX;
    }

    @Override
    public void reset() {
        super.reset();
        currentIndex = CONTENT_VIEW_INDEX;
        setDisplayedChild(CONTENT_VIEW_INDEX);
    }
}
