/*
 * Combines a font-glyph icon and a title, inflated from button_drop_target_view into this
 * LinearLayout. Both children are looked up in onFinishInflate, so the methods that use them work
 * only after inflation finishes. Active state and text color are applied to both children
 * together.
 */
package com.miui.home.launcher.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.util.typeface.TypefaceIconView;

public class ButtonDropTargetView extends LinearLayout {
    private TextView mTitle;
    private TypefaceIconView mIcon;
    protected boolean isActive = true;

    public ButtonDropTargetView(Context context) {
        this(context, null);
    }

    public ButtonDropTargetView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ButtonDropTargetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.button_drop_target_view, this);
    }

    public void setButtonActive(boolean active) {
        // Skips the child updates when the state is unchanged; isActive starts as true, so a first
        // call with true does nothing.
        if(isActive != active) {
            mIcon.setEnabled(active);
            mTitle.setEnabled(active);
            isActive = active;
        }
    }

    public void setDrawable(int pattern) {
        // pattern is an integer resource id, not a glyph code; the value of that resource is the
        // code passed to setPattern.
        int resourceId = getResources().getInteger(pattern);
        mIcon.setPattern(resourceId);
    }

    public final TypefaceIconView getIcon() { return mIcon; }

    public final void setText(int resId) { mTitle.setText(resId); }

    public final void setText(CharSequence text) { mTitle.setText(text); }

    public CharSequence getText() { return mTitle.getText(); }

    public void setTextColor(int color) {
        mIcon.setTextColor(color);
        mTitle.setTextColor(color);
    }

    public void setTextColor(ColorStateList colorStateList) {
        if (colorStateList == null) {
            // Rejects null before either child is touched.
            throw new NullPointerException();
        }

        mIcon.setTextColor(colorStateList);
        mTitle.setTextColor(colorStateList);
    }

    public final ColorStateList getTextColors() { return mTitle.getTextColors(); }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIcon = (TypefaceIconView) findViewById(R.id.drop_icon);
        mTitle = (TextView) findViewById(R.id.drop_title);
        // Marks the title as selected, which TextView needs, for example, to run marquee
        // scrolling.
        mTitle.setSelected(true);
    }

}
