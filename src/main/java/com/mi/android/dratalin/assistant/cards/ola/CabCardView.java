/*
 * Base card for booking a cab from the assistant: it shows a pickup row, optional home and company
 * destination rows with prices, and entries for another place or for adding addresses. refreshView
 * takes a HomeAndSchoolLocationModel and decides which rows are visible, while the current
 * position arrives separately through the Observer callback from a CabItem whose notification
 * argument matches getCabType(). Each tap builds an UberRoute from the stored position, the
 * model's destination and the product type, and hands it to CabUtil.openCabApp together with the
 * cab type. Subclasses supply the cab type and the request time limit, and can set the title,
 * prices and load flag through protected setters.
 */
package com.mi.android.dratalin.assistant.cards.ola;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.ola.activity.PlaceActivity;
import com.mi.android.dratalin.assistant.cards.ola.bean.UberRoute;
import com.mi.android.dratalin.assistant.cards.ola.data.HomeAndSchoolLocationModel;
import com.mi.android.dratalin.assistant.cards.ola.receiver.LocationReceiver;
import com.mi.android.dratalin.assistant.cards.ola.utils.CabUtil;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.Util;
import com.mi.android.dratalin.assistant.view.BaseView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Observable;
import java.util.Observer;

public abstract class CabCardView extends BaseView<Object> implements Observer {

    /**
     * 10 * 1000 = 10000 milliseconds, that is ten seconds.
     */
    public static final int REQ_INTERVAL_MILLS = 10 * 1000;
    public static final String DESTINATION_HOME = "destination_home";
    public static final String DESTINATION_COMPANY = "destination_company";

    private static final String TAG = CabCardView.class.getName();

    protected Context mContext;
    /**
     * Item this card observes; update() stops observing it after the first matching position. It
     * is not assigned in this class.
     */
    protected CabItem mItem = null;
    /**
     * Current pickup coordinates as strings, filled by update(); null until the first matching
     * notification, and copied as they are into every route.
     */
    private String mCurrentLatitude;
    private String mCurrentLongitude;
    private TextView mTitleTextView;
    private TextView mTargetHome;
    private TextView mTargetCompany;
    private TextView mPriceHome;
    private TextView mPriceCompany;
    private View mPickUpLayout;
    private View mHomeLayout;
    private View mCompanyLayout;
    private View mOtherPlaceLayout;
    private View mEnterAddressLayout;
    private View mAddHomeAndCompanyLayout;
    /**
     * Last model passed to refreshView; while it is null, home and company taps open nothing and
     * isItemContentEmpty reports false.
     */
    private HomeAndSchoolLocationModel mLocationModel;
    private String mProductType;
    private boolean isLoadSuccess;
    public OnClickListener clickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            int id = v.getId();
            // The three start entries share a route holding only the pickup position and product
            // type, with no destination set.
            if (id == R.id.card_start || id == R.id.other_target || id == R.id.enter_address) {
                UberRoute location = getMyCurrentLocationRoute();
                CabUtil.openCabApp(mContext, location, getCabType());
                reportClickedStartPosition(id);
            } else if (id == R.id.card_end_home) {
                UberRoute home = getHomeRoute();
                // A null route means refreshView has not supplied a model yet; the tap is still
                // traced but no app is opened.
                if (home != null) {
                    CabUtil.openCabApp(mContext, home, getCabType());
                }
                OlaTrace.goHomeClicked();
            } else if (id == R.id.card_end_company) {
                UberRoute work = getCompanyRoute();
                if (work != null) {
                    CabUtil.openCabApp(mContext, work, getCabType());
                }
                OlaTrace.goCompanyClicked();
            } else if (id == R.id.add_home_company) {
                // Only the "key_ola_trip" type opens the page for adding home and company
                // (PlaceActivity); any other type ignores this tap.
                if ("key_ola_trip".equals(getCabType())) {
                    Intent intent = new Intent(mContext, PlaceActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        }
    };

    public CabCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        PALog.d(TAG, "CabCardView = " + this);
        mContext = context;
    }

