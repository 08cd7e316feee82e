/*
 * Lets the user type a place name, shows autocomplete suggestions in a list and returns the picked
 * place to the caller. Each edit in the search box runs getSuggestion, which starts a
 * GeoLocationManager query and a polling runnable. A successful callback posts the list to the
 * main-thread handler, which stops the polling and fills the adapter through onSuggestionGot.
 * Network changes from the base activity flip networkAvaiable and swap the list, tip and panels.
 * Picking a row sets the result and starts a coordinate lookup that saves coordinates under home
 * or school keys, chosen by the "option" extra.
 */
package com.mi.android.dratalin.assistant.cards.ola.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.activity.BaseActivity;
import com.mi.android.dratalin.assistant.cards.ola.bean.AddressInfo;
import com.mi.android.dratalin.assistant.cards.ola.data.CabPreference;
import com.mi.android.dratalin.assistant.ui.adapter.BaseListAdapter;
import com.mi.android.dratalin.assistant.util.GeoLocationManager;
import com.mi.android.dratalin.assistant.util.MapHelper;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.ToastUtil;
import com.mi.android.dratalin.assistant.util.Util;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchAddressActivity extends BaseActivity implements AdapterView.OnItemClickListener, BaseListAdapter.ListItemCreator {
    /**
     * Tag sent with the screen-update broadcast after every coordinate lookup, whether it
     * succeeded or failed.
     */
    private static final String ADDRESS_CARD = "address_card";
    /**
     * Handler message codes: 0 carries a suggestion list; the negative codes only raise a failure
     * toast, -1 for home and -2 for the school option.
     */
    private static final int RECEIVE_ADDRESS_LIST = 0;
    private static final int RECEIVE_HOME_LATLNG_ERROR = -1;
    private static final String TAG = "SearchAddressActivity";
    private static final int RECEIVE_OFFICE_LATLNG_ERROR = -2;
    /**
     * Compared with the "option" intent extra to pick which set of stored keys the looked-up
     * coordinates go to.
     */
    public static final String OPTION_HOME = "option_home";
    private BaseListAdapter mAdapter;
    private ListView mListView;
    /**
     * Last keyword passed to getSuggestion; it is recorded even when offline, so the retry button
     * and a reconnect can rerun it.
     */
    private String mWord;
    private TextView mSearchTip;
    private LinearLayout mNodataPanel;
    private LinearLayout mSearchPanel;
    private LinearLayout mNonetPanel;
    private EditText mEdtKeyword;
    private String mOptionName;
    private Context mContext;
    /**
     * Only onNetworkConnected changes this; while false, getSuggestion returns before querying and
     * mRunnable stops without reposting.
     */
    private boolean networkAvaiable = true;
    private Geocoder geocoder;
    private ImageView mImageView;
    /**
     * Start time of the latest query, the base from which mRunnable measures elapsed time.
     */
    private long doRequestTime = 0L;
    private TextView mResetReqBtn;
    public static final String OPTION_SCHOOL = "option_school";
    /**
     * Bound to the main looper, so lists and errors sent from the lookup callbacks are applied on
     * the UI thread whichever thread the callback runs on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case RECEIVE_ADDRESS_LIST:
                    // The callback already removed the runnable, but run() may repost itself
                    // before this message is handled, so it is removed again here.
                    removeCallbacks(mRunnable);
                    mSearchTip.setVisibility(View.GONE);
                    // mRunnable hides the list after 500 ms, so the list must be made visible
                    // again once results arrive.
                    mListView.setVisibility(View.VISIBLE);
                    PALog.d(TAG, "handleMessage RECEIVE_ADDRESS_LIST ");
                    onSuggestionGot(((List) message.obj));
                    break;
                case RECEIVE_HOME_LATLNG_ERROR:
                    ToastUtil.show(getApplicationContext(), R.string.ms_set_home_failed);
                    break;
                case RECEIVE_OFFICE_LATLNG_ERROR:
                    ToastUtil.show(getApplicationContext(), R.string.ms_set_office_failed);
                    break;
            }
            return;
        }
    };

    /**
     * Blanks every stored home field in the cab store, under the same key names that
     * requestLatitudeAndLongitude writes with. A null context does nothing.
     */
    private void clearHomeData(Context context) {
        if (context != null) {
            CabPreference.setString(context, "longitude_home", "");
            CabPreference.setString(context, "latitude_home", "");
            CabPreference.setString(context, "pick_word_home", "");
            CabPreference.setString(context, "address_home", "");
            CabPreference.setString(context, CabPreference.KEY_PLACE_ID_HOME, "");
        }
    }

    /**
     * Clears the school fields the same way clearHomeData clears the home ones; it runs when a
     * school coordinate lookup fails.
     */
    private void clearSchoolData(Context context) {
        if (context != null) {
            CabPreference.setString(context, "longitude_school", "");
            CabPreference.setString(context, "latitude_school", "");
            CabPreference.setString(context, "pick_word_school", "");
            CabPreference.setString(context, "address_school", "");
            CabPreference.setString(context, CabPreference.KEY_PLACE_ID_SCHOOL, "");
        }
    }

    /**
     * Repeated keystrokes each post mRunnable, but run() removes pending copies before reposting,
     * so at most one poller stays active. An empty keyword skips the query and only empties the
     * list, without changing any panel.
     */
    private void getSuggestion(String keyword) {
        mWord = keyword;
        if (!networkAvaiable) {
            PALog.d(TAG, "MEI WANG");
            return;
        } else if (!TextUtils.isEmpty(keyword)) {
            doRequestTime = System.currentTimeMillis();
            mHandler.postDelayed(mRunnable, 100L);
            PALog.d(TAG, "queryAutoComplete()1");
            GeoLocationManager.getInstance(mContext).queryAutoComplete(keyword, new MapHelper.AutoCompleteCallback() {
                @Override
                public void getAutoCompletePlace(boolean result, List<AddressInfo> list) {
                    // Only successful results reach the handler. On failure mRunnable keeps
                    // polling, so after 10 s the no-network panel appears if the list is empty.
                    // Results are not matched to the keyword, so whichever callback arrives last
                    // fills the list.
                    if (result && mHandler != null) {
                        PALog.d(TAG, "queryAutoComplete()");
                        mHandler.removeCallbacks(mRunnable);
                        Message msg = mHandler.obtainMessage();
                        msg.what = RECEIVE_ADDRESS_LIST;
                        msg.obj = list;
                        mHandler.sendMessage(msg);
                    }
                }
            });
            return;
        } else {
            mAdapter.getData().clear();
            mAdapter.notifyDataSetChanged();
            return;
        }
    }

    private void hideInputMethod() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(mEdtKeyword.getWindowToken(), 0);
        }
        return;
    }

    /**
     * Called from onCreate before any listener can fire, because the runnable and the handlers use
     * these views without null checks.
     */
    private void initView() {
        mSearchPanel = (LinearLayout) findViewById(R.id.search_panel);
        // The no-network layout lives in a ViewStub that can be inflated only once; the null check
        // keeps it from inflating again, and the panel is then found by the inflated layout's id.
        if (mNonetPanel == null) {
            ViewStub vs = (ViewStub) findViewById(R.id.no_network);
            if (vs != null) {
                vs.inflate();
            }
            mNonetPanel = (LinearLayout) findViewById(R.id.no_network_panel);
        }
        mNodataPanel = (LinearLayout) findViewById(R.id.no_netdata_panel);
        mSearchTip = (TextView) findViewById(R.id.search_tip);
        mResetReqBtn = (TextView) findViewById(R.id.btn_retry);
        mResetReqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                resetReqSearch();
            }
        });
        mEdtKeyword = (EditText) findViewById(R.id.search_box);
        mListView = (ListView) findViewById(R.id.listview);
        // The activity is the row creator, so onCreateItemView and onBindItemView build the rows;
        // the adapter's list is the one onSuggestionGot clears and refills.
        mAdapter = new BaseListAdapter(this, new ArrayList(), this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mImageView = (ImageView) findViewById(R.id.clear);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Clearing the text fires afterTextChanged, which hides this icon and empties the
                // list through getSuggestion's empty-keyword branch.
                mEdtKeyword.setText("");
                if (mNonetPanel != null) {
                    mNonetPanel.setVisibility(View.GONE);
                }
                if (mNodataPanel != null) {
                    mNodataPanel.setVisibility(View.GONE);
                }
                // The search panel returns only when the tip is hidden, so it is never shown on
                // top of the searching or offline tip.
                if (mSearchTip != null && mSearchTip.getVisibility() == View.GONE && mSearchPanel != null) {
                    mSearchPanel.setVisibility(View.VISIBLE);
                }
            }
        });
        mEdtKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                PALog.d(TAG, "afterTextChanged");
                // Every edit, including programmatic ones such as the clear button, runs a query.
                mImageView.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
                getSuggestion(editable.toString());
            }
        });
        return;
    }

    /**
     * Hides both error panels, then replaces the rows. An empty result hides the search panel and
     * shows the no-data panel instead.
     */
    private void onSuggestionGot(List<AddressInfo> data) {
        if (mNonetPanel != null) {
            mNonetPanel.setVisibility(View.GONE);
        }
        if (mNodataPanel != null) {
            mNodataPanel.setVisibility(View.GONE);
        }
        List adapterData = mAdapter.getData();
        adapterData.clear();
        if (data.size() > 0) {
            if (!TextUtils.isEmpty(mWord)) {
                adapterData.addAll(data);
            } else {
                adapterData.addAll(adapterData);
            }
        } else {
            if (mSearchPanel != null) {
                mSearchPanel.setVisibility(View.GONE);
            }
            if (mNodataPanel != null) {
                mNodataPanel.setVisibility(View.VISIBLE);
            }
        }
        mAdapter.notifyDataSetChanged();
        return;
    }

    /**
     * The activity finishes at once, while the coordinate lookup it starts finishes later. A null
     * pick finishes without setting a result.
     */
    private void pickWord(AddressInfo pickWord) {
        if (pickWord != null) {
            Intent intent = new Intent();
            intent.putExtra(CabPreference.KEY_PICKED_WORD, pickWord.getName());
            intent.putExtra(CabPreference.KEY_PLACE_ID, pickWord.getPlaceID());
            intent.putExtra(CabPreference.KEY_ADDRESS, pickWord.getAddress());
            setResult(RESULT_OK, intent);
            // The result intent carries no coordinates. They reach the cab store later, through
            // this lookup's callback, after the activity may already have finished.
            requestLatitudeAndLongitude(pickWord.getPlaceID());
        }
        hideInputMethod();
        finish();
        return;
    }

    /**
     * On success it stores the coordinates as decimal strings, so a latitude of 12.5 becomes
     * "12.5". On failure it blanks every field for the option and posts the matching error toast.
     * Any other option value writes nothing, but the broadcast is still sent.
     */
    private void requestLatitudeAndLongitude(String placeId) {
        GeoLocationManager.getInstance(mContext).queryLocationByPlaceID(placeId, new MapHelper.GeocodingCallBack() {
            @Override
            public void getLatLng(boolean result, double latitude, double longitude) {
                if (result) {
                    if (mOptionName.equals(OPTION_HOME)) {
                        CabPreference.setString(getApplicationContext(), "latitude_home", String.valueOf(latitude));
                        CabPreference.setString(getApplicationContext(), "longitude_home", String.valueOf(longitude));
                    } else if (mOptionName.equals(OPTION_SCHOOL)) {
                        CabPreference.setString(getApplicationContext(), "latitude_school", String.valueOf(latitude));
                        CabPreference.setString(getApplicationContext(), "longitude_school", String.valueOf(longitude));
                    }
                } else if (mOptionName.equals(OPTION_HOME)) {
                    clearHomeData(getApplicationContext());
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(RECEIVE_HOME_LATLNG_ERROR);
                    }
                } else if (mOptionName.equals(OPTION_SCHOOL)) {
                    clearSchoolData(getApplicationContext());
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(RECEIVE_OFFICE_LATLNG_ERROR);
                    }
                }
                // Sent on both outcomes, so the address card redraws from whatever the store now
                // holds.
                Util.sendUpdateScreenBroadcastFromAddressSetting(getApplicationContext(), ADDRESS_CARD);
                PALog.i(TAG, "getLatLng: " + latitude + "," + longitude + " " + (getApplicationContext() == null));
            }
        });
        return;
    }

    /**
     * Retry button action: it reruns the last keyword after hiding the no-network panel; with no
     * keyword it only moves focus to the search box.
     */
    private void resetReqSearch() {
        if (!TextUtils.isEmpty(mWord)) {
            if (mNonetPanel != null) {
                mNonetPanel.setVisibility(View.GONE);
            }
            getSuggestion(mWord);
        } else {
            mEdtKeyword.requestFocus();
        }
    }

    /**
     * Reached from mRunnable after 10 s without results. The no-network panel is shown only when
     * the adapter holds no rows.
     */
    private void showNetworkPanel() {
        if (mSearchPanel != null) {
            mSearchPanel.setVisibility(View.GONE);
        }
        if (mNodataPanel != null) {
            mNodataPanel.setVisibility(View.GONE);
        }
        if (mSearchTip != null) {
            mSearchTip.setVisibility(View.GONE);
        }
        if (mNonetPanel != null && mAdapter != null) {
            List addresses = mAdapter.getData();
            if (addresses.size() == 0) {
                mNonetPanel.setVisibility(View.VISIBLE);
            }
        }
        return;
    }

    /**
     * Relies on the ViewHolder tag that onCreateItemView set on the recycled row.
     */
    @Override
    public void onBindItemView(int position, Object item, View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        AddressInfo data = (AddressInfo) item;
        holder.word.setText(data.getName());
        holder.address.setText(data.getAddress());
        return;
    }

    /**
     * The "option" extra read here decides which keys requestLatitudeAndLongitude writes. The
     * application context is kept for the GeoLocationManager calls.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.ms_search_address);
        ActionBar actionBar = getActionBar();
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        mOptionName = intent.getStringExtra("option");
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(title);
        }
        mContext = getApplicationContext();
        geocoder = new Geocoder(mContext, Locale.getDefault());
        initView();
        return;
    }

    @Override
    public View onCreateItemView(int position, ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.ms_item_suggestion, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.word = ((TextView) view.findViewById(R.id.word));
        holder.address = ((TextView) view.findViewById(R.id.word2));
        view.setTag(holder);
        return view;
    }

    /**
     * Removing the runnable stops its polling from touching views after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mRunnable);
        mContext = null;
        return;
    }

    /**
     * A null item still goes through pickWord, which then finishes without setting a result.
     */
    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        AddressInfo data = (AddressInfo) mAdapter.getItem(position);
        if (data != null) {
            pickWord(data);
        } else {
            pickWord(null);
        }
        return;
    }

    /**
     * On reconnect it restores the search panel and reruns the last keyword; the list itself
     * becomes visible again only when results arrive. On loss it hides the list and panels and
     * shows the tip with the network message.
     */
    @Override
    protected void onNetworkConnected(boolean result) {
        super.onNetworkConnected(result);
        if (result) {
            networkAvaiable = true;
            if (mSearchTip != null) {
                mSearchTip.setVisibility(View.GONE);
            }
            if (mNonetPanel != null) {
                mNonetPanel.setVisibility(View.GONE);
            }
            if (mNodataPanel != null) {
                mNodataPanel.setVisibility(View.GONE);
            }
            if (mSearchPanel != null) {
                mSearchPanel.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(mWord)) {
                getSuggestion(mWord);
            }
        } else {
            networkAvaiable = false;
            if (mListView != null) {
                mListView.setVisibility(View.GONE);
            }
            if (mSearchPanel != null) {
                mSearchPanel.setVisibility(View.GONE);
            }
            if (mNonetPanel != null) {
                mNonetPanel.setVisibility(View.GONE);
            }
            if (mNodataPanel != null) {
                mNodataPanel.setVisibility(View.GONE);
            }
            if (mSearchTip != null) {
                mSearchTip.setText(R.string.ms_network_tip);
                mSearchTip.setVisibility(View.VISIBLE);
            }
        }
        return;
    }

    // Shows the searching tip while a query is pending and the no-network panel once it takes too long.
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            long time = System.currentTimeMillis() - doRequestTime;
            if (networkAvaiable) {
                if (time >= 500L) {
                    mListView.setVisibility(View.GONE);
                    mSearchPanel.setVisibility(View.GONE);
                    mSearchTip.setVisibility(View.VISIBLE);
                    mSearchTip.setText(R.string.ms_search_tip);
                }
                if (time >= 10000L) {
                    showNetworkPanel();
                } else {
                    // Removing pending copies before reposting keeps a single poller, even when
                    // getSuggestion posted this runnable several times.
                    mHandler.removeCallbacks(this);
                    mHandler.postDelayed(this, 100L);
                }
            }
            return;
        }
    };

    /**
     * Caches a row's two text views so that binding does not search the view tree again.
     */
    private class ViewHolder {
        TextView address;
        TextView word;
    }
}
