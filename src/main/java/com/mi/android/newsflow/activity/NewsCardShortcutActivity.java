/*
 * Answers the launcher's create-shortcut request. When started with ACTION_CREATE_SHORTCUT, it
 * sets a result describing a shortcut that opens NewsFlowActivity marked as a widget launch, with
 * the news title and icon, and records a trace event. Under any other action it sets no result. In
 * both cases it finishes at once.
 */
package com.mi.android.newsflow.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.report.NewsFlowTrace;

public class NewsCardShortcutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The return intent is built for every launch, but it is filled in and set as the result
        // only when the action matches.
        final Intent returnIntent = new Intent("android.intent.extra.shortcut.INTENT");
        final Intent intent = getIntent();
        final String action = intent.getAction();

        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            // Intent launched by the home screen shortcut
            final Intent shortcutIntent = new Intent("android.intent.extra.shortcut.INTENT");
            final ComponentName comp = new ComponentName(getPackageName(), NewsFlowActivity.class.getName());
            shortcutIntent.setComponent(comp);
            // This extra travels inside the shortcut intent, so NewsFlowActivity receives it when
            // the shortcut is tapped; the same key at 193 is on the result intent itself.
            shortcutIntent.putExtra(NewsFlowActivity.KEY_FROM, NewsFlowActivity.FROM_WIDGET);//marks launches coming from the shortcut

            returnIntent.setComponent(intent.getComponent());
            returnIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            returnIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.nf_news_title));
            returnIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this,
                    R.drawable.ic_poco_news_yellow));

            returnIntent.putExtra(NewsFlowActivity.KEY_FROM, NewsFlowActivity.FROM_WIDGET);
            setResult(RESULT_OK, returnIntent);

            NewsFlowTrace.traceAddNewsWidgetSuccess(false);
        }

        // The activity shows no UI, so it ends here whether or not a result was set.
        finish();
    }



}