    /**
     * Each creation of the card registers the location receiver, and onDestroy unregisters it.
     */
    @Override
    public void onCreate() {
        LocationReceiver.registerReceiver(getContext());
    }

    /**
     * The company destination is read from the model's school fields; the pickup comes from the
     * last observed position, which may still be null.
     */
    private UberRoute getCompanyRoute() {
        UberRoute route = null;
        if (mLocationModel != null) {
            route = new UberRoute();
            route.pickUpLatitude = mCurrentLatitude;
            route.pickUpLongitude = mCurrentLongitude;
            route.pickOffLatitude = mLocationModel.getSchoolLatitude();
            route.pickOffLongitude = mLocationModel.getSchoolLongitude();
            route.pickOffNickName = mLocationModel.getSchoolNickName();
            route.pickOffAddress = mLocationModel.getSchoolAddress();
            route.productType = mProductType;
        }
        return route;
    }

    private UberRoute getHomeRoute() {
        UberRoute route = null;
        if (mLocationModel != null) {
            route = new UberRoute();
            route.pickUpLatitude = mCurrentLatitude;
            route.pickUpLongitude = mCurrentLongitude;
            route.pickOffLatitude = mLocationModel.getHomeLatitude();
            route.pickOffLongitude = mLocationModel.getHomeLongitude();
            route.pickOffNickName = mLocationModel.getHomeNickName();
            route.pickOffAddress = mLocationModel.getHomeAddress();
            route.productType = mProductType;
        }
        return route;
    }

    private void reportClickedStartPosition(int id) {
        // Maps the tapped view id to its trace event; any other id reports nothing.
        if (id == R.id.other_target) {
            OlaTrace.reportClickedOtherPosition();
        } else if (id == R.id.card_start) {
            OlaTrace.reportClickedCurrentLocation();
        } else if (id == R.id.enter_address) {
            OlaTrace.reportClickedEnterAddress();
        }
    }

    private void startSettingActivity() {
        // Settings are opened only for the key_ola_trip card type.
        if ("key_ola_trip".equals(getCabType())) {
            Util.gotoCardSettingActivity(getContext(), "key_ola_trip");
        }
    }

    protected abstract String getCabType();

    public UberRoute getMyCurrentLocationRoute() {
        UberRoute route = new UberRoute();
        route.pickUpLatitude = mCurrentLatitude;
        route.pickUpLongitude = mCurrentLongitude;
        route.productType = mProductType;
        return route;
    }

