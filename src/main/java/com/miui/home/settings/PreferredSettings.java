/*
 * Lets the user choose the preferred activity for an intent, which is the home screen when no
 * filter is supplied. onCreate reads the intent, filter, current package and label from the
 * launching intent's extras, lists the matching activities and checks the one the system currently
 * resolves to. Tapping a different row calls setPreferredApplication, which clears the old
 * package's preferences and registers the tapped activity. mPackageName is shared state: it is
 * updated there and in the adapter, and it is handed back to the caller when the screen closes.
 */
package com.miui.home.settings;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.util.Utilities;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class PreferredSettings extends ListActivity {
    private static final String TAG = "PreferredSettings";
    /**
     * Base filter for the preferred-activity registration; only copies of it get extra categories.
     */
    private IntentFilter mIntentFilter;
    private ListView mListView;
    /**
     * Package of the current choice: the one whose preferences are cleared on the next change, and
     * the one reported back on exit.
     */
    private String mPackageName;
    private String mPreferredLabel;
    private TextView mTitle;
    private ImageView mBackBtn;
    private android.content.Intent mIntent;


    /**
     * Compares activity class name and process name, not package name. A null on either side gives
     * false, so with no current entry no row is checked and any tap counts as a change.
     */
    static boolean isSame(ResolveInfo resolveinfo, ResolveInfo resolveinfo1) {
        return (resolveinfo != null
                && resolveinfo1 != null
                && Objects.equals(resolveinfo.activityInfo.name, resolveinfo1.activityInfo.name)
                && Objects.equals(resolveinfo.activityInfo.processName, resolveinfo1.activityInfo.processName));
    }

    /**
     * Queries the matches again instead of reading the adapter's list, so the component set covers
     * every match, including entries that onCreate trimmed.
     */
    private void setPreferredApplication(ResolveInfo resolveinfo) {
        ResolveListAdapter resolvelistadapter = (ResolveListAdapter) getListAdapter();
        PackageManager packagemanager = getPackageManager();
        List<ResolveInfo> list = packagemanager.queryIntentActivities(mIntent, PackageManager.MATCH_ALL);
        int count = list.size();
        ComponentName componentname[] = new ComponentName[count];
        int bestMatch = 0;
        for (int k = 0; k < count; k++) {
            ResolveInfo candidate = list.get(k);
            componentname[k] = new ComponentName(candidate.activityInfo.packageName,
                    candidate.activityInfo.name);
            // bestMatch ends as the highest match value among all candidates. The preference is
            // saved with that match level and the full candidate set, so it holds for the same set
            // of choices.
            if (candidate.match > bestMatch) {
                bestMatch = candidate.match;
            }
        }
        // Skipped when no package is known, since there is nothing to clear.
        if (!TextUtils.isEmpty(mPackageName))
            packagemanager.clearPackagePreferredActivities(mPackageName);
        if (resolveinfo != null) {
            // Adding categories to a copy keeps mIntentFilter unchanged across repeated taps.
            IntentFilter intentfilter = new IntentFilter(mIntentFilter);
            intentfilter.addCategory(Intent.CATEGORY_DEFAULT);
            intentfilter.addCategory(Intent.CATEGORY_BROWSABLE);
            packagemanager.addPreferredActivity(intentfilter, bestMatch, componentname,
                    new ComponentName(resolveinfo.activityInfo.packageName,
                            resolveinfo.activityInfo.name));
        } else {
            // With no selection nothing is registered, and the row shown becomes whatever the
            // system resolves to after clearing.
            resolveinfo = packagemanager.resolveActivity(mIntent, 0);
        }
        // Recording the new package lets the next change clear it and lets Back return it.
        mPackageName = resolveinfo.activityInfo.packageName;
        resolvelistadapter.setCurrent(resolveinfo);
        resolvelistadapter.notifyDataSetChanged();
    }

    private void setUpToolbar() {
        mTitle = (TextView) findViewById(R.id.actionbar_title);
        mBackBtn = (ImageView) findViewById(R.id.settings_back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                PreferredSettings.this.onBackPressed();
            }
        });
        // The title comes from the label extra.
        mTitle.setText(mPreferredLabel);
    }

    /**
     * Returns the list found in this activity's own layout.
     */
    @Override
    public ListView getListView() {
        return mListView;
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // Hands the chosen package back under this extra key with result code 1004; it is null if
        // no package was ever set.
        data.putExtra("current_default_launcher_package_name", mPackageName);
        setResult(1004, data);
        finish();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.preferred_settings_activity);
        // The layout must contain android.R.id.list, because ListActivity works with that ID.
        mListView = (ListView) findViewById(android.R.id.list);
        Utilities.setSystemUiVisibility(this);
        PackageManager packagemanager = getPackageManager();
        mIntentFilter = (IntentFilter) getIntent().getParcelableExtra(
                PreferredListSettings.PREFERRED_APP_INTENT_FILTER);
        mPackageName = getIntent().getStringExtra(PreferredListSettings.PREFERRED_APP_PACKAGE_NAME);
        mIntent = (Intent) getIntent().getParcelableExtra(PreferredListSettings.PREFERRED_APP_INTENT);
        mPreferredLabel = getIntent().getStringExtra(PreferredListSettings.PREFERRED_LABEL);
        setUpToolbar();
        // With no filter extra, the default home intent is used, and it also replaces any intent
        // extra.
        if (mIntentFilter == null) {
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(Intent.ACTION_MAIN);
            mIntentFilter.addCategory(Intent.CATEGORY_HOME);
            mIntent = new Intent(Intent.ACTION_MAIN);
            mIntent.addCategory(Intent.CATEGORY_HOME);
        }
        java.util.List<ResolveInfo> list = packagemanager.queryIntentActivities(mIntent, PackageManager.MATCH_ALL);
        if (list != null) {
            int count = list.size();
            if (count > 0) {
                // Keep only the leading entries that share the first entry's priority and default flag
                ResolveInfo resolveinfo = list.get(0);
                for (int j = 1; j < count; j++) {
                    ResolveInfo resolveinfo1 = list.get(j);
                    if (resolveinfo.priority != resolveinfo1.priority
                            || resolveinfo.isDefault != resolveinfo1.isDefault) {
                        // Removes every entry from j to the end, lowering count with each removal.
                        // The outer loop then stops too. For example, priorities 5,5,0 keep the
                        // first two entries.
                        for (; j < count; count--)
                            list.remove(j);

                        break;
                    }
                }
            }
        }
        // The activity the system resolves to now is checked when the screen opens.
        ResolveInfo resolveinfo = packagemanager.resolveActivity(mIntent, 0);
        // The adapter sorts this list in place.
        setListAdapter(new ResolveListAdapter(this, list, resolveinfo));
    }

    protected void onListItemClick(ListView listview, View view, int position, long id) {
        super.onListItemClick(listview, view, position, id);
        ResolveListAdapter resolvelistadapter = (ResolveListAdapter) getListAdapter();
        ResolveInfo resolveinfo = resolvelistadapter.getItem(position);
        // Tapping the row that is already current changes nothing.
        if (!isSame(resolveinfo, resolvelistadapter.getCurrent()))
            setPreferredApplication(resolveinfo);
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        SensorsDataAutoTrackHelper.trackMenuItem(this, menuItem);
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Toolbar home goes through onBackPressed, so the result is set before the screen
                // finishes.
                onBackPressed();
                return false;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Shows one row per candidate, with an icon, the app label and a check mark on the row that
     * matches the current entry.
     */
    private class ResolveListAdapter extends BaseAdapter {

        private final Context mContext;
        private final PackageManager mPackgeManager;
        private final LayoutInflater mLayoutInflater;
        private final List<ResolveInfo> mResolveInfos;
        /**
         * Checked entry; setCurrent replaces it and isSame compares each row against it.
         */
        private ResolveInfo mCurrentResolveInfo;

        public ResolveListAdapter(Context context, List<ResolveInfo> list, ResolveInfo resolveinfo) {
            mContext = context;
            mPackgeManager = mContext.getPackageManager();
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
            mCurrentResolveInfo = resolveinfo;
            // Sorts by display label with the platform comparator; a single entry or an empty list
            // is left as it is.
            if (list.size() > 1) {
                Collections.sort(list, new ResolveInfo.DisplayNameComparator(mPackgeManager));
            }
            mResolveInfos = list;
        }

        public int getCount() {
            return mResolveInfos.size();
        }

        public ResolveInfo getCurrent() {
            return mCurrentResolveInfo;
        }

        public ResolveInfo getItem(int position) {
            return mResolveInfos.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup viewgroup) {
            // Reuses a recycled row when one is given and inflates a new one only when needed.
            View vw = view;
            if (vw == null) {
                vw = mLayoutInflater.inflate(R.layout.preferred_application_list_item, viewgroup, false);
            }
            ResolveInfo resolveinfo = getItem(position);
            CheckedTextView checkedtextview = (CheckedTextView) vw.findViewById(R.id.radioButton);
            boolean isCurrent = PreferredSettings.isSame(resolveinfo, mCurrentResolveInfo);
            checkedtextview.setChecked(isCurrent);
            // Side effect: when no package was passed in, drawing the checked row fills
            // mPackageName, so Back can return it even if the user never taps.
            if (isCurrent && TextUtils.isEmpty(mPackageName))
                mPackageName = resolveinfo.activityInfo.packageName;
            ImageView imageview = (ImageView) vw.findViewById(R.id.icon);
            imageview.setImageDrawable(resolveinfo.activityInfo.loadIcon(mPackgeManager));
            CheckedTextView nameTextView = (CheckedTextView) vw.findViewById(R.id.name);
            nameTextView.setText(resolveinfo.activityInfo.applicationInfo.loadLabel(mPackgeManager));
            // The name's check state follows the radio button, so both show the same selection.
            nameTextView.setChecked(checkedtextview.isChecked());
            return vw;
        }

        public void setCurrent(ResolveInfo resolveinfo) {
            mCurrentResolveInfo = resolveinfo;
        }
    }
}
