/*
 * Builds dialogs from collected settings: Builder methods fill a CommonDialogParam, and create()
 * passes it to createDialog. createDialog either inflates a caller's layout or fills the stock
 * layout's title, content and up to two buttons. The chosen view goes through the overridden
 * setContentView, which wraps it in a full-size FrameLayout and measures it at screen width, so
 * getWidth and getHeight are known as soon as create() returns. Window settings are applied in two
 * places: animation and dim amount when the dialog is built, and size, gravity and the dim-behind
 * flag in onCreate.
 */
package com.miui.home.launcher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CommonDialog extends Dialog {
    /**
     * Window gravity applied in onCreate; the one-argument constructor passes Gravity.BOTTOM.
     */
    private int mGravity;
    /**
     * The caller's view as given to setContentView, not its FrameLayout wrapper, so getContentView
     * returns the unwrapped view.
     */
    private View mView;
    /**
     * Width and height measured in setContentView; both stay 0 until a view is set.
     */
    private int mWidth;
    private int mHeight;

    private CommonDialog(@NonNull Context context) {
        this(context, Gravity.BOTTOM);
    }

    private CommonDialog(@NonNull Context context, int gravity) {
        super(context, R.style.CommonDialogStyle);
        mGravity = gravity;
    }

    /**
     * Wraps the view in a full-size FrameLayout.
     */
    private FrameLayout addContentView(View view) {
        // The wrapper fills the window, while the content inside it spans the full width and wraps
        // its height.
        FrameLayout rootView = new FrameLayout(getContext());
        rootView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        rootView.addView(view, getContentLayoutParams());
        return rootView;
    }

    private static CommonDialog createDialog(CommonDialogParam param) {
        CommonDialog dialog = new CommonDialog(param.context, param.gravity);
        LayoutInflater inflater = LayoutInflater.from((param.context));
        View view;

        if (param.hasAnimation()) {
            dialog.setAnimation(param.animation);
        }

        // A custom layout replaces the stock one entirely, so the title, content and button
        // settings are not applied to it.
        if (param.isCustomView()) {
            view = inflater.inflate(param.customView, null);
        } else {
            view = inflater.inflate(R.layout.common_dialog, null);

            int buttonCount = 0;
            // Each button is wired and made visible only when its text id differs from the -1
            // default.
            if (param.hasPositiveButton()) {
                TextView button = (TextView) view.findViewById(R.id.btn_ok);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // The caller's listener runs first and the dialog is then dismissed either
                        // way, so listeners do not need to dismiss it themselves.
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        if (param.positiveButtonListener != null) {
                            param.positiveButtonListener.onClick(view);
                        }
                        dialog.dismiss();
                    }
                });
                button.setText(param.positiveButtonText);
                button.setVisibility(View.VISIBLE);
                buttonCount++;
            }
            if (param.hasNegativeButton()) {
                TextView button = (TextView) view.findViewById(R.id.btn_cancel);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        if (param.negativeButtonListener != null) {
                            param.negativeButtonListener.onClick(view);
                        }
                        dialog.dismiss();
                    }
                });
                button.setText(param.negativeButtonText);
                button.setVisibility(View.VISIBLE);
                buttonCount++;
            }
            // The divider stays only when both buttons are shown; for example, with only a
            // positive button buttonCount is 1, which is below 2, so the line is hidden.
            if (buttonCount < 2) {
                view.findViewById(R.id.split_line_1).setVisibility(View.GONE);
            }

            TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
            // A title id of 0 means unset and leaves the layout's own text.
            if (param.title != 0) {
                txtTitle.setText(param.title);
            }

            TextView txtContent = (TextView) view.findViewById(R.id.txt_content);
            // The resource text is set first and a non-empty string then overwrites it, so
            // setContent wins when both are given.
            if (param.contentRes != 0) {
                txtContent.setText(param.contentRes);
            }
            if (!TextUtils.isEmpty(param.content)) {
                txtContent.setText(param.content);
            }
        }

        // Goes through the overridden setContentView, which records the view and its measured
        // size.
        dialog.setContentView(view);
        // The dim amount is 0f when the builder never set it.
        dialog.setDisAmount(param.disAmount);
        dialog.setOnShowListener(param.onShowListener);
        return dialog;
    }

    private FrameLayout.LayoutParams getContentLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setAnimation(int animation) {
        getWindow().setWindowAnimations(animation);
    }

    private void setDisAmount(float disAmount) {
        getWindow().setDimAmount(disAmount);
    }

    public View getContentView() {
        return mView;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window spans the full width, and its height follows the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(mGravity);
        // The dim amount set at creation only darkens what lies behind the dialog while this flag
        // is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflated with no parent and passed to the View overload, so layout ids get the same
        // wrapping and measuring.
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(@NonNull View view) {
        mView = view;
        final FrameLayout rootView = addContentView(view);
        // Measures with the exact display width and an unspecified height, so mHeight is the
        // natural height of the content at full screen width; this runs before the view is
        // attached.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(getContext().getResources().getDisplayMetrics().widthPixels,
                        View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mWidth = view.getMeasuredWidth();
        mHeight = view.getMeasuredHeight();

        // The wrapper, not the caller's view, becomes the dialog's content.
        super.setContentView(rootView);
    }

    @Override
    public void show() {
        super.show();
    }

    static class CommonDialogParam {
        public Context context;
        /**
         * Bottom unless setGravity is called; createDialog passes this to the two-argument
         * constructor.
         */
        public int gravity = Gravity.BOTTOM;
        public float disAmount;
        /**
         * 0 means no title; the same holds for contentRes.
         */
        public int title;
        public @StyleRes
        int animation;
        String content;
        @StringRes
        int contentRes;
        /**
         * -1 marks that no button of this kind was requested; customView uses the same marker for
         * the stock layout.
         */
        @StringRes
        int positiveButtonText = -1;
        @StringRes
        int negativeButtonText = -1;
        @LayoutRes
        int customView = -1;
        DialogInterface.OnShowListener onShowListener;
        View.OnClickListener positiveButtonListener;
        View.OnClickListener negativeButtonListener;
        boolean enableMask;

        /**
         * Private, so instances come only from Builder.
         */
        private CommonDialogParam() {
        }

        public boolean hasAnimation() {
            return animation != -1;
        }

        boolean hasNegativeButton() {
            return negativeButtonText != -1;
        }

        boolean hasPositiveButton() {
            return positiveButtonText != -1;
        }

        public boolean isCustomView() {
            return customView != -1;
        }
    }

    public static class Builder {
        CommonDialogParam params;

        public Builder(Context context) {
            params = new CommonDialogParam();
            params.context = context;
        }

        /**
         * Each call builds a new dialog from the same params object, so setters called afterwards
         * affect only later create() calls.
         */
        public CommonDialog create() {
            return CommonDialog.createDialog(params);
        }

        public Builder enableMask(boolean enable) {
            params.enableMask = enable;
            return this;
        }

        public Builder setContent(String content) {
            params.content = content;
            return this;
        }

        public Builder setContentText(@StringRes int content) {
            params.contentRes = content;
            return this;
        }

        public Builder setCustomView(@LayoutRes int layoutId) {
            params.customView = layoutId;
            return this;
        }

        public Builder setDisAmount(float disAmount) {
            params.disAmount = disAmount;
            return this;
        }

        public Builder setGravity(int gravity) {
            params.gravity = gravity;
            return this;
        }

        public Builder setNegativeButton(@StringRes int text, View.OnClickListener onClickListener) {
            params.negativeButtonText = text;
            params.negativeButtonListener = onClickListener;
            return this;
        }

        public Builder setOnShowListener(DialogInterface.OnShowListener onShowListener){
            params.onShowListener = onShowListener;
            return this;
        }

        public Builder setPositiveButton(@StringRes int text, View.OnClickListener onClickListener) {
            params.positiveButtonText = text;
            params.positiveButtonListener = onClickListener;
            return this;
        }

        public Builder setTitle(@StringRes int title) {
            params.title = title;
            return this;
        }

        public Builder setWindowAnimation(@StyleRes int animation) {
            params.animation = animation;
            return this;
        }
    }
}
