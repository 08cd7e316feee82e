/*
 * Routes calendar data requests and permission prompts through broadcasts and matches each reply
 * to the caller that asked. Query methods store a callback under a fresh UUID and pass that id to
 * AgendaProvider. The single BroadcastReceiver later reads the id from the reply intent, then
 * invokes and removes the matching callback. Permission requests work the same way, using a random
 * integer request code and RequestPermissionDialogActivity. registerReceiver must run before
 * replies can arrive, and the same receiver also forwards calendar-provider changes and birthday
 * reminders to one IDataChangeListener.
 */
package com.mi.android.dratalin.assistant.cards.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.mi.android.dratalin.assistant.cards.calendar.data.AgendaProvider;
import com.mi.android.dratalin.assistant.cards.calendar.holiday.HolidayRequest;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.Preference;
import com.mi.android.dratalin.assistant.util.Util;

import java.util.HashMap;
import java.util.UUID;

public class AgendaAssistantReceiver {
    public static final String ACTION_BIRTHDAY_REMINDER = "com.mi.android.dratalin.assistant.cards.calendar.BIRTHDAY_REMINDER";
    private static final String ACTION_CALENDAR_CHANGED = "android.intent.action.PROVIDER_CHANGED";
    private static final String TAG = "AgendaAssistantReceiver";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    public static volatile AgendaAssistantReceiver sInstance = null;
    private Context mContext;
    private IDataChangeListener mDataChangeListener;
    /**
     * Pending data callbacks keyed by UUID string; the map is created on the first query, and each
     * entry is removed once its reply is handled.
     */
    private HashMap<String, IDataCallBack> mIDataCallBackHashMap;
    /**
     * Tracks whether registerReceiver has run, so unRegisterReceiver does not unregister a
     * receiver that was never registered.
     */
    private boolean mHasReceiver = false;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Calendar provider changes and birthday reminders both only tell the listener to
                // reload; no data travels with them.
                if (ACTION_CALENDAR_CHANGED.equals(action) ||
                        ACTION_BIRTHDAY_REMINDER.equals(action)) {
                    PALog.i(TAG, "ACTION_CALENDAR_CHANGED");
                    if (mDataChangeListener != null) {
                        PALog.i(TAG, "BR ACTION_CALENDAR_CHANGED, calling onDataChange");
                        mDataChangeListener.onDataChange();
                    }
                } else if (CalendarConstants.ACTION_BROADCAST_AGENDA.equals(action)) {
                    PALog.i(TAG, "ACTION_BROADCAST_AGENDA");
                    String callbackId = intent.getStringExtra(CalendarConstants.INTENT_KEY_CALLBACK_ID);
                    if (!TextUtils.isEmpty(callbackId)) {
                        // Every agenda reply also updates the stored permission flag, which
                        // defaults to false when the extra is missing.
                        boolean hasPermission = intent.getBooleanExtra(CalendarConstants.INTENT_KEY_HAS_PERMISSION, false);
                        putPermissionValue(hasPermission);
                        String json = null;
                        // The type extra picks which extra holds the JSON. An unknown or missing
                        // type leaves json null, and the callback still runs with null.
                        String type = intent.getStringExtra(CalendarConstants.INTENT_KEY_TYPE);
                        if (CalendarConstants.INTENT_KEY_AGENDA_EVENT.equals(type)) {
                            json = intent.getStringExtra(CalendarConstants.INTENT_KEY_AGENDA_EVENT);
                        } else if (CalendarConstants.INTENT_KEY_BIRTHDAY_EVENT.equals(type)) {
                            json = intent.getStringExtra(CalendarConstants.INTENT_KEY_BIRTHDAY_EVENT);
                        }
                        if (!(mIDataCallBackHashMap == null || !mIDataCallBackHashMap.containsKey(callbackId))) {
                            IDataCallBack iDataCallBack = mIDataCallBackHashMap.get(callbackId);
                            if (iDataCallBack != null) {
                                PALog.i(TAG, "ACTION_BROADCAST_AGENDA: calling onDataCallback");
                                iDataCallBack.onDataCallback(json);
                            }
                            // Removed after the call so each callback id fires at most once; a
                            // repeated broadcast with the same id finds no entry.
                            mIDataCallBackHashMap.remove(callbackId);
                        }
                    }
                } else if (CalendarConstants.ACTION_BROADCAST_REQUEST_PERMISSION.equals(action)) {
                    // -1 is the fallback when the extra is absent. Codes created by
                    // requestCalendarPermission are never negative, so -1 matches no stored entry.
                    int requestCode = intent.getIntExtra(CalendarConstants.INTENT_KEY_PERMISSION_REQUEST_CODE, -1);
                    PALog.d(TAG, "ACTION_BROADCAST_REQUEST_PERMISSION " + requestCode);
                    if (requestPermissionResultCallBackHashMap != null && requestPermissionResultCallBackHashMap.containsKey(requestCode)) {
                        boolean allGranted = intent.getBooleanExtra(CalendarConstants.INTENT_KEY_PERMISSION_ALLGRANTED, false);
                        String[] deniedPermissions = intent.getStringArrayExtra(CalendarConstants.INTENT_KEY_PERMISSION_DENIED);
                        putPermissionValue(allGranted);
                        IRequestPermissionResult iRequestPermissionResult = requestPermissionResultCallBackHashMap.get(requestCode);
                        if (iRequestPermissionResult != null) {
                            iRequestPermissionResult.handleResult(allGranted, deniedPermissions);
                        }
                        requestPermissionResultCallBackHashMap.remove(requestCode);
                    }
                }
            }
        }
    };
    /**
     * Pending permission callbacks keyed by the integer request code sent to the dialog activity.
     */
    private HashMap<Integer, IRequestPermissionResult> requestPermissionResultCallBackHashMap;

    public interface IDataCallBack {
        void onDataCallback(String json);
    }

    public interface IDataChangeListener {
        void onDataChange();
    }

    public interface IRequestPermissionResult {
        void handleResult(boolean allGranted, String[] deniedPermissions);
    }

    private AgendaAssistantReceiver(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * The unsynchronized check skips the lock once the instance exists; the second check inside
     * the lock stops two threads from both creating one.
     */
    public static AgendaAssistantReceiver getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AgendaAssistantReceiver.class) {
                if (sInstance == null) {
                    sInstance = new AgendaAssistantReceiver(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the last stored permission flag, which is false until an agenda reply or a
     * permission result has written it.
     */
    public boolean checkPermission() {
        return Preference.getBoolean(this.mContext, "key_has_request_calendar_permission", false);
    }

    public void putPermissionValue(boolean hasPermission) {
        Preference.putBoolean(this.mContext, "key_has_request_calendar_permission", hasPermission);
    }

    public void queryAgendaEvent(IDataCallBack iDataCallBack) {
        if (iDataCallBack != null) {
            if (this.mIDataCallBackHashMap == null) {
                this.mIDataCallBackHashMap = new HashMap();
            }
            String uuid = UUID.randomUUID().toString();
            this.mIDataCallBackHashMap.put(uuid, iDataCallBack);
            // The uuid is the only link back to the callback; mReceiver looks it up from the
            // reply's callback id extra.
            AgendaProvider.queryAgendaEvent(this.mContext, uuid);
        }
    }

    public void queryBirthdayEvent(IDataCallBack iDataCallBack) {
        if (iDataCallBack != null) {
            if (this.mIDataCallBackHashMap == null) {
                this.mIDataCallBackHashMap = new HashMap();
            }
            String uuid = UUID.randomUUID().toString();
            this.mIDataCallBackHashMap.put(uuid, iDataCallBack);
            AgendaProvider.queryBirthdayEvent(this.mContext, uuid);
        }
    }

    public void queryHolidayEvent(IDataCallBack iDataCallBack) {
        if (iDataCallBack != null) {
            if (this.mIDataCallBackHashMap == null) {
                this.mIDataCallBackHashMap = new HashMap();
            }
            // The holiday result goes straight from HolidayRequest to the callback, not through
            // the broadcast receiver, so the entry is removed when that result arrives.
            String uuid = UUID.randomUUID().toString();
            this.mIDataCallBackHashMap.put(uuid, iDataCallBack);
            new HolidayRequest(mContext).getHolidaysForToday(json -> {
                mIDataCallBackHashMap.remove(uuid);
                iDataCallBack.onDataCallback(json);
            });
        }
    }

    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CALENDAR_CHANGED);
        // Provider change broadcasts carry a content URI, so the filter needs the content scheme
        // and the calendar authority, or nothing matches.
        intentFilter.addDataScheme("content");
        intentFilter.addDataAuthority("com.android.calendar", null);
        this.mContext.registerReceiver(this.mReceiver, intentFilter);
        intentFilter = new IntentFilter();
        intentFilter.addAction(CalendarConstants.ACTION_BROADCAST_AGENDA);
        // Each app-internal action is registered through registerPrivateReceiver, all on the same
        // receiver object.
        registerPrivateReceiver(intentFilter);
        intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BIRTHDAY_REMINDER);
        registerPrivateReceiver(intentFilter);
        intentFilter = new IntentFilter();
        intentFilter.addAction(CalendarConstants.ACTION_BROADCAST_REQUEST_PERMISSION);
        registerPrivateReceiver(intentFilter);
        this.mHasReceiver = true;
    }

    private void registerPrivateReceiver(IntentFilter intentFilter) {
        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps cannot reach it; older versions have no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.mContext.registerReceiver(this.mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.mContext.registerReceiver(this.mReceiver, intentFilter);
        }
    }

    public void removeDataChangeListener() {
        if (this.mDataChangeListener != null) {
            this.mDataChangeListener = null;
        }
    }

    public void requestCalendarPermission(Activity activity, IRequestPermissionResult iRequestPermissionResult) {
        if (iRequestPermissionResult != null) {
            if (this.requestPermissionResultCallBackHashMap == null) {
                this.requestPermissionResultCallBackHashMap = new HashMap();
            }
            // Math.random() is in [0, 1), so the code lies between 0 and Integer.MAX_VALUE - 1;
            // for example, 0.5 gives 1073741823. A repeated code replaces the earlier entry in the
            // map.
            int random = (int) (Math.random() * Integer.MAX_VALUE);
            this.requestPermissionResultCallBackHashMap.put(random, iRequestPermissionResult);
            PALog.d(TAG, "requestCalendarPermission " + random);
            // The dialog receives the request code and the list of permissions to ask for, here
            // only READ_CALENDAR.
            Intent intent = new Intent(this.mContext, RequestPermissionDialogActivity.class);
            intent.putExtra(CalendarConstants.INTENT_KEY_PERMISSION_REQUEST_CODE, random);
            intent.putExtra(CalendarConstants.INTENT_KEY_NEED_PERMISSIONS, new String[]{"android.permission.READ_CALENDAR"});
            Util.startActivityNewTask(this.mContext, intent);
        }
    }

    public void setDataChangeListener(IDataChangeListener iDataChangeListener) {
        // Only one listener is held, so setting a new one replaces the previous one.
        this.mDataChangeListener = iDataChangeListener;
    }

    public void unRegisterReceiver() {
        // One unregister call removes all four filters, since they were all registered on the same
        // receiver object.
        if (this.mReceiver != null && this.mHasReceiver) {
            this.mContext.unregisterReceiver(this.mReceiver);
            this.mHasReceiver = false;
        }
    }
}
