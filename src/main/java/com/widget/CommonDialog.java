/*
 * Builds a dialog anchored to the bottom by default, whose window spans the full width and wraps
 * its content height. Builder setters fill a CommonDialogParam, and create() hands it to
 * createDialog. createDialog applies the window animation, inflates either the caller's layout or
 * the standard title, content and two-button layout, and installs it through setContentView.
 * setContentView wraps the view in a FrameLayout and measures it at screen width, so
 * getContentView, getWidth and getHeight are usable as soon as create() returns. Window size,
 * gravity and the dim flag are applied in onCreate, which the platform runs on the first show.
 */
package com.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.DrataLin.moe.commonlib.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CommonDialog extends Dialog {
    /**
     * The view last passed to setContentView, before it is wrapped; getContentView returns this,
     * not the FrameLayout.
     */
    private View mView;

    /**
     * Applied to the window in onCreate and fixed at construction.
     */
    private int mGravity;

    /**
     * Measured size of mView, recorded in setContentView; both stay 0 until a content view is set.
     */
    private int mWidth;
    private int mHeight;

    private CommonDialog(Context context) {
        this(context, Gravity.BOTTOM);
    }

    /**
     * Every dialog uses CommonDialogStyle; gravity is only stored here because the window
     * attributes are set later, in onCreate.
     */
    private CommonDialog(Context context, int gravity) {
        super(context, R.style.CommonDialogStyle);
        mGravity = gravity;
    }

    /**
     * Wraps the view in a full-size FrameLayout so the view gets match-width, wrap-height params
     * from getContentLayoutParams, whatever its inflated root declared.
     */
    private FrameLayout addContentView(View view) {
        FrameLayout frameLayout = new FrameLayout(getContext());

        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.
                MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        frameLayout.addView(view, getContentLayoutParams());

        return frameLayout;
    }

    /**
     * The single construction path, used by Builder.create. The animation is set before any show,
     * and the content view is set here so callers can call findViewById on the returned dialog at
     * once. With a custom layout, the title, content text and button settings in param are
     * ignored.
     */
    private static CommonDialog createDialog(final CommonDialogParam param) {
        final CommonDialog dialog = new CommonDialog(param.context, param.gravity);

        LayoutInflater inflater = LayoutInflater.from(param.context);

        if (param.hasAnimation()) {
            dialog.setAnimation(param.animation);
        }

        View view;

        if (param.isCustomView()) {
            // Inflating with a null parent drops the root's own layout_ attributes; addContentView
            // supplies the replacement params.
            view = inflater.inflate(param.customView, null);
        } else {
            view = inflater.inflate(R.layout.common_dialog, null);

            // Counts visible buttons to decide on the divider below; a button whose text was never
            // set keeps the visibility its layout declares.
            int shownButtons = 0;
            if (param.hasPositiveButton()) {
                TextView button = view.findViewById(R.id.btn_ok);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        // The listener is optional, and the dialog is dismissed after it returns
                        // either way, so a button tap always closes the dialog.
                        if (param.positiveButtonListener != null) {
                            param.positiveButtonListener.onClick(v);
                        }

                        dialog.dismiss();
                    }
                });

                button.setText(param.positiveButtonText);
                button.setVisibility(View.VISIBLE);

                ++shownButtons;
            }

            if (param.hasNegativeButton()) {
                TextView button = view.findViewById(R.id.btn_cancel);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        if (param.negativeButtonListener != null) {
                            param.negativeButtonListener.onClick(v);
                        }

                        dialog.dismiss();
                    }
                });
                button.setText(param.negativeButtonText);
                button.setVisibility(View.VISIBLE);

                ++shownButtons;
            }

            // The divider between the buttons is only needed when both are shown
            if (shownButtons < 2) {
                view.findViewById(R.id.split_line_1).setVisibility(View.GONE);
            }

            TextView title = view.findViewById(R.id.txt_title);
            // Title uses -1 as its unset marker and is hidden when unset, while the content text
            // below uses 0 and, when unset, keeps whatever text the layout declares.
            if (param.title != -1) {
                title.setText(param.title);
            } else {
                title.setVisibility(View.GONE);
            }

            TextView tipText = view.findViewById(R.id.txt_content);
            if (param.contentRes != 0) {
                tipText.setText(param.contentRes);
            }
        }

        dialog.setContentView(view);

        // disAmount defaults to 0f, so unless the builder set one, the FLAG_DIM_BEHIND added in
        // onCreate darkens nothing.
        dialog.setDisAmount(param.disAmount);
        dialog.setOnShowListener(param.onShowListener);

        return dialog;
    }

    private FrameLayout.LayoutParams getContentLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setAnimation(@StyleRes int res) {
        getWindow().setWindowAnimations(res);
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
        // Runs once, before the first show; the setLayout below overrides any window size the
        // style gives.
        super.onCreate(savedInstanceState);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);   // 设置窗体宽高
        getWindow().setGravity(mGravity);                                   // 设置窗体位置
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);   // 背景变暗
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Goes through setContentView(View) so that the wrapping and measuring also apply to
        // layout-resource calls.
        View contentView = inflater.inflate(layoutResID, null);
        setContentView(contentView);
    }

    @Override
    public void setContentView(@NonNull View view) {
        mView = view;

        FrameLayout layout    = addContentView(view);

        // Width is forced to the full display width and height is left unbounded, matching the
        // window's match-width, wrap-height layout. For example, on a 1080-pixel-wide display
        // mHeight becomes the height the view needs when laid out 1080 pixels wide.
        view.measure(View.MeasureSpec.makeMeasureSpec(getContext().getResources().getDisplayMetrics().widthPixels,
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        mWidth  = view.getMeasuredWidth();
        mHeight = view.getMeasuredHeight();

        // Only the wrapper goes to the platform; the caller's view is its sole child.
        super.setContentView(layout);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Setters write into one CommonDialogParam and return this for chaining. Each create() builds
     * a new dialog from the current values, so dialogs from one builder share its listeners.
     */
    public static class Builder {
        CommonDialogParam params;

        public Builder(Context context) {
            params = new CommonDialogParam();
            params.context = context;
        }

        public CommonDialog create() {
            return CommonDialog.createDialog(params);
        }

        public Builder enableMask(boolean isEnable) {
            params.enableMask = isEnable;
            return this;
        }

        public Builder setContentText(@StringRes int content) {
            params.contentRes = content;
            return this;
        }

        /**
         * Any value other than -1 switches create() to the custom-layout path.
         */
        public Builder setCustomView(@LayoutRes int layoutRes) {
            params.customView = layoutRes;

            return this;
        }

        /**
         * Passed on to Window.setDimAmount, where 0 means no dim and 1 fully opaque.
         */
        public Builder setDisAmount(float amount) {
            params.disAmount = amount;
            return this;
        }

        public Builder setGravity(int gravity) {
            params.gravity = gravity;
            return this;
        }

        /**
         * Supplying a text resource is what makes the button appear; the listener may be null, and
         * the tap then only dismisses.
         */
        public Builder setNegativeButton(int textRes, View.OnClickListener listener) {
            params.negativeButtonText = textRes;
            params.negativeButtonListener = listener;
            return this;
        }

        public Builder setOnShowListener(DialogInterface.OnShowListener onShowListener) {
            params.onShowListener = onShowListener;
            return this;
        }

        public Builder setPositiveButton(int textRes, View.OnClickListener listener) {
            params.positiveButtonText = textRes;
            params.positiveButtonListener = listener;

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

    /**
     * Holds the builder's settings. -1 marks unset for the animation, button texts, title and
     * custom layout, while contentRes uses 0 and disAmount defaults to 0f.
     */
    static class CommonDialogParam {
        public Context context;

        @StyleRes
        public int animation = -1;
        public int gravity = Gravity.BOTTOM;
        public float disAmount;

        boolean enableMask;

        DialogInterface.OnShowListener onShowListener;

        View.OnClickListener positiveButtonListener;

        @StringRes
        int positiveButtonText = -1;

        View.OnClickListener negativeButtonListener;
        @StringRes
        int negativeButtonText = -1;

        @StringRes
        public int title = -1;

        @StringRes
        int contentRes;

        @LayoutRes
        int customView = -1;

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
}
