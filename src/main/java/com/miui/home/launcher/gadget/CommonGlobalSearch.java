/*
 * Shows a search bar gadget whose tap opens a search box and reports the result. The view is
 * inflated and wired in the constructor, and every lifecycle callback is left empty. The lookup
 * runs off the main thread, and its result is handled back on the main thread.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.launcher.analytics.AnalyticEvent;
import com.miui.home.R;
import com.miui.home.launcher.util.JumpRouter;
import com.miui.home.launcher.util.Utilities;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CommonGlobalSearch extends Gadget {
    private static final String TAG = "CommonGlobalSearch";

    private TextView mSearchBarTv;

    private Context mContext;

    /**
     * Inflation happens here rather than in onCreate, so the search bar exists as soon as the
     * gadget is constructed.
     */
    public CommonGlobalSearch(Context context) {
        super(context);
        mContext = context;
        inflate(context, R.layout.gadget_common_global_search, this);
        mSearchBarTv = findViewById(R.id.gadget_search_bar);
        mSearchBarTv.setOnClickListener(view -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            onSearchBarClicked(mContext);
        });
    }

    private void onSearchBarClicked(final Context context) {
        // The jump runs on a computation thread, and its int result comes back on the main thread,
        // where the toast and the analytics report are issued.
        Observable.fromCallable(() -> JumpRouter.jumpToGoogleSearchBox(context))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(type -> {
                    // -1 means no activity could handle the jump, so the user sees a short toast.
                    // Any other value is reported as the event type, with source fixed at 1.
                    if (type == -1) {
                        Utilities.showImprovedToast(context, R.string.activity_not_found, Toast.LENGTH_SHORT);
                    } else {
                        AnalyticEvent.create("SearchView")
                                .addIntProperty("type", type)
                                .addIntProperty("source", 1)
                                .report();
                    }
                });
    }

    public void onAdded() {

    }

    public void onCreate() {

    }

    public void onDeleted() {

    }

    public void onDestroy() {

    }

    public void onEditDisable() {

    }

    public void onEditNormal() {

    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void updateConfig(Bundle extra) {

    }
}
