/*
 * Calendar agenda card that shows either a list of today's events or an empty-state panel, and
 * opens calendar screens from its buttons. onCreate registers the shared AgendaAssistantReceiver
 * and hooks this view's listeners onto it and onto AgendaAssistantItem, and onDestroy removes
 * them. Data changes and onEnter trigger a reload, and the resulting event list reaches
 * refreshView through viewUpdateListener. refreshView sets the expansion state and calls
 * updateContentView, which picks the visible container and header style. It then fills the list
 * through the adapter. Button taps pass a 500 ms double-click guard and a calendar permission
 * check before jumping.
 */
package com.mi.android.dratalin.assistant.cards.calendar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.calendar.AgendaAssistantItem;
import com.mi.android.dratalin.assistant.cards.calendar.AgendaAssistantReceiver;
import com.mi.android.dratalin.assistant.cards.calendar.adapter.AgendaAssistantAdapter;
import com.mi.android.dratalin.assistant.model.CardSource;
import com.mi.android.dratalin.assistant.util.ExpandViewHelper;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.view.BaseView;
import com.mi.launcher.analytics.AnalyticEvent;
import com.miui.calendar.api.CalendarAPI;
import com.miui.calendar.event.schema.BaseEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Calendar;
import java.util.List;

public class AgendaAssistantCardView extends BaseView implements View.OnClickListener {
    public static final String TAG = AgendaAssistantCardView.class.getSimpleName();

    private Context mContext;
    private LinearLayout mListViewContainer;
    private AgendaBookListView mListView;
    private LinearLayout mEmptyContainer;
    private TextView mNoContentTextView;
    private LinearLayout mCardHeader;
    private ImageView mHeadIconLeft, mHeadIconRight, mHeadSetting;
    private TextView mHeadTitle, mHeadDescription;
    private static final String ACTION_VIEW_AGENDA = "view_agenda";
    private static final String ACTION_EDIT_EVENT = "edit_event";
    /**
     * Digit drawables ordered by digit value, so iconArr[d] is the image for digit d. getDateIcon
     * depends on this order.
     */
    private final int[] iconArr = {R.drawable.ms_num_0, R.drawable.ms_num_1, R.drawable.ms_num_2,
            R.drawable.ms_num_3, R.drawable.ms_num_4, R.drawable.ms_num_5, R.drawable.ms_num_6,
            R.drawable.ms_num_7, R.drawable.ms_num_8, R.drawable.ms_num_9};

    private AgendaAssistantAdapter mAdapter;
    /**
     * The list given to the previous refreshView call. It is compared with the next list to decide
     * between updating rows in place and rebuilding them.
     */
    private List<BaseEvent> mCompareList;

    /**
     * Static, so every instance shares it. This class only reads it, to choose the "finished" hint
     * over the plain empty hint.
     */
    public static boolean mHasAgenda = false;
    /**
     * Time of the last click seen by isFastDoubleClick. It starts at 0, so the first click is
     * never treated as a repeat.
     */
    private long mLastClickTime;

    public AgendaAssistantCardView(Context context, AttributeSet attribute) {
        super(context, attribute);
        PALog.i(TAG, "AgendaAssistantCardView constructor: this:" + this);
        mContext = context;
    }

    /**
     * Turns today's day of the month into two digit drawables and pads single digits with a
     * leading zero. For example, the 7th gives ms_num_0 and iconArr[7], and the 23rd gives
     * iconArr[2] and iconArr[3]. A day of the month always has one or two digits, so one of the
     * two branches is always taken.
     */
    private int[] getDateIcon() {
        int[] icons = new int[2];
        int date = Calendar.getInstance().get(Calendar.DATE);

        int dateLength = String.valueOf(date).length();
        if (dateLength == 1) {
            icons[0] = R.drawable.ms_num_0;
            icons[1] = iconArr[date];
        } else if (dateLength == 2) {
            icons[0] = iconArr[date / 10];
            icons[1] = iconArr[date % 10];
        }
        return icons;
    }

