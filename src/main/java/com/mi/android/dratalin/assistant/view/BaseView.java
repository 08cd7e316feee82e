/*
 * Base card view that binds a card source, loads data off the main thread and shows or folds its
 * content under a clickable header. bindView looks up the header views once, applies the source's
 * menu and header-click settings, then starts loadCardData. loadCardData runs queryItemData in the
 * background and hands the result to refreshView on the main thread. refreshView sets the expand
 * flag from hideContent and updates content visibility, header description and header background
 * together. A header click flips the same flag and animates the content instead.
 */
package com.mi.android.dratalin.assistant.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.interfaces.ICardViewLife;
import com.mi.android.dratalin.assistant.manager.ThreadDispatcher;
import com.mi.android.dratalin.assistant.model.BaseCard;
import com.mi.android.dratalin.assistant.model.CardSource;
import com.mi.android.dratalin.assistant.util.ExpandViewHelper;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.Util;

public abstract class BaseView<T> extends LinearLayout implements BaseCard<T>, ICardViewLife {

    private static final String TAG = "BaseView";
    /**
     * True while the content is shown; set from hideContent on each refresh, flipped by header
     * clicks, or assigned by setExpand.
     */
    private boolean isExpand;
    private TextView mHeaderDesc;
    /**
     * Becomes true only once initView finds card_header, so a layout without it gets the lookup
     * retried on every bindView.
     */
    private boolean mInit;

    protected CardSource mCardSource;
    protected ImageView mHeaderMenu;
    protected LinearLayout mHeaderView;

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * refreshView touches views, so it is always posted to the main thread even though the data
     * comes from a background thread.
     */
    private void postToMainThread(final T t) {
        ThreadDispatcher.Instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                refreshView(t);
            }
        });
    }

    /**
     * Does nothing until initView has found the header.
     */
    private void updateHeaderBackground(boolean isExpand) {
        if (mHeaderView != null) {
            if (isExpand) {
                mHeaderView.setBackgroundResource(R.drawable.ms_card_header_bg);
            } else {
                mHeaderView.setBackgroundResource(R.drawable.ms_card_header_corner_bg);
            }
        }
    }

    /**
     * The description shows only while the card is folded.
     */
    private void updateHeaderDesc(Boolean isExpand) {
        if (mHeaderDesc != null) {
            if (isExpand) {
                mHeaderDesc.setVisibility(GONE);
            } else {
                mHeaderDesc.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Order matters: header views must exist before initCardViewExpand reads them, and
     * loadCardData comes last so the refresh sees a fully set-up header.
     */
    public void bindView(CardSource cardSource) {
        mCardSource = cardSource;
        if (!mInit) {
            initView();
        }
        initCardViewExpand();
        loadCardData();
    }

    public void clickHeaderView() {
        // The flag is flipped before animating, so isExpand() already reports the target state
        // while the animation runs.
        isExpand = !isExpand;
        expandContentView(getContentView(), isExpand);
    }

    /**
     * The background swap is timed against the animation: when expanding it changes at the start,
     * so the header matches the content as it grows; when folding it changes only at the end,
     * after the content has shrunk. The description changes at the end in both directions.
     */
    protected void expandContentView(View view, final boolean isExpand) {
        ExpandViewHelper.expandView(view, isExpand, new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                if (isExpand) {//if expand ,set the updateHeaderBackground first,and follow the content view expanding
                    updateHeaderBackground(isExpand);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                updateHeaderDesc(isExpand);
                if (!isExpand) {//if as fold   ,set the background last
                    updateHeaderBackground(isExpand);
                }
            }
        });
    }

    /**
     * The cast is unchecked, so a view of the wrong type fails with ClassCastException where the
     * caller assigns the result.
     */
    protected <E extends View> E findView(int resId) {
        return (E) Util.findViewById(this, resId);
    }

    protected <E extends View> E findView(View rootView, int resId) {
        return (E) Util.findViewById(rootView, resId);
    }

    public abstract View getContentView();

    public abstract boolean hideContent();

    /**
     * Runs on every bind; setOnClickListener replaces any earlier listener, so repeated binds do
     * not stack click handlers.
     */
    public void initCardViewExpand() {
        PALog.d(TAG, "initCardViewExpand: ");
        if (mHeaderMenu != null && mCardSource != null) {
            mHeaderMenu.setVisibility(mCardSource.isShowMenu() ? VISIBLE : GONE);
        }
        if (mCardSource != null && mCardSource.isHeaderClickEnable() && mHeaderView != null) {
            mHeaderView.setOnClickListener(view -> clickHeaderView());
        }
    }

    /**
     * Icon and name ids of zero or below count as unset and leave the layout's defaults in place.
     */
    protected void initHeaderIconAndTitle() {
        if (mCardSource != null) {
            ImageView iv = (ImageView) findViewById(R.id.header_icon);
            if (iv != null) {
                if (mCardSource.getIconId() > 0) {
                    iv.setImageResource(mCardSource.getIconId());
                }
            }
            TextView tv = (TextView) findViewById(R.id.header_name);
            if (tv != null && mCardSource.getNameId() > 0) {
                tv.setText(mCardSource.getNameId());
            }
        }
    }

    /**
     * Once card_header is found, header_setting is expected in the same layout, because the menu
     * click listener is attached to it directly.
     */
    protected void initView() {
        mHeaderView = (LinearLayout) findViewById(R.id.card_header);
        if (mHeaderView != null) {
            mHeaderDesc = (TextView) findViewById(R.id.header_desc);
            mHeaderMenu = (ImageView) findViewById(R.id.header_setting);
            mHeaderMenu.setOnClickListener(view -> onMenuClick());
            initHeaderIconAndTitle();
            mInit = true;
        }
    }

    public boolean isExpand() {
        return this.isExpand;
    }

    public void loadCardData() {
        // The finally block posts even when queryItemData throws, so refreshView still runs, then
        // with null data.
        ThreadDispatcher.Instance.runInBackground(() -> {
            T data = null;
            try {
                data = BaseView.this.queryItemData();
            } catch (Exception e) {
                PALog.e(TAG, "load card data failed!", e);
            } finally {
                postToMainThread(data);
            }
        });
    }

    /**
     * Lifecycle hooks are empty by default for subclasses to override.
     */
    public void onDestroy() {
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    protected void onMenuClick() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Runs on a background thread from loadCardData; the default returns null, which still
     * triggers a refresh.
     */
    public T queryItemData() {
        return null;
    }

    /**
     * The default ignores t and only re-applies the expand state; subclasses that show data must
     * override this.
     */
    public void refreshView(T t) {
        updateContentExpand();
    }

    /**
     * Only sets the flag; views are not updated until the next toggle or refresh.
     */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    /**
     * Applies the state without animation. For example, if hideContent returns true, isExpand
     * becomes false, the content is GONE, the description is VISIBLE and the corner background is
     * used.
     */
    public void updateContentExpand() {
        isExpand = !hideContent();
        PALog.d(TAG, "init isExpand = " + isExpand);
        if (getContentView() != null) {
            getContentView().setVisibility(isExpand ? View.VISIBLE : View.GONE);
        }
        updateHeaderDescAndBackground(isExpand);
    }

    protected void updateHeaderDescAndBackground(boolean isExpand) {
        updateHeaderDesc(isExpand);
        updateHeaderBackground(isExpand);
    }
}
