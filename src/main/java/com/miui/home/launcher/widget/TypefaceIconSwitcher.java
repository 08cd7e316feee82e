/*
 * A ViewSwitcher that accepts only TypefaceIconView children and shows icon patterns stored as
 * integer resources. setPattern loads a pattern into the hidden child and flips to it, while
 * setCurrentPattern changes the visible child in place without switching.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import com.miui.home.launcher.util.typeface.TypefaceIconView;

public class TypefaceIconSwitcher extends ViewSwitcher {

    public TypefaceIconSwitcher(Context context) {
        super(context);
    }

    public TypefaceIconSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Other ViewGroup addView overloads route through this one, so the type check also covers
        // children added during XML inflation.
        if (child instanceof TypefaceIconView) {
            super.addView(child, index, params);
        } else {
            throw new IllegalArgumentException("TextSwitcher children must be instances of TypefaceIconView");
        }
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Reports itself to accessibility services as a TextSwitcher.
        return TextSwitcher.class.getName();
    }

    public void setCurrentPattern(int patternResId) {
        final TypefaceIconView view = (TypefaceIconView) getCurrentView();
        // Has no NotFoundException handling, unlike setPattern, so a missing resource id throws
        // here.
        view.setPattern(getResources().getInteger(patternResId));
    }

    public void setPattern(int patternResId) {
        final TypefaceIconView t = (TypefaceIconView) getNextView();
        try {
            t.setPattern(getResources().getInteger(patternResId));
        } catch (Resources.NotFoundException e) {
            t.setText("");
        }
        showNext();
    }
}
