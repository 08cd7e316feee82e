/*
 * Settings screen for the agenda card, with a birthday-reminder switch and a row that opens the
 * calendar's account settings. onCreate inflates the layout, sets the system bar style, wires the
 * views and then restores the saved switch state, which defaults to on. Toggling the switch,
 * either directly or by tapping its row, saves the value through Preference and broadcasts a
 * BIRTHDAY_REMINDER intent marked isFromSetting. The broadcast is held back until initData has
 * finished restoring the state.
 */
package com.mi.android.dratalin.assistant.cards.calendar.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DrataLin.moe.commonlib.activity.HomeWatcherActivity;
import com.DrataLin.moe.commonlib.ui.widget.SlidingButton;
import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.util.Preference;
import com.miui.calendar.api.CalendarAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AgendaSettingActivity extends HomeWatcherActivity {
    public static final String KEY_BIRTHDAY_REMIND = "key_birthday_remind";
    private Context mContext;
    private SlidingButton mBirthdayRemind;
    private ImageView mBackBtn;
    private TextView mTitle;
    /**
     * False while initData restores the saved switch state, so that change writes the preference
     * but sends no broadcast. True from then on.
     */
    private boolean actionCheck;

    /**
     * Must run after initView, because it uses mTitle and mBirthdayRemind, which are assigned
     * there.
     */
    private void initData() {
        mTitle.setText(R.string.ms_agenda_assistant);
        mBirthdayRemind.setChecked(Preference.getBoolean(mContext, KEY_BIRTHDAY_REMIND, true));
        actionCheck = true;
    }

    private void initView() {
        RelativeLayout calAccount = (RelativeLayout) findViewById(R.id.calendar_account);
        calAccount.setOnClickListener(mClickListener);
        RelativeLayout rlBirthdayRemind = (RelativeLayout) findViewById(R.id.rl_birthday_remind);
        rlBirthdayRemind.setOnClickListener(mClickListener);

        // setUpToolbar assigns mTitle, which initData uses afterwards.
        setUpToolbar();
        mBirthdayRemind = (SlidingButton) findViewById(R.id.birthday_remind);
        // The listener is attached before initData restores the state, so that restore also passes
        // through it.
        mBirthdayRemind.setOnCheckedChangeListener(mListener);
    }

    private CompoundButton.OnCheckedChangeListener mListener = new CompoundButton.OnCheckedChangeListener() {
        @SensorsDataInstrumented
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            if (buttonView.getId() == R.id.birthday_remind) {
                // Runs on every state change, including the restore in initData, which writes back
                // the value it just read.
                Preference.putBoolean(mContext, KEY_BIRTHDAY_REMIND, isChecked);
            }
            // The extra lets receivers tell that the change came from this screen.
            if (actionCheck) {
                Intent intent = new Intent();
                intent.setAction("com.mi.android.dratalin.assistant.cards.calendar.BIRTHDAY_REMINDER");
                intent.putExtra("isFromSetting", true);
                sendBroadcast(intent);
            }
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            int id = v.getId();
            if (id == R.id.rl_birthday_remind) {
                // Flipping the switch from code fires mListener just as a direct toggle does, so
                // saving and broadcasting happen in one place.
                mBirthdayRemind.setChecked(!mBirthdayRemind.isChecked());
            } else if (id == R.id.calendar_account) {
                CalendarAPI.viewAccountSettingActivity((Activity) AgendaSettingActivity.this, Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
    };

    /**
     * On Android O and later, the layout extends under the status bar and both the status and
     * navigation bars use light styles. From M up to O, only the status bar is made light. Below M
     * nothing changes.
     */
    public static void setSystemUiVisibility(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private void setUpToolbar() {
        mTitle = (TextView) findViewById(R.id.actionbar_title);
        mBackBtn = (ImageView) findViewById(R.id.settings_back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_agenda_setting_fragment);
        setSystemUiVisibility(this);
        mContext = this;
        initView();
        initData();
    }
}
