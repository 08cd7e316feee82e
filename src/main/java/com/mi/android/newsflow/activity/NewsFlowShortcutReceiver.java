package com.mi.android.newsflow.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.report.NewsFlowTrace;

/**
 * Called back by the launcher once the news shortcut asked for in NewsFlowActivity is pinned.
 */
public class NewsFlowShortcutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, context.getResources().getString(R.string.nf_news_widget_add_success),
                Toast.LENGTH_SHORT).show();
        NewsFlowTrace.traceAddNewsWidgetSuccess(true);
    }
}
