/*
 * Presents the news action bar. It owns a language popup and an option popup and registers itself
 * as the click listener of both. It then turns their item clicks and dismissals into calls on the
 * bar's View. Opening either popup first asks both to close, then shows the one requested,
 * anchored to the clicked view.
 */
package com.mi.android.newsflow.presenter;

import android.content.Context;
import android.view.View;

import com.mi.android.newsflow.env.NewsPreference;
import com.mi.android.newsflow.pop.IPopWindow;
import com.mi.android.newsflow.pop.LanguagePopWindow;
import com.mi.android.newsflow.pop.NewsSwitchPopWindow;

public class NewsActionBarPresenter implements NewsActionBar.Action, IPopWindow.PopItemClickListener<String> {
    private IPopWindow<String> mLanguagePop;
    private IPopWindow<String> mOptionPop;
    private NewsActionBar.View mNewsActionBar;
    private Context mContext;

    /**
     * Both popups are built from the given context here; registering this as their listener is
     * what routes onItemClicked and onDisMiss back to the view.
     */
    public NewsActionBarPresenter(Context context, NewsActionBar.View view) {
        mContext = context;
        mLanguagePop = new LanguagePopWindow(mContext);
        mOptionPop = new NewsSwitchPopWindow(mContext);
        this.mNewsActionBar = view;
        mLanguagePop.setOnItemClickListener(this);
        mOptionPop.setOnItemClickListener(this);
    }

    /**
     * Runs before either popup is shown, so a popup opened earlier is asked to close before the
     * new one appears.
     */
    private void closeAllOptionBtn() {
        if (mLanguagePop != null) {
            mLanguagePop.closePopView();
        }
        if (mOptionPop != null) {
            mOptionPop.closePopView();
        }
    }

    @Override
    public void chooseLanguageClicked(View v) {
        closeAllOptionBtn();
        if (mLanguagePop != null) {
            mLanguagePop.showPopView(v);
        }
    }

    @Override
    public void onDisMiss(IPopWindow popWindow) {
        if (mNewsActionBar != null) {
            mNewsActionBar.onPopDisMiss(popWindow);
        }
    }

    /**
     * The window's runtime type picks the branch. A language pick goes straight to the view with
     * its position and string, while a switch pick is compared with the stored flow switch first.
     */
    @Override
    public void onItemClicked(IPopWindow<String> window, int position, String object) {
        if (window instanceof LanguagePopWindow) {
            if (mNewsActionBar != null) {
                mNewsActionBar.onLanguageChanged(position, object);
            }
        } else if (window instanceof NewsSwitchPopWindow) {
            if (mNewsActionBar != null) {
                // Only a change is stored and acted on. Picking the value already stored writes
                // nothing and neither expands nor shrinks the bar.
                if (NewsPreference.getNewsFlowSwitch() != position) {
                    NewsPreference.setNewsFlowSwitch(position);
                    // position 0 turns the news flow on
                    if (position == NewsPreference.NEWS_FLOW_OPENED) {
                        mNewsActionBar.expendActionBar();
                    } else {
                        mNewsActionBar.shrinkActionBar();
                    }
                }
            }
        }
    }

    @Override
    public void optionBtnClicked(View v) {
        closeAllOptionBtn();
        if (mOptionPop != null) {
            mOptionPop.showPopView(v);
        }
    }

    /**
     * Refresh only forwards to the view; unlike the other two buttons it does not close any popup.
     */
    @Override
    public void refreshBtnClicked(View v) {
        if (mNewsActionBar != null) {
            mNewsActionBar.onRefreshBtnClicked();
        }
    }
}
