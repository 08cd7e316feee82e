/*
 * Renders the utilities card: a non-scrolling grid of entries described by the remote config
 * string "ms_utilities_config", or a message when there is nothing to show. queryItemData parses
 * that string into a list of UtilitiesModel. refreshView takes such an object and either fills the
 * grid through updateView or falls back to showFoldedCard. showFoldedCard chooses between a
 * no-network message and a no-apps message. An empty config string also makes hideContent true,
 * which decides in initCardViewExpand whether the header reacts to taps and, in onExit, whether
 * the expansion state is reapplied. Views are created in initView, so the other view methods
 * depend on it having run.
 */
package com.mi.android.dratalin.assistant.cards.utilities.ui;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.StringRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DrataLin.moe.commonlib.config.RemoteConfig;
import com.DrataLin.moe.commonlib.util.GsonUtil;
import com.DrataLin.moe.commonlib.util.NetworkUtils;
import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.utilities.adapter.UtilitiesAdapter;
import com.mi.android.dratalin.assistant.cards.utilities.mode.UtilitiesModel;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.view.BaseView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class UtilitiesCardView extends BaseView {

    private static final String TAG = "UtilitiesCardView";

    private TextView mEmptyText;

    private UtilitiesAdapter mAdapter;

    private LinearLayout mContainer;

    private RecyclerView mRecyclerView;

    /**
     * Keeps the last list accepted by refreshView, or null when the data was not a list.
     */
    private List<UtilitiesModel> mInfoList;

    public UtilitiesCardView(Context context) {
        this(context, null);
    }

    public UtilitiesCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UtilitiesCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Hides the grid and shows the empty text with the no-apps message.
     */
    @MainThread
    private void noAppsFound() {
        PALog.i(TAG, "noAppsFound: ");
        mRecyclerView.setVisibility(GONE);
        mEmptyText.setVisibility(VISIBLE);
        setContentText(R.string.ms_no_utilities_apps);
    }

    @MainThread
    private void noNetworkFound() {
        PALog.d(TAG, "noNetworkFound: ");
        mRecyclerView.setVisibility(GONE);
        mEmptyText.setVisibility(VISIBLE);
        setContentText(R.string.ms_today_apps_network_unavaliable);
    }

    /**
     * mEmptyText is only assigned in initView, so the null check avoids a crash if this runs
     * earlier.
     */
    @MainThread
    private void setContentText(@StringRes int resId) {
        if (mEmptyText != null) {
            mEmptyText.setText(resId);
        }
    }

    /**
     * When offline, the network message is shown. Otherwise the config gave no entries, so the
     * no-apps message is shown.
     */
    @MainThread
    private void showFoldedCard() {
        PALog.i(TAG, "showFoldedCard: ");
        if (!NetworkUtils.isNetWorkConnected(getContext())) {
            noNetworkFound();
        } else {
            noAppsFound();
        }
    }

    @MainThread
    private void updateView(List<UtilitiesModel> items) {
        PALog.d(TAG, "updateView: ");
        mEmptyText.setVisibility(GONE);
        mRecyclerView.setVisibility(VISIBLE);
        mAdapter.setData(items);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The container is reset to full width and content height so it grows to fit however many
        // rows the new list needs.
        mContainer.setLayoutParams(lp);
        mRecyclerView.invalidate();
    }

    @Override
    public View getContentView() {
        return mContainer;
    }

    @Override
    public boolean hideContent() {
        // TextUtils.isEmpty treats both null and "" as empty, so a missing key also counts as
        // having no content.
        return TextUtils.isEmpty(RemoteConfig.mInstance
                .getString("ms_utilities_config"));
    }

    @MainThread
    @Override
    public void initCardViewExpand() {
        LinearLayout headerView = findViewById(R.id.card_header);
        // The header only takes taps while the content is hidden. Otherwise its listener is
        // cleared, so tapping the header does nothing.
        if (hideContent()) {
            headerView.setOnClickListener(v -> {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                clickHeaderView();
            });
        } else {
            headerView.setOnClickListener(null);
        }
        updateContentExpand();
        // A collapsed card must not show the message line under its header.
        if (!isExpand()) {
            mEmptyText.setVisibility(GONE);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mContainer = findViewById(R.id.container);
        mEmptyText = findViewById(R.id.empty_detail_content);
        // The column count comes from a resource. Both scroll directions are disabled so the grid
        // lays out every row inside the card instead of scrolling on its own.
        int number = getResources().getInteger(R.integer.ms_integer_shortcut_grid_number);
        mRecyclerView = findViewById(R.id.utilities_recyclerview);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), number) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        mAdapter = new UtilitiesAdapter(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onEnter() {
        super.onEnter();
        loadCardData();
    }

    @Override
    public void onExit() {
        super.onExit();
        PALog.d(TAG, "onExit: ");
        // Only a card whose content is hidden but left expanded has its expansion state reapplied
        // when it leaves view.
        if (hideContent() && isExpand()) {
            updateContentExpand();
        }
    }

    @Override
    public Object queryItemData() {
        String ms_utilities_config = RemoteConfig.mInstance.getString("ms_utilities_config");
        // An empty config returns null rather than an empty list, and refreshView treats both the
        // same way.
        if (!TextUtils.isEmpty(ms_utilities_config)) {
            return GsonUtil.jsonToList(ms_utilities_config, UtilitiesModel.class);
        }
        return null;
    }

    @Override
    public void refreshView(Object info) {
        PALog.i(TAG, "refreshView info: " + info + ", this:" + this);
        // The grid is hidden first; only updateView, reached with a non-empty list, makes it
        // visible again.
        mRecyclerView.setVisibility(GONE);
        if (info instanceof List) {
            // The cast is unchecked, so the elements are assumed to be UtilitiesModel. For
            // example, config "[]" gives an empty list and goes to showFoldedCard, while an empty
            // config gives null and reaches the else branch.
            mInfoList = (List<UtilitiesModel>) info;
            if (!mInfoList.isEmpty()) {
                updateView(mInfoList);
            } else {
                showFoldedCard();
            }
        } else {
            mInfoList = null;
            PALog.i(TAG, "refreshView null: this:" + this);
            showFoldedCard();
        }
    }
}
