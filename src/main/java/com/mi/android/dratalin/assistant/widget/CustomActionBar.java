/*
 * Action bar that inflates its own layout on finish-inflate and exposes setters for the back
 * button, title, action button, background and a search field with a clear button. onFinishInflate
 * inflates ms_action_bar into this view and then init looks up the children. Every setter and
 * getter uses those looked-up fields, so they work only after inflation has finished. The clear
 * button starts invisible and empties the search text when tapped. The owner toggles it through
 * showClearTextBtn.
 */
package com.mi.android.dratalin.assistant.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.android.dratalin.assistant.R;

public class CustomActionBar extends RelativeLayout {
    private View mBackBtn;
    private ImageView mActionBtn;
    private TextView mTitle;
    private View mContainer;
    private View mEditContainer;
    private EditText mEditText;
    private View mBtnClear;

    public CustomActionBar(Context context) {
        this(context, null);
    }

    public CustomActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {
        mBackBtn = findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mEditText = (EditText) findViewById(R.id.edit_text);
        mActionBtn = (ImageView) findViewById(R.id.btn_action);
        mEditContainer = findViewById(R.id.search_container);
        mContainer = findViewById(R.id.action_bar_container);
        mBtnClear = findViewById(R.id.btn_clear);
        // INVISIBLE rather than GONE keeps the button's space, so the search field does not shift
        // when the button is later shown.
        mBtnClear.setVisibility(INVISIBLE);
        mBtnClear.setOnClickListener(view -> mEditText.setText(""));
    }

    public ImageView getActionBtn() {
        return mActionBtn;
    }

    public EditText getEditText() {
        return mEditText;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Attaching the inflated layout to this view must happen before init, because init finds
        // the children inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.ms_action_bar, this, true);
        init();
    }

    public void setActionBtnClickListener(OnClickListener listener) {
        mActionBtn.setOnClickListener(listener);
    }

    public void setActionBtnImgRes(@DrawableRes int resId) {
        // Setting an image also makes the action button visible.
        mActionBtn.setImageResource(resId);
        mActionBtn.setVisibility(VISIBLE);
    }

    /**
     * Takes a drawable resource and sets it as the container's background.
     */
    public void setBackGroundColor(@DrawableRes int resId) {
        mContainer.setBackgroundResource(resId);
    }

    public void setOnBackPressListener(OnClickListener listener) {
        mBackBtn.setOnClickListener(listener);
    }

    public void setTitle(@StringRes int id) {
        mTitle.setText(id);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void showClearTextBtn(boolean isShow) {
        mBtnClear.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    public void showEditText(boolean isShow) {
        mEditContainer.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void showTitleText(boolean isShow) {
        mTitle.setVisibility(isShow ? VISIBLE : GONE);
    }
}
