/*
 * A home-screen gadget that shows a lock icon and calls DeviceUtil.lockNow with the gadget's
 * context when its icon container is tapped. All view setup happens in onCreate, so mLockIcon
 * stays null until onCreate runs. The other lifecycle and config callbacks do nothing.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.home.R;
import com.miui.home.launcher.util.DeviceUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class OffScreenButton extends Gadget
{
  protected ImageView mLockIcon;
  
  public OffScreenButton(Context context)
  {
    super(context);
  }
  
  public void onAdded() {}
  
  public void onCreate()
  {
    // Inflates the layout with this gadget as the parent, so the findViewById lookups below only
    // succeed after this call.
    inflate(this.mContext, R.layout.gadget_tap_screen_off, this);
    FrameLayout iconContainer = (FrameLayout)findViewById(R.id.icon_container);
    this.mLockIcon = ((ImageView)findViewById(R.id.screen_lock));
    this.mLockIcon.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.status_bar_toggle_lock));
    // Tapping the gadget turns the screen off
    iconContainer.setOnClickListener(new View.OnClickListener()
    {
      @SensorsDataInstrumented
      public void onClick(View view)
      {
        // Records the click with the analytics helper before the screen is locked.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        DeviceUtil.lockNow(OffScreenButton.this.mContext);
      }
    });
  }
  
  public void onDeleted() {}
  
  public void onDestroy() {}
  
  public void onEditDisable() {}
  
  public void onEditNormal() {}
  
  public void onStart() {}
  
  public void onStop() {}
  
  public void updateConfig(Bundle bundle) {}
}
