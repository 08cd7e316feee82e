/*
 * A title bar view that, once inflated from XML, fills itself with a back button, title, action
 * slot, search field and clear button, and offers setters for their visibility, text, color and
 * click handling. onFinishInflate inflates the child layout and then init looks the children up.
 * Until that has run every field is null, so the public methods depend on inflation having
 * finished.
 */
package com.mi.android.newsflow.widgeet;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.android.newsflow.R;

public class ActionBar extends RelativeLayout {
    private ImageView mBackBtn;
    private TextView mTitle;
    private FrameLayout mActionContainer;
    private EditText mEditText;
    /**
     * Outer container of the inflated layout; setBackGroundColor paints this rather than the
     * ActionBar itself.
     */
    private View mContainer;
    private View mEditContainer;
    private View mBtnClear;

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {
        mBackBtn = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mActionContainer = (FrameLayout) findViewById(R.id.action_container);
        mContainer = findViewById(R.id.action_bar_container);
        mEditText = (EditText) findViewById(R.id.edit_text);
        mEditContainer = findViewById(R.id.search_container);
        mBtnClear = findViewById(R.id.btn_clear);
    }


    /**
     * Adds to the action container without removing earlier views, so repeated calls stack views
     * on top of each other in the frame.
     */
    public void addActionLayout(View layout) {
        mActionContainer.addView(layout);
    }

    public EditText getEditText() {
        return mEditText;
    }


    public void hideBackBtn() {
        mBackBtn.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must be attached to this view before init runs, otherwise each findViewById
        // returns null.
        LayoutInflater.from(getContext()).inflate(R.layout.nf_layout_title, this, true);
        init();
    }


    /**
     * Despite the name, the argument is a resource id passed to setBackgroundResource, not a color
     * value.
     */
    public void setBackGroundColor(@DrawableRes int backGroundColor) {
        mContainer.setBackgroundResource(backGroundColor);
    }

    public void setBackIconColor(@ColorRes int color) {
        // The color resource is resolved to an ARGB int and applied as a color filter, tinting the
        // back icon rather than any background.
        int backgroundColor = getContext().getResources().getColor(color);
        mBackBtn.setColorFilter(backgroundColor);
    }

    public void setOnBackPressListener(View.OnClickListener listener) {
        mBackBtn.setOnClickListener(listener);
    }

    public void setTitle(@StringRes int title) {
        mTitle.setText(title);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }


    public void setTitleColor(@ColorRes int color) {
        int titleColor = getContext().getResources().getColor(color);
        mTitle.setTextColor(titleColor);
    }

    public void showClearTextBtn(boolean isShow) {
        if (isShow) {
            mBtnClear.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the clear button's space reserved, unlike the GONE used by the other
            // show methods, so surrounding views do not reflow when it toggles.
            mBtnClear.setVisibility(View.INVISIBLE);
        }
    }

    public void showEditText(boolean show) {
        if (show) {
            mEditContainer.setVisibility(VISIBLE);
        } else {
            mEditContainer.setVisibility(GONE);
        }

    }

    public void showTitleText(boolean show) {
        if (show) {
            mTitle.setVisibility(VISIBLE);
        } else {
            mTitle.setVisibility(GONE);
        }
    }
}
