/*
 * Makes an ImageView whose size always equals the launcher icon size from DeviceConfig, whatever
 * its parent offers.
 */
package com.miui.home.launcher.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miui.home.launcher.DeviceConfig;

public class CustomizeSizeImageView extends ImageView {
    public CustomizeSizeImageView(Context context) {
        super(context);
    }

    public CustomizeSizeImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomizeSizeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomizeSizeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are replaced with EXACTLY specs, so the XML layout size is ignored; for
        // example, a parent offer of 300 px wide still yields the configured icon width.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                DeviceConfig.getIconWidth(),
                MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                DeviceConfig.getIconHeight(),
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
