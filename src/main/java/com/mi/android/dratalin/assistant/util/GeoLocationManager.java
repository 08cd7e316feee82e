/*
 * Singleton that fetches the device location and Google Maps ETA data on a worker HandlerThread,
 * which it starts on demand and stops when idle. getLocation returns a cached location while it is
 * fresh. Otherwise, when online, it posts a location request with a 5 s timeout. getEtaLineInfo
 * posts a map request with a 10 s timeout. The worker handler sends each message to
 * requestLocation or requestCondition. When a task finishes or times out, it clears its bit in
 * mTaskFlag and schedules a quit 3 s later; the quit stops the thread only when no bit is still
 * set.
 */
package com.mi.android.dratalin.assistant.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.Arrays;

public class GeoLocationManager {
    public static final String GOOGLEMAP_PKGNAME = "com.google.android.apps.maps";
    /**
     * MSG_GET_LOCATION (1) and MSG_GET_CONDITION (2) also serve as the bit values in mTaskFlag.
     */
    private static final int MSG_GET_CONDITION = 2;
    private static final int MSG_GET_LOCATION = 1;
    public static final int MSG_LOCATION_TASK_REMOVE = 3;
    public static final int MSG_MAP_TASK_REMOVE = 4;
    private static final int MSG_QUITE = 5;
    /**
     * Time after which a pending map task is dropped.
     */
    public static final long QUERY_WAITING_TIME_CONDITION = 10000;
    /**
     * After this delay, a location request with no usable fix is cancelled and the last stored
     * location is sent instead.
     */
    private static final long QUERY_WAITING_TIME_LOCATION = 5000;
    private static final int REQ_STATUS_NETERROR = 2;
    private static final String TAG = "Assist.GeoLocationManager";
    private static GeoLocationManager sInstance = null;
    private Handler mHandler;
    private HandlerThread mLocationThread;
    /**
     * Default wrapper with no delegate, so its fixes go out through LocationUtil.sendLocation.
     */
    private LocationListener mLocationListener = new CurrentLocationListener(null);
    // Wrapper registered for a caller's listener, removed when the location task times out.
    private LocationListener mRequestListener;
    // Bit 1: location task pending, bit 2: map task pending; the thread quits when both are cleared.
    private volatile int mTaskFlag = 0;
    private MapHelper mMapHelper;

    /**
     * Stores each usable fix through LocationUtil. It then passes the fix to the wrapped listener
     * if there is one, or broadcasts it otherwise. It uses the enclosing manager's mContext.
     */
    class CurrentLocationListener implements LocationListener {
        private LocationListener listener;

        public CurrentLocationListener(LocationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            PALog.d(TAG, "onLocationChanged : location:" + location);
            try {
                if (location != null) {
                    // A fix with latitude or longitude exactly 0.0 returns here, before the
                    // timeout is cancelled. The 5 s timeout therefore still fires and sends the
                    // last stored location.
                    if (location.getLatitude() == 0.0 || location.getLongitude() == 0.0) {
                        return;
                    }
                    LocationUtil.setCurrentLocation(mContext, location);
                    if (listener != null) {
                        listener.onLocationChanged(location);
                    } else {
                        LocationUtil.sendLocation(mContext, location);
                    }
                }
                // Cancelling the timeout keeps cancelLocationRequest from also sending the last
                // location after a real fix. Only the location bit is cleared.
                if (mHandler != null) {
                    mTaskFlag = mTaskFlag & ~MSG_GET_LOCATION;
                    mHandler.removeMessages(MSG_LOCATION_TASK_REMOVE);
                    sendQuiteMsg();
                }
            } catch (Exception ex) {
                PALog.e(TAG, " onLocationChanged " + ex.getMessage());
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            PALog.d(TAG, "onProviderDisabled : provider:" + provider);
            if (listener != null) {
                listener.onProviderDisabled(provider);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            PALog.d(TAG, "onProviderEnabled : provider:" + provider);
            if (listener != null) {
                listener.onProviderEnabled(provider);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            PALog.d(TAG, "onStatusChanged : provider:" + provider);
            if (listener != null) {
                listener.onStatusChanged(provider, status, extras);
            }
        }
    }

    private Context mContext;

    /**
     * Keeps the application context so the process-wide singleton does not hold on to a caller's
     * Activity.
     */
    private GeoLocationManager(Context ctx) {
        mContext = ctx.getApplicationContext();
    }

    public static synchronized GeoLocationManager getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new GeoLocationManager(ctx);
        }
        return sInstance;
    }

