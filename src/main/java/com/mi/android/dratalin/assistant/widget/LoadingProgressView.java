/*
 * Shows loading, empty and error states through the ProgressListener callbacks. While loading it
 * shows a progress bar; when a load ends empty or fails it shows a message with an icon and an
 * action button. The isFull flag selects between two styles. Full mode wraps content over a
 * background and hides itself on error or stop, using a toast for errors. Partial mode fills the
 * parent with no background and shows the message and button inline. The Reloadable passed to
 * onInit is what the retry button and the notice dialog's agree action call.
 */
package com.mi.android.dratalin.assistant.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.ola.request.core.BaseResult;
import com.mi.android.dratalin.assistant.loader.ProgressListener;
import com.mi.android.dratalin.assistant.loader.Reloadable;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class LoadingProgressView extends LinearLayout
  implements ProgressListener
{
  private static final String TAG = "LoadingProgressView";
  private int mErrorResId;
  private Reloadable mReloadable;
  private CharSequence mText;
  private int mTextResId;
  private ProgressBar mProgressBar;
  private TextView mTextView;
  private Button mButton;
  private Dialog mUserNoticeDialog;

  /**
   * Both notice-dialog listeners drop the mUserNoticeDialog reference; agreeing also reloads when
   * a Reloadable was given.
   */
  private DialogInterface.OnClickListener mUserNoticeAgreeListener = new DialogInterface.OnClickListener()
  {
    @Override
    @SensorsDataInstrumented
    public void onClick(DialogInterface dialog, int which)
    {
      SensorsDataAutoTrackHelper.trackDialog(dialog, which);
      LoadingProgressView.this.mUserNoticeDialog = null;
      if (LoadingProgressView.this.mReloadable != null)
        LoadingProgressView.this.mReloadable.reload();
    }
  };

  private DialogInterface.OnClickListener mUserNoticeCancelListener = new DialogInterface.OnClickListener()
  {
    @Override
    @SensorsDataInstrumented
    public void onClick(DialogInterface dialog, int which)
    {
      SensorsDataAutoTrackHelper.trackDialog(dialog, which);
      LoadingProgressView.this.mUserNoticeDialog = null;
    }
  };

  public LoadingProgressView(Context context)
  {
    this(context, null);
  }

  public LoadingProgressView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.ms_loading_progress, this, true);
    this.mProgressBar = ((ProgressBar)findViewById(R.id.progress));
    this.mTextView = ((TextView)findViewById(R.id.text));
    this.mButton = ((Button)findViewById(R.id.button));
  }

  /**
   * Acts only on a VISIBLE view. It animates only if the view is actually on screen and always
   * ends GONE.
   */
  private void hideView(View view)
  {
    if ((view == null) || (view.getVisibility() != View.VISIBLE))
      return;
    if (view.isShown())
      view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.disappear));
    view.setVisibility(View.GONE);
  }

  private void showView(View view)
  {
    // Acts only on a GONE view, so an INVISIBLE view stays hidden.
    if ((view == null) || (view.getVisibility() != View.GONE))
      return;
    view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.appear));
    view.setVisibility(View.VISIBLE);
  }

  /**
   * Writes into getLayoutParams() directly, so the view must already have layout params from its
   * parent.
   */
  private void updateStyle(boolean isFull)
  {
    if (isFull)
    {
      getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
      setBackgroundResource(R.drawable.ms_loading_view_bg);
      return;
    }
    getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
    setBackground(null);
  }

  public int getProgress()
  {
    return this.mProgressBar.getProgress();
  }

  @Override
  public void onError(boolean isFull, BaseResult.State state)
  {
    onError(isFull, state, null);
  }

  @Override
  public void onError(boolean isFull, BaseResult.State state, String message)
  {
    // A null state is ignored entirely, leaving the view as it was.
    if (state == null)
      return;
    String tip;
    // Tip precedence: an error resource set through setErrorText comes first, then a non-empty
    // message, then the state's own description string.
    if (this.mErrorResId > 0) {
      tip = getContext().getResources().getString(this.mErrorResId);
    } else if (!TextUtils.isEmpty(message)) {
      tip = message;
    } else {
      tip = getContext().getResources().getString(state.getDescription());
    }

    updateStyle(isFull);
    if (isFull) {
      hideView(this);
      // In full mode a NETWORK_ACCESS_ERROR hides the view with no toast; every other state shows
      // the tip as a toast.
      if (state == BaseResult.State.NETWORK_ACCESS_ERROR) {
        return;
      }
      Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
    } else {
      showView(this);
      this.mProgressBar.setVisibility(View.GONE);

      this.mTextView.setVisibility(View.VISIBLE);
      this.mTextView.setText(tip);
      // The button is made visible by default. The branches below hide it for access and data
      // errors, and for other errors when there is no Reloadable.
      this.mButton.setVisibility(View.VISIBLE);

      if (state == BaseResult.State.NETWORK_ERROR) {
        this.mTextView.setCompoundDrawablesWithIntrinsicBounds(null,
            getContext().getResources().getDrawable(R.drawable.ms_network_error), null, null);
        this.mButton.setVisibility(View.VISIBLE);
        this.mButton.setText(R.string.ms_check_network);
      } else if (state == BaseResult.State.NETWORK_ACCESS_ERROR) {
        this.mTextView.setCompoundDrawablesWithIntrinsicBounds(null,
            getContext().getResources().getDrawable(R.drawable.ms_list_empty), null, null);
        this.mButton.setVisibility(View.GONE);
      } else if (state == BaseResult.State.DATA_ERROR && "success".equals(tip)) {
        this.mTextView.setText(getContext().getResources().getString(R.string.ms_data_error_show));
        this.mTextView.setCompoundDrawablesWithIntrinsicBounds(null,
            getContext().getResources().getDrawable(R.drawable.ms_list_empty), null, null);
        this.mButton.setVisibility(View.GONE);
      } else {
        this.mTextView.setCompoundDrawablesWithIntrinsicBounds(null,
            getContext().getResources().getDrawable(R.drawable.ms_list_empty), null, null);
        this.mButton.setText(R.string.ms_try_again);
        if (this.mReloadable == null) {
          this.mButton.setVisibility(View.GONE);
        }
      }
      // Each error replaces the listener with a new one that captures this call's state. Network
      // errors open system Settings in a new task; other states reload.
      this.mButton.setOnClickListener(new OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {

          SensorsDataAutoTrackHelper.trackViewOnClick(v);
          if (state == BaseResult.State.NETWORK_ERROR) {
            Intent network = new Intent(android.provider.Settings.ACTION_SETTINGS);
            // FLAG_ACTIVITY_NEW_TASK lets the start work when the view's context is not an
            // Activity.
            network.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(network);
          } else if (mReloadable != null) {
            mReloadable.reload();
          }
        }
      });
    }

  }

  @Override
  public void onInit(boolean isFull, boolean isLoadingShow, Reloadable reloadable)
  {
    // Stores the Reloadable used by the retry button and the dialog's agree action.
    this.mReloadable = reloadable;
    updateStyle(isFull);
    // Three cases. Loading shows only the spinner. Not loading in full mode hides the whole view.
    // Not loading in partial mode shows the view with the bar and button hidden and leaves the
    // text as it was.
    if (isLoadingShow) {
      setVisibility(View.VISIBLE);
      this.mProgressBar.setVisibility(View.VISIBLE);
      this.mTextView.setVisibility(View.GONE);
      this.mButton.setVisibility(View.GONE);
    } else if (isFull) {
      setVisibility(View.GONE);
    } else {
      setVisibility(View.VISIBLE);
      this.mProgressBar.setVisibility(View.GONE);
      this.mButton.setVisibility(View.GONE);
    }
  }

  @Override
  public void onStartLoading(boolean isFull)
  {
    updateStyle(isFull);
    this.mProgressBar.setVisibility(View.VISIBLE);
    this.mTextView.setVisibility(View.GONE);
    this.mButton.setVisibility(View.GONE);
    // showView animates only when the view is GONE, so a view that is already visible just
    // switches to the spinner.
    showView(this);
  }

  @Override
  public void onStopLoading(boolean isFull)
  {
    updateStyle(isFull);
    if (isFull) {
      hideView(this);
    } else {
      showView(this);
      this.mProgressBar.setVisibility(View.GONE);
      // An empty-text resource from setEmptyText wins over mText; when neither is set, the text
      // view keeps its previous visibility.
      if (this.mTextResId != 0) {
        this.mTextView.setVisibility(View.VISIBLE);
        this.mTextView.setText(this.mTextResId);
      } else if (!TextUtils.isEmpty(this.mText)) {
        this.mTextView.setVisibility(View.VISIBLE);
        this.mTextView.setText(this.mText);
      }
      this.mTextView.setCompoundDrawablesWithIntrinsicBounds(null,
          getContext().getResources().getDrawable(R.drawable.ms_list_empty), null, null);
      this.mButton.setVisibility(View.GONE);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning true consumes every touch, so taps do not reach views underneath this one.
    super.onTouchEvent(event);
    return true;
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
    // Dismisses a showing notice dialog once the window is no longer visible; the field itself is
    // cleared only by the dialog's listeners.
    if ((visibility != View.VISIBLE) && (
        (this.mUserNoticeDialog != null) && (this.mUserNoticeDialog.isShowing())))
      this.mUserNoticeDialog.dismiss();
  }

  /**
   * Resource id shown by onStopLoading in partial mode; 0 means none.
   */
  public void setEmptyText(int resId)
  {
    this.mTextResId = resId;
  }

  /**
   * A positive id overrides both the message and the state description in onError.
   */
  public void setErrorText(int resId) {
    this.mErrorResId = resId;
  }

  public void setIndeterminate(boolean isIndeterminate) {
    // Applies only when the mode changes. Indeterminate shows a wrap-sized spinner centred.
    // Determinate shows a full-width bar 1 dp tall at the top.
    if (this.mProgressBar.isIndeterminate() != isIndeterminate) {
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.mProgressBar.getLayoutParams();
      if (isIndeterminate) {
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
      } else {
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // Converts 1 dp to pixels using the display density; at density 3.0 the bar is 3 px tall.
        layoutParams.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F, getResources().getDisplayMetrics());
        layoutParams.gravity = Gravity.TOP;
      }
      this.mProgressBar.setLayoutParams(layoutParams);
      this.mProgressBar.setIndeterminate(isIndeterminate);
    }
  }

  public void setProgress(int progress) {
    this.mProgressBar.setProgress(progress);
  }
}
