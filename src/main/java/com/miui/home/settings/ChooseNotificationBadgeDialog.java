/*
 * Builds a two-choice dialog for the notification badge style on the shared scroll bar dialog
 * layout, with a title, a cancel button and a list. Its CustomArrayAdapter marks the row whose
 * index equals the saved badge mode, but only while notification permission is granted. Tapping a
 * row forwards its index to the caller's listener. The dialog itself only dismisses on cancel, so
 * closing it after a choice is left to the listener.
 */
package com.miui.home.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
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
import com.miui.home.launcher.LauncherAppState;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.dialog.CommonDialog;
import com.miui.home.launcher.util.PermissionUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class ChooseNotificationBadgeDialog {

    public static CommonDialog create(Context context, DialogInterface.OnClickListener listener) {
        // Array index is the badge mode value compared in getView: 0 is circle and 1 is number.
        String[] labels = new String[2];
        labels[0] = context.getString(R.string.circle_badge);
        labels[1] = context.getString(R.string.number_badge);
        final CustomArrayAdapter adapter = new CustomArrayAdapter(context, R.layout.setting_scrollbar_item, R.id.text, labels);
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setCustomView(R.layout.choose_scroll_bar_dialog).setDisAmount(0.2f);
        final CommonDialog dialog = builder.create();
        ((TextView) dialog.findViewById(R.id.title)).setText(R.string.notification_badges);
        ((TextView) dialog.findViewById(R.id.btn_cancel)).setText(android.R.string.cancel);
        ((ListView) dialog.findViewById(R.id.list)).setAdapter(adapter);
        // Set before the dialog is returned, so every row click finds a listener in place.
        adapter.setDialogItemClickListener(listener);
        // Cancel only dismisses the dialog, and no selection is reported.
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            dialog.dismiss();
        });
        return dialog;
    }

    static class CustomArrayAdapter extends ArrayAdapter {

        /**
         * Null until setDialogItemClickListener is called; create always sets it.
         */
        DialogInterface.OnClickListener clickListener;

        CustomArrayAdapter(@NonNull Context context, @LayoutRes int resource, @IdRes int textViewResourceId, @NonNull Object[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // For example, with permission granted and a saved mode of 1, only the number row is
            // checked and shows its arrow. Without permission, no row is checked, whatever the
            // saved mode.
            boolean checked =
                    PermissionUtils.hasNotificationPermission(LauncherAppState.getInstanceNoCreate().getContext()) &&
                            DefaultPrefManager.sInstance.getNotificationBadgeMode() == position;
            CheckedTextView textView = view.findViewById(R.id.text);
            CheckedTextView rightImage = view.findViewById(R.id.right_arrow);
            textView.setChecked(checked);
            textView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.scrollbar_choose_dialog_text_color));
            // INVISIBLE rather than GONE keeps the arrow's space, so rows line up whether or not
            // they are checked.
            rightImage.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
            // The listener is replaced on every bind, because a recycled view would otherwise
            // report its previous position.
            view.setOnClickListener(v -> {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The dialog argument is always null here, so listeners must rely only on the
                // position: 0 for circle, 1 for number.
                clickListener.onClick(null, position);
            });
            return view;
        }

        void setDialogItemClickListener(DialogInterface.OnClickListener listener) {
            this.clickListener = listener;
        }
    }
}