    /**
     * Runs on the worker thread when the location timeout fires. It unregisters both listeners and
     * sends the last stored location as the fallback answer. Any exception is ignored.
     */
    private void cancelLocationRequest() {
        PALog.d(TAG, "cancelLocationRequest ");
        try {
            LocationUtil.getLocationManager(mContext).removeUpdates(mLocationListener);
            if (mRequestListener != null) {
                LocationUtil.getLocationManager(mContext).removeUpdates(mRequestListener);
                mRequestListener = null;
            }
            LocationUtil.sendLastLocation(mContext);
        } catch (Exception e) {
        }
    }

    /**
     * Creates a new thread and handler when none exists or the old thread has ended, as it has
     * after quiteThread. Callers then check mHandler before posting.
     */
    private synchronized void checkLocationThread() {
        if (mLocationThread == null || !mLocationThread.isAlive()) {
            mLocationThread = new HandlerThread(TAG);
            mLocationThread.start();
            mHandler = new Handler(mLocationThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        switch (msg.what) {
                            case GeoLocationManager.MSG_GET_LOCATION:
                                GeoLocationManager.this.requestLocation(msg.obj);
                                return;
                            case GeoLocationManager.MSG_GET_CONDITION:
                                GeoLocationManager.this.requestCondition(msg.obj);
                                return;
                            // Location timeout: clears the location bit, cancels the request, and
                            // schedules a quit.
                            case GeoLocationManager.MSG_LOCATION_TASK_REMOVE:
                                GeoLocationManager.this.mTaskFlag = GeoLocationManager.this.mTaskFlag & ~MSG_GET_LOCATION;
                                GeoLocationManager.this.cancelLocationRequest();
                                GeoLocationManager.this.sendQuiteMsg();
                                return;
                            case GeoLocationManager.MSG_MAP_TASK_REMOVE:
                                PALog.d(GeoLocationManager.TAG, "MSG_MAP_TASK_REMOVE ");
                                // Clears only the map bit.
                                GeoLocationManager.this.mTaskFlag = GeoLocationManager.this.mTaskFlag & ~MSG_GET_CONDITION;
                                GeoLocationManager.this.sendQuiteMsg();
                                return;
                            case GeoLocationManager.MSG_QUITE:
                                GeoLocationManager.this.quiteThread();
                                return;
                            default:
                                return;
                        }
                    } catch (Exception e) {
                        PALog.e(GeoLocationManager.TAG, "handleMessage " + e.getMessage());
                    }
                }
            };
        }
    }

    /**
     * Stops the thread only when no task bit is set. quitSafely still lets messages that are
     * already due run. Clearing mHandler makes later sendMessage calls do nothing until
     * checkLocationThread runs again. Dropping mMapHelper makes the next query build a fresh
     * GoogleMapUtil.
     */
    private synchronized void quiteThread() {
        if (mTaskFlag == 0 && mLocationThread != null) {
            PALog.d(TAG, " quiteThread ");
            mMapHelper = null;
            mLocationThread.quitSafely();
            mLocationThread = null;
            mHandler = null;
        }
    }

    /**
     * Schedules at most one pending quit, 3 s ahead.
     */
    private void sendQuiteMsg() {
        if (mHandler != null && !mHandler.hasMessages(MSG_QUITE)) {
            mHandler.sendEmptyMessageDelayed(MSG_QUITE, 3000);
        }
    }

    /**
     * The map bit is set before the message is posted, so a quit cannot end the thread while the
     * request waits in the queue.
     */
    public synchronized void getEtaLineInfo(String pkgName, String[] params) {
        PALog.d(TAG, "MapItem proxy type : " + Arrays.toString(params));
        checkLocationThread();
        LocationUtil.ConditionInfo conditionInfo = new LocationUtil.ConditionInfo(params, pkgName);
        if (mHandler != null) {
            mTaskFlag |= MSG_GET_CONDITION;
            sendMessage(MSG_GET_CONDITION, conditionInfo);
        }
    }

    public Location getLocation(LocationListener listener) {
        Location location = null;
        // There are three paths. A fresh cached location is returned directly. When offline, an
        // empty result with the network-error status is sent. Otherwise null is returned, and the
        // fix arrives later through the listener or LocationUtil.sendLocation.
        if (!LocationUtil.isLocationExpired(mContext)) {
            PALog.d(TAG, "isLocationExpired : flase");
            location = LocationUtil.getLastPreferedLocation(mContext);
        } else if (!Network.isNetWorkConnected(mContext)) {
            PALog.d(TAG, "networkConnect : flase");
            LocationUtil.sendEmptyLocation(mContext, REQ_STATUS_NETERROR);
        } else {
            synchronized (this) {
                checkLocationThread();
                // A pending timeout means a request is already running. In that case this call
                // posts nothing and its listener is never registered, and the caller gets only
                // what the running request sends.
                if (mHandler != null && !mHandler.hasMessages(MSG_LOCATION_TASK_REMOVE)) {
                    mHandler.sendEmptyMessageDelayed(MSG_LOCATION_TASK_REMOVE, QUERY_WAITING_TIME_LOCATION);
                    mTaskFlag |= MSG_GET_LOCATION;
                    sendMessage(MSG_GET_LOCATION, listener);
                }
            }
        }
        return location;
    }

    public Location getLocation() {
        return getLocation(null);
    }

    /**
     * Runs on the caller's thread and does not start the worker thread.
     */
    public void queryAutoComplete(String city, MapHelper.AutoCompleteCallback query) {
        if (mMapHelper == null || !(mMapHelper instanceof GoogleMapUtil)) {
            mMapHelper = new GoogleMapUtil(mContext);
        }
        mMapHelper.asynQueryAutoComplete(city, query);
    }

    public void queryLocationByPlaceID(String placeid, MapHelper.GeocodingCallBack query) {
        if (mMapHelper == null || !(mMapHelper instanceof GoogleMapUtil)) {
            mMapHelper = new GoogleMapUtil(mContext);
        }
        mMapHelper.asynQueryLocationByPlaceID(placeid, query);
    }

    void requestCondition(Object object) {
        // Each new map request restarts the 10 s timeout.
        if (mHandler.hasMessages(MSG_MAP_TASK_REMOVE)) {
            mHandler.removeMessages(MSG_MAP_TASK_REMOVE);
        }
        if (object instanceof LocationUtil.ConditionInfo) {
            LocationUtil.ConditionInfo info = (LocationUtil.ConditionInfo) object;
            if (GOOGLEMAP_PKGNAME.equals(info.pkgName)) {
                mHandler.sendEmptyMessageDelayed(MSG_MAP_TASK_REMOVE, QUERY_WAITING_TIME_CONDITION);
                if (mMapHelper == null || !(mMapHelper instanceof GoogleMapUtil)) {
                    mMapHelper = new GoogleMapUtil(mContext);
                }
                mMapHelper.setHandler(mHandler);
                // Reads args[0] to args[6], so params needs at least seven entries. With fewer,
                // the handler's catch logs the exception, and the timeout clears the map bit after
                // 10 s.
                mMapHelper.getEtaLineInfo(info.args[0], info.args[1], info.args[2], info.args[3], info.args[4], info.args[5], info.args[6]);
                return;
            }
            // Packages other than Google Maps are not handled, so their task ends at once.
            mTaskFlag = mTaskFlag & ~MSG_GET_CONDITION;
            sendQuiteMsg();
            return;
        }
        sendQuiteMsg();
    }

    void requestLocation(Object object) {
        PALog.d(TAG, "requestLocation");
        try {
            LocationManager manager = LocationUtil.getLocationManager(mContext);
            String provider = LocationUtil.getBestProvider(mContext);
            // With no provider, nothing is requested and the 5 s timeout sends the last stored
            // location.
            if (provider != null) {
                // A caller's listener gets a new wrapper, kept in mRequestListener so the timeout
                // can unregister it. Passing the worker looper makes the callbacks run on the
                // worker thread.
                if (object == null || !(object instanceof LocationListener)) {
                    manager.requestSingleUpdate(provider, mLocationListener, mLocationThread.getLooper());
                } else {
                    mRequestListener = new CurrentLocationListener((LocationListener) object);
                    manager.requestSingleUpdate(provider, mRequestListener, mLocationThread.getLooper());
                }
            }
        } catch (Exception ex) {
            PALog.e(TAG, "requestLocation " + ex.getMessage());
        }
    }

    /**
     * Removes any pending quit, which is scheduled again when the task finishes. Message.obtain
     * takes a message from the platform's pool instead of allocating one.
     */
    public void sendMessage(int messageType, Object obj) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_QUITE);
            Message message = Message.obtain();
            message.what = messageType;
            message.obj = obj;
            mHandler.sendMessage(message);
        }
    }
}
