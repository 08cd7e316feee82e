/*
 * Shows a circular memory gauge that runs a background process clean when tapped and animates the
 * result. init binds the views and reads total and free memory through reflective calls. It sets
 * the bar's maximum to total megabytes and its progress to used megabytes. A click starts a worker
 * thread only while isCleaning is false. The worker kills processes, then posts progress steps and
 * a final toast message to mHandler, which updates the bar and percentage label and clears
 * isCleaning. Touch handling tints the background image gray while pressed and turns the release
 * into a click.
 */
package com.mi.android.dratalin.assistant.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.DrataLin.moe.commonlib.util.ReflectUtils;
import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.dratalin.assistant.util.MSAnalytic;
import com.mi.android.dratalin.assistant.util.PALog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class GadgetClearView extends FrameLayout implements View.OnTouchListener{

  private static final String TAG = "GadgetClearView";

  public static final String GADGET_CLEAR_ID = "131";
  public static final String GADGET_POWER_CLEAR_ID = "132";

  public static final int MESSAGE_CLEANING_REFRESH = 2001;
  public static final int MESSAGE_CLEAN_FINISH_TOAST = 2002;
  /**
   * Static, so every instance shares it; clearCached resets it to null.
   */
  private static Drawable mBgCached;
  private String mButtonId;
  private CircleProgressBar mClearProgressBar;
  private String mCleanOK;
  private String mCleanProgress;
  private Context mContext;
  private View mContent;
  private ImageView mIvBg;
  private TextView mParentTv;
  private int mPosition;
  private int mTotalMemory;
  private int mUsedMemory;
  /**
   * Set by the click listener and the worker, and cleared only when the finish-toast message is
   * handled, so taps during a clean are ignored. It is volatile because both the worker thread and
   * the handler's thread use it.
   */
  private volatile boolean isCleaning = false;



  /**
   * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
   * constructs the view. The worker thread posts here so that the progress bar, label and toast
   * are touched on that thread.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message message) {
      switch (message.what) {
        default:
          break;
        case MESSAGE_CLEANING_REFRESH:
          mClearProgressBar.setProgress(message.arg1);
          refreshLabel();
          break;
        case MESSAGE_CLEAN_FINISH_TOAST:
          Toast.makeText(GadgetClearView.this.mContext, (String) message.obj, Toast.LENGTH_SHORT).show();
          isCleaning = false;
          break;
      }
    }
  };

  public GadgetClearView(@NonNull Context context) {
    this(context, null);
  }

  public GadgetClearView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GadgetClearView(@NonNull Context context, @Nullable AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mContext = context;
    // With attachToRoot true, inflate returns the root, so mContent is this view itself and
    // bindClearView later searches its children.
    mContent = LayoutInflater.from(mContext).inflate(R.layout.ms_gadget_clear_button, this, true);
  }

  /**
   * Needs bindClearView to have run first, since it uses mClearProgressBar, and refreshLabel uses
   * mParentTv. Example: 6144 MB total and 2048 MB free give max 6144, progress 4096 and a 66%
   * label.
   */
  private void bindData() {
    // Dividing by 1048576 (2^20) gives the megabyte count that getFormatedMemory labels "M"; a
    // failed reflective lookup yields 0.
    mTotalMemory = (int) (this.getTotalPhysicalMemory() / 1048576L);
    mClearProgressBar.setMax(mTotalMemory);
    int freeMemory = this.getFreeMemory();
    mUsedMemory = mTotalMemory - freeMemory;
    mClearProgressBar.setProgress(mUsedMemory);
    refreshLabel();
  }

  private long getTotalPhysicalMemory() {
    long memory;
    try {
      // HardwareInfo is looked up by name at run time, so a missing class or method lands in the
      // catch and the method returns 0.
      memory = (Long) ReflectUtils
          .invokeStaticMethod(Class.forName("miui.util.HardwareInfo"), "getTotalPhysicalMemory",
              null, null);
    } catch (Exception e) {
      e.printStackTrace();
      memory = 0L;
    }
    return memory;
  }

  /**
   * Uses the same reflective pattern as getTotalPhysicalMemory; any failure leaves the result at
   * 0, which getFreeMemory reports as 0 MB free.
   */
  private long getHardwareFreeMemory() {
    long memory = 0L;
    try {
      memory = (Long) ReflectUtils
          .invokeStaticMethod(Class.forName("miui.util.HardwareInfo"), "getFreeMemory", null, null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return memory;
  }

  private int getFreeMemory() {
    return (int) (getHardwareFreeMemory() / 1048576L);
  }

  public static void clearCached() {
    mBgCached = null;
  }

  /**
   * Runs on the worker thread. Failures of both paths are only logged, so the caller still
   * re-reads free memory and animates whatever the outcome.
   */
  private void execPowerClear() {
    PALog.d("GadgetClearView", "execPowerClear: ");
    // Kill processes through MIUI's ProcessManager, falling back to Whetstone's deep clean.
    int CLEAN_LEVEL_FULL = 2;

    try {
      Class<?> processConfigCls = Class.forName("miui.process.ProcessConfig");
      Constructor<?> cons = processConfigCls.getDeclaredConstructor(int.class);
      Object processConfig = cons.newInstance(CLEAN_LEVEL_FULL);
      Class<?> processManagerCls = Class.forName("miui.process.ProcessManager");
      Method killMethod = processManagerCls.getDeclaredMethod("kill", processConfigCls);
      // kill is invoked as a static method, and invoke ignores its first argument for static
      // methods.
      killMethod.invoke(processManagerCls, processConfig);
      PALog.d("GadgetClearView", "ProcessManager clean success");
    } catch (Exception e) {
      PALog.e("GadgetClearView", "ProcessManager failed", e);
      try {
        Class<?> whetstoneWhetstoneManagerCls = Class
            .forName("com.miui.whetstone.WhetstoneManager");
        Method deepCleanMethod = whetstoneWhetstoneManagerCls
            .getDeclaredMethod("deepClean",
                Class.forName("com.miui.whetstone.WhetstoneConfig"));
        // The array wraps null so deepClean receives one null WhetstoneConfig argument, rather
        // than invoke treating a bare null as no arguments.
        deepCleanMethod.invoke(whetstoneWhetstoneManagerCls, new Object[]{null});
        PALog.d("GadgetClearView", "whetstone clean success");
      } catch (Exception e1) {
        PALog.e("GadgetClearView", "Whetstone failed", e1);
      }
    }
  }

  /**
   * Values under 1024, or any value when inM is true, print as whole megabytes. Larger values
   * become gigabytes, with no decimal when exact. Examples: 512 gives "512M", 2048 gives "2G",
   * 1536 gives "1.5G".
   */
  private String getFormatedMemory(long memory, boolean inM) {
    if (inM || memory < 1024) {
      return memory + "M";
    }
    float gNum = memory / 1024f;
    String gMemory;
    if ((int) gNum == gNum) {
      gMemory = String.format("%.0fG", gNum);
    } else {
      gMemory = String.format("%.1fG", gNum);
    }
    return gMemory;
  }


  /**
   * Must run before the bar can be clicked: it loads the two toast strings, binds the views and
   * listeners, then fills the gauge.
   */
  public void init(ShortcutItem item) {
    this.mCleanOK = this.mContext.getResources().getString(R.string.ms_memory_clear_nothing_result);
    this.mCleanProgress = this.mContext.getResources().getString(R.string.ms_memory_clear_result);
    this.bindClearView(item, mContent);
    this.bindData();
  }

  /**
   * Called on the worker thread. It sends delta = |to - from| / 60 messages, each advanced by step
   * and spaced 16 ms apart. Example: from 3000 to 0 with step -60 sends 2940, 2880, ... 0 over 50
   * messages. A remainder under 60 is never sent, so a start of 3010 stops at 10. An interrupt is
   * logged and ends the animation early.
   */
  private void refreshProgress(int from, int to, int step) {
    int delta = Math.abs(to - from) / 60;
    int i = 0;
    while (i < delta) {
      from += step;
      try {
        Message message = this.mHandler.obtainMessage();
        message.what = MESSAGE_CLEANING_REFRESH;
        message.arg1 = from;
        this.mHandler.sendMessage(message);
        Thread.sleep(16L);
        i += 1;
        continue;
      } catch (InterruptedException e) {
        PALog.e(TAG, "InterruptedException", e);
      }
      break;
    }
  }

  private void refreshLabel() {
    // Integer percentage, truncated: progress 4096 of max 6144 gives 66.
    int percent = this.mClearProgressBar.getProgress() * 100 / this.mClearProgressBar.getMax();
    this.mParentTv.setText(percent + "%");
  }


  /**
   * memoryLeft is the number of megabytes freed. A positive amount fills mCleanProgress with the
   * freed and current free memory, formatted; otherwise mCleanOK is used. The message goes through
   * mHandler because this runs on the worker thread, and handling it also clears isCleaning.
   */
  private void showTipToast(int memoryLeft, int freeMemory) {
    String toastTip;
    if (memoryLeft > 0) {
      toastTip = String.format(
          mCleanProgress, getFormatedMemory(memoryLeft, false), getFormatedMemory(freeMemory, false));
    } else {
      toastTip = mCleanOK;
    }
    Message message = this.mHandler.obtainMessage();
    message.what = MESSAGE_CLEAN_FINISH_TOAST;
    message.obj = toastTip;
    this.mHandler.sendMessage(message);
  }

  public void bindClearView(ShortcutItem shortcutItem, View parentLayout) {
    this.mIvBg = (ImageView) parentLayout.findViewById(R.id.background);
    this.mIvBg.setBackground(getThemeStyleFromId(mContext, R.drawable.ms_gadget_clear_bg));
    this.mClearProgressBar = ((CircleProgressBar) parentLayout.
        findViewById(R.id.bar));
    // The touch listener consumes every event, so the click listener below fires only through the
    // performClick call in onTouch.
    this.mClearProgressBar.setOnTouchListener(this);
    Resources res = this.mContext.getResources();
    this.mIvBg.setImageDrawable(res.getDrawable(R.drawable.ms_gadget_power_clear_fore_normal));
    this.mParentTv = ((TextView) parentLayout.
        findViewById(R.id.id_percent));
    mClearProgressBar.setOnClickListener(new View.OnClickListener() {
      @SensorsDataInstrumented
      @Override
      public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        MSAnalytic.clickShorcut(3, "clean_up_power");
        // Prevents a second worker from starting while a clean is running; isCleaning stays true
        // until the finish toast is handled.
        if (!isCleaning) {
          isCleaning = true;
          new Thread(new GadgetClearRunnable()).start();
        }
      }
    });
  }

  /**
   * The run takes the bar's current progress as used memory, cleans, animates down to 0, measures
   * again, animates up to the new used amount, then reports the difference. Example: used 4096 and
   * new used 3072 make the toast report 1024 MB freed, shown as "1G".
   */
  private class GadgetClearRunnable implements Runnable {
    @Override
    public void run() {
      isCleaning = true;
      int usedMemrory = mClearProgressBar.getProgress();
      execPowerClear();
      GadgetClearView.this.refreshProgress(usedMemrory, 0,
          -60);
      int freeMemory = GadgetClearView.this.getFreeMemory();
      int newUsedMemory = mTotalMemory - freeMemory;
      GadgetClearView.this
          .refreshProgress(0, newUsedMemory, 60);
      GadgetClearView.this.showTipToast(usedMemrory - newUsedMemory, freeMemory);
    }
  }


  public TextView getLabel() {
    return mParentTv;
  }

  public static Drawable getThemeStyleFromId(Context context, int resId) {
    return context.getResources().getDrawable(resId);
  }

  private void removeFilter(ImageView view) {
    Drawable background = view.getBackground();
    if (background != null) {
      background.clearColorFilter();
    }
    if (view.getDrawable() != null) {
      view.getDrawable().clearColorFilter();
    }
  }

  private void setFilter(ImageView view) {
    Drawable background = view.getBackground();
    if (background != null) {
      background.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
    }
    if (view.getDrawable() != null) {
      view.getDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
    }
  }

  /**
   * Always returns true, so the bar does no default touch handling of its own. ACTION_DOWN tints
   * mIvBg's background and image gray with MULTIPLY, and release, cancel or outside clears the
   * tint.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        setFilter(mIvBg);
        break;
      case MotionEvent.ACTION_UP:
        v.performClick();
        // falls through to clear the pressed filter
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_OUTSIDE:
        removeFilter(mIvBg);
    }
    return true;
  }
}
