/*
 * Wraps a news feed view inside an assistant card and passes card visibility on to it: after
 * inflation it looks up the embedded news view, and entering, leaving or querying the card tells
 * that view to show or hide.
 */
package com.mi.android.dratalin.assistant.cards.news;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.mi.android.newsflow.view.NewsCardView;
import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.view.BaseView;

public class NewsCard extends BaseView<Object> {

    private NewsCardView mNewsCard;

    public NewsCard(Context context) {
        this(context, null);
    }

    public NewsCard(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsCard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public boolean hideContent() {
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init() {
        // Must run after inflation, since the child with this id exists only once the layout is
        // inflated; onEnter, onExit and queryItemData all dereference the result.
        mNewsCard = findView(R.id.news_card);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onEnter() {
        super.onEnter();
        mNewsCard.onShow();
    }

    @Override
    public void onExit() {
        super.onExit();
        mNewsCard.onHide();
    }

    @Override
    public Object queryItemData() {
        post(() -> mNewsCard.onShow());
        return super.queryItemData();
    }
}
