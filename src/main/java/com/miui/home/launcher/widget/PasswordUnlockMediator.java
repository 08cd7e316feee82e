/*
 * A LinearLayout that reads one boolean style attribute and, on request, creates a
 * PatternPasswordUnlock with it and adds that view as a full-size child. getUnlockView() returns
 * null until initUnlockView() has run.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.miui.home.R;

public class PasswordUnlockMediator extends LinearLayout {
    private CommonLinearLayout mUnlockPasswordView;
    private Context mContext;
    private boolean isResetPasswordPage;

    public PasswordUnlockMediator(Context context) {
        this(context, null);
    }

    public PasswordUnlockMediator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordUnlockMediator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        initTypedArray(context, attrs);
    }

    private void createUnlockView() {
        mUnlockPasswordView = new PatternPasswordUnlock(mContext, isResetPasswordPage);
    }

    private void initTypedArray(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PasswordUnlockMediatorAttrs);
        // Index 0 is the first attribute of the PasswordUnlockMediatorAttrs styleable and defaults
        // to false when absent. The TypedArray must be recycled after reading.
        isResetPasswordPage = ta.getBoolean(0, false);
        ta.recycle();
    }

    public CommonLinearLayout getUnlockView() {
        return mUnlockPasswordView;
    }

    public void initUnlockView() {
        // Each call builds and adds a new child and replaces the reference, so calling twice
        // leaves two unlock views in the layout.
        createUnlockView();
        mUnlockPasswordView.setVisibility(VISIBLE);
        addView(mUnlockPasswordView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
