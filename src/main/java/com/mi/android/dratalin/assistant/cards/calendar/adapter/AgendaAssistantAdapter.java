/*
 * Binds a list of calendar events to list rows and picks the text, icon and click action by
 * eventType: 1 is an agenda, 2 a birthday and 11 a holiday. getView reuses rows through an
 * EntryHolder kept in the view tag. It fills the row, then sets a click listener that either opens
 * the calendar app's holiday detail page or asks CalendarAPI to show the event. The holder also
 * keeps the row's inflated background and padding, so setBackgroud can restore them when a
 * recycled row stops being the last one. setData swaps the list and redraws.
 */
package com.mi.android.dratalin.assistant.cards.calendar.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.calendar.holiday.HolidayHelper;
import com.mi.android.dratalin.assistant.cards.calendar.holiday.pojo.HolidayEvent;
import com.mi.android.dratalin.assistant.cards.calendar.ui.AgendaAssistantCardView;
import com.mi.android.dratalin.assistant.util.DisplayUtil;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.TimeUtils;
import com.mi.android.dratalin.assistant.util.Util;
import com.miui.calendar.api.CalendarAPI;
import com.miui.calendar.event.schema.AgendaEvent;
import com.miui.calendar.event.schema.BaseEvent;
import com.miui.calendar.event.schema.BirthdayEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class AgendaAssistantAdapter extends BaseAdapter {

    /**
     * Caches the row's child views together with the background and padding it had when inflated.
     * mLaunchCalendar decides what a click on the row opens.
     */
    class EntryHolder {
        private TextView mTitle;
        private TextView mSubTitle;
        private ImageView mIcon;
        private boolean mLaunchCalendar;
        private Drawable mBackground;
        private int mPaddingLeft;
        private int mPaddingTop;
        private int mPaddingRight;
        private int mPaddingBottom;
        /**
         * Runs once per inflated view, before setBackgroud touches it, so the saved background and
         * padding are the layout's own values.
         */
        EntryHolder(View view) {
            this.mBackground = view.getBackground();
            this.mPaddingLeft = view.getPaddingLeft();
            this.mPaddingTop = view.getPaddingTop();
            this.mPaddingRight = view.getPaddingRight();
            this.mPaddingBottom = view.getPaddingBottom();
            this.mTitle = view.findViewById(R.id.title);
            this.mSubTitle = view.findViewById(R.id.subtitle);
            this.mIcon = view.findViewById(R.id.icon);
        }

        void setShouldLaunchCalendar(boolean launchCalendar) {
            this.mLaunchCalendar = launchCalendar;
        }

        boolean shouldLaunchCalendar() {
            return this.mLaunchCalendar;
        }
    }

    /**
     * In dp. It is converted to pixels once in the constructor and used as the top and bottom
     * padding of the last row.
     */
    private static final float ITEM_PADDING_HEIGHT = 16.3f;
    private static final String TAG = "AgendaAssistantAdapter";
    private AgendaAssistantCardView mCardView;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<BaseEvent> mList;
    private int mPaddingHeight;

    public AgendaAssistantAdapter(Context context, List<BaseEvent> list, AgendaAssistantCardView agendaAssistantCardView) {
        this.mContext = context;
        this.mList = list;
        this.mCardView = agendaAssistantCardView;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mPaddingHeight = DisplayUtil.dip2px(this.mContext, ITEM_PADDING_HEIGHT);
    }

    /**
     * Builds a VIEW intent for a fixed activity in the com.android.calendar package. The row's
     * title goes in as name, HolidayHelper's midnight time for UTC as millis, and the card's TAG
     * as from. NEW_TASK with CLEAR_TASK starts it in a fresh task and clears any existing one.
     */
    private void launchCalendarHolidayPage(AgendaAssistantAdapter.EntryHolder entryHolder) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setComponent(new ComponentName("com.android.calendar", "com.miui.calendar.holiday.HolidayDetailActivity"));
        intent.setData(Uri.parse("http://app.example/holiday/detail").buildUpon()
                        .appendQueryParameter("name", entryHolder.mTitle.getText().toString())
                        .appendQueryParameter
                        ("millis", String.valueOf(HolidayHelper.getMindNightTimeInMillis("UTC")))
                        .appendQueryParameter("from", AgendaAssistantCardView.TAG)
                        .build());
        Util.startActivityNewTask(this.mContext, intent);
    }

    /**
     * Only the last row gets the closing card background and vertical padding. Other rows get back
     * the background and padding they were inflated with.
     */
    private void setBackgroud(int position, View view) {
        if (position == this.mList.size() - 1) {
            view.setBackgroundResource(R.drawable.ms_card_regular_last);
            view.setPadding(view.getPaddingLeft(), this.mPaddingHeight, view.getPaddingRight(),
                    this.mPaddingHeight);
        } else {
            // The tag is always an EntryHolder here, because getView sets it on every inflated row
            // before calling this method.
            AgendaAssistantAdapter.EntryHolder holder = (AgendaAssistantAdapter.EntryHolder) view.getTag();
            view.setBackground(holder.mBackground);
            view.setPadding(holder.mPaddingLeft, holder.mPaddingTop, holder.mPaddingRight,
                    holder.mPaddingBottom);
        }
    }

    public int getCount() {
        // A null list yields zero rows. getItem and getView index the list directly, so they rely
        // on this count being above zero.
        return this.mList == null ? 0 : this.mList.size();
    }

    public Object getItem(int position) {
        return this.mList.get(position);
    }

    /**
     * The id is simply the position, so it changes whenever the list is replaced or reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    public List<BaseEvent> getList() {
        return this.mList;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AgendaAssistantAdapter.EntryHolder entryHolder;
        final BaseEvent item;
        // Inflating with the parent but without attaching gives the row its layout params and
        // leaves attaching to the list view.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.ms_book_item, parent, false);
            entryHolder = new AgendaAssistantAdapter.EntryHolder(convertView);
            convertView.setTag(entryHolder);
        } else {
            entryHolder = (AgendaAssistantAdapter.EntryHolder) convertView.getTag();
        }
        // A final copy lets the Glide callback below capture the holder.
        final AgendaAssistantAdapter.EntryHolder viewHolder = entryHolder;
        item = this.mList.get(position);
        // Only types 1, 2 and 11 are handled. Any other type leaves the recycled row's text, icon
        // and click flag as they were.
        switch (item.eventType) {
            case 1:
                final AgendaEvent agenda = (AgendaEvent) item;
                viewHolder.mIcon.setImageResource(R.drawable.ms_assistant_ic_agenda);
                // A null or empty title falls back to the no-title string resource.
                viewHolder.mTitle.setText(TextUtils.isEmpty(agenda.title) ? this.mContext.getResources().getString(R.string.ms_agenda_no_title) : agenda.title);
                viewHolder.setShouldLaunchCalendar(false);
                if (agenda.isAllDay) {
                    viewHolder.mSubTitle.setText(this.mContext.getResources().getString(R.string.ms_agenda_assistant_allday));
                } else {
                    // Non-all-day subtitle has the form "<start>-<end>", with "  |  <location>"
                    // appended only when a location is set.
                    viewHolder.mSubTitle.setText(TimeUtils.formatTimeNoDays(this.mContext, agenda
                            .startTimeMillis) + "-" + TimeUtils.formatTimeNoDays(this.mContext,
                            agenda.endTimeMillis) + (TextUtils.isEmpty(agenda.location) ? "" : "  " +
                            "" +
                            "|" +
                            "  " +
                            "" + agenda.location));
                }
                PALog.i(TAG, agenda.toString());
                break;
            case 2:
                final BirthdayEvent birthday = (BirthdayEvent) item;
                viewHolder.mIcon.setImageResource(R.drawable.ms_assistant_ic_birthday);
                viewHolder.mTitle.setText(birthday.title);
                viewHolder.mSubTitle.setText(this.mContext.getResources().getString(R.string.ms_agenda_assistant_allday));
                viewHolder.setShouldLaunchCalendar(false);
                PALog.i(TAG, birthday.toString());
                break;
            case 11:
                final HolidayEvent holiday = (HolidayEvent) item;
                viewHolder.mTitle.setText(holiday.title);
                viewHolder.mSubTitle.setText(TextUtils.isEmpty(holiday.description) ? this.mContext
                                .getString(R.string.ms_holiday_empty_desc)
                        : holiday.description);
                // With this flag set, a click opens the holiday detail page instead of the event
                // detail.
                viewHolder.setShouldLaunchCalendar(true);
                // The remote icon is loaded only when the event names one. The icon name is
                // appended to a fixed download path.
                if (!TextUtils.isEmpty(holiday.icon)) {
                    // Circle-cropped, never written to the disk cache, but allowed to use the
                    // memory cache.
                    RequestOptions options = RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false);
                    // Glide.with(convertView) ties the load to the row view's lifecycle. The
                    // bitmap is set on the holder captured at bind time.
                    Glide.with(convertView).asBitmap().load("http://cdn.example/download/f1b/" + holiday.icon)
                            .apply(options)
                            .into(new SimpleTarget<Bitmap>() {
                                public void onResourceReady(Bitmap bitmap, Transition<? super
                                        Bitmap> transition) {
                                    int min = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2;
                                    ThumbnailUtils.extractThumbnail(bitmap, min, min);
                                    viewHolder.mIcon.setImageBitmap(bitmap);
                                }
                            }).onLoadStarted(this.mContext.getResources().getDrawable(R.drawable
                            .ms_assistant_ic_holiday, null));
                    break;
                }
                break;
            default:
                break;
        }
        // Each bind replaces the listener. The holder is read from the clicked view's tag, while
        // item is the event captured at this bind.
        convertView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Reports the click to the analytics helper before acting on it.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                AgendaAssistantAdapter.EntryHolder entryHolder = (AgendaAssistantAdapter.EntryHolder) view.getTag();
                if (entryHolder.shouldLaunchCalendar()) {
                    AgendaAssistantAdapter.this.launchCalendarHolidayPage(entryHolder);
                } else {
                    // Non-holiday rows open the event's own detail view through CalendarAPI in a
                    // new task.
                    CalendarAPI.viewEventDetail(AgendaAssistantAdapter.this.mContext, item, Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
        });
        setBackgroud(position, convertView);
        return convertView;
    }

    /**
     * Stores the given list reference, then notifyDataSetChanged makes the visible rows bind again
     * against it.
     */
    public void setData(List<BaseEvent> list) {
        this.mList = list;
        notifyDataSetChanged();
    }
}
