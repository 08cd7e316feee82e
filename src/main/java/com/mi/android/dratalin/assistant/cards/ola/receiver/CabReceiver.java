/*
 * Keeps one process-wide object that forwards two kinds of local price broadcasts to whichever
 * listener is set at that moment. registerReceiver subscribes both inner receivers through
 * LocalBroadcastManager. Each onReceive passes the destination_type and estimate_price extras to
 * its own listener and drops the broadcast when that listener is null. Listeners can be replaced
 * at any time. unRegisterReceiver unsubscribes both receivers and clears mOlaPriceLisener, but
 * mIUpdateListener stays set.
 */
package com.mi.android.dratalin.assistant.cards.ola.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class CabReceiver {
    private static final String TAG = "CabReceiver";
    private static final String ESTIMATE_PRICE = "estimate_price";
    private static final String DESTINATION_TYPE = "destination_type";

    /**
     * True between registerReceiver and unRegisterReceiver, so an unregister without a matching
     * register returns early.
     */
    private boolean mIshasReceiver = false;
    private IUpdateListener mIUpdateListener;
    private Context mContext;
    public static CabReceiver sInstance = null;
    private IOlaPriceListener mOlaPriceLisener;

    private CabReceiver(Context context) {
        // The application context is kept because this singleton outlives any caller that passes
        // an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored once the
     * instance exists.
     */
    public static CabReceiver getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CabReceiver.class) {
                if (sInstance == null) {
                    sInstance = new CabReceiver(context);
                }
            }
        }
        return sInstance;
    }

    private BroadcastReceiver mUberPriceReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if (intent == null || mIUpdateListener == null) {
                return;
            }

            // The destination_type extra is passed as the first argument, which the interface
            // names distance.
            mIUpdateListener.update(intent.getStringExtra(DESTINATION_TYPE), intent.getStringExtra(ESTIMATE_PRICE));

        }
    };

    private BroadcastReceiver mOlaPriceReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if (intent == null || mOlaPriceLisener == null) {
                return;
            }

            // Broadcasts that arrive while no price listener is set are lost, not queued.
            mOlaPriceLisener.update(intent.getStringExtra(DESTINATION_TYPE), intent.getStringExtra(ESTIMATE_PRICE));

        }
    };

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("miui.home.launcher.assistant.uber.CALLAPI");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mUberPriceReceiver,
                filter);

        IntentFilter olaFilter = new IntentFilter();
        olaFilter.addAction("miui.home.launcher.assistant.ola.CALLAPI");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mOlaPriceReceiver,
                olaFilter);
        mIshasReceiver = true;
    }

    public void removeOlaPriceListener() {
        mOlaPriceLisener = null;
    }

    public void setOlaPriceListener(IOlaPriceListener olaPriceListener) {
        mOlaPriceLisener = olaPriceListener;
    }

    public void setUpdateListener(IUpdateListener listener) {
        mIUpdateListener = listener;
    }

    public void unRegisterReceiver() {

        if (!mIshasReceiver) {
            return;
        }

        if (mUberPriceReceiver != null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                    mUberPriceReceiver);

        if (mOlaPriceReceiver != null) {
            // The listener is cleared before unsubscribing, so a caller must set it again after
            // the next registerReceiver.
            removeOlaPriceListener();
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                    mOlaPriceReceiver);
        }


        mIshasReceiver = false;
    }

    public interface IUpdateListener {
        void update(String distance, String price);
    }

    public interface IOlaPriceListener {
        void update(String distance, String price);
    }
}