    /**
     * True only when a model is present and both home and company lack at least one coordinate;
     * e.g. home latitude "12.9" with an empty longitude and an empty company gives true, while a
     * null model gives false.
     */
    public boolean isItemContentEmpty() {
        boolean result = false;
        if (mLocationModel != null) {
            boolean homeEmpty = TextUtils.isEmpty(mLocationModel.getHomeLatitude())
                    || TextUtils.isEmpty(mLocationModel.getHomeLongitude());
            boolean companyEmpty = TextUtils.isEmpty(mLocationModel.getSchoolLatitude())
                    || TextUtils.isEmpty(mLocationModel.getSchoolLongitude());
            if (homeEmpty && companyEmpty) {
                result = true;
            }
        }
        return result;
    }

    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    protected abstract boolean isOverLimitedTimeForRequestData();

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate, after the base teardown.
        super.onDestroy();
        LocationReceiver.unRegisterReceiver(getContext());
    }

    @Override
    protected void onFinishInflate() {
        // Every view used by refreshView and the setters is looked up here, so those calls need
        // inflation to have finished; all six tappable areas share clickListener, which dispatches
        // on the view id.
        super.onFinishInflate();
        mPickUpLayout = findViewById(R.id.card_start);
        mHomeLayout = findViewById(R.id.card_end_home);
        mCompanyLayout = findViewById(R.id.card_end_company);
        mOtherPlaceLayout = findViewById(R.id.other_target);
        mEnterAddressLayout = findViewById(R.id.enter_address);
        mAddHomeAndCompanyLayout = findViewById(R.id.add_home_company);
        mTitleTextView = findView(R.id.header_name);
        mTargetHome = findView(R.id.target_home);
        mTargetCompany = findView(R.id.target_company);
        mPriceHome = findView(R.id.price_home);
        mPriceCompany = findView(R.id.price_company);
        mPickUpLayout.setOnClickListener(clickListener);
        mHomeLayout.setOnClickListener(clickListener);
        mCompanyLayout.setOnClickListener(clickListener);
        mOtherPlaceLayout.setOnClickListener(clickListener);
        mEnterAddressLayout.setOnClickListener(clickListener);
        mAddHomeAndCompanyLayout.setOnClickListener(clickListener);
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        startSettingActivity();
    }

    @Override
    public void refreshView(Object object) {
        PALog.d(TAG, "refreshView info = " + object);
        // Anything other than a HomeAndSchoolLocationModel, null included, leaves the card
        // unchanged.
        if (object != null && object instanceof HomeAndSchoolLocationModel) {
            mLocationModel = (HomeAndSchoolLocationModel) object;
            mProductType = mLocationModel.getSettingProductType();
            String homeLatitude = mLocationModel.getHomeLatitude();
            String homeLongitude = mLocationModel.getHomeLongitude();
            String homeAddress = mLocationModel.getHomeAddress();
            String companyLatitude = mLocationModel.getSchoolLatitude();
            String companyLongitude = mLocationModel.getSchoolLongitude();
            String companyAddress = mLocationModel.getSchoolAddress();
            // Both destination rows are made visible first and then hidden one by one, so a row
            // reappears as soon as both its coordinates are present.
            mHomeLayout.setVisibility(View.VISIBLE);
            mCompanyLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(homeLatitude) || TextUtils.isEmpty(homeLongitude)) {
                mHomeLayout.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(companyLatitude) || TextUtils.isEmpty(companyLongitude)) {
                mCompanyLayout.setVisibility(View.GONE);
            }
            // With no usable destination at all, the card offers entering an address and adding
            // home and company in place of another place; otherwise the reverse.
            if (isItemContentEmpty()) {
                mOtherPlaceLayout.setVisibility(View.GONE);
                mAddHomeAndCompanyLayout.setVisibility(View.VISIBLE);
                mEnterAddressLayout.setVisibility(View.VISIBLE);
            } else {
                mOtherPlaceLayout.setVisibility(View.VISIBLE);
                mAddHomeAndCompanyLayout.setVisibility(View.GONE);
                mEnterAddressLayout.setVisibility(View.GONE);
            }
            PALog.i(TAG, "apply address :" + homeAddress + "apply work address:" + companyAddress);
            // Addresses are overwritten only when non-empty, so an empty address leaves the
            // previous text in place.
            if (!TextUtils.isEmpty(homeAddress)) {
                mTargetHome.setText(homeAddress);
            }
            if (!TextUtils.isEmpty(companyAddress)) {
                mTargetCompany.setText(companyAddress);
            }
        }
    }

    protected void setGoingCompanyPrice(String price) {
        mPriceCompany.setText(price);
    }

    protected void setGoingHomePrice(String price) {
        mPriceHome.setText(price);
    }

    protected void setLoadSuccess(boolean isSuccess) {
        isLoadSuccess = isSuccess;
    }

    protected void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    @Override
    public void update(Observable observable, Object object) {
        PALog.d(TAG, "update");
        // Both checks must pass: the observable must be a CabItem and the notification argument,
        // the item's card key, must equal this card's type; other notifications are ignored.
        if (observable instanceof CabItem && getCabType().equals(object)) {
            mCurrentLatitude = ((CabItem) observable).getCurrentLat();
            mCurrentLongitude = ((CabItem) observable).getCurrentLng();
            // After the first matching position the card stops observing mItem, so later location
            // updates from it do not replace the stored coordinates.
            mItem.deleteObserver(this);
        }
    }
}
