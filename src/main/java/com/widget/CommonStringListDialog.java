/*
 * Shows a string-array resource as a tappable list inside a CommonDialog built from a list layout
 * with a light 0.2 dim. create() builds the dialog first and then looks up the title, list and
 * cancel views inside it. Row taps reach the caller's DialogInterface.OnClickListener through
 * CustomArrayAdapter, while the cancel button only dismisses.
 */
package com.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.ArrayRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.DrataLin.moe.commonlib.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CommonStringListDialog {
    /**
     * The caller's listener receives null as the dialog and the tapped row's position as which;
     * for example, tapping the third string calls onClick(null, 2). Tapping a row does not dismiss
     * the dialog.
     */
    public static CommonDialog create(Context context, String title, @ArrayRes int arrayId, final DialogInterface.OnClickListener clickListener) {
        String[] array = context.getResources().getStringArray(arrayId);
        final CustomArrayAdapter adapter = new CustomArrayAdapter(context, R.layout.common_dialog_list_item, R.id.text, array);

        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setCustomView(R.layout.common_list_dialog).setDisAmount(0.2f);

        final CommonDialog dialog = builder.create();

        // These lookups work right after create() because createDialog has already set the content
        // view.
        TextView cancelBtn = dialog.findViewById(R.id.btn_cancel);
        cancelBtn.setText(android.R.string.cancel);

        // A null or empty title hides the title view; otherwise it is shown with the given text.
        if (TextUtils.isEmpty(title)) {
            dialog.findViewById(R.id.title).setVisibility(View.GONE);
        } else {
            TextView titleView = dialog.findViewById(R.id.title);
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        ListView listView = dialog.findViewById(R.id.list);
        listView.setAdapter(adapter);

        // Setting this after setAdapter is fine, because the listener is read only when a row is
        // tapped.
        adapter.setDialogItemClickListener(clickListener);

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                dialog.dismiss();
            }
        });

        return dialog;
    }

    static class CustomArrayAdapter extends ArrayAdapter {
        DialogInterface.OnClickListener clickListener;

        CustomArrayAdapter(@NonNull Context context, @LayoutRes int resource, @IdRes int textViewResourceId, @NonNull Object[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        void setDialogItemClickListener(DialogInterface.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Rows may be recycled views, so the click listener is replaced on every bind to
            // capture the current position, not the one the view was first built for.
            View view = super.getView(position, convertView, parent);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    clickListener.onClick(null, position);
                }
            });

            return view;
        }
    }
}
