/*
 * Makes a LinearLayout whose size always equals the folder preview size from DeviceConfig,
 * whatever its parent offers.
 */
package com.miui.home.launcher.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.miui.home.launcher.DeviceConfig;

public class CustomizeSizeLinearLayout extends LinearLayout {
    public CustomizeSizeLinearLayout(Context context) {
        super(context);
    }

    public CustomizeSizeLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomizeSizeLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomizeSizeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are replaced with EXACTLY specs, so the XML layout size is ignored; children
        // are then measured by LinearLayout within this fixed box.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                DeviceConfig.getFolderPreviewWidth(),
                MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                DeviceConfig.getFolderPreviewHeight(),
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
