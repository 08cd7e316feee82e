/*
 * Builds the calendar card's event list by chaining three asynchronous queries through the shared
 * AgendaAssistantReceiver singleton: agenda events, then today's holidays, then birthdays when the
 * birthday preference is on. Each reply's callback starts the next query, and the last step hands
 * the combined list to the view listener held by weak reference. queryItem therefore returns
 * nothing useful itself. The card must register with setViewUpdateListener before calling it, and
 * the results arrive later through onViewUpdate.
 */
package com.mi.android.dratalin.assistant.cards.calendar;

import android.content.Context;

import com.mi.android.dratalin.assistant.cards.calendar.ui.AgendaAssistantCardView;
import com.mi.android.dratalin.assistant.model.BaseItem;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.Preference;
import com.miui.calendar.event.schema.AgendaEvent;
import com.miui.calendar.event.schema.BaseEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AgendaAssistantItem implements BaseItem {
    public static final String VIEW_TYPE = "AgendaAssistantItem";
    private static final String KEY_BIRTHDAY_REMIND = "key_birthday_remind";
    private static AgendaAssistantItem mAgendaAssistItem = null;
    private static final String TAG = "AgendaAssistantItem";
    /**
     * Orders agenda events with timed events before all-day ones, then by earlier start, then by
     * earlier end. For example, 9:00–10:00 sorts before 9:00–11:00, and both come before an
     * all-day event. Both arguments are cast to AgendaEvent, so this fits only lists built by
     * Json2AgendaEventList.
     */
    private Comparator<BaseEvent> mComparator = new Comparator<BaseEvent>() {
        public int compare(BaseEvent event, BaseEvent event2) {
            int result = 0;
            // The same reference compares equal without casting; an equal all-day flag, start and
            // end also leave the result at 0.
            if (event != event2) {
                AgendaEvent agendaEvent = (AgendaEvent) event;
                AgendaEvent agendaEvent2 = (AgendaEvent) event2;
                if (agendaEvent.isAllDay && !agendaEvent2.isAllDay) {
                    result = 1;
                } else if (!agendaEvent.isAllDay && agendaEvent2.isAllDay) {
                    result = -1;
                } else if (event.startTimeMillis > event2.startTimeMillis) {
                    result = 1;
                } else if (event.startTimeMillis < event2.startTimeMillis) {
                    result = -1;
                } else if (event.endTimeMillis > event2.endTimeMillis) {
                    result = 1;
                } else if (event.endTimeMillis < event2.endTimeMillis) {
                    result = -1;
                }
            }
            return result;
        }
    };
    /**
     * Application context, so the process-wide singleton holds no shorter-lived context.
     */
    private Context mContext;
    /**
     * Weak so the singleton does not keep the card alive; it is null until setViewUpdateListener
     * runs, and its referent may be cleared by garbage collection at any time.
     */
    private WeakReference<IViewUpdateListener> mViewUpdateReference = null;

    public interface IViewUpdateListener {
        void onViewUpdate(List<BaseEvent> list);
    }

    private AgendaAssistantItem(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * Lazily creates the single instance under the class lock; only the first caller's context is
     * used, and later contexts are ignored.
     */
    public static AgendaAssistantItem getInstance(Context context) {
        AgendaAssistantItem agendaAssistantItem;
        synchronized (AgendaAssistantItem.class) {
            if (mAgendaAssistItem == null) {
                mAgendaAssistItem = new AgendaAssistantItem(context);
            }
            agendaAssistantItem = mAgendaAssistItem;
        }
        return agendaAssistantItem;
    }

    public IViewUpdateListener getViewUpdateListener() {
        IViewUpdateListener listener = null;
        if (this.mViewUpdateReference != null) {
            listener = this.mViewUpdateReference.get();
        }
        return listener;
    }

    public List<BaseEvent> queryItem(String packageName, int type) {
        PALog.d(TAG, "queryItem");
        // Without a live listener there is nobody to deliver results to, so no query is started.
        if (this.mViewUpdateReference == null || this.mViewUpdateReference.get() == null) {
            PALog.d(TAG, "queryItem: null");
            return null;
        }
        // Birthday reminders default to on when the preference was never written; the value is
        // read once here and captured by the holiday callback.
        boolean isBirthdayRemind = Preference.getBoolean(this.mContext, KEY_BIRTHDAY_REMIND, true);
        // One list is shared by all three callbacks, and each stage appends to it before the next
        // query starts.
        final List list = new ArrayList();
        AgendaAssistantReceiver instance = AgendaAssistantReceiver.getInstance(this.mContext);
        // Agenda events first, then today's holidays, then birthdays if enabled
        instance.queryAgendaEvent(new AgendaAssistantReceiver.IDataCallBack() {
            public void onDataCallback(String agendaJson) {
                list.clear();
                List agendaEvents = AgendaBaseEventUtil.Json2AgendaEventList(agendaJson);
                PALog.i(TAG, "agendaList before ====>" + (agendaEvents != null ? agendaEvents.size() + "___" + agendaEvents.toString() : "null"));
                long currentTimeMillis = System.currentTimeMillis();
                // mHasAgenda is a static flag on the card view; it becomes true whenever the
                // parsed list is non-empty, even if the expiry filter below removes every event.
                if (agendaEvents == null || agendaEvents.size() <= 0) {
                    AgendaAssistantCardView.mHasAgenda = false;
                } else {
                    // Drops events that have already ended. With now at 12:00, an event ending
                    // 11:59 is removed, but one ending exactly 12:00 is kept because the test is
                    // strict.
                    Iterator it = agendaEvents.iterator();
                    while (it.hasNext()) {
                        if (currentTimeMillis > ((BaseEvent) it.next()).endTimeMillis) {
                            it.remove();
                        }
                    }
                    Collections.sort(agendaEvents, AgendaAssistantItem.this.mComparator);
                    AgendaAssistantCardView.mHasAgenda = true;
                    PALog.i(TAG, "agendaList alfter ====>" + (agendaEvents != null ? agendaEvents.size() + "___" + agendaEvents.toString() : "null"));
                    if (agendaEvents != null && agendaEvents.size() > 0) {
                        list.addAll(agendaEvents);
                    }
                }
                PALog.d(TAG, "***fetch holiday for today***");
                AgendaAssistantReceiver.getInstance(AgendaAssistantItem.this.mContext).queryHolidayEvent(new AgendaAssistantReceiver.IDataCallBack() {
                    @SuppressWarnings("unchecked")
                    public void onDataCallback(String holidayJson) {
                        List<BaseEvent> holidayEvents = AgendaBaseEventUtil.Json2HolidayEventList(holidayJson);
                        if (holidayEvents != null && holidayEvents.size() > 0) {
                            list.addAll(holidayEvents);
                        }
                        PALog.i(TAG, "1_queryItem & holidayEvents list=" + String.valueOf(list));
                        // When reminders are off, the birthday query is skipped and the list goes
                        // out with agenda and holiday events only.
                        if (isBirthdayRemind) {
                            PALog.d(TAG, "queryItem_birthday");
                            AgendaAssistantReceiver.getInstance(AgendaAssistantItem.this.mContext).queryBirthdayEvent(new AgendaAssistantReceiver.IDataCallBack() {
                                @SuppressWarnings("unchecked")
                                public void onDataCallback(String birthdayJson) {
                                    List birthdayEvents = AgendaBaseEventUtil.Json2BirthdayEventList(birthdayJson);
                                    PALog.d(TAG, "birthdayList ====>" + (birthdayEvents != null ? birthdayEvents.size() + "___" + birthdayEvents.toString() : "null"));
                                    if (birthdayEvents != null && birthdayEvents.size() > 0) {
                                        list.addAll(birthdayEvents);
                                    }
                                    PALog.i(TAG, "2_queryItem & calling onViewUpdate for calendar list=" + String.valueOf(list));
                                    notifyViewUpdate(list);
                                }
                            });
                        } else {
                            notifyViewUpdate(list);
                        }
                    }
                });
            }
        });
        // This is null on every path; the real result is delivered asynchronously through
        // onViewUpdate.
        return null;
    }

    /**
     * The card may be gone by the time the replies arrive (onDestroy clears the listener).
     */
    private void notifyViewUpdate(List<BaseEvent> list) {
        IViewUpdateListener listener = getViewUpdateListener();
        if (listener != null) {
            listener.onViewUpdate(list);
        }
    }

    public void removeViewUpdateListener() {
        // Clears the weak reference only while its referent is still alive. The reference object
        // itself stays, so getViewUpdateListener then returns null.
        if (this.mViewUpdateReference != null && this.mViewUpdateReference.get() != null) {
            this.mViewUpdateReference.clear();
        }
    }

    public void setViewUpdateListener(IViewUpdateListener iViewUpdateListener) {
        // Replaces any previous listener; only the most recent one receives updates.
        this.mViewUpdateReference = new WeakReference<>(iViewUpdateListener);
    }
}
