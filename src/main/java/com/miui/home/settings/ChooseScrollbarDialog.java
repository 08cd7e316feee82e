/*
 * Builds a two-row dialog that picks the drawer's scroll bar style; every part of it assumes the
 * row order: index 0 is the letter bar and index 1 the original one. create fills a
 * ScrollbarAdapter with the two labels and a row callback. Each row's check mark is recomputed
 * from AllAppUtils.useLetterFastScrollBar whenever the row is bound. A row tap stores position ==
 * 0 under the preference's key, shows that label as the summary, resets the drawer when a launcher
 * is running and closes the dialog. Cancel only closes it.
 */
package com.miui.home.settings;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.dialog.CommonDialog;
import com.miui.home.launcher.util.AllAppUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * Dialog for the drawer's scroll bar style: row 0 the letter scroll bar, row 1 the original one.
 * The choice is stored under the preference's own key and shown as its summary.
 */
public class ChooseScrollbarDialog {

    public static CommonDialog create(Activity activity, Preference preference) {
        // The order matters: getView and the row callback both treat position 0 as the letter bar,
        // so swapping the labels would invert the stored value.
        String[] labels = new String[2];
        labels[0] = activity.getString(R.string.all_apps_setting_letter_scrollbar);
        labels[1] = activity.getString(R.string.all_apps_setting_original_scrollbar);
        CommonDialog.Builder builder = new CommonDialog.Builder(activity);
        builder.setCustomView(R.layout.choose_scroll_bar_dialog).setDisAmount(0.2f);
        final CommonDialog dialog = builder.create();
        ((TextView) dialog.findViewById(R.id.title)).setText(R.string.all_apps_setting_scrollbar_style);
        ((TextView) dialog.findViewById(R.id.btn_cancel)).setText(android.R.string.cancel);
        ((ListView) dialog.findViewById(R.id.list)).setAdapter(new ScrollbarAdapter(activity, labels, position -> {
            // Row 0 stores true and row 1 stores false, under whatever key the preference carries.
            DefaultPrefManager.sInstance.putBooleanWithCommit(preference.getKey(), position == 0);
            preference.setSummary(labels[position]);
            // getLauncher can return null. In that case only the stored value and the summary
            // change.
            Launcher launcher = MainApplication.getLauncher();
            if (launcher != null) {
                launcher.getAppsView().reset();
            }
            dialog.dismiss();
        }));
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            // The click is passed to the analytics tracker before the dialog closes.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            dialog.dismiss();
        });
        return dialog;
    }

    interface OnRowClickListener {
        void onRowClick(int position);
    }

    static class ScrollbarAdapter extends ArrayAdapter<String> {
        /**
         * Invoked on every row tap without a null check, so a listener must always be supplied.
         */
        private OnRowClickListener mListener;

        ScrollbarAdapter(Context context, String[] labels, OnRowClickListener listener) {
            super(context, R.layout.setting_scrollbar_item, R.id.text, labels);
            mListener = listener;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // The superclass binds labels[position] into R.id.text and reuses convertView when one
            // is given.
            View view = super.getView(position, convertView, parent);
            // A row is checked when its position matches the current setting. With the letter bar
            // on, row 0 is checked and row 1 is not; with it off, the reverse. So exactly one row
            // is checked.
            boolean checked = AllAppUtils.useLetterFastScrollBar() == (position == 0);
            CheckedTextView textView = view.findViewById(R.id.text);
            textView.setChecked(checked);
            textView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.scrollbar_choose_dialog_text_color));
            // INVISIBLE rather than GONE keeps the arrow's space in both rows, so their text stays
            // aligned.
            view.findViewById(R.id.right_arrow).setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
            // Setting the listener on every bind replaces the one from the view's earlier row, so
            // a recycled view reports its current position.
            view.setOnClickListener(v -> {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                mListener.onRowClick(position);
            });
            return view;
        }
    }
}
