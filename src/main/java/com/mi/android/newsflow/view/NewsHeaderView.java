/*
 * Inflates a header bar with language, refresh and option buttons and forwards their clicks to an
 * action-bar presenter that setView creates; clicks before setView do nothing. expend switches
 * between a full bar and a collapsed one with a rounded background, and updateHeader works out
 * that state and the option button's visibility from preferences. startRefreshingAnim and
 * stopRefreshingAnim spin the refresh button while a refresh runs.
 */
package com.mi.android.newsflow.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.env.NewsPreference;
import com.mi.android.newsflow.presenter.NewsActionBar;
import com.mi.android.newsflow.presenter.NewsActionBarPresenter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NewsHeaderView extends FrameLayout {
    private Context mContext;
    /**
     * Null until setView; each setView call replaces it with a new presenter for the given view.
     */
    private NewsActionBarPresenter mNewsActionBarPresenter;

    private View mLanguageBtn;
    private View mRefreshBtn;
    private View mActionBar;
    private View mSwitchBtn;
    private ObjectAnimator mRotationAnim;

    public NewsHeaderView(@NonNull Context context) {
        this(context,null);
    }

    public NewsHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public NewsHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.nf_news_header_view,this,true);
        mContext = context;
        mLanguageBtn = findViewById(R.id.btn_lan);
        mRefreshBtn = findViewById(R.id.btn_refresh);
        mActionBar = findViewById(R.id.news_action_bar);
        mSwitchBtn = findViewById(R.id.btn_option);

        // The same view as mRefreshBtn, looked up again by id.
        findViewById(R.id.btn_refresh).setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                if(mNewsActionBarPresenter != null) {
                    mNewsActionBarPresenter.refreshBtnClicked(view);
                }
            }
        });

        findViewById(R.id.btn_lan).setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                if(mNewsActionBarPresenter != null) {
                    mNewsActionBarPresenter.chooseLanguageClicked(view);
                }
            }
        });

        findViewById(R.id.btn_option).setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                if(mNewsActionBarPresenter != null) {
                    mNewsActionBarPresenter.optionBtnClicked(view);
                }
            }
        });
    }


    /**
     * true shows the language and refresh buttons on the normal header background; false hides
     * both and uses the rounded background.
     */
    public void expend(boolean expend) {
        if (expend) {
            mLanguageBtn.setVisibility(VISIBLE);
            mRefreshBtn.setVisibility(VISIBLE);
            mActionBar.setBackgroundResource(R.drawable.nf_news_item_action_header);
        } else {
            mLanguageBtn.setVisibility(GONE);
            mRefreshBtn.setVisibility(GONE);
            mActionBar.setBackgroundResource(R.drawable.nf_news_item_action_header_round);
        }
    }

    public void setView(NewsActionBar.View view) {
          mNewsActionBarPresenter = new NewsActionBarPresenter(getContext(), view);
    }

    /**
     * Any running rotation is cancelled first so only one runs; the new one turns 0 to 360 degrees
     * every 350 ms at constant speed and repeats until stopRefreshingAnim.
     */
    public void startRefreshingAnim() {
        stopRefreshingAnim();
        mRotationAnim = ObjectAnimator.ofFloat(mRefreshBtn, "rotation", 0f, 360f);
        mRotationAnim.setInterpolator(new LinearInterpolator());
        mRotationAnim.setDuration(350);
        mRotationAnim.setRepeatMode(ValueAnimator.RESTART);
        mRotationAnim.setRepeatCount(ValueAnimator.INFINITE);
        mRotationAnim.start();
    }

    public void stopRefreshingAnim() {
        // cancel leaves the button at whatever angle it had reached.
        if (mRotationAnim != null && mRotationAnim.isRunning()) {
            mRotationAnim.cancel();
        }
    }

    /**
     * With the close button disabled, the option button is hidden, the language button keeps the
     * normal end margin and the header is always expanded; with it enabled, the option button
     * shows, the special margin applies and expansion follows the stored opened flag. The cast
     * requires the language button's parent to be a RelativeLayout.
     */
    public void updateHeader(){
        boolean isCloseBtnEnable = NewsPreference.isCloseBtnEnable();
        boolean isNewsFlowOpened = NewsPreference.getNewsFlowOpened();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mLanguageBtn.getLayoutParams();
        if(isCloseBtnEnable){
            mSwitchBtn.setVisibility(VISIBLE);
            layoutParams.setMarginEnd((int)mContext.getResources().getDimension(R.dimen.nf_news_lan_btn_margin_end_special));
        }else {
            mSwitchBtn.setVisibility(GONE);
            layoutParams.setMarginEnd((int)mContext.getResources().getDimension(R.dimen.nf_news_lan_btn_margin_end_normal));
        }
        mLanguageBtn.setLayoutParams(layoutParams);
        if(!isCloseBtnEnable){
            expend(true);
        }else {
            expend(isNewsFlowOpened);
        }
    }
}