    /**
     * If calendar permission is already held, this jumps at once. Otherwise it asks for
     * permission, but only when mContext is an Activity. On a grant it reloads the card before
     * jumping, so the list fills once access exists. A denial, or a context that is not an
     * Activity, leaves the tap with no effect.
     */
    private void handleBtnEvent(final String action) {
        if (AgendaAssistantReceiver.getInstance(mContext)
                .checkPermission()) {
            jump(action);
        } else {
            if (mContext instanceof Activity) {
                AgendaAssistantReceiver.getInstance(mContext).requestCalendarPermission(
                        (Activity) mContext, (granted, permissions) -> {
                            if (granted) {
                                PALog.i(TAG, "granted permission and load data");
                                loadCardData();
                                jump(action);
                            }
                        });
            }
        }
    }

    /**
     * Set on the receiver in onCreate and removed in onDestroy. Each data change the receiver
     * reports reloads the card.
     */
    private AgendaAssistantReceiver.IDataChangeListener mIDataChangeListener = () -> {
        PALog.i(TAG, "IDataChangeListener loadCardData");
        loadCardData();
    };

    /**
     * Handles the more, add and settings taps. The more and add taps also report an MS_CALENDAR
     * event, with action 2 for viewing the agenda and 1 for adding an event. Header taps on this
     * listener match no branch and do nothing.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            // isFastDoubleClick also records the time of this click. A quick series of taps
            // therefore keeps being dropped as long as each gap stays within 500 ms.
            if (!isFastDoubleClick()) {
                int id = v.getId();
                if (id == R.id.more) {
                    handleBtnEvent(ACTION_VIEW_AGENDA);
                    AnalyticEvent.create("MS_CALENDAR").addIntProperty("action", 2).
                            report();
                } else if (id == R.id.add) {
                    handleBtnEvent(ACTION_EDIT_EVENT);
                    AnalyticEvent.create("MS_CALENDAR").addIntProperty("action", 1).
                            report();
                } else if (id == R.id.card_setting) {
                    Intent intent = new Intent(mContext, AgendaSettingActivity.class);
                    mContext.startActivity(intent);
                }
            }
        }
    };

    /**
     * Looks only at the size and at each event's id in order. Lists of different sizes never
     * match, and [1,2] does not match [2,1]. Changes to other event fields still count as the same
     * value.
     */
    private boolean isSameValue(List<BaseEvent> list1, List<BaseEvent> list2) {
        if (list1.size() == list2.size()) {
            for (int i = 0, size = list1.size(); i < size; i++) {
                if (list1.get(i).id != list2.get(i).id) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Opens the calendar's agenda screen or its event editor with the new-task flag. Any other
     * action string does nothing.
     */
    private void jump(String action) {
        PALog.i(TAG, "jump: " + action);
        if (ACTION_VIEW_AGENDA.equals(action)) {
            CalendarAPI.viewAgendaActivity(mContext, Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (ACTION_EDIT_EVENT.equals(action)) {
            CalendarAPI.viewEditEventActivity(mContext, Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    /**
     * Set on AgendaAssistantItem in onCreate. It passes each query result to refreshView.
     */
    private AgendaAssistantItem.IViewUpdateListener viewUpdateListener = data -> {
        PALog.i(TAG, "viewUpdateListener refreshView");
        refreshView(data);
    };

    private void setAgendaLogo() {
        int[] icons = getDateIcon();
        if (icons != null && icons.length == 2) {
            mHeadIconLeft.setBackgroundResource(icons[0]);
            mHeadIconRight.setBackgroundResource(icons[1]);
        }
    }

    /**
     * The more and add buttons exist in both the empty container and the list container, so each
     * copy gets the shared listener. updateContentView later replaces the header's listener.
     */
    private void setListeners() {
        mCardHeader.setOnClickListener(mListener);
        mHeadSetting.setOnClickListener(mListener);
        mEmptyContainer.findViewById(R.id.more).setOnClickListener(mListener);
        mEmptyContainer.findViewById(R.id.add).setOnClickListener(mListener);
        mListViewContainer.findViewById(R.id.more).setOnClickListener(mListener);
        mListViewContainer.findViewById(R.id.add).setOnClickListener(mListener);
    }

    /**
     * With no agenda, the empty container animates open or closed according to isExpand. The
     * header style changes at animation start when expanding and at animation end when collapsing,
     * so the collapsed style appears only after the panel has closed. With an agenda, the empty
     * container is hidden at once and the header style is set directly. In both cases the menu
     * flag follows the expansion state.
     */
    private void updateContentView(boolean hasAgendaView) {
        PALog.i(TAG, "updateContentView and hasAgendaData = " + hasAgendaView);
        if (!hasAgendaView) {
            // the empty container is shown or hidden by the expand animation
            ExpandViewHelper.expandView(mEmptyContainer, isExpand(), new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (isExpand())
                        updateHeaderDescAndBackground(isExpand());
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!isExpand())
                        updateHeaderDescAndBackground(isExpand());
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            Resources r = mContext.getResources();
            // Both texts are set as hints, so they show only while the text view has no text of
            // its own.
            if (mHasAgenda) {
                mNoContentTextView.setHint(r.getString(R.string.ms_agenda_assistant_finish));
            } else {
                mNoContentTextView.setHint(r.getString(R.string.ms_agenda_assistant_empty));
            }
        } else {
            mEmptyContainer.setVisibility(View.GONE);
            updateHeaderDescAndBackground(isExpand());
        }
        mListViewContainer.setVisibility(hasAgendaView ? View.VISIBLE : View.GONE);
        mCardSource.setShowMenu(isExpand());

        // Header taps go to this class's onClick, which toggles expansion, only in the empty
        // state. While rows are shown the header takes no taps.
        mCardHeader.setOnClickListener(hasAgendaView ? null : this);
        // The settings icon is hidden only when the card is empty and collapsed.
        mHeadSetting.setVisibility((!hasAgendaView && !isExpand()) ? View.GONE : View.VISIBLE);
        initHeaderIconAndTitle();
    }

    @Override
    public void bindView(CardSource source) {
        super.bindView(source);
        PALog.i(TAG, "showCard: this:" + this);
    }

    @Override
    public View getContentView() {
        return hideContent() ? mEmptyContainer : mListViewContainer;
    }

    /**
     * The card counts as empty when the list view has no child rows. The answer therefore depends
     * on the last bind, not on the data itself.
     */
    @Override
    public boolean hideContent() {
        return mListView.getChildCount() > 0 ? false : true;
    }

    @Override
    public void initCardViewExpand() {
        PALog.i(TAG, "initCardViewExpand()");
        // Called before data is bound, when there are no rows yet, this opens the empty-state
        // layout.
        updateContentView(!hideContent());
    }

    @Override
    protected void initHeaderIconAndTitle() {
        setAgendaLogo();
        mHeadTitle.setText(R.string.ms_agenda_assistant);
    }

    @Override
    protected void initView() {
        PALog.d(TAG, "initView()");
        mEmptyContainer = (LinearLayout) this.findViewById(R.id.empty_show);
        mNoContentTextView = (TextView) this.findViewById(R.id.empty_detail_content);
        mListView = (AgendaBookListView) this.findViewById(R.id.listview);
        mListViewContainer = (LinearLayout) this.findViewById(R.id.listview_container);
        mCardHeader = (LinearLayout) this.findViewById(R.id.card_header);
        mHeadIconLeft = (ImageView) this.findViewById(R.id.icon_left);
        mHeadIconRight = (ImageView) this.findViewById(R.id.icon_right);
        mHeadTitle = (TextView) this.findViewById(R.id.name);
        mHeadDescription = (TextView) this.findViewById(R.id.header_desc);
        mHeadSetting = (ImageView) this.findViewById(R.id.card_setting);
        // Reads the menu flag from mCardSource, so mCardSource must be set before initView runs.
        mHeadSetting.setVisibility(mCardSource.isShowMenu() ? View.VISIBLE : View.GONE);

        setListeners();
    }

    /**
     * Returns true when this call comes within 500 ms of the previous one. The stored time is
     * updated on every call, including rejected ones. For example, taps at 1000 ms and 1400 ms
     * give false and then true.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - mLastClickTime;
        mLastClickTime = time;
        return timeD <= 500L;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // Each header tap flips the expansion state and reruns the empty-state animation. This
        // listener is installed only while the card is empty.
        if (v.getId() == R.id.card_header) {
            PALog.i(TAG, "tap to view details and want to expand view = " + !isExpand());
            setExpand(isExpand() ? false : true);
            updateContentView(false);
        }
    }

    @Override
    public void onCreate() {
        // Registers the receiver and hooks both listeners onto the shared singletons. onDestroy
        // undoes each step.
        AgendaAssistantReceiver.getInstance(mContext).registerReceiver();
        AgendaAssistantItem.getInstance(mContext).setViewUpdateListener(viewUpdateListener);
        AgendaAssistantReceiver.getInstance(mContext).setDataChangeListener(mIDataChangeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PALog.d(TAG, "onDestroy() called");
        AgendaAssistantReceiver.getInstance(mContext).unRegisterReceiver();
        AgendaAssistantReceiver.getInstance(mContext).removeDataChangeListener();
        AgendaAssistantItem.getInstance(mContext).removeViewUpdateListener();
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // Every entry into the card triggers a fresh load.
        loadCardData();
    }

    @Override
    public void onExit() {
        super.onExit();
        // On leaving with the empty panel showing, the card is collapsed, so it is closed when the
        // user returns. When rows are shown, header taps are switched off instead.
        if (mEmptyContainer != null && mEmptyContainer.getVisibility() == View.VISIBLE) {
            setExpand(false);
            updateContentView(false);
        } else if (mListView != null && mListView.getChildCount() > 0) {
            mCardHeader.setOnClickListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PALog.i(TAG, "onMinusResume: this:" + this);
    }

    @Override
    public Object queryItemData() {
        return AgendaAssistantItem.getInstance(mContext).queryItem(null, 0);
    }

    /**
     * Input that is not a List is ignored. A non-empty list expands the card and shows the rows,
     * and an empty list collapses it into the empty state. The first list creates the adapter.
     * Later lists reuse the adapter and call bindView, which updates the existing rows in place,
     * when the ids match the previous list, or reBindView, which rebuilds every row, when they do
     * not.
     */
    @Override
    public void refreshView(Object info) {
        PALog.i(TAG, "refreshView info = [" + info + "]");
        if (info instanceof List) {
            List<BaseEvent> list = (List<BaseEvent>) info;
            boolean show = !(list.isEmpty());
            setExpand(show);
            updateContentView(show);
            if (mAdapter == null) {
                mAdapter = new AgendaAssistantAdapter(mContext, list, this);
                mListView.setAdapter(mAdapter);
            } else {
                if (mCompareList != null && isSameValue(mCompareList, list)) {
                    mAdapter.setData(list);
                    mListView.bindView();
                } else {
                    mAdapter.setData(list);
                    mListView.reBindView();
                }
            }
            // The list is kept even when empty, so the next call compares against it.
            mCompareList = list;
        }
    }

    @Override
    protected void updateHeaderDescAndBackground(boolean isExpand) {
        if (isExpand) {
            mHeadDescription.setVisibility(View.GONE);
            mCardHeader.setBackgroundResource(R.drawable.ms_card_header_bg);
        } else {
            mHeadDescription.setVisibility(View.VISIBLE);
            mCardHeader.setBackgroundResource(R.drawable.ms_card_header_corner_bg);
        }
    }
}
