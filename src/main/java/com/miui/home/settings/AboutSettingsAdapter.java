/*
 * Shows the About settings as a vertical list of five fixed text rows, each built from a string
 * resource in a set order. Every row uses the one TEXT view type and binds its label into a single
 * TextView. A tap is routed by comparing the row's current label against those same resource
 * strings. The matching action opens feedback, a web page for the privacy policy or user
 * agreement, the rating dialog, or an update check that compares the installed version code with a
 * remotely configured one.
 */
package com.miui.home.settings;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.DrataLin.moe.commonlib.config.RemoteConfig;
import com.DrataLin.moe.commonlib.config.RemoteConfigConstant;
import com.mi.launcher.analytics.AnalyticEvent;
import com.miui.home.R;
import com.miui.home.launcher.dialog.PermissionGuideDialogManager;
import com.miui.home.launcher.dialog.ScoreDialogManager;
import com.miui.home.launcher.feedback.FeedbackManager;
import com.miui.home.launcher.util.JumpRouter;
import com.miui.home.launcher.util.Utilities;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class AboutSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final long CLICK_VERSION_MIN_INTERVAL = 5000;
    private long mTimeLastClickVersion = 0;
    /**
     * Row order on screen is the insertion order used by initAboutSettings, which fills this list
     * once from the constructor.
     */
    private ArrayList<AboutSettingsItem> mAboutSettingsItems = new ArrayList<>();

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public AboutSettingsAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        // The list must be filled before the adapter is attached, because getItemCount reads its
        // size directly.
        initAboutSettings();
    }

    /**
     * TEXT is the only type, so its ordinal 0 is the single view type stored in items and checked
     * in onCreateViewHolder and onBindViewHolder.
     */
    enum AboutSettingsType {
        TEXT
    }

    private String getString(int resId) {
        return mContext.getResources().getString(resId);
    }

    /**
     * Appends rate, feedback, privacy policy, user agreement and check for update in that order
     * without clearing first, so a second call would add duplicate rows. It returns the same list
     * held in the field.
     */
    private ArrayList<AboutSettingsItem> initAboutSettings() {
        AboutSettingsItem aboutSettingsItem = new AboutSettingsItem(AboutSettingsType.TEXT.ordinal(), getString(R.string.rate_poco_launcher));
        mAboutSettingsItems.add(aboutSettingsItem);

        aboutSettingsItem = new AboutSettingsItem(AboutSettingsType.TEXT.ordinal(), getString(R.string.feedback));
        mAboutSettingsItems.add(aboutSettingsItem);

        aboutSettingsItem = new AboutSettingsItem(AboutSettingsType.TEXT.ordinal(), getString(R.string.privacy_policy));
        mAboutSettingsItems.add(aboutSettingsItem);

        aboutSettingsItem = new AboutSettingsItem(AboutSettingsType.TEXT.ordinal(), getString(R.string.user_agreement));
        mAboutSettingsItems.add(aboutSettingsItem);

        aboutSettingsItem = new AboutSettingsItem(AboutSettingsType.TEXT.ordinal(), getString(R.string.check_for_update));
        mAboutSettingsItems.add(aboutSettingsItem);

        return mAboutSettingsItems;
    }

    class AboutSettingsItem {
        int type;
        String value;

        public AboutSettingsItem(int type, String value) {
            this.type = type;
            this.value = value;
        }
    }

    @Override
    public int getItemCount() {
        return mAboutSettingsItems.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Each item carries its own type, so the RecyclerView asks for holders by that stored
        // value.
        return mAboutSettingsItems.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AboutSettingsItem item = mAboutSettingsItems.get(position);
        // Only a TEXT holder is cast and bound, and any other holder type is left untouched.
        if (viewHolder.getItemViewType() == AboutSettingsType.TEXT.ordinal()) {
            AboutItemViewHolder holder = (AboutItemViewHolder) viewHolder;
            holder.mTextView.setText(item.value);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == AboutSettingsType.TEXT.ordinal()) {
            View view = mLayoutInflater.inflate(R.layout.about_settings_item_view, parent, false);
            return new AboutItemViewHolder(view);
        }
        // No item ever has a type other than TEXT, so this branch is reached only if an unknown
        // type is added to the list.
        throw new RuntimeException("Unexpected view type");
    }

    class AboutItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;

        public AboutItemViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.about_settings_list_item);
            // The listener is set once per holder at creation, but it reads the label at click
            // time, so it follows whatever row the holder is bound to after recycling.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    // The action is chosen by matching the label text, not the position. A label
                    // that matches none of the five strings does nothing, and if two resources
                    // resolve to the same text, the earlier branch wins.
                    String text = mTextView.getText().toString();
                    if (TextUtils.equals(text, getString(R.string.feedback))) {
                        FeedbackManager.invokeFeekback(mContext);
                        AnalyticEvent.create("Feedback")
                                .addStringProperty("source", "1")
                                .report();
                    } else if (TextUtils.equals(text, getString(R.string.privacy_policy))) {
                        JumpRouter.goToWebViewActivity(
                                mContext, getString(R.string.privacy_policy), PermissionGuideDialogManager.sInstance.getPrivacyPolicyUrl(mContext));
                    } else if (TextUtils.equals(text, getString(R.string.user_agreement))) {
                        JumpRouter.goToWebViewActivity(
                                mContext, getString(R.string.user_agreement), PermissionGuideDialogManager.sInstance.getUserAgreementUrl(mContext));
                    } else if (TextUtils.equals(text, getString(R.string.check_for_update))) {
                        checkForUpdate();
                    } else if (TextUtils.equals(text, getString(R.string.rate_poco_launcher))) {
                        // The cast needs mContext to be an Activity; AboutSettingsFragment
                        // constructs this adapter with its hosting Activity.
                        new ScoreDialogManager().show((Activity) mContext, "3");
                    }
                }
            });
        }

        /**
         * Stops with a short toast when there is no network. Otherwise it parses the remote
         * version string and opens the app detail page only when the remote code is higher than
         * the installed one.
         */
        private void checkForUpdate() {
            boolean isNetWorkAvailable = Utilities.isNetWorkAvailable(mContext);
            if (!isNetWorkAvailable) {
                Utilities.showImprovedToast(mContext, R.string.network_settings_error, Toast.LENGTH_SHORT);
                return;
            }

            // For example, with installed code 120, a remote value of "125" opens the detail page,
            // while "120" or "110" shows the up-to-date toast.
            String lastVersion = RemoteConfig.mInstance.getString(RemoteConfigConstant.POCO_LAUNCHER_NEW_VRESION);
            int currentVersion = Utilities.getVersionCode(mContext, mContext.getPackageName());
            try {
                int lastVersionCode = Integer.parseInt(lastVersion);
                if (currentVersion < lastVersionCode) {
                    Utilities.openAppDetailInGP(mContext, mContext.getPackageName());
                } else {
                    Utilities.showImprovedToast(mContext, R.string.current_version_is_up_to_date, Toast.LENGTH_LONG);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Utilities.openAppDetailInGP(mContext, mContext.getPackageName());
            }
        }
    }
}
