/*
 * Shows cab price estimates for the "key_ola_trip" card and keeps them current. On create it
 * registers itself as the price listener on the shared CabReceiver and watches four saved-address
 * preference keys; any change to those keys forces a re-query. On entering the card it re-queries
 * only if the last load failed or more than 10 seconds have passed since the shared timestamp.
 * Data comes from a lazily created CabItem that this view observes, and prices arrive later
 * through update(dest, price). onDestroy undoes the receiver, listener and preference
 * registrations that onCreate set up.
 */
package com.mi.android.dratalin.assistant.cards.ola;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.mi.android.dratalin.assistant.cards.ola.data.CabPreference;
import com.mi.android.dratalin.assistant.cards.ola.data.HomeAndSchoolLocationModel;
import com.mi.android.dratalin.assistant.cards.ola.receiver.CabReceiver;
import com.mi.android.dratalin.assistant.util.PALog;

public class OlaCardView extends CabCardView implements CabReceiver.IOlaPriceListener {
    private static final String TAG = "OlaCardView";
    /**
     * Time of the last price query in epoch milliseconds, shared by every card instance so the
     * 10-second throttle spans all of them; read and written through the synchronized accessors.
     */
    public static long mLastUpdatePriceTime = 0;
    private SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener;

    public OlaCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static synchronized long getLastUpdatePriceTime() {
        return mLastUpdatePriceTime;
    }

    /**
     * Skips the throttle in queryItemData, so an address edit is reflected at once; a null result
     * leaves the view unchanged.
     */
    private void refreshForce() {
        HomeAndSchoolLocationModel item = queryItemForce();
        if (item != null) {
            refreshView(item);
        }
    }

    public static synchronized void setLastUpdatePriceTime(long mLastUpdate) {
        mLastUpdatePriceTime = mLastUpdate;
    }

    public View getContentView() {
        return null;
    }

    protected String getCabType() {
        return "key_ola_trip";
    }

    public boolean hideContent() {
        return false;
    }

    /**
     * Example: last update at t=5 000 and now 15 001 gives 10 001 > 10 000, so it returns true; at
     * exactly 15 000 it returns false. While the timestamp is still 0 the result is always true.
     */
    public boolean isOverLimitedTimeForRequestData() {
        return System.currentTimeMillis() - getLastUpdatePriceTime() > 10000L;
    }

    public void onCreate() {
        super.onCreate();
        // The listener is set before the receiver registers, so a price delivered right after
        // registration already reaches this view.
        CabReceiver.getInstance(getContext()).setOlaPriceListener(this);
        CabReceiver.getInstance(getContext()).registerReceiver();
        // Kept in a field because SharedPreferences holds change listeners only weakly, and the
        // same instance must be passed to unregister in onDestroy.
        this.mPreferenceListener = (sharedPreferences, key) -> {
            if (key.equals("address_home") || key.equals("pick_word_home") || key.equals("address_school") || key.equals("pick_word_school")) {
                PALog.i(TAG, "on address changed:" + key);
                refreshForce();
            }
        };
        CabPreference.getSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(this.mPreferenceListener);
    }

    public void onDestroy() {
        super.onDestroy();
        CabReceiver.getInstance(this.mContext).unRegisterReceiver();
        CabReceiver.getInstance(this.mContext).removeOlaPriceListener();
        CabPreference.getSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this.mPreferenceListener);
    }

    public void onEnter() {
        super.onEnter();
        HomeAndSchoolLocationModel item = queryItemData();
        if (item != null) {
            refreshView(item);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Returns null when data has loaded and the throttle window is still open; callers must handle
     * null, as onEnter does. The timestamp is stamped on every attempt, even when the query yields
     * null.
     */
    public HomeAndSchoolLocationModel queryItemData() {
        HomeAndSchoolLocationModel homeAndSchoolLocationModel = null;
        if (!isLoadSuccess() || isOverLimitedTimeForRequestData()) {
            homeAndSchoolLocationModel = queryItemForce();
            setLastUpdatePriceTime(System.currentTimeMillis());
        }
        return homeAndSchoolLocationModel;
    }

    /**
     * Creates the CabItem once and registers this view as its observer, so later item changes call
     * back here; later calls reuse the same item.
     */
    public HomeAndSchoolLocationModel queryItemForce() {
        if (this.mItem == null) {
            this.mItem = new CabItem(this.mContext);
            this.mItem.addObserver(this);
        }
        return this.mItem.queryItem("key_ola_trip", 0);
    }

    /**
     * The dest tags match RideEstimateBaseStrategy's destination constants. An empty price is
     * ignored and leaves the load state untouched. The "-" placeholder is non-empty, so it still
     * marks the load as successful.
     */
    public void update(String dest, String price) {
        PALog.d(TAG, "ola price update");
        if (!TextUtils.isEmpty(price)) {
            if ("destination_home".equals(dest)) {
                this.setGoingHomePrice(price);
            } else if ("destination_company".equals(dest)) {
                this.setGoingCompanyPrice(price);
            }
            setLoadSuccess(true);
        }
    }
}
